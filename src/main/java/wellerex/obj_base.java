/*
 * Drives a table-doc editor through editmode. display copies r into work, loads each detail
 * table's rows by the link condition and repaints. nuevo and editar switch the mode and repaint
 * with editable fields. salvar and borrar each build one trs job, hand it to sqlJob and redisplay
 * on success. Each paint rebuilds every TextField from the layout given by changeToFXML and keeps
 * one obj_field copy per control in controles, so focus, commit, F1 help and refresh all work
 * through that list. Subclasses shape the behavior through the empty hooks: query panels,
 * validation, formatting, code help, pre_edit and aditional_update.
 */
package wellerex;

import java.util.ArrayList;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import main.dialogos;
import main.iomod;
import main.iors;
import main.myrec;
import main.myxml;
import main.osx;
import main.trs;

import org.json.JSONArray;
import org.json.JSONObject;

import stdfields.field;

/*
 * Catalogue module over a table doc (/tbls/<table>.xml): master table, its fields, detail tables
 * linked by <link>detailcol=mastercol</link> and the HTML screen. Left: query panel (con) and
 * results (bro); center: the master fields and one grid per detail table; bottom: the buttons.
 * editmode 0 view, 1 new, 2 edit. Salvar sends one transaction: master insert/update, delete and
 * reinsert of the detail rows, then aditional_update.
 */
public class obj_base extends iomod {

    /**
     * con holds the query options and bro the results; both sit in the left consultaPane.
     */
    protected obj_browser con = new obj_browser();
    protected obj_browser bro = new obj_browser();
    protected osx ox;
    protected qbuilder qb = new qbuilder();
    /**
     * Set to null before every fillBrowserConsultaData call; ctop needs a subclass to have filled
     * it.
     */
    protected myrec con_data = null;
    /**
     * The working copy that the form edits; r changes only after a successful salvar.
     */
    protected myrec work = new myrec();
    protected int editmode = 0;
    protected FlowPane bbottom = new FlowPane(8, 0);

    private String html = "";
    private ArrayList<obj_field> campos = new ArrayList<>();
    private final ArrayList<detalle> detalles = new ArrayList<>();
    /**
     * Rebuilt on every pintar; holds one obj_field copy per visible TextField with its row, -1 for
     * master fields.
     */
    private final ArrayList<obj_field> controles = new ArrayList<>();
    private final VBox form = new VBox(6);
    private VBox consultaPane;
    /**
     * True while pintar rebuilds the controls, so focus changes during the rebuild do not commit.
     */
    private boolean pintando = false;

    public static class qbuilder {

        public int limit = 50;
        public String where = "", tableName = "", select = "*";

        public void consulta(osx ox, String fields) {
            // Example: table clientes with where "activo=1" and fields * gives select * from
            // clientes where activo=1 limit 50.
            ox.addQuery(tableName, "select " + fields + " from " + tableName + (where.isEmpty() ? "" : " where " + where) + " limit " + limit);
        }

        public void BuildQuery(osx ox) {
            consulta(ox, select);
        }

        // adds a condition to where, joined with "and" to any condition already there
        public void and(String condicion) {
            where = where.isEmpty() ? condicion : where + " and " + condicion;
        }
    }

    // a typed value as the text of an SQL string literal
    protected static String sqlText(String value) {
        // Doubles backslashes and quotes only; callers add the surrounding quotes, e.g. a\b
        // becomes a\\b.
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * link holds detailcol=mastercol; rec holds the rows shown and saved for that table.
     */
    private static class detalle {

        String table, link;
        ArrayList<obj_field> campos;
        myrec rec = new myrec();
    }

    /**
     * Each call appends its detail tables to those already held.
     */
    protected void setDoc(String resource) {
        myxml x = new myxml();
        x.set(env.file_get_resource(resource));
        qb.tableName = x.get("master");
        // Without a select element the query keeps *.
        if (!x.get("select").isEmpty()) {
            qb.select = x.get("select");
        }
        html = x.get("html");
        campos = campos(qb.tableName, x.get("fields"));
        x.foreach("detail");
        while (x.hasnext()) {
            myxml d = new myxml();
            d.set(x.getnext());
            detalle de = new detalle();
            de.table = d.get("dtable");
            de.link = d.get("link");
            de.campos = campos(de.table, d.get("fields"));
            detalles.add(de);
        }
    }

    private ArrayList<obj_field> campos(String table, String xml) {
        ArrayList<obj_field> l = new ArrayList<>();
        myxml m = new myxml();
        m.set(xml);
        m.foreach("f");
        while (m.hasnext()) {
            l.add(new obj_field(table, m.getnext()));
        }
        return l;
    }

    @Override
    public Node getFXNode() {
        // Creates ox and the buttons, then paints the current record and opens the query panel;
        // consultaPane is built once here and shown again by consultar.
        ox = new osx(env);
        bro.setBase(this, "bro", "");
        getBottomBotones();
        Button bus = new Button("Buscar");
        bus.setOnAction((e) -> {
            // Clearing con_data makes the search start from a fresh result.
            con_data = null;
            fillBrowserConsultaData(true);
        });
        consultaPane = new VBox(6, con.getFxNode(), bus, bro.getFxNode());
        consultaPane.setPrefWidth(getConsultaWidth());
        VBox.setVgrow(bro.getFxNode(), Priority.ALWAYS);
        bp.setCenter(new ScrollPane(form));
        bp.setBottom(bbottom);
        display();
        consultar();
        return bp;
    }

    protected void fillBrowserConsulta() { }

    protected void fillBrowserConsultaData(boolean buscando) { }

    protected void consultaClick(String name, int fila) { }

    @Override
    public void consultar() {
        // Puts the panel back on the left, since closeConsulta removes it.
        bp.setLeft(consultaPane);
        fillBrowserConsulta();
        con_data = null;
        fillBrowserConsultaData(false);
    }

    protected void closeConsulta(int x) { bp.setLeft(null); }

    protected double getConsultaWidth() { return env.screenWidth * 0.3; }

    protected myrec ctop() {
        // con_data must not be null here.
        con_data.top();
        return con_data;
    }

    protected boolean ceof(myrec lr) { return lr.eof(); }

    protected void cnext(myrec lr) { lr.next(); }

    protected String getKeyName() { return "id"; }

    public boolean canDeleteRecord() { return true; }

    protected void getBottomBotones() {
        add_button(bbottom, "consultar", "Consultar", "data.png", true);
        add_button(bbottom, "nuevo", "Nuevo", "data.png", true);
        add_button(bbottom, "editar", "Editar", "data.png", true);
        add_button(bbottom, "salvar", "Salvar", "data.png", true);
        add_button(bbottom, "borrar", "Borrar", "data.png", true);
        add_button(bbottom, "cancelar", "Cancelar", "data.png", true);
    }

    public boolean field_isValid(obj_field quien, String tmpvalue) { return true; }

    protected String field_format_typed(obj_field quien, String value) { return value; }

    // text shown for a field of a detail row
    public String fi_ob_say(Object rec, String field_name, String value) { return value; }

    protected void asistenciaDeCodigos(String id) { }

    protected void pre_edit() { }

    protected void aditional_update(trs tra, int modoEdicion) { }

    // condition of the detail rows of the master rec (doc link)
    String slaveKeyCondi(String tableName, myrec rec) {
        // Example: link orden=numero and master numero 12 give orden='12'; a table that is not a
        // detail gives empty text.
        for (detalle d : detalles) {
            if (d.table.equals(tableName)) {
                String[] l = d.link.split("=");
                return l[0] + "='" + sqlText(rec.get(l[1])) + "'";
            }
        }
        return "";
    }

    boolean isCnf() { return false; }

    // current row of a detail table, or the master record ("" or the master table)
    protected myrec getWorkRec(String table) {
        // Any name that is not a detail table, the master table included, gives work.
        for (detalle d : detalles) {
            if (d.table.equals(table)) {
                return d.rec;
            }
        }
        return work;
    }

    protected void requestFocus(String id) {
        for (obj_field c : controles) {
            // Master controls match by id alone; detail controls match only on the current row of
            // their table.
            if (id.equals(c.table + "-" + c.name) && (c.row < 0 || c.row == getWorkRec(c.table).getPos())) {
                c.tf.requestFocus();
                return;
            }
        }
    }

    @Override
    public void display() {
        // A copy, so edits stay off r until they are saved.
        work = r.copy();
        work.isMaster = true;
        editmode = 0;
        for (detalle d : detalles) {
            d.rec = new myrec();
            // A record without a key, such as a new one, gets empty detail tables.
            if (!work.get(getKeyName()).isEmpty()) {
                iors rs = getIODB();
                rs.sqlselect("Select * from " + d.table + " where " + slaveKeyCondi(d.table, work) + " order by id");
                d.rec = rs.getrec();
                rs.close();
            }
        }
        pintar();
    }

    private void pintar() {
        pintando = true;
        form.getChildren().clear();
        controles.clear();
        double ancho = env.screenWidth * 0.6;
        myxml x = new myxml();
        // The layout has l lines of f fields, each with a name and a width in percent of 60% of
        // the screen: width 50 on a 1000-pixel screen gives 300.
        x.set(env.boot.changeToFXML(html));
        x.foreach("l");
        while (x.hasnext()) {
            HBox h = new HBox(6);
            myxml l = new myxml();
            l.set(x.getnext());
            l.foreach("f");
            while (l.hasnext()) {
                myxml f = new myxml();
                f.set(l.getnext());
                // A layout name with no matching field adds nothing, and a name matched by several
                // fields adds each of them.
                for (obj_field d : campos) {
                    if (d.name.equals(f.get("name"))) {
                        h.getChildren().add(new VBox(new Label(d.label), control(d, -1, field.todouble(f.get("width")) * ancho / 100)));
                    }
                }
            }
            form.getChildren().add(h);
        }
        for (detalle d : detalles) {
            GridPane g = new GridPane();
            g.setHgap(4);
            for (int c = 0; c < d.campos.size(); c++) {
                g.add(new Label(d.campos.get(c).label), c, 0);
            }
            for (int i = 0; i < d.rec.size(); i++) {
                for (int c = 0; c < d.campos.size(); c++) {
                    // Detail columns get 7 pixels per unit of size, e.g. size 10 gives 70.
                    g.add(control(d.campos.get(c), i, d.campos.get(c).size * 7), c, i + 1);
                }
                // Captured so each minus button removes its own row.
                final int fila = i;
                Button b = new Button("-");
                b.setDisable(editmode == 0);
                b.setOnAction((e) -> {
                    d.rec.setPos(fila);
                    d.rec.removeRow();
                    pintar();
                });
                g.add(b, d.campos.size(), i + 1);
            }
            Button mas = new Button("Agregar linea");
            mas.setDisable(editmode == 0);
            mas.setOnAction((e) -> {
                d.rec.addRow(new JSONObject());
                pintar();
                // Focus goes to the first detail column's control on that table's current row.
                requestFocus(d.table + "-" + d.campos.get(0).name);
            });
            form.getChildren().addAll(g, mas);
        }
        refrescar();
        pintando = false;
    }

    private TextField control(obj_field d, int row, double w) {
        obj_field c = d.copia(row);
        TextField tf = new TextField();
        c.tf = tf;
        tf.setId(d.table + "-" + d.name);
        tf.setPrefWidth(w);
        // A field is editable only in new or edit mode and only when the field allows it; in edit
        // mode the master key stays read-only.
        tf.setEditable(editmode > 0 && d.isEditable() && !(editmode == 2 && row < 0 && d.name.equals(getKeyName())));
        // Gaining focus selects the control's detail row, and losing focus commits its text.
        tf.focusedProperty().addListener((o, antes, ahora) -> {
            if (ahora) {
                sitio(c);
            } else {
                commit(c);
            }
        });
        tf.setOnAction((e) -> commit(c));
        tf.setOnKeyPressed((e) -> {
            if (e.getCode() == KeyCode.F1) {
                asistir(c);
            }
        });
        tf.setOnMouseClicked((e) -> {
            if (e.getClickCount() == 2) {
                asistir(c);
            }
        });
        controles.add(c);
        return tf;
    }

    private void sitio(obj_field c) {
        if (c.row >= 0) {
            getWorkRec(c.table).setPos(c.row);
        }
    }

    private void commit(obj_field c) {
        // Skips events during a repaint, read-only controls and unchanged text, so refrescar
        // setting the text does not write it back.
        if (pintando || !c.tf.isEditable() || c.tf.getText().equals(c.shown)) {
            return;
        }
        sitio(c);
        // The text is formatted first, then checked; an invalid value is dropped, and refrescar
        // puts the stored value back on screen.
        String v = field_format_typed(c, c.tf.getText());
        if (field_isValid(c, v)) {
            getWorkRec(c.table).replace(c.name, v);
        }
        refrescar();
    }

    private void asistir(obj_field c) {
        // Code help works only while editing.
        if (editmode > 0) {
            sitio(c);
            asistenciaDeCodigos(c.table + "-" + c.name);
            refrescar();
        }
    }

    private void refrescar() {
        for (obj_field c : controles) {
            myrec rec = getWorkRec(c.table);
            if (c.row < 0) {
                c.shown = rec.get(c.name);
            } else {
                // The row is wrapped alone in a one-row myrec, so fi_ob_say sees only that row.
                myrec t = new myrec(new JSONArray().put(rec.getRows().getJSONObject(c.row)));
                c.shown = fi_ob_say(t, c.name, t.get(c.name));
            }
            c.tf.setText(c.shown);
        }
    }

    @Override
    public void process(String msg) {
        switch (msg) {
            case "consultar": consultar();
            break;
            case "nuevo":
                work = new myrec();
                work.isMaster = true;
                // One empty row gives the form a record to edit.
                work.addRow(new JSONObject());
                for (detalle d : detalles) {
                    d.rec = new myrec();
                }
                editmode = 1;
                pre_edit();
                pintar();
            break;
            case "editar":
                // Editing needs view mode and a loaded record with a key.
                if (editmode == 0 && !work.get(getKeyName()).isEmpty()) {
                    editmode = 2;
                    pre_edit();
                    pintar();
                }
            break;
            case "salvar": salvar();
            break;
            case "borrar": borrar();
            break;
            case "cancelar": display();
            break;
        }
    }

    private void salvar() {
        if (editmode == 0) {
            return;
        }
        for (obj_field f : campos) {
            // Any invalid editable master field stops the save before anything is sent.
            if (f.isEditable() && !field_isValid(f, work.get(f.name))) {
                return;
            }
        }
        String key = getKeyName();
        for (obj_field f : campos) {
            // A key of type a on a new record takes max+1 over the table, e.g. max 41 gives 42; an
            // empty table gives 1.
            if (editmode == 1 && f.name.equals(key) && f.type.equals("a")) {
                iors rs = getIODB();
                rs.sqlselect("Select ifnull(max(" + key + "),0)+1 as n from " + qb.tableName);
                work.replace(key, rs.get("n"));
                rs.close();
            }
        }
        trs tra = new trs(env);
        tra.BeginTransaccion();
        if (editmode == 1) {
            tra.BeginInsert(qb.tableName);
        } else {
            tra.BeginUpdate(qb.tableName);
        }
        for (obj_field f : campos) {
            // Updates leave the key out of the set list, because it goes in the where.
            if (editmode == 1 || !f.name.equals(key)) {
                poner(tra, f, work);
            }
        }
        if (editmode == 1) {
            tra.EndInsert();
        } else {
            tra.EndUpdate("where " + key + "='" + sqlText(work.get(key)) + "'");
        }
        for (detalle d : detalles) {
            // Every stored row for the master key is deleted, then each row in rec is inserted
            // again with the link column taken from the master and the id and link fields left
            // out.
            tra.delete(d.table, "where " + slaveKeyCondi(d.table, work));
            String[] l = d.link.split("=");
            for (d.rec.top(); !d.rec.eof(); d.rec.next()) {
                tra.BeginInsert(d.table);
                tra.fc(l[0], work.get(l[1]));
                for (obj_field f : d.campos) {
                    if (!f.name.equals("id") && !f.name.equals(l[0])) {
                        poner(tra, f, d.rec);
                    }
                }
                tra.EndInsert();
            }
        }
        // Runs last, so subclass statements join the same job.
        aditional_update(tra, editmode);
        // A job with no statements is empty text.
        if (sqlJob(tra.EndTransaccion())) {
            if (isCnf()) {
                env.boot.dof9();
            }
            // r takes the saved copy only after success, and display then reloads from it.
            r = work.copy();
            display();
            alert_success("Salvado");
        }
    }

    private void poner(trs tra, obj_field f, myrec rec) {
        // Types n and a go as numbers, v is left out, and any other type is quoted text.
        if (f.type.equals("n") || f.type.equals("a")) {
            tra.fn(f.name, rec.getdouble(f.name));
        } else if (!f.type.equals("v")) {
            tra.fc(f.name, rec.get(f.name));
        }
    }

    private void borrar() {
        String key = getKeyName();
        // Deleting needs view mode and a loaded key.
        if (editmode != 0 || work.get(key).isEmpty()) {
            return;
        }
        if (!canDeleteRecord()) {
            alert_error("No se puede borrar");
            return;
        }
        dialogos d = new dialogos("Borrar", 300, 120);
        d.parokcancel("Borrar " + work.get(key) + "?");
        d.showAndWait();
        if (!d.wasOk) {
            return;
        }
        trs tra = new trs(env);
        tra.BeginTransaccion();
        for (detalle de : detalles) {
            // Detail rows are deleted first, then the master row, all in one job.
            tra.delete(de.table, "where " + slaveKeyCondi(de.table, work));
        }
        tra.delete(qb.tableName, "where " + key + "='" + sqlText(work.get(key)) + "'");
        if (sqlJob(tra.EndTransaccion())) {
            // An empty r clears the form.
            r = new myrec();
            display();
        }
    }
}
