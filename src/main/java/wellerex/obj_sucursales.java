/*
 * Catalogue of table iol_sucursales, searched by its descrip column.
 */
package wellerex;

public class obj_sucursales extends obj_catalogo {

    public obj_sucursales() {
        super("iol_sucursales", "descrip");
    }
}
