/*
 * Catalogue of table iol_procedencias, searched by its descrip column.
 */
package wellerex;

public class obj_procedencias extends obj_catalogo {

    public obj_procedencias() {
        super("iol_procedencias", "descrip");
    }
}
