/*
 * Static text helpers that split text into lines and wrap them to a width, pad or cut strings to a
 * fixed length, and format dates and numbers with masks. Every numeric format overload converts
 * its argument to double and ends in format(double, String, Locale). That method first clamps the
 * value to the largest and smallest numbers the mask can show. formatEBCDIC builds such a mask,
 * deletes the decimal comma from the result and pads it with zeros through alignRight. wrapLine
 * and alignLeft, alignCenter and alignRight all go through align, which pads short text with
 * space() and cuts long text at a word break. No state is shared beyond the constants.
 */
package info.jalvorix.servigestion.smart.util.text;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class StringFormater {
    /**
     * Locale used by format(double, String). Its decimal separator is a comma, and formatEBCDIC
     * relies on that when it deletes the last ',' from the formatted number.
     */
    public static final Locale DEFAULT_LOCALE = new Locale("ES", "es");

    /**
     * Sufijo que indica que el numero formateado es negativo
     */
    public static final String cNEG_SUFFIX = "}JKLMNOPQR";
    /**
     * Alignment codes accepted by align. Any other value behaves like left alignment, because the
     * switch then leaves nStart at 0 and only nRIGHT_ALIGN changes how long text is cut.
     */
    public static final int nLEFT_ALIGN = 0;
    public static final int nCENTER_ALIGN = 1;
    public static final int nRIGHT_ALIGN = 2;

    /**
     * The two-character sequences come first in the alternation, so a CR/LF pair counts as one
     * line break and does not leave an empty line between its two characters.
     */
    private static final Pattern pattern = Pattern.compile("\n\r|\r\n|\n|\r");

    /**
     * Splits this string around matches of the argument.
     *
     * @param value to split
     * @return splitted text
     */
    public static List<String> splitLines(Object value) {
        // Integer.MAX_VALUE as the split limit puts no practical cap on the number of pieces, and
        // a positive limit keeps trailing empty lines, so "a\n" gives ["a", ""].
        return splitLines(value, Integer.MAX_VALUE);
    }

    /**
     * Splits this string around matches of the argument.
     *
     * @param value to split
     * @return splitted text
     */
    public static List<String> splitLines(Object value, int lines, int charsLine) {
        // lines is passed as the split limit, giving at most that many pieces with the last one
        // holding the rest of the text unsplit; for example "a\nb\nc" with 2 gives ["a", "b\nc"].
        List<String> lst = Arrays.asList(split(value.toString(), lines, pattern));
        // With charsLine 0 or negative, the raw split is returned as is, without trimming.
        if (charsLine > 0) {
            List<String> l = new ArrayList<String>();
            // Stops as soon as l holds lines entries, so wrapping never yields more than lines
            // lines even if text remains.
            for (final Iterator<String> i = lst.iterator(); l.size() < lines && (i.hasNext()); ) {
                String string = i.next().trim();
                // Lines strictly shorter than charsLine are kept whole. A line of exactly
                // charsLine characters goes through the wrapping loop, which emits it in one
                // piece.
                if (string.length() < charsLine) {
                    l.add(string);
                } else {
                    for (int n = 0; (l.size() < lines) && (n < string.length()); ) {
                        if (n + charsLine > string.length()) {
                            l.add(string.substring(n));
                            n += charsLine;
                        } else {
                            // Breaks at the last space inside the window of charsLine characters
                            // and skips that space, or cuts hard when there is none. For "uno dos
                            // tres" with charsLine 8, the window "uno dos " has its space at 7,
                            // which gives "uno dos" and n = 8; the remaining "tres" then fits and
                            // is added by the first branch.
                            int c = string.substring(n, n + charsLine).lastIndexOf(" ");
                            l.add(string.substring(n, (c != -1 ? c : charsLine) + n));
                            n += (c > -1 ? c + 1 : charsLine);
                        }
                    }
                }
                // lst is replaced by l only inside the loop, so when lines is 0 or less the raw
                // split is returned unwrapped.
                lst = l;
            }
        }
        return lst;
    }

    /**
     * Splits this string around matches of the argument.
     *
     * @param value to split
     * @param lines maximum de líneas
     * @return splitted lines
     */
    public static List<String> splitLines(Object value, int lines) {
        // Returns the fixed-size list from Arrays.asList, so callers cannot add or remove entries.
        return Arrays.asList(split(value.toString(), lines, pattern));
    }

    /**
     * Splits this string around matches of the argument.
     *
     * @param text    to split
     * @param lines   maximum de líneas
     * @param pattern patrón
     * @return splitted lines
     */
    public static String[] split(String text, int lines, Pattern pattern) {
        // A limit of 0 drops trailing empty strings, and a negative limit splits without a cap and
        // keeps them.
        return pattern.split(text, lines);
    }

    /**
     * Da Formato a una cadena apartir de la máscara de formato
     *
     * @param d     fecha a formatear
     * @param cMask máscara de formato
     * @return cadena con el formato aplicado
     */
    public static String format(Date d, String cMask) {
        // A null date yields an empty string rather than an exception.
        String result = "";
        if (d != null) {
            // SimpleDateFormat(String) uses the JVM default locale and not DEFAULT_LOCALE, so
            // month and day names follow the device settings.
            SimpleDateFormat df = new SimpleDateFormat(cMask);
            StringBuffer cResult = new StringBuffer(cMask.length());
            // Formatting appends to the empty buffer. This overload requires the FieldPosition,
            // but the position it records is not used.
            result = (df.format(d, cResult, new FieldPosition(0))).toString();
        }
        return result;
    }

    /**
     * Calcula una cadena justificada a la IZQUIERDA de la longitud indicada
     *
     * @param cSource cadena origen
     * @param nLength longitud a ajustar
     * @return cadena ajustada a la longitud indicada
     */
    public static String alignLeft(String cSource, int nLength) {
        return align(cSource, nLength, nLEFT_ALIGN, true);
    }

    /**
     * Calcula una cadena justificada al CENTRO de la longitud indicada en dos
     * posiciones (redondeada)
     *
     * @param cSource cadena origen
     * @param nLength longitud a ajustar
     * @return cadena ajustada a la longitud indicada
     */
    public static String alignCenter(String cSource, int nLength) {
        return align(cSource, nLength, nCENTER_ALIGN, true);
    }

    /**
     * Calcula una cadena justificada a la DERECHA de la longitud indicada
     *
     * @param cSource cadena origen
     * @param nLength longitud a ajustar
     * @return cadena ajustada a la longitud indicada
     */
    public static String alignRight(String cSource, int nLength) {
        return align(cSource, nLength, nRIGHT_ALIGN, true);
    }

    /**
     * Calcula una cadena justificada según el tipo de alineación a la longitud indicada
     *
     * @param cSource    cadena origen
     * @param nLength    longitud a ajustar
     * @param nAlignType tipo de alineación
     * @return cadena ajustada a la longitud indicada
     */
    public static String align(String cSource, int nLength, int nAlignType, boolean spaces) {
        StringBuffer cResult;
        if (cSource == null) cSource = "";
        // Text that fits is padded, with nStart spaces placed before it: half the gap rounded down
        // when centred, the whole gap when right-aligned. For example, "abc" centred in 10 gets 3
        // spaces before it and 4 after.
        if (cSource.length() <= nLength) {
            int nStart = 0;
            int nLengthSource = cSource.length();
            switch (nAlignType) {
                case nCENTER_ALIGN:
                    nStart = (nLength - nLengthSource) / 2;
                    break;
                case nRIGHT_ALIGN:
                    nStart = nLength - nLengthSource;
                    break;
            }
            cResult = new StringBuffer(space(nStart));
            for (int nCount = 0; nCount < nLengthSource; nCount++)
                cResult.append(cSource.charAt(nCount));
            // With spaces false no trailing padding is added, so left- and centre-aligned results
            // end where the source ends.
            if (spaces) cResult = cResult.append(space(nLength - cResult.length()));
        } else {
            // Text that is too long keeps only its last nLength characters when right-aligned.
            if (nAlignType == nRIGHT_ALIGN) {
                cResult = new StringBuffer(cSource.substring(cSource.length() - nLength));
            } else {
                // Left and centre alignment both cut at the last space or hyphen inside the first
                // nLength characters and drop that separator, so "hola mundo" in 7 gives "hola"
                // plus three spaces. A separator at position 0, or no separator at all, falls back
                // to a hard cut at nLength.
                int cut = Math.max(cSource.substring(0, nLength).lastIndexOf(' '), cSource.substring(0, nLength).lastIndexOf('-'));
                if (cut > 0)
                    cResult = new StringBuffer(cSource.substring(0, cut) + (spaces ? space(nLength - cut) : ""));
                else
                    cResult = new StringBuffer(cSource.substring(0, nLength));
            }
        }
        return cResult.toString();
    }

    /**
     * Devuelve un String con nLength espacios.
     *
     * @param nLength longitud en espacios del String
     * @return una cadena de espacios
     */
    public static String space(int nLength) {
        // A count of zero or less gives an empty string.
        StringBuffer cResult = new StringBuffer(0);
        for (int nCount = 0; nCount < nLength; nCount++)
            cResult.append(" ");
        return cResult.toString();
    }

    /**
     * Devuelve una cadena formateada de un número con la máscara indicada
     *
     * @param nNumber número a formatear
     * @param cMask   máscara de formato
     * @return cadena formateada
     */
    public static String format(int nNumber, String cMask) {
        return format(Double.valueOf(nNumber).doubleValue(), cMask);
    }

    /**
     * Devuelve una cadena formateada de un número con la máscara indicada
     *
     * @param nNumber número a formatear
     * @param cMask   máscara de formato
     * @return cadena formateada
     */
    public static String format(Integer nNumber, String cMask) {
        // A null Integer is formatted as zero.
        return format(nNumber == null ? 0.0 : nNumber.doubleValue(), cMask);
    }

    /**
     * Devuelve una cadena formateada de un número con la máscara indicada
     *
     * @param nNumber número a formatear
     * @param cMask   máscara de formato
     * @return cadena formateada
     */
    public static String format(float nNumber, String cMask) {
        return format(Float.valueOf(nNumber), cMask);
    }

    /**
     * Devuelve una cadena formateada de un número con la máscara indicada
     *
     * @param nNumber número a formatear
     * @param cMask   máscara de formato
     * @return cadena formateada
     */
    public static String format(Float nNumber, String cMask) {
        return format(nNumber.doubleValue(), cMask);
    }

    /**
     * Devuelve una cadena formateada de un número con la máscara indicada
     *
     * @param nNumber número a formatear
     * @param cMask   máscara de formato
     * @return cadena formateada
     */
    public static String format(Double nNumber, String cMask) {
        return format(nNumber == null ? 0.0 : nNumber.doubleValue(), cMask);
    }

    /**
     * Devuelve una cadena formateada de un número con la máscara indicada
     *
     * @param cNumber número a formatear
     * @param cMask   máscara de formato
     * @return cadena formateada
     */
    public static String format(String cNumber, String cMask) {
        // Text that parseStringToDouble cannot read is formatted as 0.
        return format(parseStringToDouble(cNumber), cMask);
    }

    /**
     * Devuelve una cadena formateada de un número con la máscara indicada
     *
     * @param nNumber número a formatear
     * @param cMask   máscara de formato
     * @return cadena formateada
     */
    public static String format(double nNumber, String cMask) {
        return format(nNumber, cMask, DEFAULT_LOCALE);
    }

    /**
     * Devuelve una cadena formateada de un número con la máscara indicada
     *
     * @param nNumber número a formatear
     * @param cMask   máscara de formato
     * @return cadena formateada
     */
    public static String format(double nNumber, String cMask, Locale locale) {
        // Clamps the value to what the mask can display. Every '#' and '0' becomes 9 for the upper
        // bound, and the lower bound replaces the leading character with a minus sign. For
        // "#,##0.00" the bounds are 9999.99 and -9999.99; for "##0" they are 999 and -99.
        double amount = Math.max(Math.min(nNumber, createDouble(cMask, true)), createDouble(cMask, false));
        // The mask is used as a DecimalFormat pattern, so ',' and '.' in it mark grouping and the
        // decimal position, while the separators actually printed come from locale.
        DecimalFormat df = new DecimalFormat(cMask, new DecimalFormatSymbols(locale));
        int pos = cMask.indexOf('.');
        // The minimum fraction digits equal the number of characters after the '.', so "#.##"
        // prints 1.5 as "1,50" with a comma-decimal locale, where it would otherwise print "1,5".
        if (pos != -1)
            df.setMinimumFractionDigits(cMask.substring(pos + 1, cMask.length()).length());
        return df.format(amount);

    }

    /**
     * Devuelve una cadena formateada de un número con la máscara indicada
     *
     * @param nNumber número a formatear
     * @param cMask   máscara de formato
     * @return cadena formateada
     */
    public static String format(Number nNumber, String cMask) {
        return format(nNumber.doubleValue(), cMask);
    }

    /**
     * Crea un double apartir de una máscara: cada posición, '#' o '0', vale 9
     */
    protected static double createDouble(String cMask, boolean positivo) {
        // For example, "#,##0.00" becomes "9,999.99", and parseMaskToDouble removes the commas
        // before parsing. A mask holding other characters, such as a prefix, makes
        // Double.parseDouble throw NumberFormatException.
        String s = cMask.replace('#', '9').replace('0', '9');
        // For the lower bound the first two characters are replaced by "-9", so a plain digit mask
        // loses one digit; a one-character mask gives 0.
        if (!positivo)
            if (s.length() > 1)
                s = "-9" + s.substring(2, s.length());
            else
                s = "0";
        return Double.parseDouble(parseMaskToDouble(s));
    }

    /**
     * Transforma una cadema con formato númerico a una estructura de double
     */
    public static String parseMaskToDouble(String cMask) {
        // Removes every ',' so that a grouped mask parses as a plain decimal number.
        StringBuffer buf = new StringBuffer();
        for (int n = 0; n < cMask.length(); n++)
            if (cMask.charAt(n) != ',') buf = buf.append(cMask.charAt(n));
        return buf.toString();
    }

    /**
     * Accepts both separator styles. With both '.' and ',' present, the dots are taken as
     * thousands separators and the comma as the decimal point ("1.234,5" gives 1234.5). With only
     * a comma, it becomes the decimal point ("3,5" gives 3.5). With only dots, the text is parsed
     * as is ("1.5" gives 1.5). Text that cannot be parsed gives 0.0.
     */
    public static Double parseStringToDouble(String numero) {
        Double result = 0.0D;
        if ((numero.indexOf(".") != -1 && numero.indexOf(",") != -1)) {
            numero = numero.replaceAll("\\.", "").replaceAll(",", ".");
        } else if (numero.indexOf(".") == -1 && numero.indexOf(",") != -1) {
            numero = numero.replaceAll(",", ".");
        }
        try {
            result = Double.valueOf(numero);
        } catch (NumberFormatException nfe) {
            /* Si no es un número válido devuelve 0 */
        }
        return result;
    }

    /**
     * Convierte el primer carácter en mayúsculas
     *
     * @param cSource cadena origen
     * @return cadena original con el primer carácter convertido a mayúsculas
     */
    public static String capitalize(String cSource) {
        if (cSource.length() == 0)
            return cSource;
        // toUpperCase() follows the JVM default locale, and the rest of the string is left
        // unchanged.
        return cSource.substring(0, 1).toUpperCase().concat(cSource.substring(1, cSource.length()));
    }

    /**
     * Calcula una cadena con el formateo EBCDIC de un número
     *
     * @param nNumber   valor
     * @param nLength   Tamaño del número
     * @param nDecimals Tamaño de los decimales
     * @return Una cadena con el formato requerido
     */
    public static String formatEBCDIC(int nNumber, int nLength, int nDecimals) {
        return formatEBCDIC(Double.valueOf(nNumber).doubleValue(), nLength, nDecimals);
    }

    /**
     * Calcula una cadena con el formateo EBCDIC de un número
     *
     * @param nNumber   valor
     * @param nLength   Tamaño del número
     * @param nDecimals Tamaño de los decimales
     * @return Una cadena con el formato requerido
     */
    public static String formatEBCDIC(float nNumber, int nLength, int nDecimals) {
        return formatEBCDIC(Double.valueOf(nNumber).doubleValue(), nLength, nDecimals);
    }

    /**
     * Calcula una cadena con el formateo EBCDIC de un número
     *
     * @param nNumber   valor
     * @param nLength   Tamaño del número
     * @param nDecimals Tamaño de los decimales
     * @return Una cadena con el formato requerido
     */
    public static String formatEBCDIC(Integer nNumber, int nLength, int nDecimals) {
        return formatEBCDIC(nNumber.doubleValue(), nLength, nDecimals);
    }

    /**
     * Calcula una cadena con el formateo EBCDIC de un número
     *
     * @param nNumber   valor
     * @param nLength   Tamaño del número
     * @param nDecimals Tamaño de los decimales
     * @return Una cadena con el formato requerido
     */
    public static String formatEBCDIC(Float nNumber, int nLength, int nDecimals) {
        return formatEBCDIC(nNumber.doubleValue(), nLength, nDecimals);
    }

    /**
     * Calcula una cadena con el formateo EBCDIC de un número
     *
     * @param nNumber   valor
     * @param nLength   Tamaño del número
     * @param nDecimals Tamaño de los decimales
     * @return Una cadena con el formato requerido
     */
    public static String formatEBCDIC(Double nNumber, int nLength, int nDecimals) {
        return formatEBCDIC(nNumber.doubleValue(), nLength, nDecimals);
    }

    /**
     * Calcula una cadena con el formateo EBCDIC de un número
     *
     * @param cNumber   valor
     * @param nLength   Tamaño del número
     * @param nDecimals Tamaño de los decimales
     * @return Una cadena con el formato requerido
     */
    public static String formatEBCDIC(String cNumber, int nLength, int nDecimals) {
        // Double.valueOf throws NumberFormatException on text it cannot parse, unlike
        // format(String, String), which falls back to 0.
        return formatEBCDIC(Double.valueOf(cNumber), nLength, nDecimals);
    }

    /**
     * Calcula una cadena con el formateo EBCDIC de un número
     *
     * @param nNumber   valor
     * @param nLength   Tamaño del número
     * @param nDecimals Tamaño de los decimales
     * @return Una cadena con el formato requerido
     */
    public static String formatEBCDIC(double nNumber, int nLength, int nDecimals) {
        // Works on the absolute value and marks the sign afterwards in the last digit, so the
        // formatted digits never carry a minus sign.
        boolean bNeg = nNumber < 0.0;
        nNumber = Math.abs(nNumber);
        /* Genera la máscara */
        StringBuffer cMask = new StringBuffer(0);
        // Builds nLength '#' characters plus one '.' when there are decimals, placed so that
        // nDecimals digits follow it; nLength 5 with nDecimals 2 gives "###.##".
        for (int nCount = 0; nCount < nLength + ((nDecimals > 0) ? 1 : 0); nCount++) {
            if (nDecimals != 0 && nCount == nLength - nDecimals) {
                cMask.append(".");
            } else {
                cMask.append("#");
            }
        }
        /* Formatea el número */
        StringBuffer cResult = new StringBuffer(format(nNumber, cMask.toString()));
        /* Elimina el separador decimal */
        if (nDecimals > 0)
            cResult.deleteCharAt(cResult.lastIndexOf(","));
        /* Si es negativo, calcula el sufijo */
        if (bNeg) {
            // The last digit d, from 0 to 9, picks the character at index d of cNEG_SUFFIX. For
            // -12.3 the digits "1230" end in 0, so that 0 is replaced by the first character of
            // cNEG_SUFFIX.
            int nSuffix = Integer.valueOf(cResult.substring(cResult.length() - 1));
            /* Elimina el último carácter */
            cResult = cResult.deleteCharAt(cResult.length() - 1);
            /* Substitye el último carácter por el sufijo */
            cResult = cResult.append(cNEG_SUFFIX.substring(nSuffix, nSuffix + 1));
        }
        /* Rellena de 0's la izquierda */
        return alignRight(cResult.toString(), nLength).replace(' ', '0');
    }

    /**
     * Divide una linea en varias de una tamaño determinado
     *
     * @param buffer cadena original
     * @param width  ancho de las líneas
     * @return lista con las líneas generadas
     */
    public static final List<String> wrapLine(String buffer, int width) {
        List<String> list = new ArrayList<String>();
        String buf = buffer;
        // Text that fits, or whose trimmed form starts with '<', is added whole as the final
        // entry, even when it is wider than width.
        while (buf.length() > 0)
            if (buf.length() <= width || buf.trim().startsWith("<")) {
                list.add(buf.trim());
                break;
            } else {
                // align with spaces set to false returns the chunk without padding, so its length
                // is exactly the number of characters consumed. The separator at the cut stays at
                // the head of the rest and is removed by the later trim. width must be positive,
                // otherwise the chunk is empty and buf never shrinks.
                String b = align(buf, width, nLEFT_ALIGN, false);
                buf = buf.substring(b.length());
                list.add(b.trim());
            }
        return list;
    }

    /**
     * Pasa un Stream a un String
     *
     * @param is InputSteam donde buscar la cadena
     * @return cadena de texto con el contenido
     */
    public static final String convertStreamToString(InputStream is) {
        // InputStreamReader without a charset decodes with the platform default charset.
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                // readLine strips each line ending and '\n' is appended after every line, so CR/LF
                // input comes back with LF only, and a non-empty stream always yields text ending
                // in a newline.
                sb.append(line).append('\n');
            }
        } catch (IOException e) {
            // Read failures become unchecked, and the stream is still closed by the finally block.
            throw new IllegalStateException("Error al leer el stream", e);
        } finally {
            try {
                // Closes the caller's stream in every case, so it cannot be reused afterwards; a
                // failure to close is only printed.
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }
}
