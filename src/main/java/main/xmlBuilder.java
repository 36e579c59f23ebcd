/*
 * Appends tags and escaped text to one buffer; d writes a whole element, and numbers go through
 * field.tostr, so 3.0 becomes <x>3</x>.
 */
package main;

import stdfields.field;

public class xmlBuilder {

    private final StringBuilder s = new StringBuilder();

    public void open(String tag) {
        s.append("<").append(tag).append(">");
    }

    public void close(String tag) {
        s.append("</").append(tag).append(">");
    }

    public void d(String tag, String v) {
        open(tag);
        s.append(myxml.escape(v));
        close(tag);
    }

    public void d(String tag, double v) {
        d(tag, field.tostr(v));
    }

    @Override
    public String toString() {
        return s.toString();
    }
}
