/*
 * Runs the same new-then-save cycle on ten catalog modules, each opened through boot._launchModule
 * on the JavaFX thread. For each one it counts by SQL the rows whose description column holds the
 * value just typed, and expects exactly one.
 */
package wellerex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import main.iors;

class obj_catalogoTest {

    @Test
    void cadaCatalogoAbreYSalvaUnaFila() throws Exception {
        boot b = fx.arranca();
        String[] modulos = {"obj_sucursales", "obj_grupos", "obj_procedencias", "obj_programas", "obj_usuarios",
            "obj_medicos", "obj_expedientes", "obj_integracion", "obj_referir", "obj_cprecios"};
        for (String mod : modulos) {
            // System.nanoTime makes the value differ for each module and run, so rows left by
            // earlier runs against the same database do not add to the count.
            String v = "Prueba " + System.nanoTime();
            int n = fx.run(() -> {
                obj_catalogo m = (obj_catalogo) b._launchModule("wellerex", mod, mod, "", 0, false);
                m.process("nuevo");
                m.work.replace(m.des, v);
                m.process("salvar");
                iors rs = m.getIODB();
                rs.sqlselect("Select count(*) as n from " + m.tabla + " where " + m.des + "='" + v + "'");
                return rs.getint("n");
            });
            assertEquals(1, n, mod);
        }
    }
}
