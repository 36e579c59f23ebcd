/*
 * Builds a modal parameter form on a two-column grid. Each parAdd, parCheck or parOptions call
 * adds a labelled row and stores its control under the label, and getValue reads it back as text.
 * Rows stack in call order because fila advances on every added row. Callers add the rows, then
 * okbutton or parokcancel, show the stage and check wasOk before reading values, since Cancelar or
 * closing the window leaves it false.
 */
package main;

import java.util.LinkedHashMap;

import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextField;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;
import javafx.stage.Modality;
import javafx.stage.Stage;

import stdfields.field;

/*
 * Modal dialog of parameters: each one is a row with its label, which is also its key.
 */
public class dialogos extends Stage {

    private final GridPane grid = new GridPane();
    /**
     * Keyed by label, so a repeated label replaces the map entry while still adding a second grid
     * row, and getValue then reads the later control.
     */
    private final LinkedHashMap<String, Node> pars = new LinkedHashMap<>();
    /**
     * Next free grid row, incremented by every title, parameter and button row.
     */
    private int fila = 0;
    public boolean wasOk = false;

    public dialogos(String title, double w, double h) {
        setTitle(title);
        initModality(Modality.APPLICATION_MODAL);
        grid.setHgap(10);
        grid.setVgap(6);
        grid.setStyle("-fx-padding: 10");
        setScene(new Scene(new ScrollPane(grid), w, h));
    }

    /**
     * Percent widths for the label and field columns; for example 40 and 60 make the field column
     * one and a half times as wide as the label column.
     */
    public void classicParameters(double labelPct, double fieldPct) {
        ColumnConstraints c1 = new ColumnConstraints();
        c1.setPercentWidth(labelPct);
        ColumnConstraints c2 = new ColumnConstraints();
        c2.setPercentWidth(fieldPct);
        grid.getColumnConstraints().setAll(c1, c2);
    }

    public void parTitle(String t) {
        // Spans both columns so the heading sits across label and field.
        grid.add(new Label(t), 0, fila++, 2, 1);
    }

    private void par(String label, Node n) {
        n.setId(label);
        pars.put(label, n);
        grid.add(new Label(label), 0, fila);
        grid.add(n, 1, fila++);
    }

    public void parAdd(String label, String value) {
        par(label, new TextField(value));
    }

    public void parAdd(String label, double value) {
        parAdd(label, field.tostr(value));
    }

    public void parCheck(String label, boolean v) {
        CheckBox c = new CheckBox();
        c.setSelected(v);
        par(label, c);
    }

    public void parOptions(String label, String opciones, String selected) {
        ComboBox<String> c = new ComboBox<>();
        // opciones is comma separated; for example "A,B,C" gives three items.
        c.getItems().addAll(opciones.split(","));
        c.setValue(selected);
        par(label, c);
    }

    public void parokcancel(String pregunta) {
        parTitle(pregunta);
        okbutton();
    }

    public void okbutton() {
        Button ok = new Button("Ok");
        ok.setId("ok");
        ok.setDefaultButton(true);
        ok.setOnAction((e) -> {
            wasOk = true;
            close();
        });
        Button cancel = new Button("Cancelar");
        cancel.setCancelButton(true);
        cancel.setOnAction((e) -> close());
        FlowPane fp = new FlowPane(10, 0, ok, cancel);
        grid.add(fp, 1, fila++);
    }

    /**
     * Check boxes read as "1" or "0", combo boxes as the chosen item or empty when none is chosen,
     * an unknown label as empty, and any other control as its text field content.
     */
    public String getValue(String label) {
        Node n = pars.get(label);
        if (n instanceof CheckBox) {
            return ((CheckBox) n).isSelected() ? "1" : "0";
        }
        if (n instanceof ComboBox) {
            Object v = ((ComboBox<?>) n).getValue();
            return v == null ? "" : v.toString();
        }
        return n == null ? "" : ((TextField) n).getText();
    }

    public boolean getValueBoolean(String label) {
        return getValue(label).equals("1");
    }

    public int getValueInt(String label) {
        return field.toint(getValue(label));
    }
}
