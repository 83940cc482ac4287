/*
 * Checks sending the services kept on the phone from the main menu. With the central reachable,
 * both services go out in order and leave the phone. When the central is down they stay on the
 * phone, an error message shows, and the local list opens.
 */
package info.jalvorix.servigestion.smart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import com.google.gson.JsonObject;

import info.jalvorix.servigestion.smart.ui.ConsultarServiciosLocalesActivity;

import java.util.List;

import org.junit.Test;

public class PendingTest extends AppTestBase {

	/** Keeps a signed service (rated +) and a cancelled one on the phone. */
	private MainActivity twoPending() {
		MainActivity main = loggedIn();
		firmado(main, "501", "12.50", true);
		// Even with the keep box unticked, this cancel ends up stored, as the message and the
		// count of 2 confirm.
		assertEquals(main.getString(R.string.servicio_guardado), anulado(main, "502", 3, false));
		assertEquals(2, app(main).getServicios().size());
		return main;
	}

	@Test
	public void pendingServicesAreSentAndLeaveThePhone() {
		MainActivity main = twoPending();
		shadowOf(main).clickMenuItem(R.id.menu_enviar_servicios);
		idle();
		assertEquals(main.getString(R.string.enviados_correcto), mensaje(main));
		assertTrue(app(main).getServicios().isEmpty());

		List<JsonObject> recibidos = central.getServicios("0007");
		assertEquals(2, recibidos.size());
		// Each record carries its own ws value: ese for the signed service and ase for the cancel.
		assertEquals("ese", recibidos.get(0).get("ws").getAsString());
		assertEquals("501", recibidos.get(0).get("numero_despacho").getAsString());
		assertTrue(recibidos.get(0).get("valoracion").getAsBoolean());
		assertEquals("ase", recibidos.get(1).get("ws").getAsString());
		// The motive at position 3 is sent by its description.
		assertEquals("Anulado por la central", recibidos.get(1).get("anulacion").getAsString());
	}

	@Test
	public void unreachableCentralKeepsThemAndOpensTheLocalList() {
		MainActivity main = twoPending();
		central.stop();
		shadowOf(main).clickMenuItem(R.id.menu_enviar_servicios);
		idle();
		// the local list opened after the message, and stands above it
		started(main, ConsultarServiciosLocalesActivity.class);
		// The error message, read after the list, shows that the sent services stayed on the
		// phone.
		assertEquals(main.getString(R.string.error_comunicaciones), mensaje(main));
		assertEquals(2, app(main).getServicios().size());
		assertFalse(main.isFinishing());
	}
}
