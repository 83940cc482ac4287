/*
 * Queries the services recorded between two dates. from and to are sent as strings through
 * Utils.dateToString, and each entry of the servicios reply becomes a Servicio entity.
 */
package info.jalvorix.servigestion.smart.ws.json;

import info.jalvorix.servigestion.smart.persist.entity.Servicio;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConsultarServiciosCommand extends AbstractCommand {

	private Date from;
	private Date to;
	private List<Servicio> servicios;
	
	public ConsultarServiciosCommand(Date from, Date to) {
		// The list exists from construction, so getServicios returns an empty list, not null, when
		// the call fails.
		servicios = new ArrayList<Servicio>(); 
		this.from = from;
		this.to = to;
	}
	
	@Override
	protected JSONObject getParams() throws JSONException {
		JSONObject jsonParams = new JSONObject();
		jsonParams.put(PARAM_WS, WS_CONSULTAR_SERVICIOS);
		jsonParams.put(PARAM_FROM, dateToString(from));
		jsonParams.put(PARAM_TO, dateToString(to));
		return jsonParams;
	}

	@Override
	protected void processData(JSONObject jsonData) throws JSONException {
		JSONArray jsonArray = jsonData.getJSONArray(RESULT_SERVICIOS);
		for ( int i = 0; i < jsonArray.length(); i++ ) {
			JSONObject jsonItem = jsonArray.getJSONObject(i);
			Servicio servicio = new Servicio();
			servicio.setNumeroDespacho(jsonItem.getString(RESULT_NUMERO_DESPACHO));
			servicio.setFecha(parseString(jsonItem.getString(RESULT_FECHA)));
			// abonado and anulacion are optional and default to an empty string. numero_despacho,
			// fecha and a numeric importe are required, and a missing one ends the call as error
			// 100.
			servicio.setAbonado(jsonItem.has(RESULT_ABONADO) ? jsonItem.getString(RESULT_ABONADO) : "");
			servicio.setImporte(jsonItem.getDouble(RESULT_IMPORTE));
			servicio.setDescripcionMotivoAnulacion(jsonItem.has(RESULT_ANULACION) ? jsonItem.getString(RESULT_ANULACION) : "");
			servicios.add(servicio);
		}
	}

	public List<Servicio> getServicios() {
		return servicios;
	}
	
}
