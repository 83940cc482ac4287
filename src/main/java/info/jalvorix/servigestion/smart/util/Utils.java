/*
 * Converts between Date and text: dateToString writes DATE_FORMAT, and parseString reads either
 * that pattern or a plain count of milliseconds since epoch, returning null when neither parses.
 */
package info.jalvorix.servigestion.smart.util;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Utils {

    /**
     * The Z is a quoted literal, so SimpleDateFormat applies the device's default time zone, not
     * UTC.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";

    public static final String dateToString(Date fecha) {
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
        return sdf.format(fecha);
    }

    public static final Date parseString(String fecha) {
        Date f = null;
        // Any hyphen selects pattern parsing; text such as "1500" becomes 1500 ms after epoch.
        if (fecha.contains("-")) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
                f = sdf.parse(fecha);
            } catch (ParseException e) {
                Log.e(Utils.class.getSimpleName(), "Error al parsear fecha " + fecha, e);
            }
        } else {
            // Sin guiones se interpreta como milisegundos desde epoch
            try {
                f = new Date(Long.valueOf(fecha));
            } catch (NumberFormatException e) {
                Log.e(Utils.class.getSimpleName(), "Error al parsear fecha " + fecha, e);
            }
        }

        return f;
    }
}
