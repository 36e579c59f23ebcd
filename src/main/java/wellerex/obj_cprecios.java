/*
 * Catalogue of table iol_cprecios, searched by its descrip column.
 */
package wellerex;

public class obj_cprecios extends obj_catalogo {

    public obj_cprecios() {
        super("iol_cprecios", "descrip");
    }
}
