/*
 * One sample label of an order: sample type, destination (referir, 0 = interno), its services and,
 * once saved, its num_muestra; the edit_ methods change it through small dialogs.
 */
package wellerex;

import java.util.ArrayList;

import main.dialogos;
import main.myrec;

/**
 * codsers and descris are parallel lists: the same index holds a service code and its description,
 * and each add or remove changes both.
 */
public class eti_etiqueta {
    eti_orden etio;
    public int idmuestra, referir;
    public String descripMuestra, descripReferir;
    /**
     * An empty num_muestra marks a label not yet saved; eti_orden.salvar fills it in.
     */
    String num_muestra="", sucursal="", entrada="";
    ArrayList<String> codsers = new ArrayList<String>();
    ArrayList<String> descris = new ArrayList<String>();

    public eti_etiqueta(eti_orden etio,int idmuestra,String descripMuestra,int referir,String descripReferir) {
	this.etio=etio;
	this.idmuestra=idmuestra;
	this.descripMuestra=descripMuestra;
	this.referir=referir;
	this.descripReferir=descripReferir;
    }

    public String get_num_muestra() { return num_muestra; }
    public boolean hasNumMuestra() { return !num_muestra.isEmpty(); }
    public String getDescris() { return String.join(", ",descris); }
    /**
     * True for zero or one service.
     */
    public boolean oneService() { return codsers.size()<2; }

    /**
     * Pairs each code with its description, e.g. codes A1 and B2 give "A1-x,B2-y".
     */
    public String xgetForDividir() {
	ArrayList<String> l = new ArrayList<String>();
	for(int x=0;x<codsers.size();x++) l.add(codsers.get(x)+"-"+descris.get(x));
	return String.join(",",l);
    }

    public void addServicio(String codser,String descrip) {
	codsers.add(codser);
	descris.add(descrip);
    }

    /**
     * Only the first occurrence is removed, and an unknown code leaves the label unchanged.
     */
    public void remove(String codser) {
	int p = codsers.indexOf(codser);
	if (p<0) return;
	codsers.remove(p);
	descris.remove(p);
    }

    public void imprimir() { imprimir("interna"); }
    public void imprimir(String tipo) { etio.imprimir(this,tipo); }

    // dialogo de opciones sobre las descripciones de q; regresa el renglon escogido o null
    private myrec escoge(String titulo,String q,String actual) {
	myrec c = etio.sel(q);
	ArrayList<String> l = new ArrayList<String>();
	for(;!c.eof();c.next()) l.add(c.get("descrip"));
	dialogos d = new dialogos(titulo,400,150);
	d.parOptions(titulo,String.join(",",l),actual);
	d.okbutton();
	d.showAndWait();
	// The chosen text is matched back by description, so with duplicate descriptions the first
	// matching row wins; a cancelled dialog gives null.
	if (d.wasOk) for(c.top();!c.eof();c.next()) if (c.get("descrip").equals(d.getValue(titulo))) return c;
	return null;
    }

    // tipo de muestra de la etiqueta
    public void mapeo() {
	myrec c = escoge("Tipo de muestra","select id,descrip from iol_muestras order by descrip",descripMuestra);
	if (c==null) return;
	idmuestra=c.getint("id");
	descripMuestra=c.get("descrip");
    }

    public void edit_destino() {
	// Row id 0 stands for the internal destination, and its description is stored as empty, so
	// descripReferir stays blank for internal labels.
	myrec c = escoge("Destino","select 0 as id,'Interno' as descrip union all select id,descrip from iol_referir",descripReferir);
	if (c==null) return;
	referir=c.getint("id");
	descripReferir= referir==0 ? "" : c.get("descrip");
    }

    public void edit_addser() {
	dialogos d = new dialogos("+ servicio",400,150);
	d.parAdd("Servicio","");
	d.okbutton();
	d.showAndWait();
	if (!d.wasOk) return;
	String c = d.getValue("Servicio").trim();
	String des = etio.descripSer(c);
	// A code with an empty description is rejected, and a code already on the label is ignored
	// without a message.
	if (des.isEmpty()) etio.iom.alert_error("No existe el servicio "+c);
	else if (!codsers.contains(c)) addServicio(c,des);
    }

    public void edit_delser() {
	dialogos d = new dialogos("- servicio",400,150);
	d.parOptions("Servicio",String.join(",",codsers),"");
	d.okbutton();
	d.showAndWait();
	if (d.wasOk) remove(d.getValue("Servicio"));
    }

    public void edit_entrada() {
	dialogos d = new dialogos("Suc/Entrada",400,180);
	d.parAdd("Sucursal",sucursal);
	d.parAdd("Entrada",entrada);
	d.okbutton();
	d.showAndWait();
	if (!d.wasOk) return;
	// Both fields change only when the user presses Ok.
	sucursal=d.getValue("Sucursal");
	entrada=d.getValue("Entrada");
    }
}
