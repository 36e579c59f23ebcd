/*
 * Builds the environment, runs login and, only when login returns true, lays out and shows a
 * window with the menu bar on top and a tab pane in the center, sized to 90% of the screen.
 * _launchModule creates a module by class name, gives it the environment, title and par value, and
 * runs cnf, cnf2, getFXNode and endInit in that order before showing it in a new selected tab.
 * getNotifySucursales lists every branch number except the current one. changeToFXML passes a
 * layout through the overridable _changeToFXML into an xmlBuilder.
 */
package main;

import java.net.URL;

import javafx.application.Application;
import javafx.scene.Scene;
import javafx.scene.control.MenuBar;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.layout.BorderPane;
import javafx.stage.Stage;

import org.json.JSONArray;

/*
 * Starts the program: the environment, login (which the program overrides) and the main window
 * with its menu; modules are launched by reflection into tabs.
 */
public class system_boot {

    /**
     * Created in the constructor before login runs, so a login override can already use it.
     */
    public entorno env;
    public boolean jsonDebug = false;
    public boolean IsMasterParameters = false;
    protected Application app;
    protected MenuBar mmenu = new MenuBar();
    protected TabPane tabs = new TabPane();
    /**
     * A new Stage held by this object, not the application's primary stage; it is shown only after
     * a successful login.
     */
    protected Stage stage = new Stage();
    /**
     * Stays null until loadStyle runs, and while it is null mountStyle adds no stylesheet.
     */
    private URL estilo = null;

    public system_boot(Application app) {
        this.app = app;
        env = new entorno(this);
        // A false login leaves the window unbuilt and unshown, though env is already set.
        if (!login()) {
            return;
        }
        BorderPane p = new BorderPane();
        p.setTop(mmenu);
        p.setCenter(tabs);
        Scene scene = new Scene(p, env.screenWidth * 0.9, env.screenHeight * 0.9);
        mountStyle(scene);
        stage.setTitle("wellerex");
        stage.setScene(scene);
        stage.show();
    }

    /**
     * The default returns true, so the window opens at once.
     */
    protected boolean login() {
        return true;
    }

    protected void loadStyle() {
        estilo = system_boot.class.getResource("/iolab_resources/wellerex.css");
    }

    public void mountStyle(Scene s) {
        if (estilo != null) {
            s.getStylesheets().add(estilo.toExternalForm());
        }
    }

    // the other branches that a job is told to
    public JSONArray getNotifySucursales() {
        JSONArray a = new JSONArray();
        iors rs = env.getIODB(false);
        rs.sqlselect("Select numero from iol_sucursales order by numero");
        while (!rs.eof) {
            // Example: branches 1, 2 and 3 with current branch 2 give [1,3].
            if (!rs.get("numero").equals(env.getSucursal_number())) {
                a.put(rs.get("numero"));
            }
            rs.movenext();
        }
        rs.close();
        return a;
    }

    public void dof9() {
        env.sl("f9: datos actualizados");
    }

    public iomod _launchModule(String pkg, String cls, String title, String par, int x, boolean b) {
        try {
            // The class must have a no-argument constructor and be an iomod. Any exception here or
            // in the setup below is reported and gives null, and no tab is added when it fails
            // before the add.
            iomod m = (iomod) Class.forName(pkg + "." + cls).getDeclaredConstructor().newInstance();
            m.env = env;
            m.title = title;
            m.parset("par", par);
            // cnf and cnf2 run before getFXNode, so the module is configured when its node is
            // built; endInit runs after the node exists.
            m.cnf();
            m.cnf2();
            Tab t = new Tab(title, m.getFXNode());
            m.endInit();
            t.setOnClosed((e) -> m.close());
            tabs.getTabs().add(t);
            tabs.getSelectionModel().select(t);
            return m;
        } catch (Exception e) {
            env.alert_error("No pude abrir " + cls + ": " + e);
            return null;
        }
    }

    // a module's HTML screen layout as the XML screen that its form is built from
    public String changeToFXML(String s) {
        xmlBuilder xb = new xmlBuilder();
        _changeToFXML(s, xb);
        return xb.toString();
    }

    /**
     * Empty by default, so changeToFXML returns an empty string unless a subclass writes into xb.
     */
    protected void _changeToFXML(String s, xmlBuilder xb) {
    }
}
