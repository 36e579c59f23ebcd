/*
 * Runs the edit screen for machines defined by /tbls/iol_maquinas.xml. fillBrowserConsulta builds
 * the two search inputs, fillBrowserConsultaData fills the result browser with up to 50 id and
 * description rows, and a click loads that record by id and displays it. For child rows in
 * iol_maquinas3, codser is checked against iol_servicios, and a test number is turned into its
 * description through iol_set2 or through the configuration that serman decodes from iol_cnfs. A
 * developer-only button sends "copymaquina", which process routes to a copy that replaces one
 * machine's child rows with another's in a single transaction.
 */
package wellerex;

import java.util.ArrayList;

import javafx.scene.control.TextField;

import main.dialogos;
import main.iors;
import main.myrec;
import main.trs;

import stdfields.field;

public class obj_maquinas extends obj_base {
    
    private TextField consulta_id=new TextField();
    private TextField consulta_des=new TextField();

    @Override
    protected void fillBrowserConsulta() {
        con.clear();
        con.addTitle("", 30);
        con.addTitle("Dato", 70);
        con.addData("Id");
        con.addData(consulta_id);
        
         con.addData("Descripci\u00f3n");
        con.addData(consulta_des);
        
        con.setup(getConsultaWidth());
        
    }
    
     @Override
    protected void fillBrowserConsultaData(boolean buscando) {
        
        // The id text is used as typed, while the description text is lowercased before it is
        // matched.
        String b1=consulta_id.getText().trim();
        String b2=consulta_des.getText().trim().toLowerCase();
        
        ox.Begin("getdataset", env.boot.jsonDebug);

        qb.limit = 50;
        // Clearing where stops conditions from an earlier search from carrying into this one.
        qb.where="";

         if (buscando) {
            if (!b1.isEmpty()) {qb.where = "id=" + field.tostr(field.todouble(b1));}
            if (!b2.isEmpty()) {qb.and("instr(descripcion,'" + sqlText(b2) + "')>=1");}
        }
        

        // The query runs only while con_data is null; after that, the rows already loaded are
        // shown again.
        if (con_data == null) {

            qb.consulta(ox,"id,descripcion");
            // If the request fails, the method returns and the browser is left as it was.
            if (!ox.End()) {
                return;
            }
            con_data = ox.getRes(qb.tableName);
        }

        bro.clear();
        bro.addTitle("Id", 20);
        bro.addTitle("Descripcion", 80);

        // ctop, ceof and cnext step through the rows held in con_data.
        myrec lr = ctop();
        while (!ceof(lr)) {
            bro.addData(lr.get("id"));
            bro.addData(lr.get("descripcion"));
            cnext(lr);
        }

        bro.setup(getConsultaWidth());
      
    }
    
    @Override
    protected void consultaClick(String name,int fila) {
         // The id comes from column 0 of the clicked row and goes straight into the where
         // condition.
         String id=bro.getText(fila,0);
         
         ox.Begin("getdataset", env.boot.jsonDebug);

        
        qb.limit = 1;
        qb.where="id="+id;
        qb.BuildQuery(ox);
        
        if (!ox.End()) {
            return;
        }
        // The record is stored in r before the search panel closes, so display shows the row that
        // was just loaded.
        r = ox.getRes(qb.tableName);
        closeConsulta(0);
        display();
    }

@Override
    protected String getKeyName() {
        return "id";
    }
    
    @Override
    public boolean canDeleteRecord() {
        return true;
    }

    @Override
    public void cnf() {
        setDoc("/tbls/iol_maquinas.xml");
    }

    @Override
    protected void getBottomBotones() {
        super.getBottomBotones();
        // The button's message, "copymaquina", is handled in process.
        if (env.isDeveloperSourcecode()) {
            add_button(bbottom, "copymaquina", "Copiar", "book.png", true);
        }
    }

    @Override
    public boolean field_isValid(obj_field quien, String tmpvalue) {

        // An unknown service code is rejected with an alert; a known one has its description
        // copied into the current child row.
        if (quien.name.equals("codser")) {

            iors rs = getIODB();
            rs.sqlselect("Select descrip from iol_servicios where codser='" + sqlText(tmpvalue) + "'");
            if (rs.eof) {
                alert_error(tmpvalue + " no existe");
                rs.close();
                return false;
            }
            myrec rec = getWorkRec("iol_maquinas3");
            rec.replace("descrip", rs.get("descrip"));
            rs.close();
            
        }
        
          // Takes lib from the service of the row's codser, then looks up the description in
          // iol_set2 by idp = lib and oldidx = the typed value. Validation still returns true even
          // when no row is found.
          if (quien.name.equals("prueba")) {
          
              myrec rec = getWorkRec("iol_maquinas3");
              iors rs=getIODB();
              rs.sqlselect("Select lib from iol_servicios where codser='"+rec.get("codser")+"'");
              int lib=rs.getint("lib");
              rs.sqlselect("Select descri from iol_set2 where idp="+lib+" and oldidx="+tmpvalue+" order by id");
              rec.replace("descri",rs.get("descri"));
              rs.close();
          }

        return true;
    }


    @Override
    protected void asistenciaDeCodigos(String id) {
        // Lookup ids have the form "table-field".
        if (id.equals("iol_maquinas3-codser")) {
            asistenteDeCodigos ac = new asistenteDeCodigos(this, "Asistencia de codigos", 600, 600);
            ac.addTitle("Codigo", 20);
            ac.addTitle("Descripcion", 80);
            ac.SetFillQuery("Select codser,descrip from iol_servicios");
            // _buscar_ stands for the search text; the two options search by exact code or by text
            // contained in the description.
            ac.addPosible("where codser='_buscar_'");
            ac.addPosible("where instr(descrip,'_buscar_')>0");
            ac.showAndWait();
            if (ac.wasOk) {
                ArrayList<String> res = ac.getResult();
                myrec rec = getWorkRec("iol_maquinas3");

                // Result columns follow the title order, 0 for the code and 1 for the description;
                // focus then moves on to codmachine.
                rec.replace("codser", res.get(0));
                rec.replace("descrip", res.get(1));
                requestFocus("iol_maquinas3-codmachine");
            }
        }

        if (id.equals("iol_maquinas3-prueba")) {
            asistenteDeCodigos ac = new asistenteDeCodigos(this, "Asistencia de codigos", 600, 600);

            ac.addTitle("Id", 20);
            ac.addTitle("Descripcion", 80);
            
          
            myrec rec = getWorkRec("iol_maquinas3");

            iors rs = getIODB();
             // Only the first configuration by id for this service is used; serman decodes its cnf
             // into the id and description pairs shown in the browser.
             rs.sqlselect("Select * from iol_cnfs where codser='" + rec.get("codser") + "' order by id");
            
            if (!rs.eof) {
              
                serman s = new serman(this, rec.get("codser"),0);
                s.load64(env,true, rs.getint("id"), rs.get("cnf"));
                ArrayList<idsanddescrips> lista = s.getIdsAndDescrips();
                for (int x = 0; x < lista.size(); x++) {
                    ac.add_data_to_browse(field.tostr(lista.get(x).id));
                    ac.add_data_to_browse(lista.get(x).des);
                }

                ac.setup_browse();
                ac.showAndWait();

                if (ac.wasOk) {
                    ArrayList<String> res = ac.getResult();
                    rec.replace("prueba", res.get(0));
                    rec.replace("descri", res.get(1));
                   
                }
            } else {
                // A service with no configuration gets a request to enter a service code.
                alert_error("Digite un codigo de servicio");
            }
            rs.close();
        }
    }

    @Override
    protected void pre_edit() {
       
    }

    @Override
    String slaveKeyCondi(String tableName, myrec rec) {
        // The master record selects its child rows by idp equal to its own id, while a child row
        // is keyed by its own id.
        if (rec.isMaster) {
            return "idp=" + rec.get("id");
        } else {
            return "id=" + rec.get("id");
        }

    }

    @Override
    boolean isCnf() {
        return true;
    }
    
    private void copymaquina() {

        dialogos d = new dialogos("Parametros", 800, 400);
        d.parCheck("Copiar", false);
        // The source defaults to the current record's id, and the destination starts at 0.
        d.parAdd("Id Fuente", work.id);
        d.parAdd("Id Destino", 0.0);
        d.okbutton();

        d.showAndWait();
        if (d.wasOk) {

            boolean copy = d.getValueBoolean("Copiar");
            int idfuente = d.getValueInt("Id Fuente");
            int iddestino = d.getValueInt("Id Destino");

            // A destination of 0 is refused before anything is read or written.
            if (iddestino == 0) {
                alert_error("Siempre debe indicar el iddestino");
                return;
            }

            // If Copiar is left unchecked, the dialog closes without doing anything.
            if (copy) {
                trs tra = new trs(env);
                tra.BeginTransaccion();

                iors rs = getIODB();
                rs.sqlselect("Select * from iol_maquinas where id=" + iddestino);
                // A missing destination stops the copy here, and no job is built or run.
                if (rs.eof) {
                    alert_error("Id destino:" + iddestino + " no existe");
                    rs.close();
                    return;
                }

                // The destination's child rows are deleted first, then the source's rows are
                // inserted under the destination id with codser, codmachine, prueba and tipo
                // copied.
                tra.delete("iol_maquinas3", "where idp=" + iddestino);

                rs.sqlselect("Select * from iol_maquinas3 where idp=" + idfuente);
                while (!rs.eof) {

                    tra.BeginInsert("iol_maquinas3");
                    tra.fn("idp", iddestino);
                    tra.fc("codser", rs.get("codser"));
                    tra.fc("codmachine", rs.get("codmachine"));
                    tra.fn("prueba",rs.getint("prueba"));
                    tra.fc("tipo",rs.get("tipo"));

                    tra.EndInsert();

                    rs.movenext();
                }
                rs.close();
                // EndTransaccion returns the job, which sqlJob runs; the success alert appears
                // only when sqlJob reports true.
                String job = tra.EndTransaccion();
                if (sqlJob(job)) {
                    alert_success("Ok copiado");
                }
            }
        }
    }
    
      @Override
     public String fi_ob_say(Object o,String field_name, String value) {

         // For the descri column, the row shows the description whose id equals its prueba in the
         // first iol_cnfs configuration; with no match or no configuration, the stored value is
         // shown.
         if (field_name.equals("descri")) {
             myrec rec = (myrec) o;
             
           int prueba=rec.getint("prueba");  
               
          iors rs=getIODB();
          
          rs.sqlselect("Select * from iol_cnfs where codser='" + rec.get("codser") + "' order by id");
            
            if (!rs.eof) {
              
                serman s = new serman(this, rec.get("codser"),0);
                s.load64(env,true, rs.getint("id"), rs.get("cnf"));
                ArrayList<idsanddescrips> lista = s.getIdsAndDescrips();
                for (int x = 0; x < lista.size(); x++) {
                   
                    if (lista.get(x).id==prueba) {
                        rs.close();
                        return lista.get(x).des;
                     
                    }
                }
             
            }
            rs.close();
         
         } 
      
        return value;
     }

    @Override
    public void process(String msg) {
        // The base class handles its own messages first, and only "copymaquina" is added here.
        super.process(msg);
        if (msg.equals("copymaquina")) {
            copymaquina();
        }
    }

}
