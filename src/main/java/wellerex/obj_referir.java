/*
 * Catalogue of table iol_referir, searched by its descrip column.
 */
package wellerex;

public class obj_referir extends obj_catalogo {

    public obj_referir() {
        super("iol_referir", "descrip");
    }
}
