/*
 * Sends the connect operation with only the base fields. It reads back the subscriber codes, the
 * cancellation reasons as code and description pairs, and an optional server URL.
 */
package info.jalvorix.servigestion.smart.ws.json;

import info.jalvorix.servigestion.smart.persist.entity.MotivoAnulacion;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConectarCommand extends AbstractCommand {

	private List<MotivoAnulacion> motivosAnulacion = null;
	private List<String> abonadosSinImporte = null;
	private String urlServidor = null;
	
	@Override
	protected JSONObject getParams() throws JSONException {
		JSONObject jsonParams = new JSONObject();
		jsonParams.put(PARAM_WS, WS_CONECTAR);
		return jsonParams;
	}

	@Override
	protected void processData(JSONObject jsonData) throws JSONException {
		// Both lists are created only on a reply with error 0, so the getters return null until
		// then. Both arrays must be present, or the call ends as error 100.
		motivosAnulacion = new ArrayList<MotivoAnulacion>();
		abonadosSinImporte = new ArrayList<String>();
		
		JSONArray jsonArray = jsonData.getJSONArray(RESULT_ABONADOS);
		for (int i = 0; i<jsonArray.length(); i++ ) {
			JSONObject jsonItem = jsonArray.getJSONObject(i);
			abonadosSinImporte.add(jsonItem.getString(RESULT_CODIGO));
		}
		
		jsonArray = jsonData.getJSONArray(RESULT_MOTIVOS);
		for (int i = 0; i<jsonArray.length(); i++ ) {
			JSONObject jsonItem = jsonArray.getJSONObject(i);
			MotivoAnulacion motivoAnulacion = new MotivoAnulacion();
			motivoAnulacion.setCodigo(jsonItem.getString(RESULT_CODIGO));
			motivoAnulacion.setDescripcion(jsonItem.getString(RESULT_DESCRIPCION));
			motivosAnulacion.add(motivoAnulacion);
		}
		
		// urlServidor stays null when the reply omits this key.
		if (jsonData.has(RESULT_URL_SERVIDOR)) {
			urlServidor = jsonData.getString(RESULT_URL_SERVIDOR);
		}
	}
	
	public List<MotivoAnulacion> getMotivosAnulacion() {
		return motivosAnulacion;
	}
	
	public List<String> getAbonadosSinImporte() {
		return abonadosSinImporte;
	}
	
	public String getUrlServidor() {
		return urlServidor;
	}

	
}
