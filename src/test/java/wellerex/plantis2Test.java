/*
 * Covers templates. One test seeds an empty basic template, downloads it into plantis2, adds a
 * text, a character and a culture line, and updates it. It then reloads the saved cnf into a new
 * serman and expects three lines, a culture line last, and printable output. The other test loads
 * a style file and expects getStyle to return the text between markers, with an absent name giving
 * an empty string.
 */
package wellerex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import main.iors;

class plantis2Test {

    @Test
    void descargaAgregaTresLineasYLasActualiza() throws Exception {
        String cod = "p" + (System.nanoTime() % 100000000);
        plantis2 p = fx.abre("plantis2", "Plantillas 2");
        serman s = fx.run(() -> {
            // cnf starts empty, so the three lines added below are the only ones present after
            // reloading.
            p.getIODB().commandQuery("insert into iol_cnfs (codser,tipo,descrip,cnf) values ('" + cod + "','servicio','basica','')");
            p.codser.setText(cod);
            p.process("Descargar");
            p.process("add_texto");
            p.process("add_caracter");
            p.process("add_cultivo");
            p.process("Actualizar");
            iors rs = p.getIODB();
            rs.sqlselect("Select id,cnf from iol_cnfs where codser='" + cod + "'");
            serman c = new serman(p, cod, 0);
            // A new serman filled by load64 from the stored row shows that the lines were written
            // to the database.
            c.load64(p.env, false, rs.getint("id"), rs.get("cnf"));
            return c;
        });
        assertEquals(3, s.items.size());
        assertTrue(s.items.get(2) instanceof serman_cultivo);
        assertTrue(fx.run(() -> s.getPrintServicio()).contains("<"));
    }

    @Test
    void unEstiloSinAlgunaLineaLaDejaVacia() throws Exception {
        Path f = Files.createTempFile("estilo", ".html");
        // The normal section is the text after the <!--normal--> marker up to the next
        // <!--lines-->, including its trailing newline, which is what getStyle returns.
        Files.writeString(f, "<html><!--lines-->\n<!--normal-->\n<tr><td>_descrip_</td></tr>\n<!--lines-->\n<table></table>");
        boot b = fx.arranca();
        estyle e = fx.run(() -> {
            estyle x = new estyle(b.env, 0, 0);
            x.oriload(b.env, f.toString(), 0);
            return x;
        });
        assertEquals("<tr><td>_descrip_</td></tr>\n", e.getStyle("normal"));
        assertEquals("", e.getStyle("descripcion"));
    }
}
