/*
 * Tests the machines module. One test saves a new machine with two detail rows in iol_maquinas3,
 * then checks the saved count, the detail rows kept in the work record and the query screen's
 * search. The other test expects an unknown service code to be refused.
 */
package wellerex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.json.JSONObject;

import org.junit.jupiter.api.Test;

import main.iors;
import main.myrec;

class obj_maquinasTest {

    @Test
    void salvaUnaMaquinaConDosLineasYLaVuelveACargar() throws Exception {
        obj_maquinas m = fx.abre("obj_maquinas", "Maquinas");
        String des = "Maquina " + System.nanoTime();
        int n = fx.run(() -> {
            m.process("nuevo");
            m.work.replace("descripcion", des);
            myrec d = m.getWorkRec("iol_maquinas3");
            for (String c : new String[] {"glu", "col"}) {
                d.addRow(new JSONObject());
                // The SQL count below only takes detail rows whose descrip is not empty. Both
                // codes must therefore pass field_isValid and end up with a description for the
                // count to reach 2.
                if (m.field_isValid(new obj_field("iol_maquinas3", "<f><name>codser</name><type>c</type></f>"), c)) {
                    d.replace("codser", c);
                }
            }
            m.process("salvar");
            iors rs = m.getIODB();
            rs.sqlselect("Select count(*) as n from iol_maquinas3 d join iol_maquinas m on m.id=d.idp where m.descripcion='" + des + "' and d.descrip<>''");
            return rs.getint("n");
        });
        assertEquals(2, n);
        assertEquals(2, fx.run(() -> m.getWorkRec("iol_maquinas3").size()));
        // busca types the texts into the query fields in order. An empty first field with the
        // description in the second finds the machine once; "1" in the first field filters it out.
        assertEquals(1, fx.busca(m, "", des));
        assertEquals(0, fx.busca(m, "1", des));
        // With "abc" in the first field and nothing in the second, no machine at all is expected
        // to match.
        assertEquals(0, fx.busca(m, "abc", ""));
    }

    @Test
    void rechazaUnServicioQueNoExiste() throws Exception {
        obj_maquinas m = fx.abre("obj_maquinas", "Maquinas");
        assertFalse(fx.run(() -> m.field_isValid(new obj_field("iol_maquinas3", "<f><name>codser</name><type>c</type></f>"), "zzz")));
    }
}
