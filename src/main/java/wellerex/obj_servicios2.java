/*
 * Asks for one value per ser_extraxml label, prefilled from se. On OK it copies the answers back
 * into se, rebuilds its XML and writes it to the extraxml column of the service codser. On success
 * the parent's work record takes the new XML and a success notice is shown; on failure the
 * database error is shown.
 */
package wellerex;

import main.dialogos;
import main.iors;

/*
 * Small modal dialog on a service's extra data; saves it back to iol_servicios.extraxml.
 */
public class obj_servicios2 {

    private final obj_servicios parent;
    private final String codser;
    private final ser_extraxml se;

    public obj_servicios2(obj_servicios parent, String codser, ser_extraxml se) {
        this.parent = parent;
        this.codser = codser;
        this.se = se;
    }

    public void go() {
        dialogos d = new dialogos("Extra " + codser, 600, 200);
        for (int i = 0; i < ser_extraxml.tags.length; i++) {
            d.parAdd(ser_extraxml.labels[i], se.valores[i]);
        }
        d.okbutton();
        d.showAndWait();
        // Cancel leaves both se and the database unchanged.
        if (!d.wasOk) {
            return;
        }
        for (int i = 0; i < ser_extraxml.tags.length; i++) {
            se.valores[i] = d.getValue(ser_extraxml.labels[i]);
        }
        String xml = se.getXml();
        iors rs = parent.getIODB();
        rs.bCmd("update iol_servicios set extraxml=? where codser=?", false);
        rs.setString(1, xml);
        rs.setString(2, codser);
        if (rs.eCmd()) {
            parent.work.replace("extraxml", xml);
            parent.alert_success("Hecho");
        } else {
            parent.alert_error("Error:" + rs.lastError);
        }
    }
}
