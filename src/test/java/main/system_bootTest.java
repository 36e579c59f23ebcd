/*
 * Checks startup through fx.arranca. The first test expects boot to open a database connection and
 * to build a first menu titled testiolab with fourteen items. The second expects changeToFXML to
 * turn an unclosed HTML table into a screen layout.
 */
package main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import javafx.scene.control.Menu;

import org.junit.jupiter.api.Test;

import wellerex.boot;
import wellerex.fx;

class system_bootTest {

    @Test
    void arrancaConectaYMuestraElMenuDeCatorceModulos() throws Exception {
        boot b = fx.arranca();
        assertNotNull(b.env.getConnection());
        Menu m = b.mmenu.getMenus().get(0);
        assertEquals("testiolab", m.getText());
        assertEquals(14, m.getItems().size());
    }

    @Test
    void pasaAPantallaUnaTablaSinAnchoSinIdYSinCierre() throws Exception {
        boot b = fx.arranca();
        String x = b.changeToFXML("<table><tr><td>x</td><td id='iol-nombre-1' width='50%'>y");
        // The first cell has no id and no width, so it is expected to give an empty name and width
        // 0. The id iol-nombre-1 is expected to give the name nombre, and 50% to give 50.
        assertEquals("<screen><l><f><name></name><width>0</width></f><f><name>nombre</name><width>50</width></f></l></screen>", x);
    }
}
