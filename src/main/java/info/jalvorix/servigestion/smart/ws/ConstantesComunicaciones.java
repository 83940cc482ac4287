/*
 * Shared names for the web service link: candidate server endpoint URLs, the operation codes sent
 * under the ws key, and the JSON keys used in requests and replies. Commands and the HTTP
 * connection implement this interface, so every constant is reachable by its bare name. A request
 * names one WS_ code, carries its fields under PARAM_ keys, and its reply is read back with
 * RESULT_ keys.
 */
package info.jalvorix.servigestion.smart.ws;

public interface ConstantesComunicaciones {

	/**
	 * These three values are combined only in SERVIDOR_CENTRAL, as protocol, colon and slashes,
	 * domain, colon, port, slash and PATH_SERVIDOR. It is the only endpoint here that starts with
	 * https, so it is the only one that makes HttpConnection install its TLS setup.
	 */
	public static final String DOMINIO_SERVIDOR = "central.servidor.example";
	public static final String PROTOCOLO_SERVIDOR = "https";
	public static final int PUERTO_SERVIDOR = 8446;
	/**
	 * Every endpoint ends in this path, so changing it moves all of them at once.
	 */
	public static final String PATH_SERVIDOR = "smartbarnataxi.ws/services/ws";
	public static final String SERVIDOR_GAUDI = "http://nodo-g.servidor.example:9999/" + PATH_SERVIDOR;
	public static final String SERVIDOR_LIVING = "http://nodo-l.servidor.example:9999/" + PATH_SERVIDOR;
	public static final String SERVIDOR_BARNATAXI = "http://nodo-b.servidor.example:9999/" + PATH_SERVIDOR;
	public static final String SERVIDOR_MASTER = "http://master.servidor.example:9999/" + PATH_SERVIDOR;
	public static final String SERVIDOR_DEMO = "http://demo.servidor.example:9999/" + PATH_SERVIDOR;
	public static final String SERVIDOR_CENTRAL = PROTOCOLO_SERVIDOR + "://" + DOMINIO_SERVIDOR + ":" + PUERTO_SERVIDOR + "/" + PATH_SERVIDOR;
	public static final String SERVIDOR_AERO = "http://192.168.1.23:8080/" + PATH_SERVIDOR;
	
	/**
	 * Sent as the app value in every request. AbstractCommand adds it after the subclass's own
	 * parameters, so no command can override it.
	 */
	public static final String APP_NAME = "rt";

	/**
	 * Each command sends exactly one of these codes under PARAM_WS to name its operation.
	 */
	public static final String WS_CONECTAR = "con";
	
	public static final String WS_VALIDAR_CIF  = "vci";	
	public static final String WS_ENVIAR_SERVICIO = "ese";
	public static final String WS_CONSULTAR_SERVICIOS = "cse";
	public static final String WS_ANULAR_SERVICIO = "ase";
	
	public static final String PARAM_WS = "ws";
	public static final String PARAM_APP = "app";
	public static final String PARAM_MILIS = "milis";
	public static final String PARAM_FIRMA = "firma";
	public static final String PARAM_VALORACION = "valoracion";
	public static final String PARAM_HISTORIAL = "historial";
	public static final String PARAM_FROM = "from";
	public static final String PARAM_TO = "to";
	public static final String PARAM_NUMERO_DESPACHO = "numero_despacho";
	public static final String PARAM_FECHA = "fecha";
	public static final String PARAM_CODIGO_ANULACION = "codigo_anulacion";
	public static final String PARAM_ANULACION = "anulacion";
	public static final String PARAM_ABONADO = "abonado";
	public static final String PARAM_NOMBRE = "nombre";
	public static final String PARAM_CIF = "cif";
	public static final String PARAM_KMS = "kms";
	public static final String PARAM_IMPORTE = "importe";
	public static final String PARAM_VIA = "via";
	public static final String PARAM_LATITUD = "latitud";
	public static final String PARAM_LONGITUD = "longitud";
	public static final String PARAM_ALTITUD = "altitud";	
	public static final String PARAM_POBLACION = "poblacion";
	public static final String PARAM_CODIGO_POSTAL = "codigo_postal";
	public static final String PARAM_SERVICIO = "servicio";
	/**
	 * PARAM_IMEI and PARAM_PARAMS are the two top-level keys of a request. All other keys, taxista
	 * and password included, go inside the params object.
	 */
	public static final String PARAM_IMEI = "imei";
	public static final String PARAM_ID_TAXISTA = "taxista";
	public static final String PARAM_PASSWORD = "password";
	public static final String PARAM_PARAMS = "params";
	public static final String PARAM_ID_INFORMACION = "informacion";

	/**
	 * A reply is an object with an error number and a data object. The data object holds milis
	 * plus the operation's own fields.
	 */
	public static final String RESULT_DATA = "data";
	public static final String RESULT_ERROR = "error";
	public static final String RESULT_MILIS = "milis";
	public static final String RESULT_ABONADOS = "abonados";
	public static final String RESULT_CODIGO = "codigo";
	public static final String RESULT_DESCRIPCION = "descripcion";
	public static final String RESULT_MOTIVOS = "motivos";
	/**
	 * These result keys reuse the request key strings, so a reply field has the same name as its
	 * request field. Renaming a PARAM_ constant also renames the matching RESULT_ key.
	 */
	public static final String RESULT_ABONADO = PARAM_ABONADO;
	public static final String RESULT_NOMBRE = PARAM_NOMBRE;
	public static final String RESULT_IMPORTE = PARAM_IMPORTE;
	public static final String RESULT_FECHA = PARAM_FECHA;
	public static final String RESULT_NUMERO_DESPACHO = PARAM_NUMERO_DESPACHO;
	public static final String RESULT_ANULACION = PARAM_ANULACION;
	public static final String RESULT_SERVICIOS = "servicios";
	public static final String RESULT_URL_SERVIDOR = "url_servidor";
	public static final String RESULT_CIF = "cif";
	public static final String RESULT_HISTORIAL = "historial";
}
