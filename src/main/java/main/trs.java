/*
 * Collects SQL statements into one job text. BeginInsert or BeginUpdate resets the table and the
 * column and value lists, fc and fn add quoted text or numeric values, and EndInsert or EndUpdate
 * turns them into one statement wrapped as a trajob. EndTransaccion returns the whole job.
 */
package main;

import java.util.ArrayList;

/*
 * Builds a transaction as an XML job, one trajob with its SQL in q per statement; the central
 * service's sqljob runs it.
 */
public class trs {

    protected entorno env;
    private final StringBuilder job = new StringBuilder();
    /**
     * Counts the statements added; EndTransaccion returns an empty job when it is 0.
     */
    private int cuantos = 0;
    private String tabla = "";
    private final ArrayList<String> cols = new ArrayList<>();
    private final ArrayList<String> vals = new ArrayList<>();

    public trs(entorno env) {
        this.env = env;
    }

    public void BeginTransaccion() {
        job.setLength(0);
        cuantos = 0;
    }

    private void add(String q) {
        job.append("<trajob><q>").append(myxml.escape(q)).append("</q></trajob>");
        cuantos++;
    }

    public void BeginInsert(String table) {
        tabla = table;
        cols.clear();
        vals.clear();
    }

    public void BeginUpdate(String table) {
        // Uses the same reset as an insert; only the End call differs.
        BeginInsert(table);
    }

    public void fc(String col, String v) {
        cols.add(col);
        // Doubles backslashes and single quotes before quoting, so O'Neil becomes 'O''Neil'.
        vals.add("'" + v.replace("\\", "\\\\").replace("'", "''") + "'");
    }

    public void fn(String col, double v) {
        cols.add(col);
        vals.add(stdfields.field.tostr(v));
    }

    public void EndInsert() {
        add("insert into " + tabla + " (" + String.join(",", cols) + ") values (" + String.join(",", vals) + ")");
    }

    /**
     * where is appended as given, so it must include its own where keyword.
     */
    public void EndUpdate(String where) {
        ArrayList<String> s = new ArrayList<>();
        for (int i = 0; i < cols.size(); i++) {
            s.add(cols.get(i) + "=" + vals.get(i));
        }
        add("update " + tabla + " set " + String.join(",", s) + " " + where);
    }

    public void delete(String table, String where) {
        add("delete from " + table + " " + where);
    }

    public String EndTransaccion() {
        return cuantos == 0 ? "" : "<job>" + job + "</job>";
    }
}
