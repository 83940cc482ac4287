/*
 * Sends one service record. setServicio copies a Servicio entity's fields into this command, and
 * getParams turns them into the request, leaving optional fields out. getWs names the operation,
 * so a subclass can resend the same fields under another code, as AnularServicioCommand does.
 * setServicio must run before process, because getParams reads every field it fills.
 */
package info.jalvorix.servigestion.smart.ws.json;

import info.jalvorix.servigestion.smart.persist.entity.Servicio;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class EnviarServicioCommand extends AbstractCommand {

	private String numeroDespacho;
	private String numeroReserva;
	private Date fecha;
	private Double latitud;
	private Double longitud;
	private String via;
	private String poblacion;
	private String codigoPostal;
	private String abonado;
	private String nombre;
	private Double importe;
	private Double kms;
	private String cif;
	private String historial;
	private String firma;
	private Boolean valoracion;
	
	public EnviarServicioCommand() {
	}
	
	@Override
	protected JSONObject getParams() throws JSONException {
		JSONObject jsonParams = new JSONObject();
		jsonParams.put(PARAM_WS, getWs());
		// numeroDespacho, abonado, nombre, cif, historial and firma must be non-null, because
		// their length is read; an empty string means absent. If numeroDespacho is empty, the
		// reservation number goes in its place. For example, with numeroDespacho empty and
		// numeroReserva R12, numero_despacho becomes R12.
		jsonParams.put(PARAM_NUMERO_DESPACHO, numeroDespacho.length() > 0 ? numeroDespacho : numeroReserva);
		jsonParams.put(PARAM_FECHA, dateToString(fecha));
		// These fields are put even when null. The org.json put removes the key for a null value,
		// so a missing position or address is simply left out.
		jsonParams.put(PARAM_LATITUD, latitud);
		jsonParams.put(PARAM_LONGITUD, longitud);
		jsonParams.put(PARAM_VIA, via);
		jsonParams.put(PARAM_CODIGO_POSTAL, codigoPostal);
		jsonParams.put(PARAM_POBLACION, poblacion);
		if (abonado.length() > 0) {
			jsonParams.put(PARAM_ABONADO, abonado);
		}
		if (nombre.length() > 0) {
			jsonParams.put(PARAM_NOMBRE, nombre);
		}
		if (importe != null) {
			jsonParams.put(PARAM_IMPORTE, importe);
		}
		if (kms != null) {
			jsonParams.put(PARAM_KMS, kms);
		}
		if (cif.length() > 0) {
			jsonParams.put(PARAM_CIF, cif);
		}
		if (historial.length() > 0) {
			jsonParams.put(PARAM_HISTORIAL, historial);
		}
		// valoracion is sent only together with a signature; a rating without firma is dropped.
		if (firma.length() > 0) {
			jsonParams.put(PARAM_FIRMA, firma);
			jsonParams.put(PARAM_VALORACION, valoracion);
		}
		return jsonParams;
	}
	
	protected String getWs() {
		return WS_ENVIAR_SERVICIO;
	}
	
	@Override
	protected void processData(JSONObject jsonData) throws JSONException {
		// No aporto nada mas
	}

	public void setServicio(Servicio servicio) {
		setNumeroDespacho(servicio.getNumeroDespacho());
		setNumeroReserva(servicio.getNumeroReserva());
		setFecha(servicio.getFecha());
		setLatitud(servicio.getLatitud());
		setLongitud(servicio.getLongitud());
		setAbonado(servicio.getAbonado());
		setNombre(servicio.getNombre());
		setHistorial(servicio.getHistorial());
		setCif(servicio.getCif());
		setValoracion(servicio.getValoracion());
		// The Servicio's direccion is sent as via. Its signature is sent as the JSON array text
		// from getFirmaJSonArray.
		setVia(servicio.getDireccion());
		setCodigoPostal(servicio.getCodigoPostal());
		setPoblacion(servicio.getPoblacion());
		setImporte(servicio.getImporte());
		setKms(servicio.getKms());
		setFirma(servicio.getFirmaJSonArray());
	}

	private void setNumeroDespacho(String numeroDespacho) {
		this.numeroDespacho = numeroDespacho;
	}
	
	private void setNumeroReserva(String numeroReserva) {
		this.numeroReserva = numeroReserva;
	}
	
	private void setFecha(Date fecha) {
		this.fecha = fecha;
	}
	
	private void setImporte(Double importe) {
		this.importe = importe;
	}
	
	private void setKms(Double kms) {
		this.kms = kms;		
	}
	
	private void setLatitud(Double latitud) {
		this.latitud = latitud;
	}

	private void setLongitud(Double longitud) {
		this.longitud = longitud;
	}
	
	private void setVia(String via) {
		this.via = via;
	}
	
	private void setCodigoPostal(String codigoPostal) {
		this.codigoPostal = codigoPostal;
	}
	
	private void setPoblacion(String poblacion) {
		this.poblacion = poblacion;
	}
	
	private void setAbonado(String abonado) {
		this.abonado = abonado;
	}
	
	private void setNombre(String nombre) {
		this.nombre = nombre;
	}
	
	private void setCif(String cif) {
		this.cif = cif;
	}
	
	private void setHistorial(String historial) {
		this.historial = historial;
	}
	
	private void setValoracion(Boolean valoracion) {
		this.valoracion = valoracion;
	}
	
	private void setFirma(String firma) {
		this.firma = firma;
	}

}
