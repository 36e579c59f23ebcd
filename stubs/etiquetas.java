/*
 * Stand-in for the central service's etiquetas module: answers the label window (muestras) from the
 * timing rows iol_tiemposdata (etapa 0 check-in .. 5 validacion) of the same MariaDB.
 *   old_etiquetas_time {codsers}: info [{codser, tt}] average minutes from etapa 0 to 5
 *   load_old_etiquetas {orden}: found, etis_info [one object per label and service, cs_ieti fields]
 *   load_old_etiquetas_tt {orden, meses}: found, etis_info, servicios, codigos (months, oldest first),
 *     info [{codser, tts:[average minutes per month]}]
 *   etis: the client reports a change of labels; nothing more is recorded, replies ok.
 */
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.time.YearMonth;
import java.util.LinkedHashMap;
import org.json.JSONArray;
import org.json.JSONObject;

public class etiquetas {

    static final String TT = "select date_format(a.fecha,'%Y-%m') as m, avg(timestampdiff(MINUTE,a.fecha,b.fecha)) as tt from iol_tiemposdata a "
            + "join iol_tiemposdata b on b.num_muestra=a.num_muestra and b.codser=a.codser and b.etapa=5 where a.etapa=0 and a.codser=? group by m";

    public static JSONObject procesa(JSONObject req, Connection cn) throws Exception {
        JSONObject res = new JSONObject().put("ok", true).put("error", "");
        String msg = req.optString("msg");
        if (msg.equals("old_etiquetas_time")) {
            JSONArray info = new JSONArray();
            JSONArray cs = req.optJSONArray("codsers", new JSONArray());
            for (int x = 0; x < cs.length(); x++) {
                double s = 0, n = 0;
                for (Object o : rows(cn, TT, cs.getString(x))) {
                    s += ((JSONObject) o).optDouble("tt", 0);
                    n++;
                }
                info.put(new JSONObject().put("codser", cs.getString(x)).put("tt", n == 0 ? 0 : (int) Math.round(s / n)));
            }
            res.put("info", info);
        }
        if (msg.equals("load_old_etiquetas") || msg.equals("load_old_etiquetas_tt")) {
            JSONArray etis = etis_info(cn, req.optString("orden"));
            res.put("found", etis.length() > 0).put("etis_info", etis);
            if (msg.equals("load_old_etiquetas_tt")) {
                int meses = req.optInt("meses", 5);
                JSONArray codigos = new JSONArray(), servicios = new JSONArray(), info = new JSONArray();
                for (int i = meses - 1; i >= 0; i--) codigos.put(YearMonth.now().minusMonths(i).toString());
                for (int x = 0; x < etis.length(); x++) {
                    String c = etis.getJSONObject(x).getString("codser");
                    if (servicios.toList().contains(c)) continue;
                    servicios.put(c);
                    JSONObject m = new JSONObject();
                    for (Object o : rows(cn, TT, c)) m.put(((JSONObject) o).getString("m"), ((JSONObject) o).optDouble("tt", 0));
                    JSONArray tts = new JSONArray();
                    for (int i = 0; i < meses; i++) tts.put((int) Math.round(m.optDouble(codigos.getString(i), 0)));
                    info.put(new JSONObject().put("codser", c).put("tts", tts));
                }
                res.put("servicios", servicios).put("codigos", codigos).put("info", info);
            }
        }
        return res;
    }

    // un objeto por etiqueta y servicio, con fecha, hora, usuario y sucursal de cada etapa
    static JSONArray etis_info(Connection cn, String orden) throws Exception {
        LinkedHashMap<String, JSONObject> m = new LinkedHashMap<>();
        for (Object x : rows(cn, "select t.num_muestra,t.codser,t.etapa,date_format(t.fecha,'%d/%m/%Y') as f,date_format(t.fecha,'%H:%i') as t,"
                + "ifnull(u.nombre,t.usr) as u,t.sucursal as s,ifnull(s.descrip,'') as descrip from iol_tiemposdata t "
                + "left join iol_usuarios u on u.id=t.usr left join iol_servicios s on s.codser=t.codser "
                + "where t.orden=? order by t.num_muestra,t.codser,t.etapa,t.fecha", orden)) {
            JSONObject r = (JSONObject) x;
            JSONObject o = m.computeIfAbsent(r.getString("num_muestra") + "|" + r.getString("codser"), k -> new JSONObject()
                    .put("num_muestra", r.getString("num_muestra")).put("codser", r.getString("codser")).put("descrip_servicio", r.getString("descrip")));
            for (String k : new String[]{"f", "t", "u", "s"}) o.put(k + r.getString("etapa"), r.getString(k));
        }
        return new JSONArray(m.values());
    }

    static JSONArray rows(Connection cn, String q, String p) throws Exception {
        JSONArray a = new JSONArray();
        try (PreparedStatement ps = cn.prepareStatement(q)) {
            ps.setString(1, p);
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                JSONObject o = new JSONObject();
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) o.put(rs.getMetaData().getColumnLabel(i), rs.getString(i) == null ? "" : rs.getString(i));
                a.put(o);
            }
        }
        return a;
    }
}
