/*
 * Holds the values that entorno.load_cnf copies from the settings file, and getIolab_cs_Service
 * returns the URL that every http_post to the central service targets.
 */
package main;

/*
 * The settings that the modules read directly.
 */
public class cnf_inf {

    public String db_name_local = "";
    public String io_server = "";
    public String prefijo_etiqueta = "";
    public String etiqueta_metodo = "";
    public String etiqueta_driver = "";
    public String printer_file = "";
    public String service_url = "";

    public String getIolab_cs_Service() {
        return service_url;
    }
}
