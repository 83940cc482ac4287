/*
 * Holds the shared constants for talking to the server: hosts and paths for a main, an alternate
 * and a development server, the key names of request and reply fields, result codes, request-type
 * codes and the numbers that select a server. Classes that implement this interface inherit all of
 * them as fields.
 */
package info.jalvorix.servigestion.smart.util.html;

public interface ParametrosComunicaciones {

    /**
     * DOMAIN_DEV includes a port, while DOMAIN_SEC is the same host without one.
     */
    public static final String DOMAIN = "app.cabdispatch.example";
    public static final String DOMAIN_DEV = "192.168.1.213:8080";
    public static final String DOMAIN_SEC = "192.168.1.213";
    public static final String UPDATE_SERVER = "app.cabdispatch.example";
    /**
     * Both setups use plain HTTP, and each _DEV path equals its main path, so switching to
     * development changes only the host.
     */
    public static final String PROTOCOL = "http";
    public static final String PATH_WS = "smartbarnataxi/ws";
    public static final String PATH_SEND = "smartbarnataxi/enviar";
    public static final String PATH_VALID = "smartbarnataxi/validar";
    public static final String PROTOCOL_DEV = "http";
    public static final String PATH_WS_DEV = "smartbarnataxi/ws";
    public static final String PATH_SEND_DEV = "smartbarnataxi/enviar";
    public static final String PATH_VALID_DEV = "smartbarnataxi/validar";

    /**
     * Each value is the literal key text; changing one changes the key wherever the constant is
     * used to write or read a field.
     */
    public static final String PARAM_FIRMA = "firma";
    public static final String PARAM_FROM = "from";
    public static final String PARAM_TO = "to";
    public static final String PARAM_DATA = "data";
    public static final String PARAM_PARAMS = "params";
    public static final String PARAM_ERROR = "error";
    public static final String PARAM_ERROR_MENSAJE = "error_mensaje";

    public static final String PARAM_NOMBRE = "nombre";
    public static final String PARAM_CIF = "cif";
    public static final String PARAM_PASSWORD = "password";
    public static final String PARAM_ABONADO = "abonado";
    public static final String PARAM_NUMERO_RESERVA = "numeroReserva";
    public static final String PARAM_NUMERO_DESPACHO = "numeroDespacho";
    public static final String PARAM_POBLACION = "poblacion";
    public static final String PARAM_SERVICIO = "servicio";
    public static final String PARAM_HISTORIAL = "historial";
    public static final String PARAM_VALORACION = "valoracion";
    public static final String PARAM_INFORMACION = "informacion";
    public static final String PARAM_MOTIVOS = "motivos";
    public static final String PARAM_ANULACION = "anulacion";
    public static final String PARAM_CODIGO = "codigo";
    /**
     * The cancellation code has its own key, distinct from the plain "codigo" key.
     */
    public static final String PARAM_COD_ANULACION = "codigo_anulacion";
    public static final String PARAM_DESCRIPCION = "descripcion";
    public static final String PARAM_DESCRIPCION_CAT = "descripcion_cat";
    public static final String PARAM_SERVICIOS = "servicios";
    public static final String PARAM_ABONADOS = "abonados";
    public static final String PARAM_FECHA = "fecha";
    public static final String PARAM_LATITUD = "latitud";
    public static final String PARAM_LONGITUD = "longitud";
    public static final String PARAM_ALTITUD = "altitud";
    public static final String PARAM_DIRECCION = "direccion";
    public static final String PARAM_MOSTRAR_IMPORTE = "mostrar_importe";
    public static final String PARAM_IMPORTE = "importe";
    public static final String PARAM_ID_TAXISTA = "taxista";

    /**
     * Three distinct result strings, so a reply that is not OK may be either KO or KT.
     */
    public static final String RESULT_OK = "OK";
    public static final String RESULT_KO = "KO";
    public static final String RESULT_KT = "KT";

    /**
     * Request-type codes are strings, "1" to "3", not ints.
     */
    public static final String OBTENER_MOTIVOS = "1";
    public static final String OBTENER_SERVICIOS = "2";
    public static final String OBTENER_ABONADOS = "3";

    /**
     * Server selectors: 0 is the main server, 1 the alternate, 2 development, and -1 means no
     * server, which keeps it outside the 0 to 2 range.
     */
    public static final int SERVIDOR_ALTERNATIVO = 1;
    public static final int SERVIDOR_DESARROLLO = 2;
    public static final int SERVIDOR_PRINCIPAL = 0;
    public static final int SIN_SERVIDOR = -1;

}
