package wellerex;

import javafx.scene.control.TextField;

import main.myxml;

import stdfields.field;

/*
 * One field of a table doc (<f><name>..</name><type>..</type><size>..</size><label>..</label></f>),
 * type c text, n number, a auto id, v only shown (not saved). On the screen each control is a copy
 * with its detail row (-1 = master) and its TextField.
 */
public class obj_field {

    public String name, table, type, label, shown = "";
    public int size, row = -1;
    public TextField tf = null;
    private final String xml;

    public obj_field(String table, String xml) {
        myxml x = new myxml();
        x.set(xml);
        this.table = table;
        this.xml = xml;
        name = x.get("name");
        type = x.get("type");
        label = x.get("label");
        size = field.toint(x.get("size"));
    }

    obj_field copia(int fila) {
        obj_field c = new obj_field(table, xml);
        c.row = fila;
        return c;
    }

    boolean isEditable() {
        return !type.equals("a") && !type.equals("v");
    }
}
