package info.jalvorix.servigestion.smart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Spinner;

import com.google.gson.JsonObject;

import info.jalvorix.servigestion.smart.ui.AnularActivity;
import info.jalvorix.servigestion.smart.ui.ConsultarServiciosLocalesActivity;
import info.jalvorix.servigestion.smart.ui.FirmarActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PendingTest extends AppTestBase {

	/** Keeps a signed service (rated +) and a cancelled one on the phone. */
	private MainActivity twoPending() {
		MainActivity main = loggedIn();
		FirmarActivity firmar = firmar(main, true);
		stroke(firmar);
		firmar.findViewById(R.id.rbValoracionPositiva).performClick();
		firmar.findViewById(R.id.btnValidarFirma).performClick();
		idle();
		mensaje(firmar);
		back(firmar);

		text(main, R.id.edtNumeroServicio, "502");
		text(main, R.id.edtAbonado, "100");
		main.findViewById(R.id.btnAnularServicio).performClick();
		AnularActivity anular = started(main, AnularActivity.class);
		((Spinner) anular.findViewById(R.id.spiMotivos)).setSelection(3);
		idle();
		anular.findViewById(R.id.btnAnularServicio).performClick();
		idle();
		assertEquals(anular.getString(R.string.servicio_guardado), mensaje(anular));
		back(anular);
		assertEquals(2, app(main).getServicios().size());
		return main;
	}

	private static SmartBarnataxiApplication app(MainActivity main) {
		return (SmartBarnataxiApplication) main.getApplication();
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
		assertEquals("ese", recibidos.get(0).get("ws").getAsString());
		assertEquals("501", recibidos.get(0).get("numero_despacho").getAsString());
		assertTrue(recibidos.get(0).get("valoracion").getAsBoolean());
		assertEquals("ase", recibidos.get(1).get("ws").getAsString());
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
		assertEquals(main.getString(R.string.error_comunicaciones), mensaje(main));
		assertEquals(2, app(main).getServicios().size());
		assertFalse(main.isFinishing());
	}
}
