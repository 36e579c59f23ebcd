/*
 * Collects a row of buttons and gives all of them the width of the widest caption.
 */
package wellerex;

import java.util.ArrayList;

import javafx.scene.control.Button;
import javafx.scene.text.Text;

public class dime {
    ArrayList<Button> botones = new ArrayList<Button>();

    public void record(Button b) { botones.add(b); }

    public void equal_width() {
	double w=0;
	for (Button b : botones) {
	    Text t = new Text(b.getText());
	    t.setFont(b.getFont());
	    w = Math.max(w, t.getLayoutBounds().getWidth()+30);
	}
	for (Button b : botones) b.setPrefWidth(w);
    }
}
