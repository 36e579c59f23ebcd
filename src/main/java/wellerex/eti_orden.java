/*
 * The sample labels of one order: the saved ones (iol_ordenesmuestras) plus new ones for the
 * ordered services that no label holds yet, one new label per sample type and destination. salvar
 * numbers the new labels and writes them with their check-in rows (iol_tiemposdata etapa 0).
 */
package wellerex;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.Arrays;

import main.cosu_entorno;
import main.entorno;
import main.iomod;
import main.iors;
import main.javaprint;
import main.myrec;
import main.myxml;

import org.json.JSONArray;
import org.json.JSONObject;

import stdfields.dfield;
import stdfields.field;

/**
 * etiquetas holds the saved and the new labels in display order. setIoMod must run before any
 * query, salvar or print, because it sets iom and env.
 */
public class eti_orden {
    public String orden="", etiquetaMetodo="", driver="";
    iomod iom = null;
    entorno env = null;
    ArrayList<eti_etiqueta> etiquetas = new ArrayList<eti_etiqueta>();
    /**
     * Holds turnaround values as objects with codser and tt; getTT reads them, and a code not
     * found gives 0.
     */
    JSONArray tt = new JSONArray();

    // select con parametros, todo el resultado en memoria
    public static myrec sel(entorno env,String q,Object... p) {
	JSONArray a = new JSONArray();
	try (PreparedStatement ps = env.getConnection().prepareStatement(q)) {
	    for(int x=0;x<p.length;x++) ps.setObject(x+1,p[x]);
	    ResultSet rs = ps.executeQuery();
	    ResultSetMetaData md = rs.getMetaData();
	    while (rs.next()) {
		JSONObject o = new JSONObject();
		for(int i=1;i<=md.getColumnCount();i++) o.put(md.getColumnLabel(i), rs.getString(i)==null ? "" : rs.getString(i));
		a.put(o);
	    }
	} catch (Exception e) { env.ioerror(e.toString(),q); }
	return new myrec(a);
    }
    myrec sel(String q,Object... p) { return sel(env,q,p); }

    public void setIoMod(iomod m) { iom=m; env=m.env; }

    /**
     * Saved labels load first so that any service already on a label is skipped. Each remaining
     * ordered service, combo rows excluded, joins an unsaved label with the same sample type and
     * destination or starts a new one. Example: with nothing saved, services X and Y of sample
     * type 3, both internal, end up on one new label.
     */
    public void doInicial(String orden,String etiquetaMetodo,String driver) {
	this.etiquetaMetodo=etiquetaMetodo;
	this.driver=driver;
	loadByOrden(orden);
	ArrayList<String> ya = new ArrayList<String>();
	get_all_codsers(ya);
	myrec d = sel("select d.codser,s.descrip,s.idmuestra,m.descrip as dm,s.referir,f.descrip as dr from iol_ordenesdetalle d "+
		      "left join iol_servicios s on s.codser=d.codser left join iol_muestras m on m.id=s.idmuestra "+
		      "left join iol_referir f on f.id=s.referir where d.numero=? and d.combo='no' order by d.id",orden);
	for(;!d.eof();d.next()) {
	    if (ya.contains(d.get("codser"))) continue;
	    eti_etiqueta e = null;
	    // The loop keeps the last matching label; saved labels never take new services.
	    for (eti_etiqueta x : etiquetas) if (!x.hasNumMuestra() && x.idmuestra==d.getint("idmuestra") && x.referir==d.getint("referir")) e=x;
	    if (e==null) {
		e = new eti_etiqueta(this,d.getint("idmuestra"),d.get("dm"),d.getint("referir"),d.get("dr"));
		etiquetas.add(e);
	    }
	    e.addServicio(d.get("codser"),d.get("descrip"));
	}
    }

    public void loadByOrden(String numero) {
	orden=numero;
	etiquetas.clear();
	myrec q = sel("select e.*,m.descrip as dm,f.descrip as dr from iol_ordenesmuestras e left join iol_muestras m on m.id=e.idmuestra "+
		      "left join iol_referir f on f.id=e.referir where e.orden=? order by e.id",numero);
	for(;!q.eof();q.next()) {
	    eti_etiqueta e = new eti_etiqueta(this,q.getint("idmuestra"),q.get("dm"),q.getint("referir"),q.get("dr"));
	    e.num_muestra=q.get("num_muestra");
	    e.sucursal=q.get("sucursal");
	    e.entrada=q.get("entrada");
	    // codsers is stored comma-joined; empty pieces are skipped, and each description is looked
	    // up again.
	    for (String c : q.get("codsers").split(",")) if (!c.isEmpty()) e.addServicio(c,descripSer(c));
	    etiquetas.add(e);
	}
    }

    /**
     * edit_addser treats an empty result as an unknown code.
     */
    String descripSer(String codser) { return sel("select descrip from iol_servicios where codser=?",codser).get("descrip"); }

    public ArrayList<eti_etiqueta> getEtiquetas() { return etiquetas; }
    public eti_etiqueta getEtiqueta(int linea) { return etiquetas.get(linea); }
    /**
     * Inserts right after the given line; -1 puts the label first.
     */
    public void addEtiqueta(int afterLine,eti_etiqueta e) { etiquetas.add(afterLine+1,e); }
    public String getOrden() { return orden; }
    public void setTT(JSONArray a) { tt=a; }

    // servicios de las etiquetas nuevas, las que salvar numera
    public void getCodSers(ArrayList<String> lista) {
	// Each code is added once, even when several labels share it.
	for (eti_etiqueta e : etiquetas) if (!e.hasNumMuestra()) for (String c : e.codsers) if (!lista.contains(c)) lista.add(c);
    }
    public void get_all_codsers(ArrayList<String> lista) {
	for (eti_etiqueta e : etiquetas) for (String c : e.codsers) if (!lista.contains(c)) lista.add(c);
    }

    private int getTT(String codser) {
	for(int x=0;x<tt.length();x++) if (tt.getJSONObject(x).optString("codser").equals(codser)) return tt.getJSONObject(x).optInt("tt");
	return 0;
    }

    /**
     * Saved labels are updated by num_muestra, and new ones are numbered and inserted. Only new
     * labels also get one iol_tiemposdata row per service at stage 0, carrying that service's tt.
     * dc.etis receives the statement rs reports as done for each label.
     */
    public void salvar() {
	iors rs = iom.getIODB();
	cosu_entorno dc = new cosu_entorno(env,false);
	for (eti_etiqueta e : etiquetas) {
	    boolean nueva = !e.hasNumMuestra();
	    if (nueva) {
		// las borradas quedan con orden none, asi el conteo no baja
		e.num_muestra = orden+"-"+String.format("%09d",sel("select count(*) as n from iol_ordenesmuestras").getint("n")+1);
		// A new label with no branch takes the current branch.
		if (e.sucursal.isEmpty()) e.sucursal=env.getSucursal_number();
	    }
	    // Both statements share the first six positions, so the update's num_muestra in its where
	    // is position 6, and only the insert binds 7 and 8.
	    rs.bCmd(nueva ? "insert into iol_ordenesmuestras (idmuestra,referir,codsers,sucursal,entrada,num_muestra,orden,usr) values (?,?,?,?,?,?,?,?)"
		    : "update iol_ordenesmuestras set idmuestra=?,referir=?,codsers=?,sucursal=?,entrada=? where num_muestra=?",true);
	    rs.setInt(1,e.idmuestra);
	    rs.setInt(2,e.referir);
	    rs.setString(3,String.join(",",e.codsers));
	    rs.setString(4,e.sucursal);
	    rs.setString(5,e.entrada);
	    rs.setString(6,e.num_muestra);
	    if (nueva) {
		rs.setString(7,orden);
		rs.setInt(8,env.usr.id);
	    }
	    // A failure is reported, and the loop still goes on to the next label.
	    if (!rs.eCmd()) env.ioerror(rs.lastError,"eti_orden.salvar");
	    dc.etis("iol_ordenesmuestras",orden,rs.queryDone);
	    if (nueva) for (String c : e.codsers) {
		rs.BeginInsert("iol_tiemposdata");
		rs.fc("num_muestra",e.num_muestra);
		rs.fc("orden",orden);
		rs.fc("codser",c);
		rs.fn("etapa",0);
		rs.fc("sucursal",e.sucursal);
		rs.fn("usr",env.usr.id);
		rs.fn("tt",getTT(c));
		rs.EndInsert();
	    }
	}
	rs.close();
    }

    // mismo camino de impresion que muestras.tradicional2
    void imprimir(eti_etiqueta e,String tipo) {
	myrec rec = iom.getMaster().getrec();
	String nameproce = rec.get("pnombre");
	// A name longer than 10 keeps its first 9 characters; a name of exactly 10 stays whole.
	if (nameproce.length()>10) nameproce=nameproce.substring(0,9);
	String pac = rec.get("paciente").toUpperCase();
	if (pac.length()>30) pac=pac.substring(0,30);
	// urgente below 3 puts "U " in front of the patient name.
	if (rec.getint("urgente")<3) pac="U "+pac;
	dfield df = new dfield();
	String fecha = df.GetFecha("dd/MM/yy");
	String hora = df.GetFecha("hh:mm aa");
	String numero = env.getInf().prefijo_etiqueta+e.get_num_muestra();
	String extra = tipo.equals("referir") ? e.descripReferir : String.join(",",e.codsers);
	if (etiquetaMetodo.isEmpty() || driver.isEmpty()) {
	    javaprint jp = new javaprint(env,"iolab_etiquetas.xml");
	    jp.add("paciente",pac);
	    jp.add("fecha",fecha);
	    jp.add("hora",hora);
	    jp.add("codigo de barra",numero);
	    jp.add("orden",numero);
	    jp.add("_codproce_",rec.get("codproce"));
	    jp.add("_nameproce_",nameproce);
	    jp.loadcnf();
	    jp.print(iom);
	}
	if (!etiquetaMetodo.equals("rawprint")) return;
	String filename = "machote_etiqueta.txt";
	// A listed driver picks its own template with spaces turned into underscores, e.g. tsc
	// tpp244ce reads machote_etiqueta_tsc_tpp244ce.txt; any other driver uses the plain template.
	if (Arrays.asList("godex","intermec","tsc","tsc tpp244ce","bixolon","3nstartlpt005").contains(driver))
	    filename = "machote_etiqueta_"+driver.replace(" ","_")+".txt";
	myxml xml = new myxml();
	xml.set(env.file_get_contents(env.getOwnerLib()+"/"+filename));
	String etiqueta = xml.get(tipo);
	// When the template uses [lf] markers, the real line breaks are dropped and each [lf] becomes
	// one.
	if (etiqueta.indexOf("[lf]")>=0) etiqueta = etiqueta.replace("\n","").replace("[lf]","\n");
	String reduce = numero;
	String partes[] = numero.split("-");
	// With exactly one dash, the reduced number keeps characters 4 to 8 of the second part as an
	// integer: 1234-000012345 gives 1234-12345.
	if (partes.length==2) reduce = partes[0]+"-"+field.tostr(field.toint(partes[1].substring(4,9)));
	// In _bcon_ and _bcon2_ each dash becomes the digit 7, _numero_ is removed, and the genero
	// value loses its letter I.
	etiqueta = etiqueta.replace("_bcon_",numero.replace("-","7")).replace("_bcon2_",reduce.replace("-","7")).replace("_numero_","")
	    .replace("_barcode_",numero).replace("_barcodereduce_",reduce).replace("_legible_",numero).replace("_fecha_",fecha)
	    .replace("_hora_",hora).replace("_paciente_",pac).replace("_codproce_",rec.get("codproce")).replace("_nameproce_",nameproce)
	    .replace("_extra_",extra).replace("_edad_",rec.get("edad")).replace("_genero_",rec.get("genero").replace("I",""))
	    .replace("_dm_",e.descripMuestra);
	// rawprint returns empty text on success; any other text is shown as the error.
	String res = env.rawprint("etiquetas",etiqueta);
	if (!res.isEmpty()) iom.alert_error(res);
	else iom.alert_success("ok");
    }
}
