/*
 * A line whose result is free text of several rows (columnas x filas); prints on the "edit" line.
 */
package wellerex;

import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;

import org.json.JSONObject;

import stdfields.field;

public class serman_texto extends serman_caracter
{
   /**
    * Preferred width in characters and height in rows of the result TextArea. Both are saved and
    * loaded under the same JSON names, and load keeps 40 and 3 when a key is absent.
    */
   public int columnas = 40;
   public int filas    = 3;

   /**
    * Created on the first setupDisenoControls call. Only c_columnas is tested for null, so the two
    * fields are always created together.
    */
   TextField c_columnas = null, c_filas;

   public serman_texto(serman p)
   {
      super(p);
      tipo = "texto";
   }

   @Override
   public void save(JSONObject o)
   {
      super.save(o);
      o.put("columnas", columnas);
      o.put("filas", filas);
   }

   @Override
   public void load(JSONObject o)
   {
      super.load(o);
      columnas = o.optInt("columnas", columnas);
      filas    = o.optInt("filas", filas);
   }

   @Override
   public void createResControl(double width)
   {
      TextArea t = new TextArea(resultado);
      t.setPrefColumnCount(columnas);
      t.setPrefRowCount(filas);
      control = t;
   }

   @Override
   public void setupDisenoControls()
   {
      super.setupDisenoControls();
      // sordoDis silences the listeners while the fields are filled from the current values, so
      // setText below does not write back through field.toint. It is cleared at the end so that
      // later edits do update columnas and filas.
      sordoDis = true;
      if(c_columnas==null)
      {
         c_columnas = new TextField();
         c_filas    = new TextField();
         // Every text change is converted and stored at once. The TextArea only takes the new size
         // when createResControl builds it again.
         c_columnas.textProperty().addListener((ob, a, b) -> {if(!sordoDis) columnas=field.toint(b);});
         c_filas.textProperty().addListener((ob, a, b) -> {if(!sordoDis) filas=field.toint(b);});
      }
      c_columnas.setText(field.tostr(columnas));
      c_filas.setText(field.tostr(filas));
      sordoDis = false;
   }

   @Override
   public void fill_propiedades(obj_browser propi)
   {
      super.fill_propiedades(propi);
      // Needs setupDisenoControls to have run first; before that c_columnas and c_filas are null.
      propi.addData("Columnas"); propi.addData(c_columnas);
      propi.addData("Filas");    propi.addData(c_filas);
   }

   @Override
   public String getPrintServicio(int nline)
   {
      // Fills the style's "edit" line with the description, the legends and the free-text result,
      // and empties the other placeholders before cureLine.
      String linea = padre.es.getStyle("edit");
      linea=linea.replace("_descrip_",formato());
      linea=linea.replace("_aste_","");
      linea=linea.replace("_umedida_","");
      linea=linea.replace("_ley_",cleanSimpleMarks(leyendas));
      linea=linea.replace("_res_",cleanSimpleMarks(resultado));
      linea=linea.replace("_resa_","");
      linea=linea.replace("_resn_","");
      linea=linea.replace("_editmode_","");
      linea=linea.replace("iclass","");
      return cureLine(linea);
   }
}
