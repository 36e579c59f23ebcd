/*
 * Lets a user load, create, clone, re-condition, delete, copy and paste the service configurations
 * kept in table iol_cnfs, opening each one as a serman editor in its own tab. getFXNode builds a
 * top bar, a central tab pane of editors and a right pane for properties. Each button hands its
 * caption to dolater, and process switches on those same strings, sending any other message to the
 * selected tab's serman. A tab's serman is stored as the tab's user data, which is how actualizar,
 * copiar, pegar, main_click and the tab listener find it. Every write is built as a trs
 * transaction and sent through sqlJob, which may replay the queries on the local database.
 */
package wellerex;

import java.util.ArrayList;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextField;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.DataFormat;
import javafx.scene.layout.FlowPane;

import main.dialogos;
import main.dialogos_browse;
import main.iomod;
import main.iors;
import main.ldb;
import main.myxml;
import main.osx;
import main.trs;

import org.json.JSONObject;

import stdfields.field;

public class plantis2 extends iomod {

    /**
     * Service code typed by the user; descargar reads it, the single-row path uses it as the tab
     * title, and pegar copies it into the pasted editor.
     */
    TextField codser = new TextField();

    Label descrip = new Label();

    Button proceder = new Button("Descargar");
    Button actualizar = new Button("Actualizar");
    Button copiar = new Button("Copiar");
    Button pegar = new Button("Pegar");
    Button nuevo = new Button("Nuevo");

    /**
     * Set by calcuWidth as a 60/40 split of the screen width and handed to each new serman through
     * setWidths.
     */
    double mainWidth = 0;
    double dereWidth = 0;
    int mainLine = 0;
    String mainFocus = "";

    TextField c_opciones = new TextField();
    TextField c_badopc = new TextField();
    TextField c_masca = new TextField();

    boolean propiSordo = true;

    int lib = 0;

    boolean online = false;

    boolean iolref2Cambio = false;
    boolean iolref4Cambio = false;

    /**
     * Each time sqlJob replays a job locally, this is reset to null and then set to the reply's
     * jsonLastIds object when the reply has one.
     */
    JSONObject lastIds = null;

    @Override
    public void cnf2() {

    }

    @Override
    public void changeToFxml() {

    }

    @Override
    public void endInit() {

    }

    /**
     * propiedades is handed to whichever serman is selected, and mainwork holds one Tab per opened
     * serman.
     */
    protected TabPane propiedades = new TabPane();
    protected TabPane mainwork = new TabPane();

    @Override
    protected boolean islockConsulta() {
        return false;
    }

    @Override
    public Node getFXNode() {
        // Runs first so mainWidth and dereWidth are set before any serman is created and given its
        // widths.
        widthChange(env.screenWidth);

        // The caption is the message name, so it must match a case in process; changing a button's
        // text without changing that case breaks the button.
        proceder.setOnAction((ActionEvent e) -> {
            dolater(proceder.getText());
        });
        actualizar.setOnAction((ActionEvent e) -> {
            dolater(actualizar.getText());
        });
        nuevo.setOnAction((ActionEvent e ) -> {
            dolater("Nuevo");
        });
        
        copiar.setOnAction((ActionEvent e ) -> {
            dolater(copiar.getText());
        });
        
        pegar.setOnAction((ActionEvent e ) -> {
            dolater(pegar.getText());
        });

        FlowPane fp = new FlowPane();
        fp.setHgap(20);
        fp.getChildren().add(new Label("Codigo"));
        fp.getChildren().add(codser);
        fp.getChildren().add(descrip);
        fp.getChildren().add(proceder);
        fp.getChildren().add(actualizar);
        fp.getChildren().add(nuevo);
        fp.getChildren().add(copiar);
        fp.getChildren().add(pegar);

        codser.setText("");

        // bp carries the top bar, the editors in the center and the properties on the right, and
        // it is also the node this method returns.
        bp.setTop(fp);
        bp.setCenter(mainwork);
        bp.setRight(propiedades);

        c_opciones.textProperty().addListener((observable, oldValue, newValue) -> {
            if (!propiSordo) {
            }
        });
        c_badopc.textProperty().addListener((observable, oldValue, newValue) -> {
            if (!propiSordo) {
            }
        });
        c_masca.textProperty().addListener((observable, oldValue, newValue) -> {
            if (!propiSordo) {
            }
        });
        // When the selection changes, the new tab's serman fills the properties pane. The null
        // check covers the case where no tab is left selected, and the cast relies on addWorkTab
        // storing a serman in every tab.
        mainwork.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<Tab>() {
            @Override
            public void changed(ObservableValue<? extends Tab> observable, Tab oldTab, Tab newTab) {
                if (newTab != null) {
                    serman s = (serman) newTab.getUserData();
                    s.setPropiedades(propiedades);
                }
            }
        });

        return bp;
    }

    /**
     * Example: size 1000 gives mainWidth 600 and dereWidth 400; subtracting keeps the two parts
     * summing to size.
     */
    private void calcuWidth(double size) {
        mainWidth = size * 0.60;
        dereWidth = size - mainWidth;
    }

    @Override
    public void close() {

    }

    @Override
    public void widthChange(double size) {
        // Only the two panes are resized; in this code setWidths is called only when an editor is
        // created.
        calcuWidth(size);
        mainwork.setPrefWidth(mainWidth);
        propiedades.setPrefWidth(dereWidth);
    }

    @Override
    public void heightChange(double size) {

    }

    @Override
    protected void getTopBotones() {

    }

    @Override
    public void consultar() {

    }

    @Override
    public void display() {

    }

    @Override
    public void refrescarByTabChange() {

    }

    private void destruir(int id) {
        // Asks for confirmation, deletes the row by id, runs the job, and then queues "Descargar"
        // so the list of configurations is shown again.
        dialogos d = new dialogos("Seguridad", 350, 150);
        d.parokcancel("Destruir el machote");
        d.showAndWait();
        if (d.wasOk) {
            trs tra = new trs(env);
            tra.BeginTransaccion();

            tra.delete("iol_cnfs", "where id=" + id);
            String job = tra.EndTransaccion();
            if (sqlJob(job)) {
                alert_success("Hecho");
            }

            dolater("Descargar");
        }
    }

    /**
     * When exactly one row matches, it is opened directly with the cnf text already fetched. Zero
     * or several rows open a browse dialog instead, where the user picks a row and an action.
     */
    protected void descargar() {

        iors rs = env.getIODB(true);
        // Quotes are stripped from the code before it goes into the literal; rows come ordered by
        // genero and then desde.
        rs.sqlselect("Select * from iol_cnfs where codser='" + removeInvalidos(codser.getText()) + "' and tipo='servicio' order by genero,desde");
        if (rs.reccount == 1) {
            serman ser = new serman(this, codser.getText(), 0);
            ser.setWidths(mainWidth, dereWidth);
            ser.load64(env, useWeb, rs.getint("id"), rs.get("cnf"));
            addWork(ser);
        } else {
            dialogos_browse db = new dialogos_browse(env, "Varios machotes para este servicio", 800, 600);
            db.setBotonSize(160);
            db.addButton_bottom("Cargar");
            db.addButton_bottom("Condiciones");
            db.addButton_bottom("Clonar");
            db.addButton_bottom("Destruir");

            // One width for each of the nine title columns, 0 to 8.
            int anchos[] = {20, 10, 10, 10, 10, 10, 10, 10, 10};
            db.define_columns_widths(anchos);
            db.addtitulo("Descripcion", 0);
            db.addtitulo("Genero", 1);
            db.addtitulo("Desde edad", 2);
            db.addtitulo("Hasta edad", 3);
            db.addtitulo("Equipo", 4);
            db.addtitulo("Procedencia", 5);
            db.addtitulo("Medico", 6);
            db.addtitulo("Lenguaje", 7);
            db.addtitulo("Sucursal", 8);

            // Labels start on row 1 and ll collects the ids in the same order, so marked line n
            // maps to ll.get(n - 1).
            int f = 1;
            ArrayList<Integer> ll = new ArrayList<Integer>();
            while (!rs.eof) {
                ll.add(rs.getint("id"));
                db.addlabel(rs.get("descrip"), 0, f);
                // Only "f" and "m" are shown; any other code, such as the "i" written by nuevo,
                // shows a blank.
                if (rs.get("genero").equals("f")) {
                    db.addlabel("femenino", 1, f);
                } else if (rs.get("genero").equals("m")) {
                    db.addlabel("masculino", 1, f);
                } else {
                    db.addlabel(" ", 1, f);
                }
                // desde and hasta are the computed day counts; when both are zero there is no age
                // condition, so the typed age texts are hidden.
                if (rs.getint("desde") > 0  || rs.getint("hasta") > 0 ){
                    db.addlabel(rs.get("usr_desde"), 2, f);
                    db.addlabel(rs.get("usr_hasta"), 3, f);
                } else {
                    db.addlabel(" ",2,f);
                    db.addlabel(" ",3,f);
                }
                db.addlabel(field.tostr(rs.getint("equipo")),4,f);
                db.addlabel(field.tostr(rs.getint("codproce")),5,f);
                db.addlabel(field.tostr(rs.getint("idmedico")),6,f);
                db.addlabel(field.tostr(rs.getint("lenguaje")),7,f);
                db.addlabel(field.tostr(rs.getint("sucursal")),8,f);
                f++;
                rs.movenext();
            }
            db.showAndWait();
            if (db.wasOk) {
                // button_hit is lowercased to match the lowercase cases below.
                String opcion = db.button_hit.toLowerCase();
                int n = db.getMarkedLine() - 1;
                switch (opcion) {
                    case "cargar":
                        serman ser = new serman(this, codser.getText(), 0);
                        ser.setWidths(mainWidth, dereWidth);
                        // loadById fetches the row itself, unlike the single-row path. The tab
                        // title comes from createTabTitle so that several configurations of one
                        // service can be told apart.
                        ser.loadById(env, useWeb, ll.get(n));
                        addWorkTab(ser, createTabTitle(ll.get(n)));
                        break;
                    case "clonar":
                        clonar(ll.get(n));
                        break;
                    case "destruir":
                        destruir(ll.get(n));
                        break;
                    case "condiciones":
                        condiciones(ll.get(n));
                        break;
                    default:
                        break;
                }

            }
        }
        rs.close();

    }

    /**
     * Builds a tab title from the row's conditions, adding only the filters that are not zero.
     * Example: genero "f", codser "abc", ages "18a"-"65a" and codproce 3 give "f abc 18a-65a p:3".
     */
    private String createTabTitle(int id) {
        String res = "";
        iors rs = env.getIODB(false);
        rs.sqlselect("Select * from iol_cnfs where id=" + id);
        res = rs.get("genero") + " " + rs.get("codser") + " " + rs.get("usr_desde") + "-" + rs.get("usr_hasta");
        if ( rs.getint("codproce") != 0)
            res=res + " p:"+rs.getint("codproce");
        if ( rs.getint("idmedico") != 0 )
            res=res + " m:"+rs.getint("idmedico");
        if ( rs.getint("equipo") != 0 )
            res=res + " e:"+rs.getint("equipo");
        if ( rs.getint("sucursal") != 0)
            res=res + " s:"+rs.getint("sucursal");                        

        rs.close();
        return res;
    }

    private void addWork(serman ser) {
        // The single-row path titles the tab with just the typed code.
        addWorkTab(ser, codser.getText());
    }

    private void addWorkTab(serman ser, String tabTitle) {
        // The design browser must exist before get_diseno_FxNode is called. Selecting the tab
        // after adding it fires the selection listener, which switches the properties pane to the
        // new editor.
        ser.create_diseno_browser();
        Tab work = new Tab(tabTitle);
        work.setContent(ser.get_diseno_FxNode());
        work.setUserData(ser);
        mainwork.getTabs().add(work);
        mainwork.getSelectionModel().select(work);
    }

    private void main_click(String focus) {
        // Asks the selected editor to rebuild the properties for its current line.
        Tab t = mainwork.getSelectionModel().getSelectedItem();
        serman s = (serman) t.getUserData();
        s.setupLinePropiedades();
    }

    /**
     * Removes double and single quotes from text placed inside quoted SQL literals in descargar,
     * nuevo and edit_cnf; for example, O'Neil becomes ONeil.
     */
    protected String removeInvalidos(String r) {
        r = r.replace("\"", "");
        r = r.replace("'", "");
        return r;
    }

    protected boolean sqlJob(String job) {
        boolean allgood = false;
        // An empty job returns false without contacting the server.
        if (job.isEmpty()) {
            return false;
        }
        osx ox = new osx(env);
        // Sends the job together with the list of branches to notify; the result is true only when
        // End succeeds and error_sqljob is false.
        ox.Begin("sqljob", env.boot.jsonDebug);
        JSONObject para = new JSONObject();
        para.put("job", job);
        para.put("notify", env.boot.getNotifySucursales());
        para.put("editmode", 0);
        para.put("curid", 0);
        para.put("tableName", "none");
        ox.setParametros(para);
        if (ox.End()) {
            allgood = !ox.error_sqljob;
            boolean doneLocal = ox.res.getBoolean("doneLocal");
            if (allgood && !doneLocal) {
                // the server did not apply the job locally: replay each query on the local database
                lastIds = null;

                if (ox.res.has("jsonLastIds")) {
                    lastIds = ox.res.getJSONObject("jsonLastIds");
                }
                myxml xjob = new myxml();
                myxml xtrajob = new myxml();
                // The job is XML with one trajob element per query, each holding its SQL in q. The
                // loop stops at the first local failure, which is shown and logged.
                xjob.set(job);
                xjob.foreach("trajob");
                ldb rs = new ldb(env);
                boolean localGood = true;

                while (xjob.hasnext() && localGood) {
                    xtrajob.set(xjob.getnext());
                    String q = xtrajob.get("q");
                    localGood = rs.commandQuery(q);
                    if (!localGood) {
                        alert_error("local:" + rs.lastError);
                        env.ioerror(rs.lastError, "ioerror:396");
                    }

                }

            } else {
                env.ioerror(ox.getLastError(), "ioerror:376");
            }
        }
        // Reflects only the server outcome; a failed local replay does not change it.
        return allgood;
    }

    /**
     * Writes the selected editor's save64 text back to the cnf column of its own row, found by
     * cnfid.
     */
    private void actualizar() {

        Tab t = mainwork.getSelectionModel().getSelectedItem();
        serman s = (serman) t.getUserData();

        trs tra = new trs(env);
        tra.BeginTransaccion();

        tra.BeginUpdate("iol_cnfs");
        tra.fc("cnf", s.save64());
        tra.EndUpdate("where id=" + s.cnfid);

        String job = tra.EndTransaccion();
        // An empty job means nothing was changed, so the user gets a warning and sqlJob is not
        // called.
        if (job.isEmpty()) {
            alert_warning("Nada cambiado, nada que actualizar");
        } else if (sqlJob(job)) {
            alert_success("Hecho");
        }

    }

    /**
     * Reopens the condition dialogs with the stored values and keeps cnfid, so edit_cnf updates
     * this row. An empty service description is passed because it is used only on insert.
     */
    private void condiciones(int cnfid) {

        iors rs = env.getIODB(true);
        rs.sqlselect("Select * from iol_cnfs where id=" + cnfid);
        edit_cnf(cnfid, rs.get("codser"), "",  rs.get("descrip"), rs.get("genero"), rs.get("usr_desde"), rs.get("usr_hasta"), rs.getint("codproce"), rs.getint("idmedico"), rs.getint("lenguaje"), rs.getint("equipo"),rs.get("sucursal"));
        rs.close();        

    }

    /**
     * Passing cnfid 0 makes edit_cnf insert a new row with the copied conditions. Its cnf is the
     * starter design from easydis_serman with an empty description, not the source row's design.
     */
    private void clonar(int cnfid) {

        iors rs = env.getIODB(true);
        rs.sqlselect("Select * from iol_cnfs where id=" + cnfid);
        edit_cnf(0, rs.get("codser"), "", rs.get("descrip"), rs.get("genero"), rs.get("usr_desde"), rs.get("usr_hasta"), rs.getint("codproce"), rs.getint("idmedico"), rs.getint("lenguaje"), rs.getint("equipo"),rs.get("sucursal"));
        rs.close();

    }

    /**
     * With an empty code, it keeps asking until the lowercased code exists in iol_servicios or the
     * dialog is cancelled. The service's description then seeds the starter design. process always
     * passes an empty code, so the question is always asked.
     */
    private void nuevo(String codser) {
        boolean seguir=true;
        String servicio_descrip="";
        if (codser.isEmpty()) {
            seguir=true;
            while ( seguir ) {
                dialogos d = new dialogos("Código de servicio", 400, 200);
                d.parAdd("Codigo de servicio", "");
                d.okbutton();
                d.showAndWait();
                if ( d.wasOk ) {
                    String tmp=d.getValue("Codigo de servicio").toLowerCase(); 
                    iors rs=env.getIODB(true);
                    rs.sqlselect("Select * from iol_servicios where codser='"+removeInvalidos(tmp)+"'");
                    if ( rs.eof ) {
                        alert_error("Codigo de servicio no existe en el catalogo de servicios");
                    } else {
                        codser=tmp;
                        servicio_descrip=rs.get("descrip");
                        seguir=false;
                    }
                    rs.close();
                } else {
                    seguir=false;
                }                
            }
            // Cancelling before a valid code was found creates nothing.
            if ( codser.isEmpty()) return;
        }
        
        // Defaults: description "basica", gender code "i", no ages, and zero for every filter.
        edit_cnf(0, codser, servicio_descrip,"basica", "i", "", "", 0, 0, 0, 0,"");
    }

    /**
     * Shows two dialogs, one for the description, gender and whether ages apply, and one for the
     * age bounds and the filters. It then inserts the row when cnfid is 0 and updates it
     * otherwise.
     */
    private void edit_cnf(int cnfid, String codser,  String servicio_descrip,String descrip, String genero, String usr_desde, String usr_hasta, int codproce, int idmedico, int lenguaje, int equipo,String sucursal) {
        int desde = 0;
        int hasta = 0;

        // Maps the stored gender code to its option label; "i" or any other code falls back to
        // "sin genero".
        String xg = "sin genero";
        if (genero.equals("f")) {
            xg = "femenino";
        }
        if (genero.equals("m")) {
            xg = "masculino";
        }

        String xe = "sin edad";
        // The age option starts as "con edad" when either bound text is present.
        if (!usr_desde.isEmpty() || !usr_hasta.isEmpty()) {
            xe = "con edad";
        }

        dialogos d = new dialogos("Proposito del nuevo machote", 400, 200);
        
        d.parTitle("Nuevo machote para servicio:" + codser);
        d.parAdd("Descripcion", descrip);
        d.parOptions("Genero", "sin genero,femenino,masculino", xg);
        d.parOptions("Edad", "sin edad,con edad", xe);

        d.okbutton();
        d.showAndWait();
        if (!d.wasOk) {
            return;
        }
        descrip = d.getValue("Descripcion");
        // Maps the chosen label back to a code; "sin genero" yields "i".
        genero = "i";
        String tmp = d.getValue("Genero");

        if (tmp.equals("femenino")) {
            genero = "f";
        }
        if (tmp.equals("masculino")) {
            genero = "m";
        }

        boolean conEdad = d.getValue("Edad").equals("con edad");
        // Clears the bound texts; desde and hasta then keep their initial 0.
        if (!conEdad) {
            usr_desde = "";
            usr_hasta = "";
        }

        // ask again until every condition is valid or the dialog is cancelled
        boolean seguir = true;
        boolean bueno = true;
        while (seguir) {
            bueno = true;
            d = new dialogos("Proposito del nuevo machote", 400, 450);
            d.parTitle("Nuevo machote para servicio:" + codser);
            d.parTitle("Para genero:" + genero);
            if ( conEdad ) {
                d.parAdd("Desde edad", usr_desde);
                d.parAdd("Hasta edad", usr_hasta);            
            }
            // These fields start blank on every pass. On condiciones, the stored procedencia,
            // medico, equipo and lenguaje are therefore replaced by what getValueInt returns. The
            // stored sucursal is kept when its field is left blank.
            d.parAdd("Para procedencia", "");
            d.parAdd("Para medico", "");
            d.parAdd("Para equipo", "");
            d.parAdd("Para lenguaje", "");
            
            d.parAdd("Para sucursal", "");            
            
            d.okbutton();
            d.showAndWait();
            if (d.wasOk) {
                String emd;
                String emh;
                if ( conEdad ) {
                    usr_desde = d.getValue("Desde edad");
                    usr_hasta = d.getValue("Hasta edad");
                    emd = getedadmedida(usr_desde);
                    emh = getedadmedida(usr_hasta);
                    // A unit letter must follow the number. "50a" gives 50 years, or 18250 days;
                    // "6m" gives 180; "10d" gives 10. "h" is also accepted even though the message
                    // lists only a, m and d.
                    if (emd.equals("i") || emh.equals("i")) {
                        alert_error("Indicar las fecha con numero y letra , ejemplo 50a = 50 años. Letras validas a,m,d");
                        bueno = false;
                    }
                    desde = calcuEdad(emd, getedadnumero(usr_desde));
                    hasta = calcuEdad(emh, getedadnumero(usr_hasta));
                }

                iors rs = env.getIODB(true);
                codproce = d.getValueInt("Para procedencia");
                
                // Only positive ids are checked against their table.
                if ( codproce > 0 ) {
                    rs.sqlselect("Select * from iol_procedencias where id="+codproce);
                    if ( rs.eof ) {
                        alert_error("Procedencia no existe");
                        bueno=false;
                    }
                }

                idmedico = d.getValueInt("Para medico");
                if ( idmedico > 0 ) {
                    rs.sqlselect("Select * from iol_medicos where id="+idmedico);
                    if ( rs.eof) {
                        alert_error("medico no existe");
                        bueno=false;
                    }
                }
                
                tmp= d.getValue("Para sucursal");
                // A blank entry leaves the sucursal that was passed in.
                if ( !tmp.isEmpty() ) {
                    rs.sqlselect("Select * from iol_sucursales where numero='"+removeInvalidos(tmp)+"'");
                    if ( rs.eof ) {
                         alert_error("sucursal no existe");
                         bueno=false;
                    } else {
                        sucursal=tmp;
                    }
                }

                // Equipo and lenguaje are stored as entered, with no lookup.
                equipo = d.getValueInt("Para equipo");                

                lenguaje=d.getValueInt("Para lenguaje");

                rs.close();

                // Any failed check repeats the dialog. Age texts carry over, but the filter fields
                // come back blank.
                seguir=!bueno;
            } else {
                seguir=false;
            }
        }

        trs tra = new trs(env);
        tra.BeginTransaccion();

        // An insert also writes tipo "servicio" and the starter design. An update changes only the
        // condition columns and leaves tipo and cnf alone.
        if ( cnfid==0) {
            tra.BeginInsert("iol_cnfs");
            tra.fc("codser", codser);
            tra.fc("genero", genero);
            tra.fn("desde", desde);
            tra.fn("hasta", hasta);
            tra.fc("usr_desde", usr_desde);
            tra.fc("usr_hasta", usr_hasta);
            tra.fn("equipo", equipo);
            tra.fc("descrip", descrip);
            tra.fn("codproce", codproce);
            tra.fn("idmedico", idmedico);
            tra.fn("lenguaje", lenguaje);
            tra.fc("tipo", "servicio");
            tra.fc("sucursal",sucursal);
            tra.fc("cnf",easydis_serman(codser,servicio_descrip) );
            tra.EndInsert();
        } else {
            tra.BeginUpdate("iol_cnfs");
            tra.fc("codser", codser);
            tra.fc("genero", genero);
            tra.fn("desde", desde);
            tra.fn("hasta", hasta);
            tra.fc("usr_desde", usr_desde);
            tra.fc("usr_hasta", usr_hasta);
            tra.fn("equipo", equipo);
            tra.fc("descrip", descrip);
            tra.fn("codproce", codproce);
            tra.fn("idmedico", idmedico);
            tra.fn("lenguaje", lenguaje);
            tra.fc("sucursal",sucursal);
            tra.EndUpdate("where id="+cnfid);
        }

        String job = tra.EndTransaccion();
        if (sqlJob(job)) {
            alert_success("Hecho");
        }

    }

    /**
     * Builds a starter design: one "texto" line carrying the service description, 60 columns wide
     * and 3 rows high, returned as save64 text.
     */
    private String easydis_serman(String codser, String des) {
        serman se = new serman(this, codser, 0);
        serman_texto st= (serman_texto) se.createLinea("texto");
        st.descrip=des;
        st.columnas=60;
        st.filas=3;
        se.add(st);
        return se.save64();
    }


    /**
     * Removes the unit letters wherever they appear and converts the rest with field.toint, so
     * "50a" gives 50.
     */
    private int getedadnumero(String res) {
        res = res.replace("a", "");
        res = res.replace("m", "");
        res = res.replace("d", "");
        res = res.replace("h", "");
        return field.toint(res);
    }

    private String getedadmedida(String edad_orden) {
        // indexOf > 0 needs at least one character before the letter, so "50a" gives "a" but "a50"
        // does not. The checks run in the order a, m, d, h, and no match gives "i".
        if (edad_orden.indexOf("a") > 0) {
            return "a";
        }
        if (edad_orden.indexOf("m") > 0) {
            return "m";
        }
        if (edad_orden.indexOf("d") > 0) {
            return "d";
        }
        if (edad_orden.indexOf("h") > 0) {
            return "h";
        }
        return "i";
    }

    // converts years and months to days; other units keep the given value
    private int calcuEdad(String tipo, int val) {
        // "na" gives 0, a year counts as 365 days and a month as 30; "d", "h" or "i" keep the
        // number, so "12h" stays 12.
        if (tipo.equals("na")) {
            return 0;
        }
        if (tipo.equals("a")) {
            return val * 365;
        }
        if (tipo.equals("m")) {
            return val * 30;
        }
        return val;
    }
    
    /**
     * Puts the selected editor's save64 text on the system clipboard as a plain string, the form
     * pegar reads back.
     */
    private void copiar () {
        Tab t = mainwork.getSelectionModel().getSelectedItem();
        serman s = (serman) t.getUserData();
        String copyBuffer = s.save64();

        Clipboard clipboard = Clipboard.getSystemClipboard();
        ClipboardContent content = new ClipboardContent();
        content.putString(copyBuffer);
        clipboard.setContent(content);
        
        alert_success("Copiado");
    }
    
    /**
     * The design is replaced only when the confirmation box is ticked; OK without the tick does
     * nothing.
     */
    private void pegar() {
        dialogos d = new dialogos("Pegar", 800, 200);
        d.parCheck("Soy conciente que el presente diseño va a ser destruido", false);
        d.okbutton();
        d.showAndWait();
        if (d.wasOk) {
            boolean check = d.getValueBoolean("Soy conciente que el presente diseño va a ser destruido");            
            if ( check ) {
                Tab t = mainwork.getSelectionModel().getSelectedItem();
                serman s = (serman) t.getUserData();
                Clipboard clipboard = Clipboard.getSystemClipboard();
                String copyBuffer = (String) clipboard.getContent(DataFormat.PLAIN_TEXT);
                try {
                    // Loads the clipboard text into the current editor while keeping its cnfid, so
                    // a later Actualizar overwrites this row. Nothing is written until then, and
                    // any exception during loading or refresh shows an error.
                    s.load64(env, useWeb, s.cnfid, copyBuffer);
                    s.codser=codser.getText();
                    s.fillWorkBrowser();
                } catch(Exception e) {
                    alert_error("No fue posible datos no son viables");
                }
            }
        }
    }
    
    @Override
    public void process(String msg) {
        // Cases match the button captions and "main_click".
        switch( msg) {
            case "Copiar":
                copiar();
                break;
            case "Pegar":
                pegar();
                break;                
            case "Descargar" :
                descargar();
                break;
            case "Actualizar" :
                actualizar();
                break;
            case "main_click":
                main_click(parget("focus"));
                break;
            case "Nuevo":
                nuevo("");
                break;
            default:
                // Any other message is forwarded to the selected tab's serman.
                Tab t = mainwork.getSelectionModel().getSelectedItem();
                serman s = (serman) t.getUserData();    
                s.process(msg);
                break;
        }
    }


}
