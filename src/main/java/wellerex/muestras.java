/*
 * A modal JavaFX utility window that lists the sample labels of one lab order and lets the user
 * split, save, edit, print and report on them. setIoMod must run first to wire the module, the
 * environment, the eti_orden holder and the obj_browser grid; doInicial then hands the order to
 * eti_orden, and go builds the window and blocks in showAndWait. Each button only queues a command
 * string through dolater, and process later dispatches it to the matching private action, most of
 * which change the shared etio and redraw the grid through displayMuestras. Saving and reports
 * exchange JSON with a remote service through selectRequest and executeRequest, while order
 * checks, tube types and label deletion use the local database through iors.
 */
package wellerex;

import java.util.ArrayList;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.WindowEvent;

import main.cosu_entorno;
import main.dialogos;
import main.entorno;
import main.html_dialog2;
import main.http_post;
import main.iomod;
import main.iors;
import main.javaprint;
import main.myrec;
import main.myxml;

import org.json.JSONArray;
import org.json.JSONObject;

import stdfields.dfield;
import stdfields.field;

public class muestras extends Stage {
    /**
     * Window width; go also uses it for the scene and sizes the text area to this width minus 20.
     */
    double ancho=1200f;
    /**
     * Width handed to the grid's setup call in displayMuestras.
     */
    double anchoGrid=1000f;        
    private final BorderPane bp = new BorderPane();    
    TextArea ta = new TextArea();
    FlowPane botonera = new FlowPane();
    FlowPane botonera2 = new FlowPane();
    protected String sucursal="";
    public String lastError="";    
    String  working_num_muestra="";
    protected iomod  iom   = null;
    protected entorno env  = null;
    /**
     * Holds the order's labels that every action reads and changes; deleti replaces it with a
     * freshly loaded instance.
     */
    eti_orden etio = new eti_orden();
    /**
     * The label grid; it stays null until setIoMod creates it, so go and displayMuestras depend on
     * that call.
     */
    obj_browser muestras = null;
    /**
     * Must be called before doInicial and go, because both reach iom, env and the grid only
     * through what is set here.
     */
    public void setIoMod(iomod m) {
	iom = m; 
	env = iom.env;
	etio.setIoMod(m);
	muestras=new obj_browser();
	muestras.setBase(iom,"muestras","");
    }
    /**
     * Forwards the order number, label method and driver to etio; tradicional2 reads the method
     * and driver back to pick a print path, and deleti reuses all three when it reloads.
     */
    public void  doInicial(String orden,String etiquetaMetodo,String driver) {
	etio.doInicial(orden,etiquetaMetodo,driver);
    }
    /**
     * Builds the layout: a top row of action buttons, the grid in the center, and a bottom area
     * holding the label edit buttons and a one-row read-only text area that info writes to.
     */
    public void go() {
	bp.setPadding(new Insets(10, 10, 10, 10));        
        initStyle(StageStyle.UTILITY);                
        setTitle("Muestras");
        centerOnScreen();
        Scene scene = new Scene(bp, ancho, 600f);
        iom.env.boot.mountStyle(scene);
        initModality(Modality.APPLICATION_MODAL);
        setScene(scene);   
	ta.setEditable(false);	 
	displayMuestras();
	// Each dime collects one row of buttons so that equal_width can give that row a common width;
	// di serves the top row and di2 the edit row.
	dime di = new dime();
       	dime di2 = new dime();	
	Button sal=new Button("Salvar");
	di.record(sal);
	sal.setOnAction(( e) -> {
		dolater("Salvar");
	    });
	Button divi=new Button("Dividir");
	di.record(divi);
	divi.setOnAction(( e) -> {
		dolater("dividir");
	    });
	Button mapeo=new Button("Mapeo");
	di.record(mapeo);
	// Mapeo is enabled only when the boot flags master parameters or the environment reports
	// developer source code.
	mapeo.setDisable(!env.boot.IsMasterParameters && !env.isDeveloperSourcecode());
	mapeo.setOnAction(( e) -> {
		dolater("mapeo");
	    });			
	Button imp = new Button("Imprimir");
	di.record(imp);
	imp.setOnAction(( e) -> {
		dolater("imprimir");
	    });			
	Button impt = new Button("Imprimir todas");
	di.record(impt);
	impt.setOnAction(( e) -> {
		dolater("imprimir_todas");
	    });			
	Button almacenamiento = new Button("Almacenamiento");
	di.record( 	almacenamiento);
	almacenamiento.setOnAction(( e) -> {
		dolater("almacenamiento");
	    });			
	Button externo = new Button("Externo");
	di.record(externo);
	externo.setOnAction(( e) -> {
		dolater("externo");
	    });			
	Button tradicional = new Button("Tradicional");
	di.record(tradicional);
	tradicional.setOnAction(( e) -> {
		dolater("tradicional");
	    });

	Button rep = new Button("Reporte");
	rep.setOnAction(( e) -> {
		dolater("reporte");		
	    });		
	di.record(rep);

	di.equal_width();
	botonera.setHgap(10);
	botonera.getChildren().add(divi);
	botonera.getChildren().add(mapeo);
	botonera.getChildren().add(sal);
	botonera.getChildren().add(imp);
	botonera.getChildren().add(impt);
	botonera.getChildren().add(almacenamiento);
	botonera.getChildren().add(externo);
	botonera.getChildren().add(tradicional);	
	botonera.getChildren().add(rep);
	bp.setTop(botonera);
	// The grid node was already filled by the displayMuestras call above, before it is placed
	// here.
	bp.setCenter(muestras.getFxNode());
	botonera2.setHgap(10);

	Button destino=new Button("Destino");
	destino.setOnAction(( e) -> {
		dolater("edit_destino");
	    });			
	di2.record(destino);

	Button addser=new Button("+ servicio");
	addser.setOnAction(( e) -> {
		dolater("edit_addser");
	    });			
	di2.record(addser);

	Button delser=new Button("- servicio");
	delser.setOnAction(( e) -> {
		dolater("edit_delser");
	    });			
	di2.record(delser);

	Button entrada=new Button("Suc/Entrada");
	entrada.setOnAction(( e) -> {
		dolater("edit_entrada");
	    });			
	di2.record(entrada);

	Button deleti=new Button("- etiqueta");
	deleti.setOnAction(( e) -> {
		dolater("deleti");
	    });			
	di2.record(deleti);

	di2.equal_width();	

	botonera2.getChildren().add(new Label("Edicion de la etiqueta"));
	botonera2.getChildren().add(destino);
	botonera2.getChildren().add(addser);
	botonera2.getChildren().add(delser);
	botonera2.getChildren().add(entrada);
	botonera2.getChildren().add(deleti);

	VBox abajo=new VBox();
	ta.setPrefWidth(ancho-20);
	ta.setPrefRowCount(1);
	abajo.getChildren().add(botonera2);
	abajo.getChildren().add(ta);	
	bp.setBottom(abajo);
	// Runs on every close, including the window's close button, so the missing-service check
	// always runs once more before the dialog returns.
	setOnHiding((WindowEvent event) -> {
		ck_dovset(etio.orden);		
	    });	
	// Blocks the caller until the window is closed, because the stage was made application modal
	// above.
	showAndWait();	
    }    
    /**
     * Clears and rebuilds the grid from etio.getEtiquetas with four cells per label, so grid row n
     * is label n; dividir, mapeo, the print actions and the edit actions all rely on that when
     * they pass getCurLineData to getEtiqueta.
     */
    private void displayMuestras() {
	muestras.clear();
	muestras.addTitle("#MUESTRA",20f);
	muestras.addTitle("SERVICIOS",40f);
	muestras.addTitle("TIPO DE MUESTRA", 20f);	
	muestras.addTitle("REFERIR",20f);	
	ArrayList<eti_etiqueta> etiquetas= etio.getEtiquetas();
	for(int x=0;x<etiquetas.size();x++) {
	    muestras.addData(etiquetas.get(x).get_num_muestra());
	    muestras.addData(etiquetas.get(x).getDescris());
	    muestras.addData(etiquetas.get(x).descripMuestra);	    
	    muestras.addData(etiquetas.get(x).descripReferir);
	}
	muestras.setup(anchoGrid);
    }     
    /**
     * Goes through Platform.runLater, so it can be called from any thread; each call replaces the
     * earlier message instead of appending to it.
     */
    protected void info(String t) { Platform.runLater(() -> { ta.setText(t); }); }
    /**
     * Defers the command to a later FX pulse so that the button handler returns before any dialog
     * of the action opens.
     */
    private void dolater(String msg) { Platform.runLater(() -> { process(msg); }); }    
    // escapa un valor para usarlo dentro de comillas simples en SQL
    private static String sqlEsc(String v) {
	if (v == null) return null;
	return v.replace("\\","\\\\").replace("'","''");
    }
    /**
     * First asks the service for old_etiquetas_time with the service codes of the current labels
     * and passes the returned info array to etio.setTT, or an empty array when the reply has none.
     * Then it takes a MySQL named lock, waiting up to 10 seconds, so that only one session holding
     * that lock runs etio.salvar at a time; after saving it releases the lock, re-checks the order
     * and redraws.
     */
    private void salvar() {
	ArrayList<String> lista= new ArrayList<String>();
	etio.getCodSers(lista);	
	JSONArray a = new JSONArray();
	for(int x=0;x<lista.size();x++) a.put(a.length(),lista.get(x));
        JSONObject req = selectRequest("old_etiquetas_time");
	// Replaces the branch value that selectRequest set from the environment.
	req.put("suc","01");
	req.put("codsers",lista);      
        JSONObject res = executeRequest(req);
        if(res.has("info")){
            etio.setTT(res.getJSONArray("info"));
        } else etio.setTT(new JSONArray());
	iors rs = iom.getIODB();
	rs.sqlselect("SELECT GET_LOCK('iol_muestras_conse',10) as r");
	// GET_LOCK yields 1 when the lock is acquired; any other value leaves the labels unsaved and
	// shows a grave alert asking to retry.
	if (rs.get("r").equals("1")) {
	    etio.salvar();
	    rs.sqlselect("SELECT RELEASE_LOCK('iol_muestras_conse') as r");
	    ck_dovset(etio.orden);	
	    displayMuestras();
	} else iom.env.alert_grave2("No fue posible generar consecutivo , intente unos segundos mas tarde");
	rs.close();	
    }
    /**
     * Loads the order's non-combo service codes from iol_ordenesdetalle, then loads the labels
     * stored for that order into a separate eti_orden, not the in-memory etio, and collects their
     * codes. Every ordered code with no match adds one line, and all lines are shown in a single
     * grave alert; for example, with ordered A, B and C and labels covering A and C, only B is
     * reported.
     */
    private void ck_dovset(String numero) {
	iors rs = iom.getIODB();
	ArrayList<String> lista_do = new ArrayList<String>();
	ArrayList<String> lista_et = new ArrayList<String>();	
	rs.sqlselect("Select * from iol_ordenesdetalle where numero='"+sqlEsc(numero)+"' and combo='no'");
	while(!rs.eof) {
	    lista_do.add(rs.get("codser"));
	    rs.movenext();
	}
	eti_orden eo = new eti_orden();
	eo.setIoMod(iom);
	eo.loadByOrden(numero);	
	eo.get_all_codsers(lista_et);
	StringBuilder s = new StringBuilder();
	for(int x=0;x<lista_do.size();x++) {
	    boolean found=false;
	    for(int i=0;i<lista_et.size() && !found;i++) {
		found=lista_do.get(x).equals(lista_et.get(i));
	    }
	    if (!found) s.append("Servicio :"+lista_do.get(x)+" no esta en etiquetas. Revise las etiquetas de la orden\n");
	}		
	if (s.length()>0) env.alert_grave2(s.toString());	
	rs.close();
    }
    /**
     * Returns the text after the last dash; with no dash lastIndexOf gives -1, so the whole string
     * comes back, and "X-12-7" gives "7".
     */
    private String getRightOne(String xx) {
		int p = xx.lastIndexOf("-");
		String res = xx.substring(p+1,xx.length());
		return res;
    }
    /**
     * Splits the selected label: each comma-separated entry from xgetForDividir becomes a check
     * box, and each checked entry is read as code and description around its dash. Checking every
     * entry is refused because the original label would be left empty; otherwise a new label
     * copies the sample type and referral of the original and receives the checked services, which
     * are removed from the original; with none checked no label is added. For example, with three
     * services and one checked, the original keeps two and the new label holds one. The text area
     * shows " Hecho." after the dialog whether or not OK was pressed.
     */
    private void dividir() {
	int linea = muestras.getCurLineData();
	if (linea>=0) {
	    eti_etiqueta work = etio.getEtiqueta(linea);
	    String msg="";
	    if (work.oneService()) {
			info("Solo cuando hay mas de un servicio en la misma muestra se puede dividir. Posible solución=combo");
			return;
	    }
	    dialogos d = new dialogos("Dividir",400,300);
	    d.parTitle("Seleccione los que quiere dividir");    
	    String []servicios =  work.xgetForDividir().split(",");		
	    for(int x=0;x<servicios.length;x++) {
			d.parCheck(servicios[x], false);						
	    }
	    d.okbutton();
	    d.showAndWait();
	    if (d.wasOk) {
			int marcados=0;
			for(int x=0;x<servicios.length;x++) if (d.getValueBoolean(servicios[x])) marcados++;
			if (marcados== servicios.length) {
				info("No se puede dividir porque destruye el grupo");
				return;
			}
			eti_etiqueta nueva = new eti_etiqueta(etio,work.idmuestra,work.descripMuestra,work.referir,work.descripReferir);
			for(int x=0;x<servicios.length;x++) {
				if (d.getValueBoolean(servicios[x])) {
					String partes[] = servicios[x].split("-");
					nueva.addServicio(partes[0], partes[1]);						
					work.remove(partes[0]);
				}
			}			
			if (marcados > 0) etio.addEtiqueta(linea,nueva);
			displayMuestras();
	    }
	    msg += " Hecho.";
	    info(msg);	    
    	}
    }
    /**
     * Runs the selected label's own mapping editor and redraws; with no selection nothing happens
     * and no message is shown.
     */
    private void mapeo() { 
	if (muestras.getCurLineData()>=0) {
	    eti_etiqueta work = etio.getEtiqueta(muestras.getCurLineData());	    	    
	    work.mapeo();
	    displayMuestras();			
	}
    }
    /**
     * Prints only a label that already has a sample number, which it gets when saved.
     */
    private void imprimir() {
	if (muestras.getCurLineData()>=0) {
	    eti_etiqueta work = etio.getEtiqueta(muestras.getCurLineData());
	    if (!work.hasNumMuestra()) {
		info("Debe estar salvada para poder imprimir");
		return;
	    }
	    work.imprimir();
	}
    }

   
    /**
     * Prints one storage label from the module's master record without looking at the grid
     * selection. The patient name is uppercased, cut to 30 characters and given a "U " prefix when
     * urgente is below 3; a procedure name longer than 10 characters is cut to its first 9, so
     * "LABORATORIO" becomes "LABORATOR". The tipo "almacenamiento" selects the template section
     * used in tradicional2.
     */
    private void almacenamiento() {

	myrec rec = iom.getMaster().getrec();
	String edad = rec.get("edad");
	String genero = rec.get("genero");
	String numero = rec.get("numero");
	String codproce = rec.get("codproce");
	String nameproce= rec.get("pnombre");
	if (nameproce.length()>10) nameproce=nameproce.substring(0,9);
	dfield df = new dfield();
	String pac = rec.get("paciente").toUpperCase();
	if (pac.length()>30) pac=pac.substring(0,30);
	if (rec.getint("urgente")<3) pac="U "+pac;
	String fecha= df.GetFecha("dd/MM/yy");
	String hora = df.GetFecha("hh:mm aa");	    
	tradicional2(pac, numero, fecha, hora, codproce, nameproce,"", 
		     edad, genero,"almacenamiento");
    }
    /**
     * Same saved-label check as imprimir, but asks the label to print its "referir" variant.
     */
    private void externo() {
	if (muestras.getCurLineData()>=0) {
	    eti_etiqueta work = etio.getEtiqueta(muestras.getCurLineData());
	    if (!work.hasNumMuestra()) {
		info("Debe estar salvada para poder imprimir");
		return;
	    }
	    work.imprimir("referir");
	}    
    }
    /**
     * The storage label is printed before the check, so it comes out even when an unsaved label
     * then stops the loop before any sample label prints.
     */
    private void imprimir_todas() {
	almacenamiento(); // ojo este imprime etiqueta de almacenamiento
	ArrayList<eti_etiqueta> etiquetas= etio.getEtiquetas();
	for(int x=0;x<etiquetas.size();x++) if (!etiquetas.get(x).hasNumMuestra()) {
		info("Debe estar salvada para poder imprimir");
		return;
	    }
	for(int x=0;x<etiquetas.size();x++) etiquetas.get(x).imprimir();
    }        
    /**
     * Offers the two report kinds; cancelling or any other choice does nothing.
     */
    private void reporte() {
	dialogos d = new dialogos("Cual reporte",600,200);
	d.parOptions("Escoja", "info,tt mensual", "");
	d.okbutton();
	d.showAndWait();
	if (d.wasOk) {
	    String  cual = d.getValue("Escoja");
	    if (cual.equals("info")) reporte_info();
	    if (cual.equals("tt mensual")) reporte_tt_mensual();
	}
	
    }
    /**
     * Asks the service for load_old_etiquetas of this order and, when found is true, turns each
     * etis_info entry into a cs_ieti. The HTML has one block per label: a title row with sample
     * number, service code and description, a header row, and six stage rows whose cells read the
     * fields with suffixes 0 to 5 for date, time, user and branch. The stylesheet is inlined, and
     * the result is shown in a screen-sized dialog that does not print by itself.
     */
    private void reporte_info() {
        ArrayList<cs_ieti> eti = new ArrayList<cs_ieti>();        
        JSONObject req = selectRequest("load_old_etiquetas");        
        req.put("orden",etio.getOrden());
        JSONObject res  = executeRequest(req);
	if (res.has("found") && res.getBoolean("found")) {
            JSONArray info = res.getJSONArray("etis_info");
            for(int x=0;x<info.length();x++) {
                JSONObject o = info.getJSONObject(x);
		cs_ieti ieti = new cs_ieti();
		ieti.fromJson(o);
                eti.add(ieti);
	    }
	    StringBuilder s = new StringBuilder();
	    s.append("<style>"+env.file_get_resource("/iolab_resources/reporte2.css")+"</style>");
	    
	    s.append("<table cellpadding='0' cellspacing='0' style='width:6in' >\n");
	    s.append("</tr>\n");
	    for(int x=0;x<eti.size();x++) {
		s.append("<tr>");
		s.append("<td class='tit' colspan='5'>"+eti.get(x).num_muestra+" "+
			 eti.get(x).codser+" "+ eti.get(x).descrip_servicio +"</td>");
		s.append("</tr>");				
		s.append("<tr>");
		s.append("<td class='tit'> </td>");		
		s.append("<td class='tit'>Fecha</td>");
		s.append("<td class='tit'>Tiempo</td>");				
		s.append("<td class='tit'>Usuario</td>");
		s.append("<td class='tit'>Sucursal</td>");
		s.append("</tr>");
		s.append("<tr>");
		s.append("<td class='c'>CHECK-IN</td>");		
		s.append("<td class='c'>"+eti.get(x).f0+"</td>");
		s.append("<td class='c'>"+eti.get(x).t0+"</td>");		
		s.append("<td class='c'>"+eti.get(x).u0+"</td>");		
		s.append("<td class='c'>"+eti.get(x).s0+"</td>");		
		s.append("</tr>");
		s.append("<tr>");
		s.append("<td class='c'>CHECK-OUT</td>");
		s.append("<td class='c'>"+eti.get(x).f1+"</td>");
		s.append("<td class='c'>"+eti.get(x).t1+"</td>");				
		s.append("<td class='c'>"+eti.get(x).u1+"</td>");		
		s.append("<td class='c'>"+eti.get(x).s1+"</td>");		
		s.append("</tr>");

		s.append("<tr>");
		s.append("<td class='c'>CHECK-IN</td>");
		s.append("<td class='c'>"+eti.get(x).f2+"</td>");
		s.append("<td class='c'>"+eti.get(x).t2+"</td>");				
		s.append("<td class='c'>"+eti.get(x).u2+"</td>");		
		s.append("<td class='c'>"+eti.get(x).s2+"</td>");		
		s.append("</tr>");

		s.append("<tr>");
		s.append("<td class='c'>IN-analizer</td>");
		s.append("<td class='c'>"+eti.get(x).f3+"</td>");
		s.append("<td class='c'>"+eti.get(x).t3+"</td>");				
		s.append("<td class='c'>"+eti.get(x).u3+"</td>");		
		s.append("<td class='c'>"+eti.get(x).s3+"</td>");		
		s.append("</tr>");

		s.append("<tr>");
		s.append("<td class='c'>Out-analizer</td>");
		s.append("<td class='c'>"+eti.get(x).f4+"</td>");
		s.append("<td class='c'>"+eti.get(x).t4+"</td>");				
		s.append("<td class='c'>"+eti.get(x).u4+"</td>");		
		s.append("<td class='c'>"+eti.get(x).s4+"</td>");		
		s.append("</tr>");

		s.append("<tr>");
		s.append("<td class='c'>VALIDACION</td>");
		s.append("<td class='c'>"+eti.get(x).f5+"</td>");
		s.append("<td class='c'>"+eti.get(x).t5+"</td>");				
		s.append("<td class='c'>"+eti.get(x).u5+"</td>");		
		s.append("<td class='c'>"+eti.get(x).s5+"</td>");		
		s.append("</tr>");
	    }
	    s.append("</table>\n");
	    html_dialog2 hd = new html_dialog2("Reporte",env.screenWidth,env.screenHeight);
	    hd.auto_print=false;
	    hd.setHtml(s.toString());
	    hd.showAndWait();



	} else iom.alert_error("No encontre las etiquetas de esa orden puede ser falta de f9 o problema de internet");
    }
    /**
     * Fixes the window at 5 months and sends that count to the service. The reply must hold
     * etis_info, servicios, codigos (column labels) and info (one codser with its tts values per
     * service). Each service gets a table row, and a chart from repLine is rendered to a file and
     * embedded as an image in the row below.
     */
    private void reporte_tt_mensual() {
	int meses = 5;
        ArrayList<cs_ieti> eti = new ArrayList<cs_ieti>();        
        JSONObject req = selectRequest("load_old_etiquetas_tt");        
        req.put("orden",etio.getOrden());
	req.put("meses",meses);
        JSONObject res  = executeRequest(req);
	if (res.has("found") && res.getBoolean("found")) {
            JSONArray etis_info = res.getJSONArray("etis_info");
            for(int x=0;x<etis_info.length();x++) {
                JSONObject o = etis_info.getJSONObject(x);
		cs_ieti ieti = new cs_ieti();
		ieti.fromJson(o);
                eti.add(ieti);
	    }
	    JSONArray servicios = res.getJSONArray("servicios");
	    StringBuilder s = new StringBuilder();
	    s.append("<head>");
	    s.append("<meta http-equiv='Content-Type' content='text/html' charset='utf-8'>");
	    s.append("<meta http-equiv='PRAGMA'        content='NO-CACHE'>");
            s.append("<meta http-equiv='CACHE-CONTROL' content='NO-CACHE'>");
            s.append("<meta http-equiv='EXPIRES'       content='Wed, 26 Sep 1973 20:30:00 GMT'>");	    
	    s.append("<style>"+env.file_get_resource("/iolab_resources/reporte2.css")+"</style>");
	    s.append("</head>");
	    s.append("<table cellpadding='0' cellspacing='0' style='width:100%' >\n");
	    s.append("<tr><td class='tit' style='width:100px'>Servicio</td><td class='tit' style='width:100px'>Descripcion</td>");
	    JSONArray codigos = res.getJSONArray("codigos");
	    // Reads exactly meses column labels, so codigos needs at least 5 entries or getString
	    // throws a JSONException.
	    for(int x=0;x<meses;x++) s.append("<td class='tit' style='width:100px'>"+codigos.getString(x)+"</td>");
	    s.append("</tr>\n");
	    JSONArray info = res.getJSONArray("info");
	    // The loop runs over servicios but reads info at the same index, so both arrays must have
	    // the same length.
	    for(int x=0;x<servicios.length();x++) {
		repLine tl = new repLine("tt_mensual_ready",1,600f,300f);		
		JSONObject o = info.getJSONObject(x);
		String codser = o.getString("codser");
		JSONArray tt = o.getJSONArray("tts");
		s.append("<tr>");
		s.append("<td class='c'>"+codser+"</td>");
		String des="";
		// The description comes from the first label with the same service code and stays empty
		// when none matches.
		for(int i=0;i<eti.size();i++) { 
		    if (eti.get(i).codser.equals(codser)) {
			des=eti.get(i).descrip_servicio;
			break;
		    }
		}
		s.append("<td class='c'>"+des+"</td>");		
		// Each month value goes into the table and into chart series 0 under the matching column
		// label, so codigos needs at least as many entries as tts.
		for(int i=0;i<tt.length();i++) {
		    s.append("<td class='c'>"+tt.getInt(i)+"</td>");
		    tl.addData(0, codigos.getString(i), tt.getInt(i));
		      
		}
		s.append("</tr>\n");		
		String []sertit = {codser};
		String fn = tl.go(iom,codser,sertit,"Fechas","Minutos");
		// The image cell spans meses plus the two label columns, 7 columns for 5 months.
		s.append("<tr><td colspan='"+(meses+2)+"'><img src='file://"+fn+"'></td></tr>");
	    }
	    s.append("</table>\n");
	    html_dialog2 hd = new html_dialog2("Reporte",800,600);
	    hd.auto_print=false;
	    hd.setHtml(s.toString());
	    hd.showAndWait();
	    
	} else iom.alert_error("No encontre las etiquetas de esa orden puede ser falta de f9 o problema de internet");
    }	
        /**
         * Sends to the default service address from the environment's configuration.
         */
        public JSONObject executeRequest(JSONObject req) { return  executeRequest(req,env.getInf().getIolab_cs_Service()); }
    /**
     * Adds the usa flag, true only when io_server equals the fixed address, and operation_mode 3,
     * then posts the JSON as the form field info. On transport failure it shows the error and
     * returns an object with only process false. Otherwise it parses the reply, shows each alert_
     * key present as the matching alert, and returns the parsed object unchanged; a reply that is
     * not JSON makes the JSONObject constructor throw.
     */
    public JSONObject executeRequest(JSONObject req,String url) {
        JSONObject o = new JSONObject();
        req.put("usa",env.getInf().io_server.equals("203.0.113.9"));
        req.put("operation_mode",3);        
        String res = "";
        http_post hp = new http_post(env, url);
        hp.add("info", req.toString());
        if (hp.go()) {
            res = hp.getRes();
        } else {
            o.put("process", false);
            iom.alert_error(hp.error);            
        }        
        if (!res.isEmpty()) {
            o = new JSONObject(res);
            if (o.has("alert_error")) iom.alert_error(o.getString("alert_error"));
            if (o.has("alert_success")) iom.alert_success(o.getString("alert_success"));
            if (o.has("alert_warning")) iom.alert_warning(o.getString("alert_warning"));                        
            if (o.has("alert_info")) iom.alert_info(o.getString("alert_info"));
            if (o.has("alert_grave")) iom.alert_grave(o.getString("alert_grave"));            	    
	    // Requests that carry hardversion must get update_done back; when that is true and the
	    // environment is really running, the boot's dof9 is triggered.
	    if (req.has("hardversion")) {
		if (o.has("update_done")) {
		    boolean ok=o.getBoolean("update_done");
		    if (ok && env.isRealRunning()) env.boot.dof9();
		} else iom.alert_warning("Atencion programador accion deberia tener un update_done");
	    }		    
        }
        return o;
    }    
    /**
     * Builds the common request body: module etiquetas, the owner, the operation name in msg, the
     * branch number and the user id; callers add their own fields and may overwrite these.
     */
    public JSONObject selectRequest(String msg) {
        String owner = env.getOwner();        
        JSONObject req = new JSONObject();     
        req.put("module_name","etiquetas");
        req.put("owner",owner);
        req.put("msg",msg);
	req.put("suc",env.getSucursal_number());
	req.put("usr",env.usr.id);
        return req;
    }   
    /**
     * Collects the distinct tube letters of all services of the order, combos included, in
     * first-seen order; an empty letter becomes a single space so it still gets a row. For rows A,
     * empty, A and B the result is A, space, B.
     */
    private ArrayList<String> tiposDeTubos(String numero) {
	ArrayList<String> tts = new ArrayList<String>();
	iors rs= iom.getIODB();
	rs.sqlselect("Select iol_ordenesdetalle.codser,iol_servicios.tipotubo from iol_ordenesdetalle inner join iol_servicios on iol_ordenesdetalle.codser=iol_servicios.codser where numero='"+sqlEsc(numero)+"'");
	while(!rs.eof) {
	    String tt=rs.get("tipotubo");
	    if (tt.isEmpty()) tt=" ";
	    boolean found=false;
	    for(int x=0;x<tts.size();x++) {
		if (tt.equals(tts.get(x))) {
		    found=true;
		    break;
		}
	    }
	    if (!found) tts.add(tt);
	    rs.movenext();
	}
	rs.close();
	return tts;
    }
    /**
     * A blank letter, including the single space from tiposDeTubos, is looked up as "normal"; the
     * tube description is returned when iol_tubos has that letter, otherwise the letter itself.
     */
    private String getDescripTubo(String letra) {
	if (letra.trim().isEmpty()) letra="normal";
	iors rs = iom.getIODB();
	rs.sqlselect("select * from iol_tubos where letra='"+sqlEsc(letra)+"'");
	if (!rs.eof) letra=rs.get("descrip");
	rs.close();
	return letra;
    }
    /**
     * Takes the same header data as almacenamiento, then shows a dialog with the editable name and
     * one count per tube type, defaulting to 1; the dialog grows 24 pixels per type. Fields are
     * keyed by tube description, and the same getDescripTubo call recovers each key after OK.
     */
    private void tradicional() {
	myrec rec = iom.getMaster().getrec();
	String edad = rec.get("edad");
	String genero = rec.get("genero");
	String numero = rec.get("numero");
	String codproce = rec.get("codproce");
	String nameproce= rec.get("pnombre");
	if (nameproce.length()>10) nameproce=nameproce.substring(0,9);
	dfield df = new dfield();
	String pac = rec.get("paciente").toUpperCase();
	if (pac.length()>30) pac=pac.substring(0,30);
	if (rec.getint("urgente")<3) pac="U "+pac;
	String fecha= df.GetFecha("dd/MM/yy");
	String hora = df.GetFecha("hh:mm aa");
	ArrayList<String> tts = tiposDeTubos(numero);
	dialogos d = new dialogos("Etiquetas",600,160+(tts.size()*24));
	d.parAdd("Nombre",pac);
	d.classicParameters(20,80);
	for(int x=0;x<tts.size();x++) d.parAdd(getDescripTubo(tts.get(x)),"1");
	d.okbutton();
	d.showAndWait();
	if (d.wasOk) {
	    pac = d.getValue("Nombre");
	    for(int x=0;x<tts.size();x++) {
		int cnt= d.getValueInt(getDescripTubo(tts.get(x)));
		// Prints cnt labels for this tube, with the tube letter appended to the order number:
		// order 123 with counts 2 for A and 1 for blank gives two "123A" labels and one "123 "
		// label.
		for(int i=0;i<cnt;i++)
		    tradicional2(pac, numero+tts.get(x), fecha, hora, codproce, nameproce,"", edad, genero,"interna");		
	    }
	}
    }
    /**
     * Prefixes the number with prefijo_etiqueta, then prints through the javaprint template when
     * the label method or the driver is empty, or through a raw template when the method is
     * rawprint; any other method prints nothing. Only one of the two prints: a rawprint method
     * with an empty driver goes through javaprint.
     */
    private void tradicional2(String paciente,String numero,String fecha,String hora,String xcodproce,String nameproce,String extra,
			      String edad,String genero,String tipo) {
	numero=env.getInf().prefijo_etiqueta + numero;
	
	if (etio.etiquetaMetodo.isEmpty()  || etio.driver.isEmpty()) {
	    javaprint jp= new javaprint(env,"iolab_etiquetas.xml");
	    jp.add("paciente", paciente);
	    jp.add("fecha", fecha);
	    jp.add("hora", hora);
	    jp.add("codigo de barra", numero);
	    jp.add("orden", numero);
	    jp.add("_codproce_", xcodproce);
	    jp.add("_nameproce_", nameproce);
	    jp.loadcnf();
	    jp.print(iom);
	}
	// Each known driver name selects its own template file, and unknown drivers keep
	// machote_etiqueta.txt; the file is read from the owner library folder and the section named
	// by tipo is taken.
	else if (etio.etiquetaMetodo.equals("rawprint")) {					
	    String filename = "machote_etiqueta.txt";
	    if (etio.driver.equals("godex"))  filename="machote_etiqueta_godex.txt";
	    if (etio.driver.equals("intermec")) filename="machote_etiqueta_intermec.txt";									
	    if (etio.driver.equals("tsc")) filename= "machote_etiqueta_tsc.txt";
	    if (etio.driver.equals("tsc tpp244ce")) filename= "machote_etiqueta_tsc_tpp244ce.txt";
	    if (etio.driver.equals("bixolon"))   filename = "machote_etiqueta_bixolon.txt";									
	    if (etio.driver.equals("3nstartlpt005"))   filename = "machote_etiqueta_3nstartlpt005.txt";									
	    String plantilla = env.file_get_contents(env.getOwnerLib()+"/"+filename);	    
	    myxml xml = new myxml();
	    xml.set(plantilla);					
	    String etiqueta = xml.get(tipo);
	    // [lf] marca los saltos de linea en la plantilla
	    if (etiqueta.indexOf("[lf]")>=0) {
		// Physical newlines are dropped first, so that only the [lf] marks produce line breaks in
		// the output.
		etiqueta = etiqueta.replace("\n","");
		etiqueta = etiqueta.replace("[lf]","\n");
	    }
						
	    // When the number has exactly one dash, characters 4 to 8 of the part after it are taken
	    // as the sequence number, passed through field.toint and field.tostr, and joined to the
	    // part before the dash; that part then needs at least 9 characters or substring throws.
	    String reduce=numero;
	    String partes[] = numero.split("-");
	    if (partes.length==2) {
		String conse = partes[1].substring(4,9);
		int n=field.toint(conse);
		reduce = partes[0]+"-"+field.tostr(n);
	    }
	    // The _bcon_ and _bcon2_ forms replace each dash with the digit 7, so "AB-12" becomes
	    // "AB712".
	    String on1= numero.replace("-","7");
	    etiqueta = etiqueta.replace("_bcon_",on1);
	    String on2 = reduce.replace("-","7");
	    etiqueta = etiqueta.replace("_bcon2_",on2);
	    

	    etiqueta = etiqueta.replace("_numero_","");
	    etiqueta = etiqueta.replace("_barcode_", numero);
	    etiqueta = etiqueta.replace("_barcodereduce_", reduce);
	    etiqueta = etiqueta.replace("_legible_", numero);
	    etiqueta = etiqueta.replace("_fecha_", fecha);
	    etiqueta = etiqueta.replace("_hora_", hora);
	    etiqueta = etiqueta.replace("_paciente_", paciente);
	    etiqueta = etiqueta.replace("_codproce_",xcodproce);
	    etiqueta = etiqueta.replace("_nameproce_",nameproce);
	    etiqueta = etiqueta.replace("_extra_",extra);
	    etiqueta = etiqueta.replace("_edad_",edad);
	    genero=genero.replace("I","");
	    etiqueta = etiqueta.replace("_genero_",genero);
	    etiqueta = etiqueta.replace("_dm_","");			
	    // rawprint returns an empty string on success and error text otherwise, which is shown as
	    // an error alert.
	    String res = env.rawprint("etiquetas",etiqueta);
	    if (!res.isEmpty())	iom.alert_error(res);
	    else iom.alert_success("ok");
	}
    }
    /**
     * Opens the selected label's destination editor and redraws; with no selection it shows an
     * error alert.
     */
    private void edit_destino() {
	if (muestras.getCurLineData()>=0) {
	    eti_etiqueta  work = etio.getEtiqueta(muestras.getCurLineData());
	    work.edit_destino();
	    displayMuestras();
	} else iom.alert_error("Seleccione una linea");
    }
    /**
     * Opens the selected label's add-service editor and redraws; with no selection it shows an
     * error alert.
     */
    private void edit_addser() {
	if (muestras.getCurLineData()>=0) {
	    eti_etiqueta  work = etio.getEtiqueta(muestras.getCurLineData());
	    work.edit_addser();
	    displayMuestras();
	} else iom.alert_error("Seleccione una linea");
    }
    /**
     * Opens the selected label's remove-service editor and redraws; with no selection it shows an
     * error alert.
     */
    private void edit_delser() {
	if (muestras.getCurLineData()>=0) {
	    eti_etiqueta  work = etio.getEtiqueta(muestras.getCurLineData());
	    work.edit_delser();
	    displayMuestras();
	} else iom.alert_error("Seleccione una linea");
    }
    /**
     * Opens the selected label's branch and entry editor and redraws; with no selection it shows
     * an error alert.
     */
    private void edit_entrada() {
	if (muestras.getCurLineData()>=0) {
	    eti_etiqueta  work = etio.getEtiqueta(muestras.getCurLineData());
	    work.edit_entrada();
	    displayMuestras();
	} else iom.alert_error("Seleccione una linea");
    }
    /**
     * Only a saved label with a sample number can be removed. Its iol_ordenesmuestras row is kept
     * but set to order none and state z, the cosu_entorno etis call gets the table, the order and
     * the update's queryDone, and its timing rows in iol_tiemposdata are deleted.
     */
    private void deleti() {
	if (muestras.getCurLineData()>=0) {
	    eti_etiqueta  work = etio.getEtiqueta(muestras.getCurLineData());
	    if (!work.get_num_muestra().isEmpty()) {
		iors rs = iom.getIODB();
		rs.BeginUpdate("iol_ordenesmuestras");
		rs.fc("orden","none");
		rs.fc("estado","z");
		rs.EndUpdate("where num_muestra='"+sqlEsc(work.get_num_muestra())+"'");
		cosu_entorno dc = new cosu_entorno(env, false);
		dc.etis("iol_ordenesmuestras",etio.orden,rs.queryDone);
		
		// y luego borramos tiemposdata
		rs.delete("iol_tiemposdata","where num_muestra='"+sqlEsc(work.get_num_muestra())+"'");				
		rs.close();
		// The order, method and driver are kept before etio is replaced, so the new instance
		// reloads the same order from the database and the grid shows the label as gone.
		String xorden = etio.orden;
		String em = etio.etiquetaMetodo;
		String dr = etio.driver;
		etio = new eti_orden();
		etio.setIoMod(iom);
		etio.doInicial(xorden,em,dr);
		displayMuestras();
	    }
	    else iom.alert_error("No esta creada aun");
	} else iom.alert_error("Seleccione una linea");
    }
    
    /**
     * Each command is compared with its own if statement, case-sensitively, so the strings must
     * match what dolater receives exactly, as with "Salvar"; the commands are distinct, so at most
     * one action runs, and unknown commands are ignored.
     */
    private void process(String msg) {
	if (msg.equals("Salvar")) salvar();
	if (msg.equals("dividir")) dividir();
	if (msg.equals("mapeo")) mapeo();
	if (msg.equals("imprimir")) imprimir();
	if (msg.equals("imprimir_todas")) imprimir_todas();
	if (msg.equals("reporte")) reporte();
	if (msg.equals("edit_destino")) edit_destino();
	if (msg.equals("edit_addser")) edit_addser();
	if (msg.equals("edit_delser")) edit_delser();
	if (msg.equals("edit_entrada")) edit_entrada();
	if (msg.equals("deleti")) deleti();
	if (msg.equals("almacenamiento")) almacenamiento();
	if (msg.equals("externo")) externo();
	if (msg.equals("tradicional")) tradicional();
    }
}
