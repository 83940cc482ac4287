package info.jalvorix.servigestion.smart.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;

import info.jalvorix.servigestion.smart.R;
import info.jalvorix.servigestion.smart.SmartBarnataxiApplication;
import info.jalvorix.servigestion.smart.util.storage.Preferencias;
import info.jalvorix.servigestion.smart.util.ui.SystemUiHider;

import java.util.Locale;

/**
 * Base for the app's screens. It locks portrait, applies the locale from preferences, and shows
 * messages in MostrarMensajeActivity. It also runs a location lookup whose results reach
 * subclasses through setDireccion.
 */
public abstract class BaseActivity extends Activity {

	private SystemUiHider mSystemUiHider;

	// Ocultación automática de la barra de sistema (desactivada)
	private static final boolean AUTO_HIDE = false;
	/**
	 * 1000 * 3 = 3000 ms.
	 */
	private static final int AUTO_HIDE_DELAY_MILLIS = (1000 * 3);

	private String locale;

	/**
	 * Returning false leaves the touch unconsumed, so the buttons' click listeners still fire.
	 */
	protected View.OnTouchListener mDelayHideTouchListener = new View.OnTouchListener() {
		public boolean onTouch(View view, MotionEvent motionEvent) {
			return false;
		}
	};

	Handler mHideHandler = new Handler();
	Runnable mHideRunnable = new Runnable() {
		@Override
		public void run() {
			mSystemUiHider.hide();
		}
	};

	/**
	 * Schedules a call to hide() in delay milliseconds, canceling any previously scheduled calls.
	 */
	protected void delayedHide(int delayMillis) {
		mHideHandler.removeCallbacks(mHideRunnable);
		mHideHandler.postDelayed(mHideRunnable, delayMillis);
	}

	private ProgressDialog dialog;
	private LocationManager locationManager;
	private LocationListener locationListener;
	private Location location;
	private Preferencias preferencias;

	// Activity result opciones
	protected static final int INTENT_MOSTRAR = 1000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// No cambiar la orientación
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// Preferencias
		preferencias = new Preferencias(getApplicationContext());
		restoreValues(savedInstanceState);
		// restore locale
		configureLocale();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Remover el control GPS
		removeGPSListener();
	}

	/**
	 * Recuperar los datos de la base de datos de las preferencias
	 */
	protected void restoreValues(Bundle savedInstanceState) {
		// The saved-state value is overwritten on the next line, so the stored preference decides
		// the locale. When none is stored, "ca" is applied and saved.
		locale = savedInstanceState != null ? savedInstanceState.getString("locale") : null;

		locale = getLocale();

		if (locale == null)
			setLocale("ca");

	}

	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		outState.putString("locale", locale);
	}
	
	public void mostrarMensaje(int resource) {
		mostrarMensaje(getString(resource));
	}
	
	/**
	 * The message is started for result with INTENT_MOSTRAR, so subclasses can act in
	 * onActivityResult after it is dismissed.
	 */
	public void mostrarMensaje(String mensaje) {
		Intent intent = new Intent(this, MostrarMensajeActivity.class);
		intent.putExtra("mensaje", mensaje);
		startActivityForResult(intent, INTENT_MOSTRAR);
	}

	/**
	 * Text after the first "=" is Base64-decoded; otherwise the text after the first "|" is
	 * returned; otherwise the message is unchanged. For example, "ERR|sin red" gives "sin red".
	 */
	protected String parseError(String mensaje) {
		String result = mensaje;
		if (mensaje.indexOf("=") != -1) {
			result = new String(Base64.decode(mensaje.substring(mensaje.indexOf("=") + 1), Base64.NO_WRAP));
		} else if (mensaje.indexOf("|") != -1) {
			result = mensaje.substring(mensaje.indexOf("|") + 1);
		}
		return result;
	}

	protected void setLocale(String locale) {
		this.locale = locale;

		configureLocale();
		saveLocale();
	}

	/**
	 * configurar el locale para android
	 */
 	protected void configureLocale() {
		if (locale != null ) {
			// Both the default Locale and the application resources are updated, so getString in
			// every screen uses the chosen language.
			Locale myLocale = new Locale(locale);
	        Locale.setDefault(myLocale);
	        Configuration config = new Configuration();
	        config.locale = myLocale;
	        getApplicationContext().getResources().updateConfiguration(config, getApplicationContext().getResources().getDisplayMetrics());
		}
	}

	/**
	 * Recuperar central
	 */
	protected int getSavedCentral() {
		return preferencias.getCentral();
	}

	/**
	 * Recuperar user
	 */
	protected String getSavedUser() {
		return preferencias.getUser();
	}

	/**
	 * Recuperar password
	 */
	protected String getSavedPassword() {
		return preferencias.getPassword();
	}

	/**
	 * Guardar las preferencias
	 */
	protected void saveUserPassword(int central, String user, String password) {
		preferencias.setCentral(central);
		preferencias.setUser(user);
		preferencias.setPassword(password);
	}

	/**
	 * Borrar las preferencias
	 */
	protected void removeUserPassword() {
		preferencias.removeUser();
		preferencias.removePassword();
	}

	/**
	 * Guarde locale
	 */
	private void saveLocale() {
		preferencias.setLocale(locale);
	}

	protected String getLocale() {
		return preferencias.getLocale();
	}

	protected SmartBarnataxiApplication getAplicacion() {
		return (SmartBarnataxiApplication)getApplication();
	}
	
	/**
	 * Esta función hay que sobrecargarla donde se necesite conocer la dirección
	 * destino a enviar al modulo de gps en busca de direcciones
	 */
	protected String getDireccionDestino() {
		return null;
	}

	/**
	 * Sobrecargar esta funcion donde sea necesario para saber cuando se tiene la dirección
	 */
	protected void setDireccion(Location location) {
	}

	/**
	 * Escuchar la localización
	 */
	protected void requestGPSListener() {
		// The progress dialog cannot be cancelled by the user; LocalizarPosicionTask dismisses it
		// when it finishes.
		dialog = ProgressDialog.show(this, getString(R.string.app_name), getString(R.string.localizando), true, false);
		new LocalizarPosicionTask().execute();
	}

	protected void removeGPSListener() {
		if (locationManager != null) {
			// Both fields are nulled so that a second call, such as onPause after
			// onLocationChanged, does nothing.
			locationManager.removeUpdates(locationListener);

			locationListener = null;
			locationManager = null;
		}
	}

	/**
	 * Devuelve true si no hay servicios pendientes de enviar y no se ha pedido guardar el servicio
	 */
	protected boolean isEnviarServiciosCentral() {
		// Returns true only when no services are pending locally and the Intent's "guardar" extra
		// is not true.
		return (getAplicacion().getServicios().size() == 0 && !getIntent().getExtras().getBoolean("guardar"));
	}

	// Localizar la posición actual
	private class LocalizarPosicionTask extends AsyncTask<Object, Object, Boolean> {

		@Override
		protected Boolean doInBackground(Object... params) {
			boolean result = false;

			// Lookup runs when no manager is held yet or when the subclass reports no destination
			// address.
			if (locationManager == null || getDireccionDestino() == null) {
				// The task keeps its own references: onPause may null the fields meanwhile, and
				// then the fixes below are no longer read.
				LocationManager manager = locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

				LocationListener listener = locationListener = new MyLocationListener();

				if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER))
					manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 5, listener,
							Looper.getMainLooper());
				manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 5, listener,
						Looper.getMainLooper());

				// Last-known fixes are tried in the order GPS, network, passive. The later ones
				// are consulted only while the location field is null.
				if (locationManager != null && manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
					setDireccion(location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
				}

				if (location == null && locationManager != null && manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
					setDireccion(location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER));
				}

				if (location == null && locationManager != null && manager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER)) {
					setDireccion(location = manager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER));
				}

				// With a last-known fix the listener registered above is removed; without one it
				// stays until the first live fix arrives or the screen pauses.
				if (location != null) {
					removeGPSListener();
				}
			}

			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (dialog.isShowing() || dialog != null)
				try {
					dialog.dismiss();
				} catch (Exception e) {}
		}

	}

	// Escuchar localización gps
	public class MyLocationListener implements LocationListener {
		@Override
		public void onLocationChanged(Location loc) {
			// The first live fix is passed on and then listening stops, so each registration
			// delivers at most one update.
			setDireccion(loc);
			removeGPSListener();
		}

		@Override
		public void onProviderDisabled(String provider) {
			mostrarMensaje(R.string.gps_disabled);
		}

		@Override
		public void onProviderEnabled(String provider) {
			mostrarMensaje(R.string.gps_enabled);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}

	}
}
