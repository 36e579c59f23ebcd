/*
 * Tests the services module. Saving a new service under a unique code is expected to also store a
 * row in iol_cnfs with a non-empty cnf. A search with a code and an unrelated description is
 * expected to find nothing. field_isValid is expected to refuse a code with a space, an existing
 * code, group 0 and an unknown code in iol_servicios3.
 */
package wellerex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import main.iors;

class obj_serviciosTest {

    /**
     * Builds a character field definition for a table and column in the XML form that obj_field
     * takes. This lets field_isValid be called without going through the screen.
     */
    static obj_field campo(String tabla, String nombre) {
        return new obj_field(tabla, "<f><name>" + nombre + "</name><type>c</type></f>");
    }

    @Test
    void salvaUnServicioConSuPlantillaInicial() throws Exception {
        obj_servicios m = fx.abre("obj_servicios", "Servicios");
        // The s prefix plus the remainder gives a code of at most nine characters that changes
        // with every run.
        String cod = "s" + (System.nanoTime() % 100000000);
        int n = fx.run(() -> {
            m.process("nuevo");
            m.work.replace("codser", cod);
            m.work.replace("descrip", "Servicio " + cod);
            m.work.replace("grupo", "1");
            m.process("salvar");
            iors rs = m.getIODB();
            rs.sqlselect("Select count(*) as n from iol_servicios s join iol_cnfs c on c.codser=s.codser where s.codser='" + cod + "' and s.grupo=1 and c.cnf<>''");
            return rs.getint("n");
        });
        assertEquals(1, n);
    }

    @Test
    void buscaPorCodigoYDescripcionALaVez() throws Exception {
        obj_servicios m = fx.abre("obj_servicios", "Servicios");
        // A code and a description that belong to different services are expected to find no row,
        // since both fields filter together.
        assertEquals(0, fx.busca(m, "glu", "colesterol"));
    }

    @Test
    void rechazaCodigosYGruposInvalidos() throws Exception {
        obj_servicios m = fx.abre("obj_servicios", "Servicios");
        fx.run(() -> {
            m.process("nuevo");
            assertFalse(m.field_isValid(campo("iol_servicios", "codser"), "a b"));
            // Refused because glu is expected to exist already as a service code.
            assertFalse(m.field_isValid(campo("iol_servicios", "codser"), "glu"));
            assertTrue(m.field_isValid(campo("iol_servicios", "codser"), "nuevo1"));
            assertFalse(m.field_isValid(campo("iol_servicios", "grupo"), "0"));
            assertFalse(m.field_isValid(campo("iol_servicios3", "codigo"), "zzz"));
            return null;
        });
    }
}
