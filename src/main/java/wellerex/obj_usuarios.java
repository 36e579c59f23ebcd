/*
 * Catalogue of table iol_usuarios, searched by its nombre column.
 */
package wellerex;

public class obj_usuarios extends obj_catalogo {

    public obj_usuarios() {
        super("iol_usuarios", "nombre");
    }
}
