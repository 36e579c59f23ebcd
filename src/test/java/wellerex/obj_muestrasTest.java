/*
 * Drives the labels window end to end. An order with two services is inserted directly into
 * iol_ordenes and iol_ordenesdetalle, then opened from the samples module. Its first row is
 * clicked, the Dividir dialog is confirmed, and the result is saved and printed. The test expects
 * one label, one sample row listing glu,col, and a printer file holding the patient name in
 * capitals and L plus the order number.
 */
package wellerex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.Test;

import main.iors;

class obj_muestrasTest {

    /**
     * Fires every button of the window whose text matches. The empty task posted afterwards is
     * queued behind anything the handlers passed to runLater, so that work has run before the
     * caller continues.
     */
    static void pulsa(muestras w, String texto) throws Exception {
        fx.run(() -> {
            for (Node n : w.getScene().getRoot().lookupAll(".button")) {
                if (((Button) n).getText().equals(texto)) {
                    ((Button) n).fire();
                }
            }
            return null;
        });
        fx.run(() -> null);
    }

    @Test
    void abreLaOrdenSalvaEImprimeSusEtiquetas() throws Exception {
        // The remainder keeps the order number to nine digits or fewer while still changing from
        // run to run.
        String num = "" + (System.nanoTime() % 1000000000);
        obj_muestras m = fx.abre("obj_muestras", "Muestras");
        fx.run(() -> {
            iors rs = m.getIODB();
            rs.commandQuery("insert into iol_ordenes (numero,sucursal,paciente,edad,genero,codproce,urgente) values ('" + num + "','01','Ana Prueba','30a','f',1,3)");
            rs.commandQuery("insert into iol_ordenesdetalle (numero,codser,descrip,combo) values ('" + num + "','glu','Glucosa','no'),('" + num + "','col','Colesterol','no')");
            m.numero.setText(num);
            // Deferring abrir lets this task return first. The next fx.run is queued after abrir,
            // so the window lookup only happens once abrir has run.
            Platform.runLater(() -> m.process("abrir"));
            return null;
        });
        muestras w = fx.run(() -> (muestras) Window.getWindows().stream().filter(x -> x instanceof muestras).findFirst().get());
        fx.run(() -> {
            // Takes the label whose user data is the Integer 0 and calls its click handler
            // directly with a null event, without a real mouse click.
            Node fila = w.getScene().getRoot().lookupAll(".label").stream().filter(x -> Integer.valueOf(0).equals(x.getUserData())).findFirst().get();
            ((Label) fila).getOnMouseClicked().handle(null);
            return null;
        });
        pulsa(w, "Dividir");
        fx.run(() -> {
            // The Dividir dialog is found among the open windows by its stage title, then
            // confirmed with the button whose id is ok.
            Window d = Window.getWindows().stream().filter(x -> x instanceof Stage && "Dividir".equals(((Stage) x).getTitle())).findFirst().get();
            ((Button) d.getScene().lookup("#ok")).fire();
            return null;
        });
        assertEquals(1, (int) fx.run(() -> w.etio.getEtiquetas().size()));
        pulsa(w, "Salvar");
        int n = fx.run(() -> {
            iors rs = m.getIODB();
            rs.sqlselect("Select count(*) as n from iol_ordenesmuestras where orden='" + num + "' and codsers='glu,col'");
            return rs.getint("n");
        });
        assertEquals(1, n);
        pulsa(w, "Imprimir todas");
        fx.run(() -> {
            w.close();
            return null;
        });
        // The printout is read back as text from the printer_file path in the environment
        // settings.
        String impreso = Files.readString(Path.of(m.env.getInf().printer_file));
        assertTrue(impreso.contains("ANA PRUEBA") && impreso.contains("L" + num + "-"));
    }
}
