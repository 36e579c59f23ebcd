/*
 * Every query goes through the Connection held by entorno, so conectDB must have succeeded first.
 * After sqlselect, get, getint and getdouble read the current row, while movenext advances it and
 * updates eof. Writes use commandQuery for a plain statement, or BeginInsert/BeginUpdate, then
 * fc/fn per column, then EndInsert/EndUpdate, which prepare the statement and bind the stored
 * values by position. lastError and queryDone record the outcome of the last operation.
 */
package main;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * Result set on the local MariaDB: sqlselect loads the whole result in memory and moves a cursor
 * over it; the Begin/End pairs build and run an insert or update with the values as parameters.
 */
public class iors {

    protected entorno env;
    /**
     * Replaced by each sqlselect and by close.
     */
    private myrec data = new myrec();
    public boolean eof = true;
    public int reccount = 0;
    public String lastError = "";
    public String queryDone = "";
    private PreparedStatement cmd = null;
    private String tabla = "";
    /**
     * cols and vals grow in step, so entry i of each pairs with the other and becomes parameter
     * i+1.
     */
    private final ArrayList<String> cols = new ArrayList<>();
    private final ArrayList<Object> vals = new ArrayList<>();

    public iors(entorno env) {
        this.env = env;
    }

    protected Connection cn() {
        return env.getConnection();
    }

    public void sqlselect(String q) {
        JSONArray a = new JSONArray();
        try (Statement st = cn().createStatement(); ResultSet rs = st.executeQuery(q)) {
            ResultSetMetaData md = rs.getMetaData();
            while (rs.next()) {
                JSONObject o = new JSONObject();
                for (int i = 1; i <= md.getColumnCount(); i++) {
                    String v = rs.getString(i);
                    // Fields are keyed by column label, so a query alias names the field; SQL NULL
                    // is stored as an empty string.
                    o.put(md.getColumnLabel(i), v == null ? "" : v);
                }
                a.put(o);
            }
            lastError = "";
        } catch (Exception e) {
            lastError = e.getMessage();
            env.ioerror(lastError, q);
        }
        // Runs after a failure too, so a failed query leaves an empty result with eof true and
        // reccount 0.
        data = new myrec(a);
        reccount = a.length();
        eof = data.eof();
    }

    public myrec getrec() {
        return data;
    }

    public String get(String col) {
        return data.get(col);
    }

    public int getint(String col) {
        return data.getint(col);
    }

    public double getdouble(String col) {
        return data.getdouble(col);
    }

    public void movenext() {
        data.next();
        eof = data.eof();
    }

    public void close() {
        data = new myrec();
        eof = true;
    }

    public boolean commandQuery(String q) {
        try (Statement st = cn().createStatement()) {
            st.execute(q);
            // queryDone changes only on success, so a failed statement leaves the previous one in
            // place.
            queryDone = q;
            lastError = "";
            return true;
        } catch (Exception e) {
            lastError = e.getMessage();
            env.ioerror(lastError, q);
            return false;
        }
    }

    public boolean delete(String table, String where) {
        // where is appended as given, so it must include the WHERE keyword; an empty string
        // deletes every row.
        return commandQuery("delete from " + table + " " + where);
    }

    public void bCmd(String q, boolean x) {
        try {
            cmd = cn().prepareStatement(q);
        } catch (Exception e) {
            lastError = e.getMessage();
        }
    }

    public void setString(int i, String v) {
        try {
            cmd.setString(i, v);
        } catch (Exception e) {
            lastError = e.getMessage();
        }
    }

    public void setInt(int i, int v) {
        try {
            cmd.setInt(i, v);
        } catch (Exception e) {
            lastError = e.getMessage();
        }
    }

    public boolean eCmd() {
        try {
            cmd.executeUpdate();
            // queryDone takes the prepared statement's text as the JDBC driver renders it.
            queryDone = cmd.toString();
            cmd.close();
            return true;
        } catch (Exception e) {
            lastError = e.getMessage();
            return false;
        }
    }

    /**
     * Clears the pending columns. Insert and update share this state, so only one of them can be
     * built at a time.
     */
    public void BeginUpdate(String table) {
        tabla = table;
        cols.clear();
        vals.clear();
    }

    public void BeginInsert(String table) {
        BeginUpdate(table);
    }

    public void fc(String col, String v) {
        cols.add(col);
        vals.add(v);
    }

    public void fn(String col, double v) {
        cols.add(col);
        vals.add(v);
    }

    public boolean EndUpdate(String where) {
        // Each column becomes col=?; for example columns a and b with where "where id=5" give
        // update t set a=?,b=? where id=5.
        return runCmd("update " + tabla + " set " + String.join("=?,", cols) + "=? " + where);
    }

    public boolean EndInsert() {
        // One placeholder per column; for example three columns give values (?,?,?).
        return runCmd("insert into " + tabla + " (" + String.join(",", cols) + ") values (" + "?,".repeat(cols.size() - 1) + "?)");
    }

    private boolean runCmd(String q) {
        bCmd(q, true);
        try {
            for (int i = 0; i < vals.size(); i++) {
                // Bound with setObject, so fc values go in as strings and fn values as doubles.
                cmd.setObject(i + 1, vals.get(i));
            }
        } catch (Exception e) {
            lastError = e.getMessage();
            return false;
        }
        return eCmd();
    }
}
