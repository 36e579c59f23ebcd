/*
 * Formats the current moment with the given pattern.
 */
package stdfields;

import java.text.SimpleDateFormat;
import java.util.Date;

public class dfield {

    public String GetFecha(String formato) {
        return new SimpleDateFormat(formato).format(new Date());
    }
}
