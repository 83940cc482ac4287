/*
 * Holds process-wide state for the app: it starts ACRA crash reporting with a custom sender and a
 * device identifier, and hands the application context to a static Workspace. It also creates, on
 * first use, one shared HttpConnection keyed by that identifier. The user, password and server URL
 * setters pass straight through to that connection, so those values live there and not here.
 * setCentral chooses the server URL by index from a fixed list of centrals built on first use. The
 * service queries read the "servicio" entity table through the Workspace, filtered on the enviado
 * flag.
 */
package info.jalvorix.servigestion.smart;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import info.jalvorix.servigestion.smart.persist.Entity;
import info.jalvorix.servigestion.smart.persist.Workspace;
import info.jalvorix.servigestion.smart.persist.entity.Central;
import info.jalvorix.servigestion.smart.persist.entity.MotivoAnulacion;
import info.jalvorix.servigestion.smart.util.error.ErrorSenderFactory;
import info.jalvorix.servigestion.smart.ws.HttpConnection;

import java.util.ArrayList;
import java.util.List;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;
import org.acra.config.ACRAConfiguration;
import org.acra.config.ACRAConfigurationException;
import org.acra.config.ConfigurationBuilder;
import org.acra.sender.ReportSenderFactory;

/**
 * On a crash, ACRA shows a toast with crash_toast_text.
 */
@ReportsCrashes(mode = ReportingInteractionMode.TOAST, resToastText = R.string.crash_toast_text)
public class SmartBarnataxiApplication extends Application {

	static final String TAG = "SmartBarnataxiApplication";

	/**
	 * Static so that getWorkspace needs no instance; it has no context until onCreate calls
	 * setContext.
	 */
	private static Workspace ws = new Workspace();

	private List<Central> centrales;

	private List<MotivoAnulacion> motivos = null;
	private List<String> abonadosSinPrecio = null;
	private HttpConnection connection = null;

	private boolean looperPrepared;

	@Override
	public void onCreate() {

		// The following line triggers the initialization of ACRA
		try {
			// Java cannot create a generic array directly, so a raw Class array is cast to the
			// type that setReportSenderFactoryClasses expects.
			Class<?>[] rsf = {ErrorSenderFactory.class};
		    final ACRAConfiguration config =
		      new ConfigurationBuilder(this).setReportSenderFactoryClasses((Class<? extends ReportSenderFactory>[]) rsf).build();
			
			ACRA.init(this, config);
			ACRA.getErrorReporter().putCustomData(
					"deviceId", this.getImei());
		} catch (ACRAConfigurationException e) {
			// If configuration fails, ACRA is not started, but the workspace still receives its
			// context below.
			Log.e(TAG, "Error al configurar el ACRA", e);
		}

		// This must run before any getEntities call made through getWorkspace.
		ws.setContext(getApplicationContext());
		super.onCreate();
	}

	public HttpConnection getConnection() {
		// The device identifier is read only when the connection is first created and is kept
		// after that.
		if (connection == null) {
			connection = new HttpConnection(getImei());
		}
		return connection;

	}

	public void setCentral(int central) {
		// central is a zero-based index into getCentrales; for example, 5 selects DEMO, and an
		// index past the end throws IndexOutOfBoundsException.
		this.getConnection().setUrlServidor(this.getCentrales().get(central).getUrl());
	}

	public void setTaxista(String taxista) {
		this.getConnection().setTaxista(taxista);
	}

	public String getTaxista() {
		return this.getConnection().getTaxista();
	}
	public void setPassword(String password) {
		this.getConnection().setPassword(password);
	}

	public String getPassword() {
		return this.getConnection().getPassword();
	}
	public void setMotivos(List<MotivoAnulacion> list) {
		motivos = list;
	}

	public List<MotivoAnulacion> getMotivos() {
		return motivos;
	}
	public void setAbonadosSinPrecio(List<String> list) {
		this.abonadosSinPrecio = list;
	}

	public List<String> getAbonadosSinPrecio() {
		return this.abonadosSinPrecio;
	}

	public String getImei() {
		TelephonyManager telephonyManager = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);

		String imei = null;

		// Uses the telephony device id when that service exists; otherwise it falls back to the
		// Wi-Fi MAC address.
		if (telephonyManager != null) {
			imei = telephonyManager.getDeviceId(); // IMEI Devuelto en un String
		} else {
			WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			WifiInfo wInfo;
			wInfo = wifiManager.getConnectionInfo();
			imei = wInfo.getMacAddress();
		}
		return imei;
	}

	public String getFromAddress(String identificador) {
		return new StringBuilder(this.getString(R.string.app_name))
				.append(identificador == null ? "" : " " + identificador)
				.append(" ").append("<").append("smart@mail.example")
				.append(" >").toString();
	}

	public static Workspace getWorkspace() {
		return ws;
	}

	public List<Entity> getServiciosNoEnviados() {
		// enviado = 0 selects services not yet sent; getServiciosEnviados uses 1, and getServicios
		// has no filter.
		return getWorkspace().getEntities("servicio",
				"enviado = 0", null);
	}

	public List<Entity> getServiciosEnviados() {
		return getWorkspace().getEntities("servicio",
				"enviado = 1", null);
	}

	public List<Entity> getServicios() {
		return getWorkspace().getEntities("servicio", null, null);
	}



	public List<Central> getCentrales() {
		// Built once per instance; the order of these entries fixes the indices that setCentral
		// uses.
		if (centrales == null) {
			centrales = new ArrayList<Central>();
			centrales.add(createCentral("BARNATAXI", "Servidor (1)",
					"http://central1.example:9999/app.ws/services/ws"));
			centrales.add(createCentral("AERO", "Servidor (2)",
					"http://192.168.1.23:8080/app.ws/services/ws"));
			centrales.add(createCentral("MASTER", "Servidor (3)",
					"http://central3.example:9999/app.ws/services/ws"));
			centrales.add(createCentral("COLZENT", "Servidor (4)",
					"http://central4.example:9999/app.ws/services/ws"));
			centrales.add(createCentral("LIVING", "Servidor (5)",
					"http://central5.example:9999/app.ws/services/ws"));
			centrales.add(createCentral("DEMO", "Servidor (D)",
					"http://demo.example:9999/app.ws/services/ws"));

		}
		return centrales;
	}

	private Central createCentral(String codigo, String nombre, String url) {
		Central central = new Central();
		central.setCodigo(codigo);
		central.setNombre(nombre);
		central.setUrl(url);
		return central;
	}

}
