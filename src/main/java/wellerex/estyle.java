/*
 * Loads an HTML print template for a numbered style from printstyles under the environment's iolab
 * directory. When lenguaje is 1 it swaps the Spanish column headings for English ones, then cuts
 * out the block between two <!--lines--> markers and splits it into eight named line fragments.
 * The rest of the template stays in ori. setup and setupLine return copies of it with _number_
 * replaced and the _inicio_ and _final_ rows either filled in or removed, while getStyle returns
 * one fragment by name. Translation runs before parselines, so the fragments are translated too.
 */
package wellerex;

import main.entorno;

public class estyle {

    private String ori;
    /**
     * Slots follow the order of the names in parselines, and getStyle uses the same indices. If
     * parsing stops early, the slots stay null, and getStyle turns that into an empty string.
     */
    public String[] lines = new String[8];
    String name = "";

    /**
     * The constructor picks a file by the number e, not by these names.
     */
    public static String[] estilosNombres = {
        "clasico",
        "enrango",
        "grandesleyendas",
        "clasico2",
        "simple"
    };

    public estyle(entorno env, int e, int lenguaje) {
        oriload(env, env.getIolabDir() + "/printstyles/print_style" + e + ".html", lenguaje);
    }

    public String getOri() {
        return ori;
    }

    public void oriload(entorno env, String filename, int lenguaje) {
        ori = env.file_get_contents(filename);
        // Only text lying directly between > and < is replaced, and both reference headings become
        // "REFERENCE".
        if (lenguaje == 1) {

            ori = ori.replace(">PRUEBA<", ">TEST<");
            ori = ori.replace(">RESULTADO<", ">RESULT<");
            ori = ori.replace(">UNIDADES<", ">UNITS<");
            ori = ori.replace(">VALORES DE REFERENCIA<", ">REFERENCE<");
            ori = ori.replace(">RANGO DE REFERENCIA<", ">REFERENCE<");

        }
        parselines(env);
    }

    public String setup(int n, String inicio, String xfinal) {
        // Each "_number_" becomes "_" followed by n, so for n=3 it reads "_3".
        String res = ori.replace("_number_", "_" + n);
        // An empty start or end text removes the whole table row holding that token instead of
        // leaving the placeholder.
        if (inicio.isEmpty()) {
            res = destroy_trline(res, "_inicio_");
        } else {
            res = res.replace("_inicio_", inicio);
        }

        if (xfinal.isEmpty()) {
            res = destroy_trline(res, "_final_");
        } else {
            res = res.replace("_final_", xfinal);
        }
        return res;
    }

    public String setupLine(int n) {

        String res = ori.replace("_number_", "_" + n);
        res = destroy_trline(res, "_inicio_");
        res = destroy_trline(res, "_final_");

        return res;
    }

    private String destroy_trline(String mac, String token) {
        // When the token is absent, findToken returns an empty string and the text comes back
        // unchanged.
        String conte = findToken(mac, token);
        return mac.replace(conte, "");
    }

    /**
     * Walks back from the token to the nearest "<tr" and forward to "</tr>", then returns that row
     * plus one extra character, such as a trailing newline. For example,
     * "<tr><td>_final_</td></tr>\n" is returned whole. A token at position 0 is treated as
     * missing.
     */
    public String findToken(String mac, String token) {

        String res = "";
        int i = 0;
        int p = mac.indexOf(token);

        if (p > 0) {

            // Position 0 is never compared, but if no "<tr" is found the loop ends with i at 0, so
            // the slice starts at the beginning.
            for (i = p; i > 0; i--) {
                String tmp = mac.substring(i, i + 3);

                if (tmp.equals("<tr")) {
                    break;
                }
            }
            int f = mac.indexOf("</tr>", p);
            if (f < 0) {
                return res;
            }
            f += 5;
            // Math.min keeps the end in range when "</tr>" is the last thing in the text.
            res = mac.substring(i, Math.min(f + 1, mac.length()));
            return res;
        }

        return res;
    }

    private void parselines(entorno env) {
        String marca1 = "<!--lines-->";
        int p = ori.indexOf(marca1);
        // A marker at position 0 counts as missing, just like an absent one.
        if (p <= 0) {
            env.sl("estyle: formato incorrecto (1)");
            return;
        }
        int f = ori.indexOf(marca1, p + 1);
        if (f <= 0) {
            env.sl("estyle: formato incorrecto (2)");
            return;
        }

        // Extending f past the closing marker makes the removed block include both markers.
        f += marca1.length();

        String work = ori.substring(p, f);
        // Removing the block keeps the line fragments out of the text that setup and setupLine
        // return.
        ori = ori.replace(work, "");

        String ll[] = {"normal", "unidad", "resultado", "descripcion", "edit", "titulo", "metodo", "begin"};

        for (int x = 0; x < ll.length; x++) {
            lines[x] = extract(env, work, ll[x]);
        }

    }

    private String extract(entorno env, String work, String ley) {
        String res = "";
        String busco = "<!--" + ley + "-->";

        int p = work.indexOf(busco);
        if (p < 0) {
            env.sl("estyle.extract: formato incorrecto no encuentro:" + busco);
            return res;
        }
        // The fragment starts one character after its marker, normally skipping the line break,
        // and ends at the next "<!--", which is either the next marker or the closing lines
        // marker.
        int t = p + busco.length() + 1;
        int f = work.indexOf("<!--", t);
        if (f < 0) {
            env.sl("estyle.extract: formato incorrecto no encuentro final (<)");
            return res;
        }

        res = work.substring(t, f);

        return res;
    }

    public String getStyle(String cual) {
        String res = "";

        if (cual.equals("normal")) {
            res = lines[0];
        }
        if (cual.equals("unidad")) {
            res = lines[1];
        }
        if (cual.equals("resultado")) {
            res = lines[2];
        }
        if (cual.equals("descripcion")) {
            res = lines[3];
        }
        if (cual.equals("edit")) {
            res = lines[4];
        }
        if (cual.equals("titulo")) {
            res = lines[5];
        }
        if (cual.equals("metodo")) {
            res = lines[6];
        }
        if (cual.equals("begin")) {
            res = lines[7];
        }
        if (res == null) {
            res = "";
        }
        return res;

    }
}
