package wellerex;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javafx.application.Platform;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextField;

/*
 * Test helper: starts JavaFX once (alerts only logged) and runs code on its thread.
 */
public class fx {

    private static boolean iniciado = false;

    public static synchronized <T> T run(Callable<T> c) throws Exception {
        if (!iniciado) {
            System.setProperty("wellerex.noalerts", "true");
            Platform.startup(() -> {
            });
            Platform.setImplicitExit(false);
            iniciado = true;
        }
        FutureTask<T> t = new FutureTask<>(c);
        Platform.runLater(t);
        return t.get();
    }

    public static boot arranca() throws Exception {
        return run(() -> new boot(new start()));
    }

    // types the texts into the query fields of a module, searches and counts the rows found
    public static int busca(obj_base m, String... textos) throws Exception {
        return run(() -> {
            Object[] t = ((ScrollPane) m.con.getFxNode()).getContent().lookupAll(".text-field").toArray();
            for (int i = 0; i < textos.length; i++) {
                ((TextField) t[i]).setText(textos[i]);
            }
            m.con_data = null;
            m.fillBrowserConsultaData(true);
            return m.con_data.size();
        });
    }

    // starts the program and opens one module of the menu as its item does
    @SuppressWarnings("unchecked")
    public static <T> T abre(String cls, String titulo) throws Exception {
        boot b = arranca();
        return run(() -> (T) b._launchModule("wellerex", cls, titulo, "", 0, false));
    }
}
