/*
 * Wraps one private SharedPreferences file holding the chosen central index, user, password and
 * locale. Each setter and remover commits synchronously, so the value is on disk when the call
 * returns. Getters return a fixed default when a key was never stored or was removed.
 */
package info.jalvorix.servigestion.smart.util.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Preferencias de la aplicación guardadas en SharedPreferences: central, usuario, contraseña e
 * idioma.
 */
public class Preferencias {

	private static final String PREFERENCIAS = "preferencias";
	private static final String CENTRAL = "central";
	private static final String USER = "user";
	private static final String PASSWORD = "password";
	private static final String LOCALE = "locale";

	private SharedPreferences preferences;

	public Preferencias(Context context) {
		preferences = context.getSharedPreferences(PREFERENCIAS, Context.MODE_PRIVATE);
	}

	public int getCentral() {
		// Returns 0 when no central was ever saved.
		return preferences.getInt(CENTRAL, 0);
	}

	public void setCentral(int central) {
		preferences.edit().putInt(CENTRAL, central).commit();
	}

	public String getUser() {
		// Returns null, not an empty string, when no user is stored, so callers must handle null.
		return preferences.getString(USER, null);
	}

	public void setUser(String user) {
		preferences.edit().putString(USER, user).commit();
	}

	/**
	 * Removing the key instead of storing an empty value makes getUser return null again.
	 */
	public void removeUser() {
		preferences.edit().remove(USER).commit();
	}

	public String getPassword() {
		return preferences.getString(PASSWORD, null);
	}

	public void setPassword(String password) {
		preferences.edit().putString(PASSWORD, password).commit();
	}

	public void removePassword() {
		preferences.edit().remove(PASSWORD).commit();
	}

	public String getLocale() {
		return preferences.getString(LOCALE, null);
	}

	public void setLocale(String locale) {
		preferences.edit().putString(LOCALE, locale).commit();
	}
}
