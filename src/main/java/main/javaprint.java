package main;

import java.util.LinkedHashMap;

/*
 * Label printing from an XML template of the owner library: loadcnf takes its <texto>, print fills
 * the placeholders ({key}, or the key itself when it starts with _) and sends it to the printer.
 */
public class javaprint {

    protected entorno env;
    private final myxml xml = new myxml();
    private final LinkedHashMap<String, String> datos = new LinkedHashMap<>();
    private String texto = "";

    public javaprint(entorno env, String templateName) {
        this.env = env;
        xml.set(env.file_get_contents(env.getOwnerLib() + "/" + templateName));
    }

    public void add(String k, String v) {
        datos.put(k, v);
    }

    public void loadcnf() {
        texto = xml.get("texto");
    }

    public void print(iomod m) {
        String t = texto;
        for (String k : datos.keySet()) {
            t = t.replace(k.startsWith("_") ? k : "{" + k + "}", datos.get(k));
        }
        String res = env.rawprint("etiquetas", t);
        if (!res.isEmpty()) {
            m.alert_error(res);
        }
    }
}
