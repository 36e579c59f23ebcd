/*
 * JavaFX entry point: launch starts the toolkit, and its start callback hands the application to
 * boot.
 */
package wellerex;

import javafx.application.Application;
import javafx.stage.Stage;

public class start extends Application {

    @Override
    public void start(Stage stage) {
        new boot(this);
    }

    public static void main(String[] args) {
        launch(args);
    }
}
