/*
 * Catalogue of table iol_expedientes, searched by its nombre column.
 */
package wellerex;

public class obj_expedientes extends obj_catalogo {

    public obj_expedientes() {
        super("iol_expedientes", "nombre");
    }
}
