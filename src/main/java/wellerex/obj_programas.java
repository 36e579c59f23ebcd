/*
 * Catalogue of table iol_programas, searched by its descrip column.
 */
package wellerex;

public class obj_programas extends obj_catalogo {

    public obj_programas() {
        super("iol_programas", "descrip");
    }
}
