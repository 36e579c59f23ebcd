/*
 * Reads simple tagged values from an XML string by text search, not a parser. get returns the
 * unescaped text between the first <tag> and the next </tag>, or empty when either is missing.
 * foreach collects the raw, still escaped, inner text of each occurrence, which hasnext and
 * getnext then walk in order. Tags carrying attributes are not found, because the search looks for
 * the exact <tag> text.
 */
package main;

import java.util.ArrayList;

public class myxml {

    private String xml = "";
    private ArrayList<String> lista = new ArrayList<>();
    private int pos = 0;

    public static String escape(String v) {
        return v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
    }

    public static String unescape(String v) {
        // &amp; is decoded last, so text such as &amp;lt; becomes &lt; rather than <.
        return v.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
    }

    public void set(String x) {
        xml = x == null ? "" : x;
    }

    private String raw(String tag, int desde) {
        int p = xml.indexOf("<" + tag + ">", desde);
        if (p < 0) {
            return null;
        }
        int f = xml.indexOf("</" + tag + ">", p);
        // Skips the opening tag: the tag length plus two angle brackets, for example 3 characters
        // for <a>.
        return f < 0 ? null : xml.substring(p + tag.length() + 2, f);
    }

    public String get(String tag) {
        String r = raw(tag, 0);
        return r == null ? "" : unescape(r);
    }

    public void foreach(String tag) {
        lista = new ArrayList<>();
        pos = 0;
        int p = 0;
        String r;
        while ((r = raw(tag, p)) != null) {
            lista.add(r);
            p = xml.indexOf("</" + tag + ">", xml.indexOf("<" + tag + ">", p)) + 1;
        }
    }

    public boolean hasnext() {
        return pos < lista.size();
    }

    public String getnext() {
        return lista.get(pos++);
    }
}
