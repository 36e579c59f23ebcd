/*
 * Gives modules empty lifecycle hooks to override, a BorderPane as the default node, a string
 * parameter map and alert shortcuts onto entorno. It also offers two helpers: sqlJob sends an SQL
 * job to the central service through osx, and add_button creates a toolbar button. Button actions
 * go through dolater, so process runs later on the JavaFX application thread rather than inside
 * the click handler.
 */
package main;

import java.io.InputStream;
import java.util.HashMap;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Pane;

import org.json.JSONObject;

/*
 * Base of every module: system_boot._launchModule sets env and title, calls cnf, cnf2, getFXNode
 * and endInit, and shows the node in a tab. Buttons queue their message through dolater and the
 * module answers it in process.
 */
public class iomod {

    public entorno env;
    public String title = "";
    /**
     * Passed to entorno.getIODB, which does not use it.
     */
    public boolean useWeb = true;
    protected BorderPane bp = new BorderPane();
    /**
     * The module's current record, returned by getrec.
     */
    protected myrec r = new myrec();
    private final HashMap<String, String> pars = new HashMap<>();

    public void cnf() {
    }

    public void cnf2() {
    }

    public void changeToFxml() {
    }

    public void endInit() {
    }

    protected boolean islockConsulta() {
        return false;
    }

    public Node getFXNode() {
        return bp;
    }

    public void close() {
    }

    public void widthChange(double size) {
    }

    public void heightChange(double size) {
    }

    protected void getTopBotones() {
    }

    public void consultar() {
    }

    public void display() {
    }

    public void refrescarByTabChange() {
    }

    public void process(String msg) {
    }

    public void dolater(String msg) {
        Platform.runLater(() -> process(msg));
    }

    public String parget(String name) {
        // An unset name reads as an empty string, never null.
        return pars.getOrDefault(name, "");
    }

    public void parset(String name, String v) {
        pars.put(name, v);
    }

    public void alert_error(String s) {
        env.alert_error(s);
    }

    public void alert_success(String s) {
        env.alert_success(s);
    }

    public void alert_warning(String s) {
        env.alert_warning(s);
    }

    public void alert_info(String s) {
        env.alert_info(s);
    }

    public void alert_grave(String s) {
        env.alert_grave(s);
    }

    public iors getIODB() {
        return env.getIODB(useWeb);
    }

    public iomod getMaster() {
        return this;
    }

    public myrec getrec() {
        return r;
    }

    protected boolean sqlJob(String job) {
        // An empty job sends nothing and counts as a failure.
        if (job.isEmpty()) {
            return false;
        }
        osx ox = new osx(env);
        ox.Begin("sqljob", env.boot.jsonDebug);
        JSONObject para = new JSONObject();
        para.put("job", job);
        para.put("notify", env.boot.getNotifySucursales());
        para.put("editmode", 0);
        para.put("curid", 0);
        para.put("tableName", "none");
        ox.setParametros(para);
        // Success needs both a good reply from End and no error_sqljob flag from the server. A
        // failure is logged with the last error text, in addition to any alert End has already
        // shown.
        boolean ok = ox.End() && !ox.error_sqljob;
        if (!ok) {
            env.ioerror(ox.getLastError(), "sqlJob");
        }
        return ok;
    }

    protected Button add_button(Pane where, String msg, String caption, String icon, boolean enabled) {
        Button b = new Button(caption);
        // Icons are looked up under /icons/ on the classpath, and a missing icon leaves the button
        // text-only.
        try (InputStream in = iomod.class.getResourceAsStream("/icons/" + icon)) {
            if (in != null) {
                b.setGraphic(new ImageView(new Image(in)));
            }
        } catch (Exception e) {
            env.sl("add_button: " + icon);
        }
        b.setDisable(!enabled);
        b.setOnAction((e) -> dolater(msg));
        where.getChildren().add(b);
        return b;
    }
}
