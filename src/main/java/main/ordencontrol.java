/*
 * keys and the list items are kept as parallel lists: addData appends to both, and mover swaps the
 * same two positions in each. This way the returned keys follow the labels' on-screen order.
 * Callers fill the list between beginData and showAndWait, and should read getListAsString only
 * when wasOk is true. Closing the window leaves wasOk false, but any swaps already made remain.
 */
package main;

import java.util.ArrayList;
import java.util.Collections;

import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ListView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.stage.Modality;
import javafx.stage.Stage;

/*
 * Modal list that the user puts in order with Subir/Bajar; getListAsString gives the keys in that order.
 */
public class ordencontrol {

    public boolean wasOk = false;
    private final Stage st = new Stage();
    private final ListView<String> lv = new ListView<>();
    private final ArrayList<String> keys = new ArrayList<>();

    public ordencontrol(boolean x, iomod parent, String title, double w, double h) {
        st.initModality(Modality.APPLICATION_MODAL);
        st.setTitle(title);
        Button sube = new Button("Subir"), baja = new Button("Bajar"), ok = new Button("Ok");
        sube.setOnAction(e -> mover(-1));
        baja.setOnAction(e -> mover(1));
        ok.setOnAction(e -> {
            wasOk = true;
            st.close();
        });
        BorderPane p = new BorderPane(lv);
        p.setBottom(new HBox(5, sube, baja, ok));
        st.setScene(new Scene(p, w, h));
    }

    private void mover(int d) {
        // d is -1 for Subir and 1 for Bajar; with no selection, or a move past either end such as
        // Subir on the first item (j = -1), nothing changes.
        int i = lv.getSelectionModel().getSelectedIndex(), j = i + d;
        if (i < 0 || j < 0 || j >= keys.size()) {
            return;
        }
        Collections.swap(keys, i, j);
        Collections.swap(lv.getItems(), i, j);
        // Reselects the moved item so repeated presses keep moving it.
        lv.getSelectionModel().select(j);
    }

    public void beginData() {
        keys.clear();
        lv.getItems().clear();
    }

    public void addData(String key, String label) {
        keys.add(key);
        lv.getItems().add(label);
    }

    public void showAndWait() {
        st.showAndWait();
    }

    public ArrayList<String> getListAsString() {
        // Returns the live list rather than a copy, so a later beginData clears it.
        return keys;
    }
}
