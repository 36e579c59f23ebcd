/*
 * An antibiogram line of a culture: descrip is the antibiotic, the result is chosen from S, I, R.
 */
package wellerex;

import javafx.scene.control.ComboBox;

public class serman_cultivo extends serman_caracter
{
   public serman_cultivo(serman p)
   {
      super(p);
      tipo = "cultivo";
   }

   @Override
   public void createResControl(double width)
   {
      ComboBox<String> c = new ComboBox<>();
      c.getItems().addAll("", "S", "I", "R");
      c.setValue(resultado);
      c.setPrefWidth(width);
      control = c;
   }
}
