/*
 * Cancels a service by sending the same fields as EnviarServicioCommand under the cancel operation
 * code, plus the Servicio's cancellation reason code. It expects no extra reply data.
 */
package info.jalvorix.servigestion.smart.ws.json;

import info.jalvorix.servigestion.smart.persist.entity.Servicio;

import org.json.JSONException;
import org.json.JSONObject;

public class AnularServicioCommand extends EnviarServicioCommand {

	private String codigoMotivoAnulacion;
	
	@Override
	protected JSONObject getParams() throws JSONException {
		JSONObject jsonParams = super.getParams();
		jsonParams.put(PARAM_ANULACION, codigoMotivoAnulacion);
		return jsonParams;
	}
	
	@Override
	protected String getWs() {
		return WS_ANULAR_SERVICIO;
	}
	
	@Override
	public void setServicio(Servicio servicio) {
		super.setServicio(servicio);
		// The reason code is copied only here, so setServicio must run before process for the code
		// to be sent.
		setCodigoMotivoAnulacion(servicio.getCodigoMotivoAnulacion());
	}

	private void setCodigoMotivoAnulacion(String codigoMotivoAnulacion) {
		this.codigoMotivoAnulacion = codigoMotivoAnulacion;
	}
	
	@Override
	protected void processData(JSONObject jsonData) throws JSONException {
		// No tiene ninguna informacion
	}

}
