/*
 * Base of every web service command. process asks the subclass for its operation parameters, adds
 * the fixed app, time and credential fields, wraps them with the device imei, posts them, and
 * hands the reply back to the subclass. Afterwards error and milis always hold an outcome. On a
 * reply they take the server's values; on a failed call they take a local code and the device
 * clock.
 */
package info.jalvorix.servigestion.smart.ws.json;

import android.util.Log;

import info.jalvorix.servigestion.smart.util.Utils;
import info.jalvorix.servigestion.smart.ws.HttpConnection;

import java.io.IOException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractCommand implements JsonCommand {

	private int error;
	private long milis;
	private Object response;
	
	public int getError() {
		return error;
	}

	public void setError(int error) {
		this.error = error;
	}
	
	public boolean isOk() {
		return error == 0;
	}
	
	public long getMilis() {
		return milis;
	}
	
	public void setMilis(long milis) {
		this.milis = milis;
	}
	
	@Override
	public void process(HttpConnection httpConnect) {
		try {
			JSONObject jsonRequest = new JSONObject();
			JSONObject jsonParams = getParams(); 
			if (jsonParams.getString(PARAM_WS).equals("ws")) {
				Log.i(getTag(), "Params " + jsonParams.toString());
			}
			// The base fields are put after getParams, so they overwrite any key of the same name
			// that a subclass set.
			jsonRequest.put(PARAM_IMEI, httpConnect.getImei());
			jsonParams.put(PARAM_APP, APP_NAME);
			jsonParams.put(PARAM_MILIS, System.currentTimeMillis());
			jsonParams.put(PARAM_ID_TAXISTA, httpConnect.getTaxista());
			jsonParams.put(PARAM_PASSWORD, httpConnect.getPassword());
			jsonRequest.put(PARAM_PARAMS, jsonParams);
			Object jsonData = httpConnect.post(jsonRequest);
			if (jsonData != null) {
				processResponse(jsonData);
			}
			else {
				// Code 100 means there was no usable JSON, either a body that is not an object or
				// a parse error. Code 99 means a network failure. In both cases milis is the local
				// clock.
				error = 100;
				milis = System.currentTimeMillis();
			}
		} catch (IOException e) {
			Log.e(getTag(), "Error IOException", e);
			error = 99;
			milis = System.currentTimeMillis();
		} catch (JSONException e) {
			Log.e(getTag(), "Error JSONException", e);
			error = 100;
			milis = System.currentTimeMillis();
		}
		
	}

	protected void processResponse(Object jsonData) throws JSONException {
		response = jsonData;
		JSONObject jsonResponse = (JSONObject)jsonData;
		// data.milis is read even when error is non-zero, so an error reply without it raises
		// JSONException and ends as error 100. If processData fails partway, error also becomes
		// 100, but any results it already stored remain.
		error = jsonResponse.getInt(RESULT_ERROR);
		milis = jsonResponse.getJSONObject(RESULT_DATA).getLong(RESULT_MILIS);
		if (error == 0) {
			processData(jsonResponse.getJSONObject(RESULT_DATA));
		}
	}

	/**
	 * These are package-private, so only commands in this package can supply the parameters and
	 * read the reply.
	 */
	abstract JSONObject getParams() throws JSONException;
	
	abstract void processData(JSONObject jsonData) throws JSONException;
	
	
	@Override
	public String toString() {
		return new StringBuilder(String.valueOf(getTag())).append(" ").append(response == null ? "null" : response.toString()).toString();
	}

	
	protected String getTag() {
		return getClass().getName();
	}
	
	protected String dateToString(Date date) {
		return Utils.dateToString(date);
	}
	
	protected Date parseString(String strDate) {
		return Utils.parseString(strDate);
	}
}
