/*
 * Lenient number conversions: text that does not parse gives 0, toint truncates the double, and
 * whole doubles print without decimals (2.0 as 2, 2.5 as 2.5).
 */
package stdfields;

public class field {

    public static double todouble(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static int toint(String s) {
        return (int) todouble(s);
    }

    public static String tostr(int n) {
        return String.valueOf(n);
    }

    public static String tostr(double n) {
        return n == (long) n ? String.valueOf((long) n) : String.valueOf(n);
    }
}
