/*
 * Turns a GPS fix into display text for a street and a town. getLocationInfo first asks the
 * platform Geocoder; if the street or the postcode-plus-town is still empty, it queries Google's
 * geocoding JSON service over HTTP. If the street is still empty after that, it falls back to the
 * raw coordinates. Every lookup failure is swallowed, so the caller always gets a four-element
 * array of non-null strings. componente picks JSON address parts by their type.
 */
package info.jalvorix.servigestion.smart.util.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.util.Log;

import com.squareup.okhttp.ConnectionPool;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.CookieHandler;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseLocation {

    /**
     * The read timeout is used doubled, giving 21000 ms, close to the 21010 ms connect timeout.
     */
    private static final int READ_TIMEOUT = 10500;
    private static final int WRITE_TIMEOUT = 10500;
    /**
     * The values overlap on purpose: DIRECCION_SIN_NUMERO, POBLACION_SIN_NUMERO, POBLACION and
     * PROVINCIA (0 to 3) index the result array, while NUMERO, DIRECCION and CODIGO_POSTAL index
     * the JSON address_components array.
     */
    protected static final int DIRECCION_SIN_NUMERO = 0;
    protected static final int NUMERO = 0;
    protected static final int DIRECCION = 1;
    protected static final int POBLACION_SIN_NUMERO = 1;
    protected static final int POBLACION = 2;
    protected static final int PROVINCIA = 3;
    protected static final int REGION = 4;
    protected static final int PAIS = 5;
    protected static final int CODIGO_POSTAL = 6;
    protected static final String DESCRIPCION = "long_name";

    public static String[] getLocationInfo(Location location, Context context) {

        // The slots hold: 0 street and number, 1 postcode and town, 2 postcode alone, 3 town
        // alone. All start as "" so the length checks below never meet null.
        String[] result = new String[4];
        result[DIRECCION_SIN_NUMERO] = "";
        result[POBLACION_SIN_NUMERO] = "";
        result[POBLACION] = "";
        result[PROVINCIA] = "";

        Geocoder geocoder = new Geocoder(context);

        if (geocoder != null) {
            List<Address> addresses = null;

            try {
                // Asks for at most one match; an IOException leaves addresses null, which is
                // treated as no data.
                addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            } catch (IOException e) {
            }

            if ((addresses != null) && (addresses.size() > 0)) {
                Address address = addresses.get(0);
                // The street is filled only when both the name and the number are known, e.g.
                // "Mayor" and "5" give "Mayor 5".
                if ((address.getThoroughfare() != null) && (address.getSubThoroughfare() != null)) {
                    result[DIRECCION_SIN_NUMERO] = address.getThoroughfare() + " " + address.getSubThoroughfare();
                }
                if ((address.getPostalCode() != null) && (address.getLocality() != null)) {
                    result[POBLACION_SIN_NUMERO] = address.getPostalCode() + " " + address.getLocality();
                }
                if (address.getPostalCode() != null) {
                    result[POBLACION] = address.getPostalCode();
                }
                if (address.getLocality() != null) {
                    result[PROVINCIA] = address.getLocality();
                }
            }
        }

        // Si el geocoder no dio datos completos se consulta el servicio web de geocodificación
        if ((result[DIRECCION_SIN_NUMERO].length() == 0) || (result[POBLACION_SIN_NUMERO].length() == 0)) {
            try {
                String urlString = "http://maps.google.com/maps/api/geocode/json?" + "latlng=" + location.getLatitude() + "," + location.getLongitude() + "&sensor=false";

                OkHttpClient client = new OkHttpClient();
                client.setConnectTimeout(21010L, TimeUnit.MILLISECONDS);
                client.setReadTimeout(READ_TIMEOUT * 2, TimeUnit.MILLISECONDS);
                client.setWriteTimeout(WRITE_TIMEOUT, TimeUnit.MILLISECONDS);

                client.setCookieHandler(CookieHandler.getDefault());
                client.setConnectionPool(new ConnectionPool(10, 60000L));

                Request request = new Request.Builder()
                        .url(urlString).build();
                Response response = client.newCall(request).execute();

                String output = response.body().string();

                // If the body is not JSON, the empty object makes getJSONArray throw; the last
                // catch swallows that and keeps the Geocoder values.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject = new JSONObject(output);
                } catch (JSONException e) {
                }

                JSONArray jsonDirecciones = jsonObject.getJSONArray("results");
                JSONArray jsDireccion = jsonDirecciones.getJSONObject(0).getJSONArray("address_components");

                // With seven or more components, the first two are taken as number and street and
                // joined street-first, e.g. "5" and "Mayor" give "Mayor 5"; with fewer, only the
                // first component's name is used.
                if (jsDireccion.length() > CODIGO_POSTAL) {
                    result[DIRECCION_SIN_NUMERO] = jsDireccion.getJSONObject(DIRECCION).getString(DESCRIPCION) + " " + jsDireccion.getJSONObject(NUMERO).getString(DESCRIPCION);
                } else {
                    result[DIRECCION_SIN_NUMERO] = jsDireccion.getJSONObject(0).getString(DESCRIPCION);
                }

                // el código postal y la población se buscan por su tipo: el orden de los componentes varía
                String codigoPostal = componente(jsDireccion, "postal_code");
                String poblacion = componente(jsDireccion, "locality");
                // These overwrite the Geocoder values even when a part is missing; trim drops the
                // gap, so "" and "Town" give "Town".
                result[POBLACION_SIN_NUMERO] = (codigoPostal + " " + poblacion).trim();
                result[POBLACION] = codigoPostal;
                result[PROVINCIA] = poblacion;

            } catch (UnsupportedEncodingException e) {
            } catch (IOException e) {
            } catch (Exception e) {
            }
        }

        // Last resort: the coordinates in brackets, e.g. "(1.5,2.25)", so the street slot is never
        // empty.
        if (result[DIRECCION_SIN_NUMERO].length() == 0) {
            result[DIRECCION_SIN_NUMERO] = "(" + location.getLatitude() + "," + location.getLongitude() + ")";
            Log.i(ParseLocation.class.getSimpleName(), "gps : " + result[DIRECCION_SIN_NUMERO]);
        }

        return result;
    }

    // Devuelve el long_name del primer componente del tipo dado, o "" si no lo hay
    private static String componente(JSONArray componentes, String tipo) throws JSONException {
        // Scans components in order and returns the first whose types list contains tipo, so which
        // component is found does not depend on position.
        for (int i = 0; i < componentes.length(); i++) {
            JSONArray tipos = componentes.getJSONObject(i).getJSONArray("types");
            for (int j = 0; j < tipos.length(); j++) {
                if (tipo.equals(tipos.getString(j))) {
                    return componentes.getJSONObject(i).getString(DESCRIPCION);
                }
            }
        }
        return "";
    }

}
