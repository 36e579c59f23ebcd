/*
 * Generic catalogue module on obj_base for the table named by the subclass, with des as its
 * description column. fillBrowserConsulta builds the search form in con. fillBrowserConsultaData
 * queries and lists id and description in bro. consultaClick loads the clicked record into r and
 * shows it. The result set con_data is fetched only while it is null; otherwise the stored rows
 * are listed again.
 */
package wellerex;

import javafx.scene.control.TextField;

import main.myrec;

/*
 * The plainest catalogue module over /tbls/<tabla>.xml: query by id or by the description column,
 * show, new, edit, save, delete. obj_sucursales, obj_grupos... only name their table and column.
 */
public class obj_catalogo extends obj_base {

    final String tabla, des;
    private final TextField consulta_id = new TextField();
    private final TextField consulta_des = new TextField();

    public obj_catalogo(String tabla, String des) {
        this.tabla = tabla;
        this.des = des;
    }

    @Override
    public void cnf() {
        setDoc("/tbls/" + tabla + ".xml");
    }

    @Override
    protected void fillBrowserConsulta() {
        con.clear();
        con.addTitle("", 30);
        con.addTitle("Dato", 70);
        con.addData("Id");
        con.addData(consulta_id);
        con.addData("Descripci\u00f3n");
        con.addData(consulta_des);
        con.setup(getConsultaWidth());
    }

    @Override
    protected void fillBrowserConsultaData(boolean buscando) {
        // Both inputs pass through sqlText before they go inside quotes, and the description is
        // lowercased for the substring test.
        String b1 = sqlText(consulta_id.getText().trim());
        String b2 = sqlText(consulta_des.getText().trim().toLowerCase());
        ox.Begin("getdataset", env.boot.jsonDebug);
        qb.limit = 50;
        qb.where = "";
        // When not searching, where stays empty and the first 50 rows are listed. With both inputs
        // filled, qb.and adds a test such as instr(descrip,'lab')>=1 to the id match.
        if (buscando) {
            if (!b1.isEmpty()) {qb.where = "id='" + b1 + "'";}
            if (!b2.isEmpty()) {qb.and("instr(" + des + ",'" + b2 + "')>=1");}
        }
        if (con_data == null) {
            qb.consulta(ox, "id," + des);
            // On a failed query the list keeps its current content.
            if (!ox.End()) {
                return;
            }
            con_data = ox.getRes(qb.tableName);
        }
        bro.clear();
        bro.addTitle("Id", 20);
        bro.addTitle("Descripcion", 80);
        for (myrec lr = ctop(); !ceof(lr); cnext(lr)) {
            bro.addData(lr.get("id"));
            bro.addData(lr.get(des));
        }
        bro.setup(getConsultaWidth());
    }

    @Override
    protected void consultaClick(String name, int fila) {
        ox.Begin("getdataset", env.boot.jsonDebug);
        qb.limit = 1;
        // Column 0 of the clicked row holds the id, used to fetch just that record.
        qb.where = "id='" + sqlText(bro.getText(fila, 0)) + "'";
        qb.BuildQuery(ox);
        if (!ox.End()) {
            return;
        }
        r = ox.getRes(qb.tableName);
        // The search view is closed before display shows the loaded record.
        closeConsulta(0);
        display();
    }
}
