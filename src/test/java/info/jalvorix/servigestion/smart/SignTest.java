/*
 * Takes a service from MainActivity through FirmarActivity and checks what reaches CentralServer
 * and what stays on the phone. Before each test, placeThePhone caches a GPS fix, caches an older
 * network fix and queues one geocoder address. A sent service must carry that address and the GPS
 * latitude. The other tests cover a live fix when none is cached, services kept on the phone, and
 * a rating that is required and is cleared together with the signature.
 */
package info.jalvorix.servigestion.smart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.JsonObject;

import info.jalvorix.servigestion.smart.ui.FirmarActivity;

import java.io.File;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@Config(shadows = GeocoderShadow.class)
public class SignTest extends AppTestBase {

	@Before
	public void placeThePhone() {
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(41.3851);
		fix.setLongitude(2.1734);
		fix.setTime(System.currentTimeMillis());
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		// an older network fix elsewhere does not replace the GPS one
		Location red = new Location(LocationManager.NETWORK_PROVIDER);
		red.setLatitude(41.0);
		red.setLongitude(2.0);
		// 3600000 ms puts the network fix one hour before the GPS fix.
		red.setTime(fix.getTime() - 3600000);
		shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, red);
		Address address = new Address(new Locale("es", "ES"));
		address.setThoroughfare("Carrer Gran");
		address.setSubThoroughfare("10");
		address.setPostalCode("08001");
		address.setLocality("Barcelona");
		// The sent service must join thoroughfare and sub-thoroughfare into "Carrer Gran 10".
		GeocoderShadow.addresses.add(address);
	}

	/**
	 * Returns the bitmap behind the signature view, so a test can compare instances before and
	 * after borrar.
	 */
	private static Bitmap firma(FirmarActivity firmar) {
		ImageView view = firmar.findViewById(R.id.signatureImageView);
		return ((BitmapDrawable) view.getDrawable()).getBitmap();
	}

	@Test
	public void signedServiceIsSentToTheCentral() {
		MainActivity main = loggedIn();
		FirmarActivity firmar = firmar(main, "501", "12.50", false);
		stroke(firmar);
		firmar.findViewById(R.id.rbValoracionPositiva).performClick();
		firmar.findViewById(R.id.btnValidarFirma).performClick();
		idle();
		// After a successful send, the signature file must no longer exist.
		assertFalse(new File(MainActivity.SIGNATURE_FILE_NAME).exists());
		assertEquals(firmar.getString(R.string.enviado_correcto), mensaje(firmar));
		assertTrue(firmar.isFinishing());
		back(firmar);
		assertEquals("", text(main, R.id.edtNumeroServicio));

		// Services are read back under driver 0007, as in the other tests; latitud must be the GPS
		// fix's 41.3851, not the network fix's 41.0.
		JsonObject servicio = central.getServicios("0007").get(0);
		assertEquals("501", servicio.get("numero_despacho").getAsString());
		assertEquals(12.5, servicio.get("importe").getAsDouble(), 0);
		assertEquals(3.2, servicio.get("kms").getAsDouble(), 0);
		assertEquals("100", servicio.get("abonado").getAsString());
		assertEquals("Joan Puig", servicio.get("nombre").getAsString());
		assertEquals("12345678Z", servicio.get("cif").getAsString());
		assertEquals("H-1", servicio.get("historial").getAsString());
		assertTrue(servicio.get("valoracion").getAsBoolean());
		assertTrue(servicio.get("firma").getAsString().startsWith("[-119,80,78,71"));
		assertEquals("Carrer Gran 10", servicio.get("via").getAsString());
		assertEquals("08001", servicio.get("codigo_postal").getAsString());
		assertEquals("Barcelona", servicio.get("poblacion").getAsString());
		assertEquals(41.3851, servicio.get("latitud").getAsDouble(), 0);
		// The seconds in the date must be 00, so the sent time is cut to the minute.
		assertTrue(servicio.get("fecha").getAsString().matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:00Z"));
	}

	@Test
	public void withNoCachedFixTheLiveOneReachesTheService() {
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// Clearing both cached fixes leaves the fix simulated below as the only source, so a
		// latitud of 41.4 shows that the live update was used.
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
		shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, null);
		MainActivity main = loggedIn();
		FirmarActivity firmar = firmar(main, "501", "12.50", false);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(41.4);
		fix.setLongitude(2.18);
		fix.setTime(System.currentTimeMillis());
		shadowOf(manager).simulateLocation(fix);
		// idle runs before signing, so the simulated fix is handled first.
		idle();
		stroke(firmar);
		firmar.findViewById(R.id.rbValoracionPositiva).performClick();
		firmar.findViewById(R.id.btnValidarFirma).performClick();
		idle();
		assertEquals(firmar.getString(R.string.enviado_correcto), mensaje(firmar));
		assertEquals(41.4, central.getServicios("0007").get(0).get("latitud").getAsDouble(), 0);
	}

	@Test
	public void guardarKeepsTheServiceOnThePhone() {
		MainActivity main = loggedIn();
		// With the last argument true, the service stays in the app's list instead of going to the
		// central, and the warning in MainActivity becomes visible.
		FirmarActivity firmar = firmar(main, "501", "12.50", true);
		stroke(firmar);
		firmar.findViewById(R.id.rbValoracionNegativa).performClick();
		firmar.findViewById(R.id.btnValidarFirma).performClick();
		idle();
		assertEquals(firmar.getString(R.string.servicio_guardado), mensaje(firmar));
		back(firmar);

		assertTrue(central.getServicios("0007").isEmpty());
		assertEquals(1, app(main).getServicios().size());
		assertEquals(View.VISIBLE, main.findViewById(R.id.txtAviso).getVisibility());

		// with a service pending, the next one is kept on the phone too
		assertEquals(main.getString(R.string.servicio_guardado), firmado(main, "502", "7.25", false));
		assertTrue(central.getServicios("0007").isEmpty());
		assertEquals(2, app(main).getServicios().size());
	}

	@Test
	public void ratingIsRequiredBorrarClearsAndBackKeepsTheForm() {
		MainActivity main = loggedIn();
		FirmarActivity firmar = firmar(main, "501", "12.50", false);
		stroke(firmar);
		// Validating with a signature but no rating gives falta_valoracion and leaves the activity
		// open.
		firmar.findViewById(R.id.btnValidarFirma).performClick();
		assertEquals(firmar.getString(R.string.falta_valoracion), mensaje(firmar));
		assertFalse(firmar.isFinishing());

		firmar.findViewById(R.id.rbValoracionPositiva).performClick();
		Bitmap firmada = firma(firmar);
		// borrar gives the view a new bitmap and makes the rating buttons unclickable.
		firmar.findViewById(R.id.btnBorrarFirma).performClick();
		assertNotSame(firmada, firma(firmar));
		assertFalse(firmar.findViewById(R.id.rbValoracionPositiva).isClickable());
		// the rating given to the cleared signature goes with it
		firmar.findViewById(R.id.btnValidarFirma).performClick();
		assertEquals(firmar.getString(R.string.falta_valoracion), mensaje(firmar));

		// Back cancels the signing and returns to a form that still holds 501, with nothing sent.
		firmar.onBackPressed();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(firmar).getResultCode());
		back(firmar);
		assertEquals("501", text(main, R.id.edtNumeroServicio));
		assertTrue(central.getServicios("0007").isEmpty());
	}
}
