/*
 * Timing of one label and service as the service's load_old_etiquetas returns it: for each stage 0
 * to 5 the date (f), time (t), user (u) and branch (s).
 */
package wellerex;

import java.lang.reflect.Field;

import org.json.JSONObject;

public class cs_ieti {
    public String num_muestra="",codser="",descrip_servicio="";
    public String f0="",f1="",f2="",f3="",f4="",f5="";
    public String t0="",t1="",t2="",t3="",t4="",t5="";
    public String u0="",u1="",u2="",u3="",u4="",u5="";
    public String s0="",s1="",s2="",s3="",s4="",s5="";

    // cada campo publico toma la llave del mismo nombre
    public void fromJson(JSONObject o) {
	for (Field f : getClass().getFields()) {
	    try { f.set(this, o.optString(f.getName())); } catch (Exception e) { }
	}
    }
}
