/*
 * The design of a service's result form: a list of lines (serman_caracter and its kinds) kept in
 * iol_cnfs.cnf as a JSON array of the lines, each with its tipo, encoded in Base64 (save64 and
 * load64). It converts the old format (iol_set2 rows, iol_ref4 references), shows the design in a
 * grid with its own buttons (add a line of each kind, delete, preview) whose messages come back
 * through the module's process, fills the properties pane with the clicked line, and prints the
 * lines through estyle.
 */
package wellerex;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.FlowPane;

import main.entorno;
import main.html_dialog2;
import main.iomod;
import main.iors;

import org.json.JSONArray;
import org.json.JSONObject;

import stdfields.field;

public class serman
{
   public int     cnfid  = 0;
   public String  codser = "";
   public estyle  es     = null;

   iomod   iom;
   entorno env;
   int     estilo;
   ArrayList<serman_caracter> items = new ArrayList<>();
   obj_browser work   = null;
   BorderPane  diseno = null;
   TabPane     propi  = null;
   int    curLine   = -1;
   double mainWidth = 600, dereWidth = 400;

   public serman(iomod iom, String codser, int estilo)
   {
      this.iom    = iom;
      this.env    = iom.env;
      this.codser = codser;
      this.estilo = estilo;
   }

   public void setWidths(double main, double dere)
   {
      mainWidth = main;
      dereWidth = dere;
   }

   public serman_caracter createLinea(String tipo)
   {
      serman_caracter s;
      if(tipo.startsWith("etiqueta"))
         s = new serman_etiqueta(this);
      else if(tipo.equals("texto"))
         s = new serman_texto(this);
      else if(tipo.equals("cultivo"))
         s = new serman_cultivo(this);
      else
         s = new serman_caracter(this);
      s.tipo = tipo;
      return s;
   }

   public void add(serman_caracter s)
   {
      items.add(s);
   }

   // the id for a new line: one more than the highest in use
   public int getMaxId()
   {
      int m = 0;
      for(serman_caracter s : items)
         m = Math.max(m, s.id);
      return m+1;
   }

   public void convert(int lib)
   {
      convert(lib, "");
   }

   // appends the lines of the old format: iol_set2 rows of library lib (and condition)
   public void convert(int lib, String condition)
   {
      iors rs = env.getIODB(iom.useWeb);
      rs.sqlselect("Select * from iol_set2 where idp="+lib+(condition.isEmpty() ? "" : " and "+condition)+" order by oldidx");
      while(!rs.eof)
      {
         serman_caracter s = createLinea(rs.get("tipo"));
         s.convert(rs);
         add(s);
         rs.movenext();
      }
      rs.close();
   }

   // an iol_ref4 row gives the reference text of the line with its oldidx
   public void convert_ref(iors rs)
   {
      for(serman_caracter s : items)
         if(s.id==rs.getint("oldidx"))
            s.leyendas = field.tostr(rs.getdouble("minnormal"))+" - "+field.tostr(rs.getdouble("maxnormal"));
   }

   // true when a line with a result follows line id before the next label
   public boolean kidAskingIfDataFollows(int id)
   {
      boolean despues = false;
      for(serman_caracter s : items)
      {
         if(despues)
         {
            if(s instanceof serman_etiqueta)
               return false;
            if(!s.isEmpty())
               return true;
         }
         if(s.id==id)
            despues = true;
      }
      return false;
   }

   public ArrayList<idsanddescrips> getIdsAndDescrips()
   {
      ArrayList<idsanddescrips> res = new ArrayList<>();
      for(serman_caracter s : items)
         if(s.isEditable())
            res.add(new idsanddescrips(s.id, s.descrip));
      return res;
   }

   public String save64()
   {
      JSONArray a = new JSONArray();
      for(serman_caracter s : items)
      {
         JSONObject o = new JSONObject();
         s.save(o);
         a.put(o);
      }
      return Base64.getEncoder().encodeToString(a.toString().getBytes(StandardCharsets.UTF_8));
   }

   public void load64(entorno env, boolean web, int cnfid, String cnf)
   {
      JSONArray a = cnf.isEmpty() ? new JSONArray()
                  : new JSONArray(new String(Base64.getMimeDecoder().decode(cnf), StandardCharsets.UTF_8));
      this.env   = env;
      this.cnfid = cnfid;
      items.clear();
      curLine = -1;
      for(int x = 0; x < a.length(); x++)
      {
         JSONObject o = a.getJSONObject(x);
         serman_caracter s = createLinea(o.optString("tipo"));
         s.load(o);
         add(s);
      }
   }

   public void loadById(entorno env, boolean web, int id)
   {
      iors rs = env.getIODB(web);
      rs.sqlselect("Select cnf from iol_cnfs where id="+id);
      load64(env, web, id, rs.get("cnf"));
      rs.close();
   }

   public void create_diseno_browser()
   {
      work = new obj_browser();
      work.setBase(iom, "diseno", "");
      FlowPane fp = new FlowPane(8, 4);
      boton(fp, "+ Caracter", "add_caracter");
      boton(fp, "+ Texto", "add_texto");
      boton(fp, "+ Etiqueta", "add_etiqueta");
      boton(fp, "+ Cultivo", "add_cultivo");
      boton(fp, "Borrar", "borrar");
      boton(fp, "Vista previa", "preview");
      diseno = new BorderPane(work.getFxNode());
      diseno.setTop(fp);
      fillWorkBrowser();
   }

   private void boton(FlowPane fp, String caption, String msg)
   {
      Button b = new Button(caption);
      b.setOnAction(e -> iom.dolater(msg));
      fp.getChildren().add(b);
   }

   public Node get_diseno_FxNode()
   {
      return diseno;
   }

   public void fillWorkBrowser()
   {
      work.clear();
      work.addTitle("Id", 10);
      work.addTitle("Tipo", 15);
      work.addTitle("Descripcion", 45);
      work.addTitle("Referencia", 30);
      for(int n = 0; n < items.size(); n++)
      {
         serman_caracter s = items.get(n);
         celda(n, field.tostr(s.id));
         celda(n, s.tipo);
         celda(n, s.descrip);
         celda(n, s.leyendas);
      }
      work.setup(mainWidth);
   }

   // a click on a line makes the module get "main_click"
   private void celda(int n, String t)
   {
      Label l = new Label(t);
      l.setMaxWidth(Double.MAX_VALUE);
      if(n==curLine)
         l.setStyle("-fx-background-color: #cce4ff;");
      l.setOnMouseClicked(e -> {
         curLine = n;
         iom.parset("focus", field.tostr(n));
         iom.dolater("main_click");
      });
      work.addData(l);
   }

   public void setPropiedades(TabPane tp)
   {
      propi = tp;
      setupLinePropiedades();
   }

   public void setupLinePropiedades()
   {
      fillWorkBrowser();
      propi.getTabs().clear();
      if(curLine<0||curLine>=items.size())
         return;
      serman_caracter s = items.get(curLine);
      s.setupDisenoControls();
      obj_browser pb = new obj_browser();
      pb.setBase(iom, "propiedades", "");
      pb.addTitle("Propiedad", 30);
      pb.addTitle("Valor", 70);
      s.fill_propiedades(pb);
      pb.setup(dereWidth);
      propi.getTabs().add(new Tab("Propiedades", pb.getFxNode()));
   }

   // the whole form as HTML: the style's page with its header line and every line printed
   public String getPrintServicio()
   {
      es = new estyle(env, estilo, 0);
      StringBuilder sb = new StringBuilder(es.getStyle("begin"));
      for(int n = 0; n < items.size(); n++)
         sb.append(items.get(n).getPrintServicio(n));
      return es.setup(1, "", "").replace("_lineas_", sb.toString());
   }

   public void process(String msg)
   {
      if(msg.equals("preview"))
      {
         html_dialog2 hd = new html_dialog2(env, "Vista previa "+codser, mainWidth, env.screenHeight*0.8);
         hd.setHtml(getPrintServicio());
         hd.showAndWait();
      }
      else if(msg.equals("borrar"))
      {
         if(curLine>=0&&curLine<items.size())
            items.remove(curLine);
         curLine = -1;
         setupLinePropiedades();
      }
      else if(msg.startsWith("add_"))
      {
         serman_caracter s = createLinea(msg.substring(4));
         s.id = getMaxId();
         add(s);
         curLine = items.size()-1;
         setupLinePropiedades();
      }
   }
}
