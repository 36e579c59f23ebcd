/*
 * A line of a service design whose result is a short text: it converts from the old iol_set2 row,
 * saves and loads itself as JSON, edits its properties in the design view and prints itself
 * through the parent's style template ("normal" line).
 */
package wellerex;

import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;

import main.iors;

import org.json.JSONObject;

import stdfields.field;

/**
 * serman.createLinea uses this class for any tipo other than etiqueta..., texto or cultivo, and
 * sets tipo after building it.
 */
public class serman_caracter
{
   /**
    * getPrintServicio reads padre.es, which serman.getPrintServicio creates before it prints the
    * lines.
    */
   public serman  padre;
   /**
    * Key used by serman: getMaxId gives new lines the highest id plus one, and convert_ref matches
    * it against oldidx.
    */
   public int     id        = 0;
   public int     size      = 20;
   public String  tipo      = "caracter";
   public String  descrip   = "";
   public String  umedida   = "";
   public String  leyendas  = "";
   /**
    * isEmpty checks only this value, so kidAskingIfDataFollows counts a line as holding data only
    * when it is non-empty.
    */
   public String  resultado = "";
   public boolean italic    = false;
   public boolean bold      = false;
   public boolean underline = false;

   /**
    * Set by createResControl to a TextField prefilled with resultado; edits in that field are not
    * copied back here.
    */
   Node     control  = null;
   // true while the controls are being filled, so their listeners do not write back
   boolean  sordoDis = false;

   /**
    * c_oldidx also marks whether the design controls of this line were built yet.
    */
   TextField c_oldidx = null, c_des, c_umedida, c_size;
   Label     c_tipo;
   TextArea  c_leyendas;
   CheckBox  c_italic, c_bold, c_underline;

   public serman_caracter(serman p)
   {
      padre = p;
   }

   // a row of iol_set2
   public void convert(iors rs)
   {
      // The old index becomes the id, which lets convert_ref attach the iol_ref4 ranges later.
      id       = rs.getint("oldidx");
      tipo     = rs.get("tipo");
      descrip  = rs.get("descri");
      umedida  = rs.get("umedida");
      leyendas = rs.get("leyendas");
      size     = rs.getint("size");
   }

   public void save(JSONObject o)
   {
      // These keys must match the ones read in load.
      o.put("tipo", tipo);
      o.put("id", id);
      o.put("size", size);
      o.put("descrip", descrip);
      o.put("umedida", umedida);
      o.put("leyendas", leyendas);
      o.put("resultado", resultado);
      o.put("italic", italic);
      o.put("bold", bold);
      o.put("underline", underline);
   }

   public void load(JSONObject o)
   {
      // A missing tipo keeps the current one. Other missing keys fall back to the org.json
      // defaults: 0, an empty string or false.
      tipo      = o.optString("tipo", tipo);
      id        = o.optInt("id");
      size      = o.optInt("size");
      descrip   = o.optString("descrip");
      umedida   = o.optString("umedida");
      leyendas  = o.optString("leyendas");
      resultado = o.optString("resultado");
      italic    = o.optBoolean("italic");
      bold      = o.optBoolean("bold");
      underline = o.optBoolean("underline");
   }

   public void createResControl(double width)
   {
      TextField t = new TextField(resultado);
      t.setPrefWidth(width);
      control = t;
   }

   public void setupDisenoControls()
   {
      // Each setText below fires its listener; without the flag, every value would be written back
      // as it is set, with numbers passing through field.toint.
      sordoDis = true;
      // Controls and listeners are built once per line, so selecting the line again does not stack
      // listeners.
      if(c_oldidx==null)
      {
         c_oldidx    = new TextField();
         c_tipo      = new Label();
         c_des       = new TextField();
         c_umedida   = new TextField();
         c_size      = new TextField();
         c_leyendas  = new TextArea();
         c_leyendas.setPrefRowCount(3);
         c_italic    = new CheckBox();
         c_bold      = new CheckBox();
         c_underline = new CheckBox();
         // Edits update the fields at once, and serman.save64 picks them up with no extra step.
         c_oldidx.textProperty().addListener((ob, a, b) -> {if(!sordoDis) id=field.toint(b);});
         c_des.textProperty().addListener((ob, a, b) -> {if(!sordoDis) descrip=b;});
         c_umedida.textProperty().addListener((ob, a, b) -> {if(!sordoDis) umedida=b;});
         c_size.textProperty().addListener((ob, a, b) -> {if(!sordoDis) size=field.toint(b);});
         c_leyendas.textProperty().addListener((ob, a, b) -> {if(!sordoDis) leyendas=b;});
         c_italic.selectedProperty().addListener((ob, a, b) -> {if(!sordoDis) italic=b;});
         c_bold.selectedProperty().addListener((ob, a, b) -> {if(!sordoDis) bold=b;});
         c_underline.selectedProperty().addListener((ob, a, b) -> {if(!sordoDis) underline=b;});
      }
      // The controls are refreshed from the current fields on every call.
      c_oldidx.setText(field.tostr(id));
      c_tipo.setText(tipo);
      c_des.setText(descrip);
      c_umedida.setText(umedida);
      c_size.setText(field.tostr(size));
      c_leyendas.setText(leyendas);
      c_italic.setSelected(italic);
      c_bold.setSelected(bold);
      c_underline.setSelected(underline);
      sordoDis = false;
   }

   public boolean isEmpty()
   {
      return resultado.isEmpty();
   }

   public void fill_propiedades(obj_browser propi)
   {
      // Each label and control pair fills one row of the two-column browser, so the order must be
      // kept. setupDisenoControls must run first or null controls are added.
      propi.addData("id");          propi.addData(c_oldidx);
      propi.addData("Tipo");        propi.addData(c_tipo);
      propi.addData("Descripcion"); propi.addData(c_des);
      propi.addData("Unidad");      propi.addData(c_umedida);
      propi.addData("Tamaño");      propi.addData(c_size);
      propi.addData("Referencia");  propi.addData(c_leyendas);
      propi.addData("Italica");     propi.addData(c_italic);
      propi.addData("Negrita");     propi.addData(c_bold);
      propi.addData("Subrayado");   propi.addData(c_underline);
   }

   public boolean isEditable()
   {
      // Every plain line counts as editable, so serman.getIdsAndDescrips lists it.
      return true;
   }

   // descrip escaped and wrapped by the italic/bold/underline flags
   protected String formato()
   {
      // Escaping comes before wrapping, so the tags added here stay markup. An empty descrip gets
      // no tags.
      String d = cleanSimpleMarks(descrip);
      // Italic is innermost, then bold, then underline: all three on Hb give
      // <u><b><i>Hb</i></b></u>.
      if(italic&&!d.isEmpty())
         d="<i>"+d+"</i>";
      if(bold&&!d.isEmpty())
         d="<b>"+d+"</b>";
      if(underline&&!d.isEmpty())
         d="<u>"+d+"</u>";
      return d;
   }

   public String getPrintServicio(int nline)
   {
      String res   = cleanSimpleMarks(resultado);
      // The "normal" template of the parent's style is filled placeholder by placeholder.
      String linea = padre.es.getStyle("normal");
      linea=linea.replace("_descrip_",formato());
      // _aste_ and _resa_ are emptied, while the escaped result goes into both _res_ and _resn_.
      linea=linea.replace("_aste_","");
      linea=linea.replace("_umedida_",cleanSimpleMarks(umedida));
      linea=linea.replace("_ley_",cleanSimpleMarks(leyendas));
      linea=linea.replace("_res_",res);
      linea=linea.replace("_resa_","");
      linea=linea.replace("_resn_",res);
      linea=linea.replace("_editmode_","");
      // Removes the literal text iclass anywhere in the line.
      linea=linea.replace("iclass","");
      return cureLine(linea);
   }

   // plain text to HTML: escapes the marks < > & and turns line ends into <br>
   public String cleanSimpleMarks(String s)
   {
      // & is replaced first so the entities added for < and > are not escaped again: a<b gives
      // a&lt;b, not a&amp;lt;b.
      return s.replace("&","&amp;").replace("<","&lt;").replace(">","&gt;").replace("\n","<br>");
   }

   // one template line per output line
   public String cureLine(String s)
   {
      // All CR and LF inside are dropped and a single \n is added, so a template spread over lines
      // prints as one; <br> breaks from cleanSimpleMarks survive.
      return s.replace("\r","").replace("\n","")+"\n";
   }

   /**
    * Sets these six fields directly and leaves tipo and the style flags as they are.
    */
   public void portabil_std(int id, String descrip, String umedida,
                            String leyendas, String resultado, int size)
   {
      this.id        = id;
      this.descrip   = descrip;
      this.umedida   = umedida;
      this.leyendas  = leyendas;
      this.resultado = resultado;
      this.size      = size;
   }
}
