/*
 * Central state object handed to every part of the program. load_cnf reads the properties file and
 * copies selected keys into cnf_inf, loadCustomer takes the user id, and conectDB opens the
 * database connection and looks up that user's name. Callers must keep that order, because
 * conectDB builds its JDBC URL from cnf and queries with usr.id. Other helpers read files and
 * classpath resources, append printer output to a file, log to standard output and show alerts
 * that a system property can silence.
 */
package main;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Properties;

import javafx.scene.control.Alert;
import javafx.stage.Screen;

/*
 * The program's environment: settings, the database connection, the user, files and alerts.
 */
public class entorno {

    /**
     * The current user: id comes from the settings and nombre is filled by conectDB.
     */
    public static class usuario {

        public int id = 0;
        public String nombre = "";
    }

    public system_boot boot;
    /**
     * Defaults used when no screen is available; load_cnf replaces them with the primary screen's
     * visible bounds.
     */
    public double screenWidth = 1024;
    public double screenHeight = 700;
    public usuario usr = new usuario();
    public Properties cnf = new Properties();
    public String lastAlert = "";
    /**
     * Every field stays empty until load_cnf runs.
     */
    private final cnf_inf inf = new cnf_inf();
    private Connection cn = null;

    public entorno(system_boot boot) {
        this.boot = boot;
    }

    public cnf_inf getInf() {
        return inf;
    }

    public void load_cnf() {
        try (InputStream in = Files.newInputStream(Path.of(System.getProperty("wellerex.settings", "settings/wellerex.properties")))) {
            cnf.load(in);
        } catch (Exception e) {
            sl("load_cnf: " + e);
        }
        // Runs even when loading failed, so an unreadable settings file leaves each inf field at
        // its default instead of stopping start-up.
        inf.db_name_local = cnf.getProperty("db_name_local", "");
        inf.io_server = cnf.getProperty("io_server", "");
        inf.prefijo_etiqueta = cnf.getProperty("prefijo_etiqueta", "");
        inf.etiqueta_metodo = cnf.getProperty("etiqueta_metodo", "");
        inf.etiqueta_driver = cnf.getProperty("etiqueta_driver", "");
        inf.printer_file = cnf.getProperty("printer_file", "impresora.txt");
        inf.service_url = cnf.getProperty("service_url", "");
        // Screen access fails without a JavaFX display; the catch then keeps the 1024 by 700
        // defaults.
        try {
            screenWidth = Screen.getPrimary().getVisualBounds().getWidth();
            screenHeight = Screen.getPrimary().getVisualBounds().getHeight();
        } catch (Exception e) {
            sl("load_cnf: sin pantalla");
        }
    }

    public void loadCustomer() {
        // A missing usuario key gives id 0 through the "0" default.
        usr.id = stdfields.field.toint(cnf.getProperty("usuario", "0"));
    }

    public boolean conectDB() {
        try {
            cn = DriverManager.getConnection("jdbc:mariadb://" + cnf.getProperty("db_host") + ":" + cnf.getProperty("db_port", "3306") + "/"
                    + cnf.getProperty("db_name"), cnf.getProperty("db_user"), cnf.getProperty("db_password"));
            iors rs = getIODB(false);
            rs.sqlselect("Select nombre from iol_usuarios where id=" + usr.id);
            // With no matching row, get returns an empty string, so nombre stays empty.
            usr.nombre = rs.get("nombre");
            rs.close();
            return true;
        } catch (Exception e) {
            ioerror(e.getMessage(), "conectDB");
            return false;
        }
    }

    public Connection getConnection() {
        return cn;
    }

    /**
     * The web flag is not used; every call returns a fresh iors over the shared connection.
     */
    public iors getIODB(boolean web) {
        return new iors(this);
    }

    public String getIolabDir() {
        return cnf.getProperty("iolab_dir", "iolab");
    }

    public String getOwner() {
        return cnf.getProperty("owner", "");
    }

    public String getOwnerLib() {
        return cnf.getProperty("owner_lib", "owner");
    }

    public String getSucursal_number() {
        return cnf.getProperty("sucursal", "");
    }

    public boolean isDeveloperSourcecode() {
        return cnf.getProperty("developer", "false").equals("true");
    }

    public boolean isRealRunning() {
        // True only for an instance built by system_boot; html_dialog2 builds one with null just
        // to read the settings.
        return boot != null;
    }

    public String file_get_contents(String filename) {
        try {
            return Files.readString(Path.of(filename));
        } catch (Exception e) {
            sl("file_get_contents: " + filename + " " + e);
            return "";
        }
    }

    public String file_get_resource(String name) {
        // A name without a leading slash resolves relative to this class's package. A missing
        // resource or a read error gives an empty string.
        try (InputStream in = entorno.class.getResourceAsStream(name)) {
            return in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    // stand-in of the printers: what would print is appended to the printer_file of the settings
    public String rawprint(String printer, String data) {
        try {
            // Each call appends a block headed by the printer name and creates the file on first
            // use. It returns an empty string on success or an error text, which callers test with
            // isEmpty.
            Files.writeString(Path.of(inf.printer_file), "=== " + printer + " ===\n" + data + "\n",
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            return "";
        } catch (Exception e) {
            return "rawprint: " + e.getMessage();
        }
    }

    public void sl(String s) {
        System.out.println(s);
    }

    public void ioerror(String msg, String donde) {
        sl("ioerror " + donde + ": " + msg);
    }

    private void alert(Alert.AlertType t, String s) {
        lastAlert = s;
        sl("alert " + t + ": " + s);
        // The message is logged and kept in lastAlert before the dialog, so setting the system
        // property to true still records it without blocking on a dialog.
        if (!Boolean.getBoolean("wellerex.noalerts")) {
            new Alert(t, s).showAndWait();
        }
    }

    public void alert_error(String s) {
        alert(Alert.AlertType.ERROR, s);
    }

    public void alert_success(String s) {
        alert(Alert.AlertType.INFORMATION, s);
    }

    public void alert_warning(String s) {
        alert(Alert.AlertType.WARNING, s);
    }

    public void alert_info(String s) {
        alert(Alert.AlertType.INFORMATION, s);
    }

    /**
     * alert_grave and alert_grave2 both show an ERROR alert, the same as alert_error.
     */
    public void alert_grave(String s) {
        alert(Alert.AlertType.ERROR, s);
    }

    public void alert_grave2(String s) {
        alert_grave(s);
    }
}
