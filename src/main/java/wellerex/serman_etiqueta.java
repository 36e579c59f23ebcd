/*
 * Represents a form label that carries no editable result: it stores two display flags, one for
 * using the full width and one for printing as a block, taken from the record's tipo. It saves and
 * loads these flags, plus an autojustificado flag, as JSON. In the design view it edits them with
 * checkboxes and a text area. For printing it renders the description into an HTML line through
 * the parent's style template.
 */
package wellerex;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;

import main.iors;

import org.json.JSONObject;

/*
tipos de etiqueta:
etiqueta2:  usa todo el espacio, imprime la ley como descripcion (usarDescripSpace)
etiqueta3:  bloque, se suprime si no siguen datos o no tiene descripcion
*/

public class serman_etiqueta extends serman_caracter
{
   /**
    * When set, printing puts leyendas in a <pre> block in the description slot and blanks the ley
    * slot.
    */
   protected boolean   usarDescripSpace  = false;
   /**
    * When set, printing returns an empty string unless the parent reports following data and
    * descrip is non-empty.
    */
   protected boolean   bloque            = false;
   /**
    * In this class it is only saved and loaded.
    */
   protected boolean   autojustificado   = false;



   CheckBox c_usarDescripSpace = null;
   CheckBox c_bloque = null;
   TextArea c_descrip   = null;


   public serman_etiqueta(serman p)
   {
      super(p);
   }

   @Override
   public void convert(iors rs)
   {
      super.convert(rs);
      // tipo "etiqueta2" turns on usarDescripSpace and "etiqueta3" turns on bloque; any other tipo
      // leaves both flags as they were.
      String tipo = rs.get("tipo");
      if(tipo.equals("etiqueta2"))
         usarDescripSpace=true;
      if(tipo.equals("etiqueta3"))
         bloque=true;

   }


   @Override
   public void     save(JSONObject o)
   {
      // Clears resultado before the parent class serializes its fields.
      resultado = "";
      super.save(o);
      o.put("usarDescripSpace"     ,usarDescripSpace );
      o.put("bloque"               ,bloque           );
      o.put("autojustificado"      ,autojustificado  );
   }

   @Override
   public void     load(JSONObject o)
   {
      super.load(o);
      // These keys must be present, but autojustificado is optional, so JSON without it keeps the
      // default false.
      usarDescripSpace  = o.getBoolean("usarDescripSpace" );
      bloque            = o.getBoolean("bloque"           );
      if(o.has("autojustificado"))
         autojustificado   = o.getBoolean("autojustificado"  );
   }


   @Override
   public void    createResControl(double width)
   {
      control=  new Label("");
   }



   @Override
   public void    setupDisenoControls()
   {
      super.setupDisenoControls();

      // Stays true while the controls are being filled, so the description listener does not copy
      // setText back into descrip; it is reset at the end.
      sordoDis = true;
      // The controls are created on the first call only and reused afterwards.
      if(c_usarDescripSpace==null)
      {
         c_usarDescripSpace = new CheckBox();
         c_bloque           = new CheckBox();
         c_descrip          = new TextArea();
       }

      c_usarDescripSpace.setSelected(usarDescripSpace);
      c_usarDescripSpace.selectedProperty().addListener(new ChangeListener<Boolean>() 
      {
        @Override
        public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) 
        {
           usarDescripSpace = newValue;
        }
      });

      c_bloque.setSelected(bloque);
      c_bloque.selectedProperty().addListener(new ChangeListener<Boolean>() 
      {
        @Override
        public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) 
        {
           bloque = newValue;
        }
      });

      c_descrip.setText(descrip);
      c_descrip.textProperty().addListener((observable, oldValue, newValue) -> 
                                          {if(!sordoDis)descrip=c_descrip.getText();});

      sordoDis = false;
   }

   @Override
   public boolean isEmpty()
   {
      // A label is never treated as empty.
      return false;
   }

   @Override
   public void    fill_propiedades(obj_browser propi)
   {
      propi.addData("id");
      propi.addData(c_oldidx);
      propi.addData("Tipo");
      propi.addData(c_tipo);

      propi.addData("Descripcion");
      propi.addData(c_descrip);

      propi.addData("Todo espacio");
      propi.addData(c_usarDescripSpace);

      propi.addData("Bloque");
      propi.addData(c_bloque);

      propi.addData("Referencia");
      propi.addData(c_leyendas);

   }



   @Override
   public boolean isEditable()
   {
      return false;
   }

   @Override
   public String getPrintServicio(int nline)
   {
      String mdescri = descrip;
      if(descrip==null)
         mdescri="";
      mdescri = cleanSimpleMarks(mdescri);
      // Wrappers apply only to non-empty text; with all three flags set, "x" becomes
      // <u><b><i>x</i></b></u>.
      if(italic&&!mdescri.isEmpty())
         mdescri="<i>"+mdescri+"</i>";
      if(bold&&!mdescri.isEmpty())
         mdescri="<b>"+mdescri+"</b>";
      if(underline&&!mdescri.isEmpty())
         mdescri="<u>"+mdescri+"</u>";

      String cual="descripcion";
      String mleyendas = leyendas;
      // For example, with leyendas "A" the description becomes <pre>A</pre>, replacing any
      // formatted descrip, and the ley placeholder gets "".
      if(usarDescripSpace)
      {
         mdescri          = "<pre>"+leyendas+"</pre>";
         mleyendas        = "";
         cual="descripcion";
       }


      // un bloque se omite si no le siguen datos o no tiene descripcion
      if(bloque)
         if(padre.kidAskingIfDataFollows(id)==false
            ||descrip==null||descrip.isEmpty())
         {
           return "";
         }

      // An empty description becomes &nbsp; so the template's cell still has content.
      if(mdescri.isEmpty())
          mdescri="&nbsp;";
      // Fills the "descripcion" style template, with every result and unit placeholder blanked
      // because a label has no value.
      String linea = padre.es.getStyle(cual);
      linea=linea.replace("_descrip_",mdescri);
      linea=linea.replace("_aste_","");
      linea=linea.replace("_umedida_","");
      linea=linea.replace("_ley_",mleyendas);
      linea=linea.replace("_res_","");
      linea=linea.replace("_resa_","");
      linea=linea.replace("_resn_","");
      linea=linea.replace("_editmode_","");
      linea=linea.replace("iclass","");
      return cureLine(linea);
   }

   @Override
   public void  portabil_std(int id, String descrip,  String umedida,
                               String leyendas,String resultado,int size)
   {
      super.portabil_std(id,descrip,umedida,leyendas,resultado,size);
      // Forces tipo to "etiqueta" after the parent's conversion.
      this.tipo="etiqueta";

   }
}
