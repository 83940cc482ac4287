/*
 * Reports two pairs of package name and versionName. One comes from the installed package through
 * PackageManager. The other is fetched as JSON from the update server, whose protocol and host
 * come from ParametrosComunicaciones. Failures are logged and never thrown: a failed local lookup
 * leaves an empty version, and a failed server query returns null.
 */
package info.jalvorix.servigestion.smart.util.update;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import info.jalvorix.servigestion.smart.util.html.ParametrosComunicaciones;
import info.jalvorix.servigestion.smart.util.text.StringFormater;

import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Versión instalada de la aplicación y versión que ofrece el servidor de actualizaciones, cada una
 * como {nombre del paquete, versionName}.
 */
public class InformacionAplicacion implements ParametrosComunicaciones {

	private static final String PATH_VERSION = "/version";
	/**
	 * In milliseconds, used for both the connect and the read timeout, so an unresponsive server
	 * blocks each phase for at most about this long.
	 */
	private static final int TIMEOUT = 5000;

	private Context context;

	public InformacionAplicacion(Context context) {
		this.context = context;
	}

	public String[] getInstallPackageVersionInfo() {
		// The package name is filled in before the lookup, so a failed lookup still returns it,
		// with an empty version.
		String[] result = new String[] {context.getPackageName(), ""};
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			result[1] = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("InformacionAplicacion", "Paquete no encontrado", e);
		}
		return result;
	}

	/**
	 * El servidor responde {"packageName": ..., "versionName": ...}; null si no se puede consultar.
	 */
	public String[] getVersionFromServer() {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(PROTOCOL + "://" + UPDATE_SERVER + PATH_VERSION).openConnection();
			c.setConnectTimeout(TIMEOUT);
			c.setReadTimeout(TIMEOUT);
			// The whole body is read into one string before parsing. getInputStream throws for
			// HTTP error statuses, which ends up in the catch below and returns null.
			JSONObject json = new JSONObject(StringFormater.convertStreamToString(c.getInputStream()));
			c.disconnect();
			// A missing key makes getString throw JSONException, which also yields null.
			return new String[] {json.getString("packageName"), json.getString("versionName")};
		} catch (Exception e) {
			Log.w("InformacionAplicacion", "Servidor de actualizaciones no disponible", e);
			return null;
		}
	}
}
