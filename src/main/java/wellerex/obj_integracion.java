/*
 * Catalogue of table iol_integracion, searched by its descrip column.
 */
package wellerex;

public class obj_integracion extends obj_catalogo {

    public obj_integracion() {
        super("iol_integracion", "descrip");
    }
}
