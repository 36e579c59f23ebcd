/*
 * Holds rows as a JSONArray of JSONObjects with a cursor pos. Reads act on the row at pos, and
 * when pos is past the end they see an empty row, so get returns empty strings. Every cursor move
 * goes through setPos, which also refreshes id from the row's id column. replace writes into the
 * current row and adds one when the cursor is at the end, so a fresh myrec becomes a one-row
 * record on its first write.
 */
package main;

import org.json.JSONArray;
import org.json.JSONObject;

import stdfields.field;

public class myrec {

    private JSONArray rows;
    private int pos = 0;
    public boolean isMaster = false;
    public int id = 0;

    public myrec() {
        this(new JSONArray());
    }

    public myrec(JSONArray rows) {
        this.rows = rows;
        setPos(0);
    }

    public JSONArray getRows() {
        return rows;
    }

    public int size() {
        return rows.length();
    }

    public int getPos() {
        return pos;
    }

    public void setPos(int p) {
        pos = p;
        id = eof() ? 0 : getint("id");
    }

    public boolean eof() {
        return pos >= rows.length();
    }

    public void top() {
        setPos(0);
    }

    public void next() {
        setPos(pos + 1);
    }

    public JSONObject getRow() {
        return eof() ? new JSONObject() : rows.getJSONObject(pos);
    }

    public void addRow(JSONObject o) {
        rows.put(o);
        setPos(rows.length() - 1);
    }

    public void removeRow() {
        if (!eof()) {
            rows.remove(pos);
            // Keeps the cursor on the row that moved into the gap, or on the new last row. For
            // example, removing row 2 of 3 caps pos to 1, and removing the only row leaves pos 0
            // at eof.
            setPos(Math.min(pos, Math.max(0, rows.length() - 1)));
        }
    }

    public String get(String col) {
        JSONObject o = getRow();
        // Missing columns and JSON nulls both read as empty.
        return o.has(col) && !o.isNull(col) ? o.get(col).toString() : "";
    }

    public int getint(String col) {
        return field.toint(get(col));
    }

    public double getdouble(String col) {
        return field.todouble(get(col));
    }

    public void replace(String col, String v) {
        if (eof()) {
            addRow(new JSONObject());
        }
        getRow().put(col, v);
        if (col.equals("id")) {
            id = field.toint(v);
        }
    }

    public void replace(String col, double v) {
        replace(col, field.tostr(v));
    }

    public myrec copy() {
        JSONArray a = new JSONArray();
        // Copies only the current row, through a JSON text round trip, so the copy shares no
        // object with this record.
        a.put(new JSONObject(getRow().toString()));
        myrec c = new myrec(a);
        c.isMaster = isMaster;
        return c;
    }
}
