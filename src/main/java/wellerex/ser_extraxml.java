/*
 * Holds one value per entry of tags, which lines up by index with labels, the dialog captions. The
 * constructor reads each tag from the stored XML and getXml writes them back inside an extra
 * element, so tags and labels must grow together.
 */
package wellerex;

import main.myxml;
import main.xmlBuilder;

/*
 * Extra data of a service, kept as XML in iol_servicios.extraxml.
 */
public class ser_extraxml {

    public static final String[] tags = {"metodo", "indicaciones", "entrega"};
    public static final String[] labels = {"Metodo", "Indicaciones al paciente", "Entrega de resultados"};
    public String[] valores = new String[tags.length];

    public ser_extraxml(String extraxml) {
        myxml x = new myxml();
        x.set(extraxml);
        for (int i = 0; i < tags.length; i++) {
            valores[i] = x.get(tags[i]);
        }
    }

    public String getXml() {
        xmlBuilder xb = new xmlBuilder();
        xb.open("extra");
        for (int i = 0; i < tags.length; i++) {
            xb.d(tags[i], valores[i]);
        }
        xb.close("extra");
        return xb.toString();
    }
}
