/*
 * Checks cancelling a service from the main screen. A cancel sent with a chosen motive reaches the
 * central and clears the form. A kept cancel stays on the phone with the motive's code and
 * description. A missing motive or a missing customer stops the flow before anything is sent.
 */
package info.jalvorix.servigestion.smart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Spinner;

import com.google.gson.JsonObject;

import info.jalvorix.servigestion.smart.persist.entity.Servicio;
import info.jalvorix.servigestion.smart.ui.AnularActivity;

import org.junit.Test;

public class CancelTest extends AppTestBase {

	@Test
	public void cancelIsSentWithTheMotive() {
		MainActivity main = loggedIn();
		AnularActivity anular = anular(main, "502", false);
		Spinner motivos = anular.findViewById(R.id.spiMotivos);
		// Four entries: the three motives loaded at login plus position 0, which is not a motive,
		// so position 2 holds the second motive.
		assertEquals(4, motivos.getAdapter().getCount());
		assertEquals("Avería del vehículo", motivos.getAdapter().getItem(2));
		motivos.setSelection(2);
		idle();
		anular.findViewById(R.id.btnAnularServicio).performClick();
		idle();
		assertEquals(anular.getString(R.string.enviada_anulacion), mensaje(anular));
		assertTrue(anular.isFinishing());
		back(anular);
		// A sent cancel empties the service number field on the main screen.
		assertEquals("", text(main, R.id.edtNumeroServicio));

		// Services the central recorded for driver 0007, in arrival order; this cancel is the only
		// one.
		JsonObject servicio = central.getServicios("0007").get(0);
		assertEquals("502", servicio.get("numero_despacho").getAsString());
		assertEquals("Avería del vehículo", servicio.get("anulacion").getAsString());
	}

	@Test
	public void guardarKeepsTheCancelOnThePhone() {
		MainActivity main = loggedIn();
		assertEquals(main.getString(R.string.servicio_guardado), anulado(main, "502", 1, true));

		// With keep ticked nothing reaches the central.
		assertTrue(central.getServicios("0007").isEmpty());
		Servicio servicio = (Servicio) app(main).getServicios().get(0);
		// Spinner position 1 is the first motive, whose code is 01.
		assertEquals("01", servicio.getCodigoMotivoAnulacion());
		assertEquals("Cliente no presentado", servicio.getDescripcionMotivoAnulacion());
	}

	@Test
	public void noMotiveOrNoReferenceDoesNothing() {
		MainActivity main = loggedIn();
		AnularActivity anular = anular(main, "502", false);
		// Pressed with the spinner still on position 0, so no motive is chosen.
		anular.findViewById(R.id.btnAnularServicio).performClick();
		idle();
		assertEquals(anular.getString(R.string.error_faltan_datos), mensaje(anular));
		assertFalse(anular.isFinishing());
		assertTrue(central.getServicios("0007").isEmpty());

		anular.findViewById(R.id.btnSalir).performClick();
		back(anular);
		// With abonado cleared, the main screen does not open the cancel screen at all, so nothing
		// is started for result.
		text(main, R.id.edtAbonado, "");
		main.findViewById(R.id.btnAnularServicio).performClick();
		assertNull(shadowOf(main).getNextStartedActivityForResult());
	}
}
