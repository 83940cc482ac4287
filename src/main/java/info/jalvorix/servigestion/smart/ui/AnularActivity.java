/*
 * Lets the user choose a cancellation reason for a service, then either sends the cancellation to
 * the central or stores it locally. The chosen reason and the location fix from BaseActivity's
 * lookup are both written as extras into this activity's own Intent. createServicio later builds
 * the Servicio entity from that Intent, so the Intent is the shared state between these steps. A
 * background task sends the entity or stores it in the workspace, then shows a message screen.
 * When that message screen returns, salir decides whether this screen closes with RESULT_OK.
 */
package info.jalvorix.servigestion.smart.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import info.jalvorix.servigestion.smart.R;
import info.jalvorix.servigestion.smart.SmartBarnataxiApplication;
import info.jalvorix.servigestion.smart.persist.PersistenceException;
import info.jalvorix.servigestion.smart.persist.entity.MotivoAnulacion;
import info.jalvorix.servigestion.smart.persist.entity.Servicio;
import info.jalvorix.servigestion.smart.util.location.ParseLocation;
import info.jalvorix.servigestion.smart.ws.json.AnularServicioCommand;

import java.util.Iterator;
import java.util.Vector;

public class AnularActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {

	private ProgressDialog dialog;
	/**
	 * Set by AnularServicioTask before it shows its message and read in onActivityResult, so only
	 * a cancellation that was sent or stored closes this screen.
	 */
	private boolean salir = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.anular_servicio);
		configureSpinner();
		configureButtons();
		// The fix found by the lookup reaches setDireccion below, which adds the location fields
		// that createServicio later copies into the entity.
		requestGPSListener();
	}

	private void configureSpinner() {
		Spinner spinner = (Spinner) findViewById(R.id.spiMotivos);
		spinner.setOnItemSelectedListener(this);
		// Position 0 holds the prompt added in getMotivosArray, so spinner position pos maps to
		// motivo pos - 1.
		ArrayAdapter<Object> adapter = new ArrayAdapter<Object>(this, android.R.layout.simple_spinner_dropdown_item, getMotivosArray());
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
	}
	
	private void configureButtons() {
		findViewById(R.id.btnAnularServicio).setOnTouchListener(mDelayHideTouchListener);
		findViewById(R.id.btnSalir).setOnTouchListener(mDelayHideTouchListener);

		findViewById(R.id.btnAnularServicio).setOnClickListener(this);
		findViewById(R.id.btnSalir).setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnAnularServicio:
			// The code extra exists only while a real reason is selected, so leaving the prompt
			// selected shows error_faltan_datos instead of starting the task.
			if (getCodigoMotivoAnulacion() != null) {
				dialog = ProgressDialog.show(this, getString(R.string.app_name), getString(R.string.enviar_servicio), true, false);
				new AnularServicioTask().execute();
			} else {
				mostrarMensaje(R.string.error_faltan_datos);
			}
			break;
		case R.id.btnSalir:
			setResult(Activity.RESULT_CANCELED);
			finish();
			break;
		default:
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case INTENT_MOSTRAR:
			// Every message opened through mostrarMensaje returns here with INTENT_MOSTRAR, so
			// provider and error messages leave the screen open unless the task set salir.
			if (salir) {
				setResult(Activity.RESULT_OK);
				finish();
			}
			break;
		default:
			break;
		}
	}
	
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		if (pos != 0) {
			// Example: selecting position 2 reads motivo index 1, the second reason in the list.
			MotivoAnulacion motivoAnulacion = getAplicacion().getMotivos().get(pos - 1);
			getIntent().putExtra("codigoAnulacion", motivoAnulacion.getCodigo());
			getIntent().putExtra("descripcionAnulacion", motivoAnulacion.getDescripcion());
		} else {
			getIntent().removeExtra("codigoAnulacion");
			getIntent().removeExtra("descripcionAnulacion");
		}
	}

	public void onNothingSelected(AdapterView<?> parent) {
		getIntent().removeExtra("codigoAnulacion");
		getIntent().removeExtra("descripcionAnulacion");
	}

	private Servicio createServicio() {
		Servicio servicio = (Servicio) SmartBarnataxiApplication.getWorkspace().newEntity("servicio");
		// The entity takes whatever extras the Intent holds at this moment: the reason, plus the
		// location fields if a fix has already arrived.
		servicio.setIntent(getIntent());
		return servicio;
	}

	@Override
	protected void setDireccion(Location location) {
		// A null fix leaves any location extras already stored untouched.
		if (location != null) {
			// The four address parts are read by index: street, full town, postal code, town.
			String[] direccionCompleta = ParseLocation.getLocationInfo(location, this);
			getIntent().putExtra("longitud", location.getLongitude());
			getIntent().putExtra("latitud", location.getLatitude());
			getIntent().putExtra("altitud", location.getAltitude());
			getIntent().putExtra("direccion", direccionCompleta[0]);
			getIntent().putExtra("poblacion_completa", direccionCompleta[1]);
			getIntent().putExtra("codigo_postal", direccionCompleta[2]);
			getIntent().putExtra("poblacion", direccionCompleta[3]);
		}
	}

	@Override
	protected String getDireccionDestino() {
		return getIntent().getExtras().getString("direccion");
	}

	protected String getCodigoMotivoAnulacion() {
		return getIntent().getExtras().getString("codigoAnulacion");
	}

	protected Object[] getMotivosArray() {
		Vector<String> v = new Vector<String>();

		v.add(getString(R.string.seleccione_motivo));
		Iterator<MotivoAnulacion> iterator = getAplicacion().getMotivos().iterator();
		while (iterator.hasNext()) {
			MotivoAnulacion motivoAnulacion = iterator.next();
			v.add(motivoAnulacion.getDescripcion());
		}

		return v.toArray();
	}

	private class AnularServicioTask extends AsyncTask<Object, Object, Boolean> {

		private Servicio servicio;

		@Override
		protected Boolean doInBackground(Object... params) {
			boolean result = false;

			servicio = createServicio();
			// Sends only when no services are pending and the Intent does not ask to save.
			// Otherwise result stays false and the entity is stored locally in onPostExecute.
			if (isEnviarServiciosCentral()) {
				AnularServicioCommand command = new AnularServicioCommand();
				command.setServicio(servicio);
				command.process(getAplicacion().getConnection());
				result = command.isOk();

				// After a successful send the entity is dropped. After a failed send it is kept,
				// so onPostExecute stores it instead.
				if (result)
					servicio = null;
			}

			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (dialog.isShowing())
				try {
					dialog.dismiss();
				} catch (Exception e) {}

			if (result) {
				// El servicio se ha enviado al servidor
				salir = true;
				mostrarMensaje(R.string.enviada_anulacion);
			} else if (servicio != null) {
				// guardar el servicio
				try {
					// The store runs in a transaction. On PersistenceException it is rolled back
					// and salir is set to false, so the screen stays open.
					SmartBarnataxiApplication.getWorkspace().beginTransaction();
					SmartBarnataxiApplication.getWorkspace().store("servicio", servicio);
					SmartBarnataxiApplication.getWorkspace().commit();
					salir = true;
					mostrarMensaje(R.string.servicio_guardado);
				} catch (PersistenceException exc) {
					Log.e("AnularActivity", "PersistenceException", exc);
					SmartBarnataxiApplication.getWorkspace().rollback();
					salir = false;
					mostrarMensaje(R.string.error_crear_firma);
				}

			} else {
				salir = false;
				// Mostrar mensaje
				mostrarMensaje(parseError(result.toString()));
			}
		}

	}
}
