/*
 * Small stand-in of the program's central JSON service, for runs and tests on one machine.
 * Listens on the host and port of service_url in the settings, takes POST with the form field
 * info (urlencoded JSON) and answers JSON against the same MariaDB:
 *   getdataset: runs each SELECT of queries [{name,q}] -> {"ok":true,"datasets":{name:[rows]}}
 *   sqljob: runs every <q> of params.job in one transaction -> {"ok":true,"error_sqljob":false,"doneLocal":true}
 *   module_name "etiquetas": handed to etiquetas.procesa(req, connection).
 * Usage: java -cp ... servicio_central [settings/wellerex.properties]
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONArray;
import org.json.JSONObject;

public class servicio_central {

    static Properties cnf = new Properties();

    public static void main(String[] args) throws Exception {
        try (FileInputStream in = new FileInputStream(args.length > 0 ? args[0] : "settings/wellerex.properties")) {
            cnf.load(in);
        }
        URI u = URI.create(cnf.getProperty("service_url", "http://127.0.0.1:8765/service"));
        HttpServer hs = HttpServer.create(new InetSocketAddress(u.getHost(), u.getPort()), 0);
        hs.createContext("/", servicio_central::atiende);
        hs.start();
        System.out.println("servicio_central en " + u);
    }

    static Connection conecta() throws Exception {
        String url = "jdbc:mariadb://" + cnf.getProperty("db_host", "127.0.0.1") + ":" + cnf.getProperty("db_port", "3306")
                + "/" + cnf.getProperty("db_name", "iolab");
        return DriverManager.getConnection(url, cnf.getProperty("db_user"), cnf.getProperty("db_password"));
    }

    static void atiende(HttpExchange ex) {
        JSONObject res;
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String info = "";
            for (String par : body.split("&")) {
                if (par.startsWith("info=")) info = URLDecoder.decode(par.substring(5), StandardCharsets.UTF_8);
            }
            JSONObject req = new JSONObject(info);
            try (Connection cn = conecta()) {
                if (req.optString("module_name").equals("etiquetas")) res = etiquetas.procesa(req, cn);
                else if (req.optString("msg").equals("getdataset")) res = getdataset(req, cn);
                else if (req.optString("msg").equals("sqljob")) res = sqljob(req, cn);
                else res = new JSONObject().put("ok", false).put("error", "msg desconocido: " + req.optString("msg"));
            }
        } catch (Exception e) {
            res = new JSONObject().put("ok", false).put("error", e.toString());
        }
        try {
            byte[] b = res.toString().getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(200, b.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(b);
            }
        } catch (Exception e) {
            System.out.println("servicio_central: " + e);
        }
        ex.close();
    }

    static JSONObject getdataset(JSONObject req, Connection cn) throws Exception {
        JSONObject ds = new JSONObject();
        JSONArray qs = req.optJSONArray("queries");
        for (int i = 0; qs != null && i < qs.length(); i++) {
            String q = qs.getJSONObject(i).getString("q");
            if (!q.trim().toLowerCase().startsWith("select")) throw new Exception("solo select: " + q);
            JSONArray rows = new JSONArray();
            try (Statement st = cn.createStatement(); ResultSet rs = st.executeQuery(q)) {
                ResultSetMetaData md = rs.getMetaData();
                while (rs.next()) {
                    JSONObject o = new JSONObject();
                    for (int c = 1; c <= md.getColumnCount(); c++) {
                        String v = rs.getString(c);
                        o.put(md.getColumnLabel(c), v == null ? "" : v);
                    }
                    rows.put(o);
                }
            }
            ds.put(qs.getJSONObject(i).getString("name"), rows);
        }
        return new JSONObject().put("ok", true).put("error", "").put("datasets", ds);
    }

    static JSONObject sqljob(JSONObject req, Connection cn) throws Exception {
        Matcher m = Pattern.compile("<q>(.*?)</q>", Pattern.DOTALL).matcher(req.getJSONObject("params").optString("job"));
        cn.setAutoCommit(false);
        try (Statement st = cn.createStatement()) {
            while (m.find()) {
                st.execute(m.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                        .replace("&apos;", "'").replace("&amp;", "&"));
            }
            cn.commit();
            return new JSONObject().put("ok", true).put("error", "").put("error_sqljob", false).put("doneLocal", true);
        } catch (Exception e) {
            cn.rollback();
            return new JSONObject().put("ok", true).put("error", e.getMessage()).put("error_sqljob", true).put("doneLocal", false);
        }
    }
}
