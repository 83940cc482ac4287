/*
 * Represents an outgoing message whose body is JSON text kept in a StringBuffer, stamped with its
 * creation time and a sent flag. setServicio parses the current body, adds the key data of a
 * Servicio to it, Base64-encoding the text fields through Servicio.encode, and writes the result
 * back as a new buffer. The body must therefore already hold a JSON object before setServicio is
 * called, or the JSONObject constructor throws JSONException.
 */
package info.jalvorix.servigestion.smart.persist.entity;

import info.jalvorix.servigestion.smart.persist.AbstractEntity;
import info.jalvorix.servigestion.smart.util.html.ParametrosComunicaciones;

import java.io.UnsupportedEncodingException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Mensaje extends AbstractEntity implements
		ParametrosComunicaciones {

	//***************************************************************
	// ATRIBUTOS
	//***************************************************************

	private StringBuffer body = NULL_STRINGBUFFER;
	
	/**
	 * Defaults to the moment the object is built, not when it is stored or sent.
	 */
	private Date fecha = new Date(System.currentTimeMillis());
	
	private Boolean enviado = Boolean.FALSE;

	//***************************************************************
	// METODOS DE INSTANCIA
	//***************************************************************

	// Getters y Setters

	public StringBuffer getBody() {
		return body;
	}

	public Date getFecha() {
		return fecha;
	}
	
	public Boolean getEnviado() {
		return enviado;
	}
	
	public void setBody(StringBuffer body) {
		this.body = body;
	}

	public void setFecha(Date fecha) {
		this.fecha = fecha;
	}
	
	public void setEnviado(Boolean enviado) {
		this.enviado = enviado;
	}
	
	// Funcionalidad propia
	
	public void setServicio(Servicio servicio) throws JSONException, UnsupportedEncodingException {
		
		JSONObject jo = new JSONObject(getBody().toString());
		jo.put("numeroDespacho", Servicio.encode(servicio.getNumeroDespacho()));
		
		// The cancellation code goes in only when non-empty and, unlike the fields around it, in
		// plain text rather than Base64.
		if(servicio.getCodigoMotivoAnulacion() != null && servicio.getCodigoMotivoAnulacion().length()>0) 
			jo.put("codigo_anulacion", servicio.getCodigoMotivoAnulacion());
		
		jo.put("abonado", Servicio.encode(servicio.getAbonado()));
		jo.put("nombre", Servicio.encode(servicio.getNombre()));
		jo.put("cif", Servicio.encode(servicio.getCif()));
		jo.put("historial", Servicio.encode(servicio.getHistorial()));
		jo.put("importe", servicio.getImporte());

		// Keys already in the body survive; keys written above replace any earlier values.
		setBody(new StringBuffer(jo.toString()));
	}

}
