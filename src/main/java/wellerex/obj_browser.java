/*
 * Builds a scrollable table in a GridPane. Callers clear it, add column titles with percentage
 * widths, append cell contents in reading order, then call setup to rebuild the grid. Cells wrap
 * to a new row after every titles-count entries, so data must follow column order. String cells
 * become clickable labels tagged with their data row. The selected row is kept in curLine, which
 * setup drops when it falls past the last row and marcar repaints by comparing each label's row
 * tag.
 */
package wellerex;

import java.util.ArrayList;

import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;

import main.iomod;

/*
 * Grid of titled columns (width in % of the setup width) filled cell by cell with texts or nodes.
 * A click on a text marks its row; when the base is an obj_base it gets consultaClick(name,row).
 */
public class obj_browser {

    /**
     * Stays null until setBase; clicks are forwarded only when it is an obj_base.
     */
    private iomod base = null;
    private String name = "";
    private final ArrayList<String> titulos = new ArrayList<>();
    private final ArrayList<Double> anchos = new ArrayList<>();
    private final ArrayList<Object> datos = new ArrayList<>();
    private final GridPane grid = new GridPane();
    private final ScrollPane sp = new ScrollPane(grid);
    private int curLine = -1;

    public obj_browser() {
        sp.setMinViewportHeight(60);
    }

    public void setBase(iomod m, String name, String x) {
        base = m;
        this.name = name;
    }

    /**
     * Leaves the grid and curLine alone, so the old cells stay shown until setup rebuilds them.
     */
    public void clear() {
        titulos.clear();
        anchos.clear();
        datos.clear();
    }

    public void addTitle(String t, double w) {
        titulos.add(t);
        anchos.add(w);
    }

    public void addData(String s) {
        datos.add(s);
    }

    public void addData(Node n) {
        datos.add(n);
    }

    public void setup(double width) {
        grid.getChildren().clear();
        grid.getColumnConstraints().clear();
        grid.setHgap(4);
        int n = titulos.size();
        for (int c = 0; c < n; c++) {
            // A 30 % column in a setup width of 600 gets 30 * 600 / 100 = 180.
            grid.getColumnConstraints().add(new ColumnConstraints(anchos.get(c) * width / 100));
            grid.add(new Label(titulos.get(c)), c, 0);
        }
        for (int i = 0; i < datos.size(); i++) {
            Object o = datos.get(i);
            // Row 0 holds the titles, so index i goes to column i % n and grid row i / n + 1. With
            // 2 columns, index 3 lands in column 1, grid row 2, data row 1.
            grid.add(o instanceof Node ? (Node) o : celda((String) o, i / n), i % n, i / n + 1);
        }
        // Math.max guards the row count when no titles were added; a selection beyond the new rows
        // is cleared.
        if (curLine >= datos.size() / Math.max(n, 1)) {
            curLine = -1;
        }
        marcar();
    }

    private Label celda(String s, int fila) {
        Label l = new Label(s);
        l.setUserData(fila);
        l.setMaxWidth(Double.MAX_VALUE);
        l.setOnMouseClicked((e) -> {
            curLine = fila;
            marcar();
            if (base instanceof obj_base) {
                ((obj_base) base).consultaClick(name, fila);
            }
        });
        return l;
    }

    private void marcar() {
        for (Node nd : grid.getChildren()) {
            if (nd.getUserData() instanceof Integer) {
                nd.setStyle(nd.getUserData().equals(curLine) ? "-fx-background-color: #cce4ff;" : "");
            }
        }
    }

    /**
     * Reads the stored data rather than the grid, so a Node cell gives an empty string.
     */
    public String getText(int fila, int col) {
        Object o = datos.get(fila * titulos.size() + col);
        return o instanceof String ? (String) o : "";
    }

    public int getCurLineData() {
        return curLine;
    }

    public Node getFxNode() {
        return sp;
    }
}
