/*
 * Catalogue of table iol_grupos, searched by its descrip column.
 */
package wellerex;

public class obj_grupos extends obj_catalogo {

    public obj_grupos() {
        super("iol_grupos", "descrip");
    }
}
