/*
 * Holds one service record taken from an Android Intent, plus a captured signature, and turns it
 * into text for storage, transport and display. setIntent stores the Intent and then fills every
 * field from its extras through the private _get helpers, which read it via getIntent, so those
 * helpers only work after the Intent is set. setFichero loads the signature file into firma as a
 * JSON array of bytes. The static encode methods give the Base64 text used when a Mensaje body is
 * built, and cuerpoMensaje writes a readable summary whose layout depends on whether the service
 * is cancelled.
 */
package info.jalvorix.servigestion.smart.persist.entity;

import android.content.Context;
import android.content.Intent;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;

import info.jalvorix.servigestion.smart.MainActivity;
import info.jalvorix.servigestion.smart.R;
import info.jalvorix.servigestion.smart.persist.AbstractEntity;
import info.jalvorix.servigestion.smart.util.html.ParametrosComunicaciones;
import info.jalvorix.servigestion.smart.util.segur.Crypto;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.text.FieldPosition;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Servicio extends AbstractEntity implements
		ParametrosComunicaciones {

	//***************************************************************
	// ATRIBUTOS
	//***************************************************************

	private static final SimpleDateFormat STRING_TO_DATE = new SimpleDateFormat("ddMMyyyyHHmm");

	/**
	 * Source for every _get helper; null until setIntent runs.
	 */
	private Intent intent;
	
	private String numeroDespacho = "";
	private String numeroReserva = "";
	private String abonado = "";
	private String nombre = "";
	private String direccion = "";
	private String poblacionCompleta = "";
	private String codigoPostal = "";
	private String poblacion = "";
	private String cif = "";
	private String historial = "";
	private StringBuffer firma = NULL_STRINGBUFFER;
	private String fichero = "";
	private Double latitud = NULL_DOUBLE;
	private Double longitud = NULL_DOUBLE;
	private Double altitud = NULL_DOUBLE;
	private Date fecha = NULL_DATE;
	
	private Double importe = NULL_DOUBLE;
	private Double kms = NULL_DOUBLE;
	/**
	 * Primitive, so setValoracion unboxes its argument and a null Boolean throws
	 * NullPointerException.
	 */
	private boolean valoracion = NULL_BOOLEAN;
	private String codigoMotivoAnulacion = "";
	private String descripcionMotivoAnulacion = "";
	
	//***************************************************************
	// METODOS DE INSTANCIA
	//***************************************************************

	// Getters y Setters

	public void setIntent(Intent intent) {
	
		// Must be assigned first: each _get call below reads it through getIntent.
		this.intent = intent;
		
		// Bundle.getString returns null for an absent key, so string fields can become null here,
		// except the two cancellation fields, whose setters map null to empty; absent numeric and
		// boolean extras come back as 0.0 and false.
		setNumeroDespacho(_getNumeroDespacho());
		setNumeroReserva(_getNumeroReserva());
		setAbonado(_getAbonado()); 
		setNombre(_getNombre()); 
		setDireccion(_getDireccion());
		setPoblacionCompleta(_getPoblacionCompleta());
		setCodigoPostal(_getCodigoPostal());
		setPoblacion(_getPoblacion()); 
		setCif(_getCif()); 
		setHistorial(_getHistorial());
		// Setting the file name also reads that file and fills firma.
		setFichero(MainActivity.SIGNATURE_FILE_NAME); 
		setLatitud(_getLatitud());
		setLongitud(_getLongitud());
		setAltitud(_getAltitud());
		// Null when the fecha extra does not parse.
		setFecha(_getFecha());
		setImporte(_getImporte());
		setKms(_getKms());
		setValoracion(_getValoracion());
		setCodigoMotivoAnulacion(_getCodigoMotivoAnulacion());
		setDescripcionMotivoAnulacion(_getDescripcionMotivoAnulacion());
	}
	

	public String getNumeroDespacho() {
		return numeroDespacho;
	}

	public void setNumeroDespacho(String numeroDespacho) {
		this.numeroDespacho = numeroDespacho;
	}

	public String getNumeroReserva() {
		return numeroReserva;
	}

	public void setNumeroReserva(String numeroReserva) {
		this.numeroReserva = numeroReserva;
	}

	public Date getFecha() {
		return fecha;
	}

	public void setFecha(Date fecha) {
		this.fecha = fecha;
	}
	
	public void setAbonado(String abonado) {
		this.abonado = abonado;
	}
	
	public String getAbonado() {
		return abonado;
	}
	
	public void setNombre(String nombre) {
		this.nombre = nombre;
	}
	
	public String getNombre() {
		return nombre;
	}
	
	public void setDireccion(String direccion) {
		this.direccion = direccion;
	}
	
	public String getDireccion() {
		return direccion;
	}
	
	
	public void setPoblacionCompleta(String poblacionCompleta) {
		this.poblacionCompleta = poblacionCompleta;
	}
	
	public String getPoblacionCompleta() {
		return poblacionCompleta;
	}
	
	public void setCodigoPostal(String codigoPostal) {
		this.codigoPostal = codigoPostal;
	}
	
	public String getCodigoPostal() {
		return codigoPostal;
	}
	
	public void setPoblacion(String poblacion) {
		this.poblacion = poblacion;
	}
	
	public String getPoblacion() {
		return poblacion;
	}
	
	public void setCif(String cif) {
		this.cif = cif;
	}
	
	public String getCif() {
		return cif;
	}
	
	public void setHistorial(String historial) {
		this.historial = historial;
	}
	
	public String getHistorial() {
		return historial;
	}
	
	public void setFichero(String fichero) {
		this.fichero = fichero;
		String firma = "";
		try {
			// An absent file yields an empty string, so firma ends up empty rather than unset.
			firma = pngToJSon(this.fichero).toString();
			Log.i("Servicio", "Firma " + firma);
		} catch (IOException e) {
			// On a read failure the error is only logged and firma is set from the empty string.
			Log.e("Servicio", "Error al parsear imagen", e);
		}
		setFirma(new StringBuffer(firma));
	}
	
	public String getFichero() {
		return fichero;
	}
	
	
	public void setFirma(StringBuffer firma) {
		this.firma = firma;
	}
	
	public StringBuffer getFirma() {
		return firma;
	}
	
	/**
	 * Cuts the signature text after the first closing bracket, e.g. "[1,2,3]x" gives "[1,2,3]";
	 * with no bracket it returns an empty string.
	 */
	public String getFirmaJSonArray() {
		String f = getFirma().toString();
		return f.indexOf(']')==-1 ? "" : f.substring(0, f.indexOf(']')+1);
	}
	
	public void setLatitud(Double latitud) {
		this.latitud = latitud;
	}

	public Double getLatitud() {
		return latitud;
	}

	public void setLongitud(Double longitud) {
		this.longitud = longitud;
	}
	public Double getLongitud() {
		return longitud;
	}

	public void setAltitud(Double altitud) {
		this.altitud = altitud;
	}
	public Double getAltitud() {
		return altitud;
	}
	
	public Double getImporte() {
		return importe;
	}

	public void setImporte(Double importe) {
		this.importe = importe;
	}

	public Double getKms() {
		return kms;
	}

	public void setKms(Double kms) {
		this.kms = kms;
	}

	public void setValoracion(Boolean valoracion) {
		this.valoracion = valoracion;
	}

	public Boolean getValoracion() {
		return valoracion;
	}
	public Boolean isValoracion() {
		return valoracion;
	}
	
	public void setCodigoMotivoAnulacion(String codigoMotivoAnulacion) {
		// Mapping null to empty lets isAnulado and cuerpoMensaje call length without a null check.
		this.codigoMotivoAnulacion = codigoMotivoAnulacion==null?"":codigoMotivoAnulacion;
	}

	public String getCodigoMotivoAnulacion() {
		return codigoMotivoAnulacion;
	}
	
	public void setDescripcionMotivoAnulacion(String descripcionMotivoAnulacion) {
		this.descripcionMotivoAnulacion = descripcionMotivoAnulacion==null?"":descripcionMotivoAnulacion;
	}

	public String getDescripcionMotivoAnulacion() {
		return descripcionMotivoAnulacion;
	}

	private Boolean enviado = NULL_BOOLEAN;
	public void setEnviado(Boolean enviado) {
		this.enviado = enviado;
	}
	public Boolean getEnviado() {
		return enviado;
	}
	public Boolean isEnviado() {
		return enviado;
	}

	// Logica


	public boolean isAnulado() {
		// A service counts as cancelled whenever it has a non-empty cancellation code.
		return codigoMotivoAnulacion.length()>0;
	}
	
	
	/**
	 * Reads the whole file into memory and lets Gson write the byte array as a JSON array of
	 * numbers; a missing file gives an empty string.
	 */
	private Object pngToJSon(final String firma) throws IOException {
		File file = new File(firma);
		String result = "";
		if(file.exists()) {
			Gson gson = new Gson();
			RandomAccessFile f = new RandomAccessFile(file, "r");
			try {
				long longlength = f.length(); 
				// The int cast truncates lengths of 2^31 bytes or more, so a mismatch means the
				// file is too large for one array.
				int length = (int) longlength;
				if (length != longlength)
					throw new IOException("File size >= 2 GB");
				byte[] data = new byte[length]; 
				f.readFully(data);
				result = gson.toJson(data);
			} finally {
				// Closing in finally releases the file even when reading or the size check throws.
				f.close();
			}
		}
		return result;
	}
	
	protected String crypt(String plaintext, String password) throws Exception {
		// Crypto.encrypt takes the password first, the reverse of this method's parameter order.
		return Crypto.encrypt(password, plaintext);
	}

	protected String decode(String text) throws UnsupportedEncodingException {
		// Null is treated as empty; the decoded bytes become a String in the platform default
		// charset.
		return new String(Base64.decode((text==null ? "":text).getBytes("UTF-8"), Base64.DEFAULT));
	}
	
	public final static String encode(String text) throws UnsupportedEncodingException {
		// Null is encoded as empty text; the string is taken as UTF-8 bytes before Base64.
		return encode((text==null ? "":text).getBytes("UTF-8"));
	}
	
	public final static String encode(byte[] data) throws UnsupportedEncodingException {
        // Base64.DEFAULT wraps output into 76-character lines and ends it with a newline, so the
        // result can contain line breaks.
        return Base64.encodeToString(data, Base64.DEFAULT);
	}

	/**
	 * Builds a summary with one "label : value" entry per line, separated by carriage returns and
	 * labelled from string resources; a cancelled service shows only date, abonado and the
	 * cancellation reason, any other shows the full customer data.
	 */
	public String cuerpoMensaje(final Context context) {
		StringBuffer buff = new StringBuffer();

		buff.append(context.getString(R.string.fecha) + " : ");
		// A null fecha prints as empty text through format.
		buff.append(format(fecha, "dd/MM/yyyy HH:mm"));
		buff.append("\r");

		buff.append(context.getString(R.string.abonado) + " : ");
		buff.append(abonado);
		buff.append("\r");

		if(codigoMotivoAnulacion != null && codigoMotivoAnulacion.length() > 0) {
			buff.append(context.getString(R.string.motivo_anulacion) + " : ");
			buff.append(codigoMotivoAnulacion);
			buff.append(" ");
			buff.append(descripcionMotivoAnulacion);
			buff.append("\r");
		} else {
			buff.append(context.getString(R.string.historial) + " : ");
			buff.append(historial);
			buff.append("\r");

			buff.append(context.getString(R.string.cif) + " : ");
			buff.append(cif);
			buff.append("\r");

			buff.append(context.getString(R.string.nombre) + " : ");
			buff.append(nombre);
			buff.append("\r");

			buff.append(context.getString(R.string.direccion) + " : ");
			buff.append(direccion);
			buff.append("\r");

			buff.append(context.getString(R.string.poblacion) + " : ");
			buff.append(poblacionCompleta);
			buff.append("\r");

			// Zero amounts, including an absent importe extra read as 0.0, are left out; a null
			// importe would throw NullPointerException on unboxing.
			if(importe != 0d) {
				buff.append(context.getString(R.string.importe) + " : ");
				buff.append(importe);
				buff.append("\r");
			}
			
			buff.append(context.getString(R.string.valoracion) + " : ");
			buff.append(valoracion?"OK":"KO");
			buff.append("\r");
		}
		
		return buff.toString();
	}
	//***************************************************************
	// METODOS PRIVADOS
	//***************************************************************

	private Date _getFecha() {
		Date date = null;
		try {
			// An absent fecha extra makes replaceAll throw NullPointerException, which is not
			// caught here; only ParseException is.
			date = STRING_TO_DATE.parse(
					getIntent().getExtras().getString("fecha")
					.replaceAll("/", "")
					.replaceAll("-", "")
					.replaceAll(":", "")
					.replaceAll(" ", ""));
		} catch (ParseException e) {
			Log.e("Parse Date", "Error al parsear la fecha " + date);	
		}
		return date;
	}


	private String _getNumeroDespacho() {
		return getIntent().getExtras().getString("numeroDespacho");
	}

	private String _getNumeroReserva() {
		return getIntent().getExtras().getString("numeroReserva");
	} 
	
	private Double _getImporte() {
		// getDouble returns 0.0 when the key is absent, never null.
		return getIntent().getExtras().getDouble("importe");
	}
	
	private Double _getKms() {
		return getIntent().getExtras().getDouble("kms");
	}

	private Boolean _getValoracion() {
		return getIntent().getExtras().getBoolean("valoracion");
	}

	private String _getCodigoMotivoAnulacion() {
		// The extra key codigoAnulacion differs from the field name.
		return getIntent().getExtras().getString("codigoAnulacion");
	}

	private String _getDescripcionMotivoAnulacion() {
		return getIntent().getExtras().getString("descripcionAnulacion");
	}
	
	private String _getNombre() {
		return getIntent().getExtras().getString("nombre");
	}

	private String _getCif() {
		return getIntent().getExtras().getString("cif");
	}

	private String _getHistorial() {
		return getIntent().getExtras().getString("historial");
	}

	private String _getAbonado() {
		return getIntent().getExtras().getString("abonado");
	}

	private String _getDireccion() {
		return getIntent().getExtras().getString("direccion");
	}

	private String _getPoblacionCompleta() {
		// This key and codigo_postal use underscores, unlike the other extra keys.
		return getIntent().getExtras().getString("poblacion_completa");
	}

	private String _getCodigoPostal() {
		return getIntent().getExtras().getString("codigo_postal");
	}

	private String _getPoblacion() {
		return getIntent().getExtras().getString("poblacion");
	}

	private Double _getLongitud() {
		return getIntent().getExtras().getDouble("longitud");
	}

	private Double _getLatitud() {
		return getIntent().getExtras().getDouble("latitud");
	}

	private Double _getAltitud() {
		return getIntent().getExtras().getDouble("altitud");
	}

	private Intent getIntent() {
		return intent;
	}

	/**
	 * Returns an empty string for a null date, otherwise the date in the given mask, e.g.
	 * "dd/MM/yyyy HH:mm" as used by cuerpoMensaje.
	 */
	private static String format(Date date, String cMask) 
	   { 
	      String result = ""; 
	      if (date != null) { 
	        SimpleDateFormat d = new SimpleDateFormat(cMask); 
	        StringBuffer cResult = new StringBuffer(cMask.length());
	        result = d.format(date, cResult, new FieldPosition(0)).toString(); 
	      } 
	      return result; 
	   }
}
