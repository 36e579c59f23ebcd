/*
 * Maintains service records in the iol_servicios table through a master-detail editor. The
 * consulta panel takes a code prefix and a description fragment, lists matching services, and
 * loads the clicked one for display. Field hooks normalize and check codes, groups and linked
 * detail codes as they are typed, and a new service also gets a default iol_cnfs configuration row
 * inside the same save transaction. Bottom buttons reach process(), which opens the extra-data
 * editor, renumbers the orden column per group by hand or automatically, and, for user id 1 only,
 * rebuilds iol_cnfs from existing service and reference-range data.
 */
package wellerex;

import java.util.ArrayList;

import javafx.scene.control.TextField;

import main.dialogos;
import main.iors;
import main.myrec;
import main.ordencontrol;
import main.trs;

import stdfields.field;

public class obj_servicios extends obj_base  {
    /**
     * Filter inputs placed in the consulta panel by fillBrowserConsulta and read back by
     * fillBrowserConsultaData.
     */
    private TextField consulta_cod=new TextField();
    private TextField consulta_des=new TextField();

    @Override
    protected void fillBrowserConsulta() {
        // Builds a two-column grid, a narrow label column (30) and an input column (70), filled
        // row by row as label then field.
        con.clear();
        con.addTitle("", 30);
        con.addTitle("Dato",70);

        con.addData("Codigo");
        con.addData(consulta_cod);

        con.addData("Descripción");
        con.addData(consulta_des);
        con.setup(getConsultaWidth());        
    }

    @Override
    protected void fillBrowserConsultaData(boolean buscando){
        String b1=consulta_cod.getText().trim();
        // The description filter is lowercased before it is matched with instr, while the code
        // filter keeps its case.
        String b2=consulta_des.getText().trim().toLowerCase();
        ox.Begin("getdataset", env.boot.jsonDebug);
        qb.limit=50;
        qb.where="";
        if(buscando){
            // Prefix match on the code: typing "hem" gives left(codser,3)='hem'.
            if(!b1.isEmpty()) qb.where="left(codser,"+b1.length()+")='"+sqlText(b1)+"'";
            // Added with AND to any code condition; instr gives a 1-based position, so >=1 means
            // the fragment was found anywhere.
            if(!b2.isEmpty()) qb.and("instr(descrip,'"+sqlText(b2)+"')>=1");
        }

        // The query runs only while con_data is null, so a dataset already loaded is reused and
        // the where clause built above affects only a fresh load.
        if(con_data==null){
            qb.consulta(ox, "codser,descrip");
            if(!ox.End()) return;
            con_data=ox.getRes(qb.tableName);
        }
        bro.clear();
        bro.addTitle("Codigo",20);
        bro.addTitle("Descripcion",80);
        // Walks the cached dataset with ctop/ceof/cnext, adding one code and description pair per
        // row.
        myrec lr=ctop();
        while(!ceof(lr)){
            bro.addData(lr.get("codser"));
            bro.addData(lr.get("descrip"));
            cnext(lr);
        }
        bro.setup(getConsultaWidth());
    }

@Override
    protected void consultaClick(String name,int fila){
        // Column 0 of the browser row holds codser, as filled in fillBrowserConsultaData.
        String codser=bro.getText(fila,0);
        ox.Begin("getdataset", env.boot.jsonDebug);
        // Reloads the full record by key rather than using the two browser columns, then replaces
        // r before the panel is closed and the record shown.
        qb.limit=1;
        qb.where="codser='"+sqlText(codser)+"'";
        qb.BuildQuery(ox);
        if(!ox.End()) return;
        r=ox.getRes(qb.tableName);
        closeConsulta(0);
        display();
    }

    @Override
    protected String getKeyName(){ return "codser";}

    @Override
    public boolean canDeleteRecord(){        
            // Deletion is allowed only when no iol_ordenesdetalle row uses this codser; the eof
            // flag is copied before the cursor is closed.
            iors rs=getIODB();
            rs.sqlselect("Select id from iol_ordenesdetalle where codser='"+work.get("codser")+"' limit 1");
            boolean eof=rs.eof;
            rs.close();
            return eof;
        }

    @Override
    public void cnf() { setDoc("/tbls/iol_servicios.xml"); }

    @Override
    protected void getBottomBotones() {
        super.getBottomBotones();
        add_button(bbottom,"extra","Extra","book.png",true) ;
        add_button(bbottom,"orden","Orden","recur.png",true) ;
        // The two bulk conversion buttons appear only for user id 1; their names match cases in
        // process().
        if (env.usr.id==1){
            add_button(bbottom,"convertir","Convertir plantillas","data.png",true) ;
            add_button(bbottom,"cultivos","Convertir class_cultivos","data.png",true) ;
        }
        
    }

    @Override
    protected String field_format_typed(obj_field quien,String value){
        // codser is normalized only in editmode 1, the same mode in which field_isValid checks it,
        // so "Hem A" becomes "hema" before validation; codigo is normalized in any mode.
        if (quien.name.equals("codser") && editmode==1){
            return value.toLowerCase().replace(" ","");
        }
        if(quien.name.equals("codigo")){
            return value.toLowerCase().replace(" ","");
        }
        return value;
    }

    /**
     * Accepts only ASCII digits and letters, stopping at the first other character; "abc1" passes,
     * "ñu" or "a-b" fails, and an empty string passes.
     */
    protected boolean soloLetrasYNumeros(String texto){
        boolean res=true;
        for(int x=0;x<texto.length() && res;x++){
            char c=texto.charAt(x);
            res=(c>='0' && c<='9') || (c>='a' && c<='z') || (c>='A' && c<='Z');
        }
        return res;
    }

@Override
    public boolean  field_isValid(obj_field quien,String tmpvalue){
        // In editmode 1 a code must be alphanumeric and must not already exist in iol_servicios;
        // either failure shows an alert and rejects the value.
        if (quien.name.equals("codser") && editmode==1 ){
            if(!soloLetrasYNumeros(tmpvalue)){
                alert_error("Solo letras y numeros en el codigo de servicio");
                return false;
            }
            iors rs=getIODB();
            rs.sqlselect("Select descrip from iol_servicios where codser='"+sqlText(tmpvalue)+"'");
            if(!rs.eof){
                rs.close();
                alert_error("Ya existe");
                return false;
            }
            rs.close();
            return true;
        }
       // A group value that converts to zero or less is rejected.
       if ( quien.name.equals("grupo") && field.toint(tmpvalue)<=0){
           alert_error("Debe indicar un grupo");
           return false;
       }
       // A detail codigo must name an existing service; when it does, that service's description
       // is copied into the iol_servicios3 work record before the cursor is closed.
       if (quien.name.equals("codigo")){
           iors rs=getIODB();
           rs.sqlselect("Select descrip from iol_servicios where codser='"+sqlText(tmpvalue)+"'");
           if(rs.eof){
               rs.close();
               alert_error(tmpvalue+" no existe");
               return false;
           }
           myrec rec=getWorkRec("iol_servicios3");
           rec.replace("descrip",rs.get("descrip"));
           rs.close();
       }
       return true;
    }

@Override
    protected void asistenciaDeCodigos(String id) {        
        // Help ids combine table and field names; each helper lists rows from its fill query and
        // searches with the two addPosible clauses, where _buscar_ marks the typed text.
        if (id.equals("iol_servicios3-codigo")){
         asistenteDeCodigos  ac=new asistenteDeCodigos(this,"Asistencia de codigos",600,600) ;
         ac.addTitle("Codigo",20) ;
         ac.addTitle("Descripcion",80);
         ac.SetFillQuery("Select codser,descrip from iol_servicios");
         ac.addPosible("where codser='_buscar_'");
         ac.addPosible("where instr(descrip,'_buscar_')>0");
         ac.showAndWait();
         if (ac.wasOk){
           ArrayList<String> res=ac.getResult();
           myrec rec=getWorkRec("iol_servicios3");
           // The result follows the fill query's column order: index 0 is codser, index 1 is
           // descrip.
           rec.replace("codigo",res.get(0));
           rec.replace("descrip",res.get(1));
         }           
        }
        if (id.equals("iol_servicios-grupo")){
         asistenteDeCodigos  ac=new asistenteDeCodigos(this,"Asistencia de codigos",600,600) ;
         ac.addTitle("Id",20) ;
         ac.addTitle("Descripcion",80);
         ac.SetFillQuery("Select id,descrip from iol_grupos");
         // The group id is numeric, so this clause has no quotes, unlike the codser search above.
         ac.addPosible("where id=_buscar_");
         ac.addPosible("where instr(descrip,'_buscar_')>0");
         ac.showAndWait();
         if (ac.wasOk){
           ArrayList<String> res=ac.getResult();
           work.replace("grupo",res.get(0));
           work.replace("dgrupo",res.get(1));
         }           
        }
    }

    private void extra(){
        // Wraps the record's extraxml text and opens the secondary editor for the current service
        // code.
        ser_extraxml se=new ser_extraxml(work.get("extraxml"));
        obj_servicios2 os2=new obj_servicios2(this,work.get("codser"),se);
        os2.go();
    }
    @Override
    protected void aditional_update(trs tra,int modoEdicion){
       // When modoEdicion is 1, adds to the caller's transaction an iol_cnfs row holding a serman
       // config with one text line (60 columns, 3 rows) labelled with the service description,
       // with generic gender "i", zero ranges and tipo "servicio".
       if (modoEdicion==1){
            myrec rec=getWorkRec("");
            String codser=rec.get("codser");
            String des=rec.get("descrip");
            serman se=new serman(this,codser,0);
            serman_texto st=(serman_texto) se.createLinea("texto");
            st.descrip=des;st.columnas=60;st.filas=3;
            se.add(st);
            String cnf=se.save64();
            tra.BeginInsert("iol_cnfs");
            tra.fc("codser",codser);
            tra.fc("genero","i");
            tra.fn("desde",0);
            tra.fn("hasta",0);
                tra.fc("usr_desde","");
                tra.fc("usr_hasta","");                
            tra.fn("equipo",0);
            tra.fc("descrip",des);
            tra.fn("codproce",0);
            tra.fn("idmedico",0);
            tra.fn("lenguaje",0);
            tra.fc("tipo","servicio");
            tra.fc("sucursal","");
            tra.fc("cnf",cnf);
           tra.EndInsert();
       }
    }

    /**
     * The dialog is prefilled with the record's group; a positive value orders that group by hand,
     * while 0 or less runs automatic numbering over all services.
     */
    private void orden(){
        myrec rec=getWorkRec("");
        int g=rec.getint("grupo");
        dialogos d=new dialogos("Ordenar",400,120);
        d.classicParameters(80,20);
        d.parCheck("Poner numero automaticamente", false);
        d.parCheck("Use el grupo + codigo de servicio como orden inicial", false);
        d.parAdd("Ordenar grupo a mano",field.tostr(g));
        d.okbutton();
        d.showAndWait();
        if (d.wasOk){
            boolean numauto=d.getValue("Poner numero automaticamente").equals("1");
            boolean usegrupo=d.getValue("Use el grupo + codigo de servicio como orden inicial").equals("1");
            int amano=d.getValueInt("Ordenar grupo a mano");
            if (amano<=0) autoorden2(numauto,usegrupo);
            else amano(amano);
        }
    }

    /**
     * Lists the group's services in current order; after the user rearranges them, one transaction
     * writes orden 100, 200, 300 and so on in the new sequence.
     */
    private void amano(int grupo){
        
      ordencontrol oc=new ordencontrol(false,this, "Servicios ordenacion", 800, 400);
      oc.beginData();
      iors rs=getIODB();
      rs.sqlselect("Select codser,descrip,orden from iol_servicios where grupo="+grupo+" order by orden");
      while(!rs.eof){
        oc.addData(rs.get("codser"),rs.get("descrip")+"("+rs.get("codser")+")");
        rs.movenext();
      }
      rs.close();
      oc.showAndWait();
      if(oc.wasOk){
        ArrayList<String> lista=oc.getListAsString();        
        int orden=100;
        trs tra=new trs(env);
        tra.BeginTransaccion();
        for(int x=0;x<lista.size();x++){
          tra.BeginUpdate("iol_servicios");
          tra.fn("orden", orden);
          tra.EndUpdate("where codser='"+lista.get(x)+"'");
          orden+=100;
        }
        String job=tra.EndTransaccion();
        if(sqlJob(job)) alert_success("Hecho");
      }
    }
    
    /**
     * Renumbers every service: rows come sorted by group, then by codser when gmasser is set or by
     * current orden otherwise, and the inner loop restarts at 100 for each group.
     */
    private void autoorden2(boolean poner,boolean gmasser){
        iors rs=getIODB();
        if(gmasser){
            rs.sqlselect("Select id,grupo,orden from iol_servicios order by grupo,codser");
        } else {
            rs.sqlselect("Select id,grupo,orden from iol_servicios order by grupo,orden");
        }
        trs tra=new trs(env);
        tra.BeginTransaccion();
        while(!rs.eof){
            int g=rs.getint("grupo");
            int ini=100;
            // Runs while the group stays the same, so a group of three services gets 100, 200, 300
            // and the next group starts again at 100.
            while (g==rs.getint("grupo") && !rs.eof ){                
                tra.BeginUpdate("iol_servicios");
                tra.fn("orden", ini);
                tra.EndUpdate("where id="+rs.get("id"));
                ini+=100;
                rs.movenext();
            }
        }
        rs.close();
        String job=tra.EndTransaccion();
        if(sqlJob(job)) alert_success("Hecho");
            
    }
    
    private int getLastId(){
        // Returns one more than the highest id in iol_set1.
        iors rs=env.getIODB(true);
        rs.sqlselect("Select id from iol_set1 order by id desc limit 1");
        int id=1+rs.getint("id");
        rs.close();
        return id;
    }
    
    @Override
    public void process(String msg){
        // The base class handles its own buttons first; the cases below match the names registered
        // in getBottomBotones.
        super.process(msg);
        switch(msg){
            case "extra": extra();
            break;
            case "orden": orden();
            break;
            // Each conversion runs twice, first on env.getIODB(true) and then on
            // env.getIODB(false).
            case "convertir": convertir(true) ; convertir(false);
            break;
            case "cultivos": 
                cultivos(true);
                cultivos(false);
            break;
        }
    }
    
    /**
     * Converts an age such as "15d", "6m" or "2a" to days: 15, 180 and 730. The unit must come
     * after at least one character, and a string with no recognised unit gives 0.
     */
    public int todias(String me){
        int res=0;            
        if(me.indexOf("d")>0){
            me=me.replace("d","");
            res=field.toint(me);
        } else if(me.indexOf("m")>0){
            me=me.replace("m", "");
            res=field.toint(me)*30;
        } else if(me.indexOf("a")>0){
            me=me.replace("a", "");
            res=field.toint(me)*365;
        }
        return res;
    }
    
    @Override
    protected void pre_edit(){
        
    }    
    
    /**
     * First empties iol_cnfs and resets its auto-increment, then writes one "basica" config per
     * service converted from its lib value, and then adds reference-range configs built from
     * iol_ref4.
     */
    private void convertir(boolean web){
        iors rs=env.getIODB(web),rs2=env.getIODB(web);
        rs.delete("iol_cnfs", "");
        rs.commandQuery("ALTER TABLE iol_cnfs AUTO_INCREMENT=1");
        rs.sqlselect("Select * from iol_servicios order by codser");
        while(!rs.eof){
            int lib=rs.getint("lib");
            serman s=new serman(this,rs.get("codser"),0);
            s.convert(lib);
            String q="Insert into iol_cnfs (tipo,codser,descrip,cnf) value (?,?,?,?)";
            rs.bCmd(q, true);
            rs.setString(1,"servicio");
            rs.setString(2,rs.get("codser"));
            rs.setString(3,"basica");
            rs.setString(4,s.save64());
            if(!rs.eCmd()) alert_error("Error:"+rs.lastError);
            rs.movenext();
        }
        serman s=null;
        // The sort keeps together all rows that share idmaq, codser, sexo, edad and edadmin, which
        // the inner loop below handles as one block.
        rs.sqlselect("select * from iol_ref4 order by idmaq,codser,sexo,edad,edadmin");
        while(!rs.eof){
            // A row with both normal limits at 0 is skipped; this check is made only on the first
            // row of a block.
            if(rs.getdouble("minnormal")==0 && rs.getdouble("maxnormal")==0){
                rs.movenext();
                continue;
            }
            // "na" in sexo gives generic gender "i" and no suffix; "na" in edad leaves the age
            // range empty and 0.
            boolean isSexo=!rs.get("sexo").equals("na");
            boolean isEdad=!rs.get("edad").equals("na");
            
            int idmaq=rs.getint("idmaq");
            String codser=rs.get("codser");
            rs2.sqlselect("Select * from iol_ref1 where id="+idmaq);
            String tdescrip=rs2.get("descrip");
            String sexo=rs.get("sexo");
            int edadmin=rs.getint("edadmin");
            int edadmax=rs.getint("edadmax");
            String genero=rs.get("sexo");
            if(!isSexo) genero="i";
            else
            if(genero.equals("f")) tdescrip+=" femenino";
            else tdescrip+=" masculino";
            String tusr_desde="",tusr_hasta="";
            String edad=rs.get("edad");
            int tdesde=0,thasta=0;
            if(isEdad){
                    // Range labels join the number and unit: edadmin 0, edadmax 6 and edad "m"
                    // give "0m" and "6m", stored as 0 and 180 days.
                    tusr_desde=edadmin+edad;
                    tusr_hasta=edadmax+edad;
                    tdesde=todias(tusr_desde);
                    thasta=todias(tusr_hasta);
            }            
            // The config starts from the service's "basica" config written in the first pass and
            // is reused for later blocks of the same codser.
            if(s==null){                
                s=new serman(this,codser, 0);
                rs2.sqlselect("Select * from iol_cnfs where codser='"+codser+"' and tipo='servicio' and descrip='basica'");                
                s.load64(env, useWeb, rs2.getint("id"), rs2.get("cnf"));
            }
            // Applies each row of the current block to the config, leaving the cursor on the first
            // row of the next block.
            while(edad.equals(rs.get("edad")) && edadmin==rs.getint("edadmin")
              && sexo.equals(rs.get("sexo")) && codser.equals(rs.get("codser"))
              && idmaq==rs.getint("idmaq")){
                  s.convert_ref(rs);
                  rs.movenext();
            }
            
            // One config row is inserted per block, carrying gender, day range and range labels.
            String q="Insert into iol_cnfs (tipo,codser,descrip,cnf,genero,desde,hasta,usr_desde,usr_hasta) value (?,?,?,?,?,?,?,?,?)";
            rs.bCmd(q, true);

            rs.setString(1,"servicio");
            rs.setString(2,codser);
            rs.setString(3,tdescrip);
            rs.setString(4,s.save64());

            rs.setString(5,genero);
            rs.setInt(6,tdesde);
            rs.setInt(7,thasta);
            rs.setString(8,tusr_desde);
            rs.setString(9,tusr_hasta);

            if(!rs.eCmd()) alert_error("Error:"+rs.lastError);
            
            // The config is dropped when the next row belongs to another service, so the next
            // block reloads from that service's basic config.
            if(!codser.equals(rs.get("codser"))) s=null;            
        }
        rs.close();rs2.close();
        alert_success("Termine");
    }
    
     private void cultivos(boolean web){
        // The antibiotic list is always read from env.getIODB(false), whatever the web flag.
        iors rs=env.getIODB(web),rs2=env.getIODB(false);
        rs.sqlselect("Select * from iol_servicios where clase='cultivo'");
        while(!rs.eof){            
          int lib=rs.getint("lib");
          serman s=new serman(this, rs.get("codser"), 0);
          // Builds each culture config in three steps: old items up to 9040, then one
          // serman_cultivo item of size 50 per antibiotic in use, then old items from 9041 on.
          s.convert(lib,"oldidx <= 9040");
          //Agrego Antibiogramas          
          rs2.sqlselect("Select * from iol_antibioticos where enuso='si'");
          while(!rs2.eof){            
            serman_cultivo antibiograma=new serman_cultivo(s);
            antibiograma.tipo="cultivo";
            antibiograma.descrip=rs2.get("descrip");
            antibiograma.size=50;
            antibiograma.id=s.getMaxId();
            s.add(antibiograma);
            rs2.movenext();
          }
          s.convert(lib,"oldidx >= 9041");
          // All existing iol_cnfs rows for the service are replaced by the single rebuilt "basica"
          // row.
          rs.delete("iol_cnfs", "where codser='"+rs.get("codser")+"'");
          String q="Insert into iol_cnfs (tipo,codser,descrip,cnf) value (?,?,?,?)";
          rs.bCmd(q, true);
          rs.setString(1,"servicio");
          rs.setString(2,rs.get("codser"));
          rs.setString(3,"basica");
          rs.setString(4,s.save64());
          if(!rs.eCmd()) alert_error("Error:"+rs.lastError);
          rs.movenext();
        }
        rs.close();rs2.close();
    }

    @Override
    String slaveKeyCondi(String tableName,myrec rec) {
     // Master rows are keyed by codser alone, and detail rows by codser plus codigo.
     if (rec.isMaster) return "codser='"+rec.get("codser")+"'";
     return "codser='"+rec.get("codser")+"' and codigo='"+rec.get("codigo")+"'";
    }

  @Override
  boolean isCnf(){
    return true;
  }


}
