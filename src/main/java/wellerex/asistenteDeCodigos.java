/*
 * Shows a modal window with a Buscar field, a results browser and Ok and Cancelar buttons. Column
 * titles and widths are kept so that every search can rebuild the browser. The cell count celdas
 * decides whether a condition found rows and whether Ok does anything. When a fill query is set,
 * opening the window runs a search at once. After the window closes, getResult gives the chosen
 * row as one text per column, and wasOk tells whether the user confirmed.
 */
package wellerex;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.stage.Modality;
import javafx.stage.Stage;

import main.iomod;

/*
 * Modal list to pick a code. With a fill query, the text typed in Buscar goes into each posible
 * condition (_buscar_) in turn until one finds rows; otherwise the caller fills the list itself.
 * Ok or a double click takes the marked row (the first one when none is marked).
 */
public class asistenteDeCodigos extends Stage {

    private final iomod parent;
    private final obj_browser b = new obj_browser();
    private final TextField buscar = new TextField();
    private final ArrayList<String> titulos = new ArrayList<>();
    private final ArrayList<Double> anchos = new ArrayList<>();
    private final ArrayList<String> posibles = new ArrayList<>();
    /**
     * Stays empty unless Ok took a row.
     */
    private ArrayList<String> res = new ArrayList<>();
    private String fill = "";
    private final double ancho;
    private int celdas = 0;
    public boolean wasOk = false;

    public asistenteDeCodigos(iomod parent, String title, double w, double h) {
        this.parent = parent;
        // The browser is 30 narrower than the window, e.g. 600 gives 570.
        ancho = w - 30;
        setTitle(title);
        initModality(Modality.APPLICATION_MODAL);
        buscar.setOnAction((e) -> buscar());
        Button ok = new Button("Ok");
        ok.setOnAction((e) -> ok());
        Button cancel = new Button("Cancelar");
        cancel.setOnAction((e) -> close());
        b.getFxNode().setOnMouseClicked((e) -> {
            if (e.getClickCount() == 2) {
                ok();
            }
        });
        BorderPane p = new BorderPane(b.getFxNode());
        p.setTop(new HBox(6, new Label("Buscar"), buscar));
        p.setBottom(new HBox(6, ok, cancel));
        setScene(new Scene(p, w, h));
        // The first search on showing uses whatever is in Buscar, usually empty; without a fill
        // query the rows the caller added stay as they are.
        setOnShowing((e) -> {
            if (!fill.isEmpty()) {
                buscar();
            }
        });
    }

    public void addTitle(String t, double w) {
        titulos.add(t);
        anchos.add(w);
        b.addTitle(t, w);
    }

    public void SetFillQuery(String q) {
        fill = q;
    }

    public void addPosible(String condi) {
        posibles.add(condi);
    }

    public void add_data_to_browse(String s) {
        b.addData(s);
        celdas++;
    }

    public void setup_browse() {
        b.setup(ancho);
    }

    private void buscar() {
        b.clear();
        // Counting restarts at zero, so the break below reacts only to rows from the current
        // condition.
        celdas = 0;
        for (int i = 0; i < titulos.size(); i++) {
            b.addTitle(titulos.get(i), anchos.get(i));
        }
        String t = buscar.getText().trim();
        for (String c : posibles) {
            // Both the quoted and the bare placeholder become a bind marker, e.g. "codigo like
            // '_buscar_'" becomes "codigo like ?", and the search text is bound without quotes.
            String q = fill + " " + c.replace("'_buscar_'", "?").replace("_buscar_", "?") + " limit 100";
            try (PreparedStatement ps = parent.env.getConnection().prepareStatement(q)) {
                // Binds one parameter per placeholder: split with -1 keeps trailing empty pieces,
                // so a condition with two _buscar_ gives three pieces and binds positions 1 and 2.
                for (int i = 1; i < c.split("_buscar_", -1).length; i++) {
                    ps.setString(i, t);
                }
                ResultSet rs = ps.executeQuery();
                while (rs.next()) {
                    // Reads only the first titulos.size() columns, in order, one cell per title.
                    for (int i = 1; i <= titulos.size(); i++) {
                        add_data_to_browse(rs.getString(i));
                    }
                }
            } catch (Exception e) {
                // A failing condition is reported, and the next condition is still tried.
                parent.env.ioerror(e.getMessage(), q);
            }
            if (celdas > 0) {
                break;
            }
        }
        setup_browse();
    }

    private void ok() {
        // With no cells Ok does nothing and the window stays open.
        if (celdas == 0) {
            return;
        }
        int f = Math.max(b.getCurLineData(), 0);
        res = new ArrayList<>();
        for (int i = 0; i < titulos.size(); i++) {
            res.add(b.getText(f, i));
        }
        wasOk = true;
        close();
    }

    public ArrayList<String> getResult() {
        return res;
    }
}
