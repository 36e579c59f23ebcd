/*
 * Shows rows of labels in a modal grid, where row 0 holds the bold column titles and clicking any
 * label in a later row highlights that row and records it. Bottom buttons close the window,
 * storing their caption in button_hit and setting wasOk only when a row has been marked. Callers
 * set botonSize before adding buttons, because each button takes the width in force when it is
 * created.
 */
package main;

import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;
import javafx.stage.Modality;
import javafx.stage.Stage;

/*
 * Modal grid of labels: a click marks a row, and a bottom button closes it with its caption in
 * button_hit.
 */
public class dialogos_browse extends Stage {

    protected entorno env;
    private final GridPane grid = new GridPane();
    private final FlowPane abajo = new FlowPane(10, 0);
    private double botonSize = 100;
    /**
     * Marked row index; 0 means nothing is marked, because row 0 is the title row.
     */
    private int marcada = 0;
    public boolean wasOk = false;
    public String button_hit = "";

    public dialogos_browse(entorno env, String title, double w, double h) {
        this.env = env;
        setTitle(title);
        initModality(Modality.APPLICATION_MODAL);
        grid.setHgap(6);
        BorderPane p = new BorderPane(new ScrollPane(grid));
        p.setBottom(abajo);
        setScene(new Scene(p, w, h));
    }

    public void setBotonSize(double s) {
        botonSize = s;
    }

    public void addButton_bottom(String caption) {
        Button b = new Button(caption);
        b.setPrefWidth(botonSize);
        b.setOnAction((e) -> {
            button_hit = caption;
            // A button pressed before any row click leaves wasOk false, whatever its caption.
            wasOk = marcada > 0;
            close();
        });
        abajo.getChildren().add(b);
    }

    /**
     * Widths in percent, appended after any existing constraints; for example {20, 80} gives two
     * columns.
     */
    public void define_columns_widths(int[] anchos) {
        for (int a : anchos) {
            ColumnConstraints c = new ColumnConstraints();
            c.setPercentWidth(a);
            grid.getColumnConstraints().add(c);
        }
    }

    public void addtitulo(String t, int col) {
        Label l = new Label(t);
        l.setStyle("-fx-font-weight: bold");
        grid.add(l, col, 0);
    }

    public void addlabel(String t, int col, int row) {
        Label l = new Label(t);
        l.setMaxWidth(Double.MAX_VALUE);
        l.setOnMouseClicked((e) -> marcar(row));
        grid.add(l, col, row);
    }

    private void marcar(int row) {
        marcada = row;
        // Clears the style of every data row and colours only the clicked row, leaving the row 0
        // titles untouched.
        grid.getChildren().forEach((n) -> {
            if (GridPane.getRowIndex(n) > 0) {
                n.setStyle(GridPane.getRowIndex(n) == row ? "-fx-background-color: lightblue" : "");
            }
        });
    }

    public int getMarkedLine() {
        return marcada;
    }
}
