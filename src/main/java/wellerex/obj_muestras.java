/*
 * Module Muestras: type an order number and Abrir loads the order's master record into r and opens
 * the label window of that order.
 */
package wellerex;

import javafx.geometry.Insets;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;

import main.iomod;

public class obj_muestras extends iomod {
    TextField numero = new TextField();

    @Override
    public void cnf() {
	HBox h = new HBox(10);
	h.setPadding(new Insets(10));
	h.getChildren().addAll(new Label("Orden"), numero);
	add_button(h,"abrir","Abrir","data.png",true);
	bp.setTop(h);
    }

    @Override
    public void process(String msg) {
	if (msg.equals("abrir")) abrir();
    }

    private void abrir() {
	r = eti_orden.sel(env,"select o.numero,o.paciente,o.edad,o.genero,o.codproce,p.nombre as pnombre,o.urgente from iol_ordenes o "+
			  "left join iol_procedencias p on p.id=o.codproce where o.numero=?",numero.getText().trim());
	if (r.eof()) {
	    alert_error("No existe la orden");
	    return;
	}
	muestras m=new muestras();
	m.setIoMod(this);
	m.doInicial(r.get("numero"), env.getInf().etiqueta_metodo, env.getInf().etiqueta_driver);
	m.go();
    }
}
