/*
 * Catalogue of table iol_medicos, searched by its nombre column.
 */
package wellerex;

public class obj_medicos extends obj_catalogo {

    public obj_medicos() {
        super("iol_medicos", "nombre");
    }
}
