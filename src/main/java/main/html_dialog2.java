package main;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.layout.BorderPane;
import javafx.scene.web.WebView;
import javafx.stage.Modality;
import javafx.stage.Stage;

/*
 * Modal window showing an HTML text in a WebView, with a button that prints it: the text goes to
 * the printer stand-in through env.rawprint("html", html). auto_print prints it when shown.
 */
public class html_dialog2 {

    public boolean auto_print = false;
    private entorno env;
    private String html = "";
    private final Stage st = new Stage();
    private final WebView wv = new WebView();

    // without an entorno the settings are read when printing
    public html_dialog2(String title, double w, double h) {
        this(null, title, w, h);
    }

    public html_dialog2(entorno env, String title, double w, double h) {
        this.env = env;
        Button b = new Button("Imprimir");
        b.setOnAction(e -> imprimir());
        BorderPane p = new BorderPane(wv);
        p.setTop(b);
        st.setTitle(title);
        st.initModality(Modality.APPLICATION_MODAL);
        st.setScene(new Scene(p, w, h));
    }

    // shown from a file: page, so that the file:// images of the reports (repLine charts) load
    public void setHtml(String h) {
        html = h;
        try {
            File f = File.createTempFile("html_dialog2", ".html");
            f.deleteOnExit();
            Files.writeString(f.toPath(), "<meta charset='utf-8'>" + h);
            wv.getEngine().load(f.toURI().toString());
        } catch (IOException e) {
            wv.getEngine().loadContent(h);
        }
    }

    public void showAndWait() {
        if (auto_print) {
            imprimir();
        }
        st.showAndWait();
    }

    private void imprimir() {
        if (env == null) {
            env = new entorno(null);
            env.load_cnf();
        }
        String err = env.rawprint("html", html);
        if (!err.isEmpty()) {
            env.alert_error(err);
        }
    }
}
