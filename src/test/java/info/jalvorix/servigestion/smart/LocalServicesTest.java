/*
 * Covers the list of services kept on the phone, opened from the main menu. Rows show the number,
 * the amount with a comma decimal, the date and the motive, with cancelled rows in red. A footer
 * gives the count and the total. Tapping a row opens an edit form that refuses an empty name,
 * saves changes or deletes the service, and for a cancelled service offers only the motive.
 */
package info.jalvorix.servigestion.smart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import info.jalvorix.servigestion.smart.persist.entity.Servicio;
import info.jalvorix.servigestion.smart.ui.ConsultarServiciosLocalesActivity;
import info.jalvorix.servigestion.smart.ui.ModificarServicioActivity;

import com.google.gson.JsonObject;

import org.junit.Test;

import stub.CentralServer;

public class LocalServicesTest extends AppTestBase {

	private ConsultarServiciosLocalesActivity lista(MainActivity main) {
		// The menu item starts the local list for result, and started then builds that activity.
		shadowOf(main).clickMenuItem(R.id.menu_consultar_servicios);
		return started(main, ConsultarServiciosLocalesActivity.class);
	}

	private static View fila(ConsultarServiciosLocalesActivity lista, int posicion) {
		ListView list = lista.findViewById(R.id.listServicios);
		// Builds a fresh row view from the adapter, as the list would draw it.
		return list.getAdapter().getView(posicion, null, list);
	}

	private ModificarServicioActivity modificar(ConsultarServiciosLocalesActivity lista, int posicion) {
		ListView list = lista.findViewById(R.id.listServicios);
		// Clicking with the row's own view and position sends the same item event a tap would.
		list.performItemClick(fila(lista, posicion), posicion, posicion);
		return started(lista, ModificarServicioActivity.class);
	}

	@Test
	public void listShowsRowsCountAndTotal() {
		MainActivity main = loggedIn();
		firmado(main, "501", "12.50", true);
		firmado(main, "502", "7.25", true);
		// Cancel with spinner position 1, the first motive.
		anulado(main, "503", 1, true);
		ConsultarServiciosLocalesActivity lista = lista(main);

		// The count includes all three rows, but only signed amounts add up: 12.50 + 7.25 = 19.75,
		// shown with a comma; the cancelled row adds nothing.
		assertEquals(lista.getString(R.string.totales, 3, "19,75"), text(lista, R.id.totales));
		View fila = fila(lista, 1);
		assertEquals("502", ((TextView) fila.findViewById(R.id.numeroServicio)).getText().toString());
		assertEquals("7,25", ((TextView) fila.findViewById(R.id.importe)).getText().toString());
		// The date is shown as dd/MM/yyyy HH:mm.
		assertTrue(((TextView) fila.findViewById(R.id.fecha)).getText().toString().matches("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d"));
		// Signed rows use white text; cancelled rows are checked below to be red.
		assertEquals(Color.WHITE, ((TextView) fila.findViewById(R.id.numeroServicio)).getCurrentTextColor());
		fila = fila(lista, 2);
		assertEquals("Cliente no presentado", ((TextView) fila.findViewById(R.id.anulacion)).getText().toString());
		assertEquals(Color.RED, ((TextView) fila.findViewById(R.id.numeroServicio)).getCurrentTextColor());
	}

	@Test
	public void editAndDeleteAStoredService() {
		MainActivity main = loggedIn();
		firmado(main, "501", "12.50", true);
		firmado(main, "502", "7.25", true);
		ConsultarServiciosLocalesActivity lista = lista(main);

		ModificarServicioActivity modificar = modificar(lista, 0);
		assertEquals("501", text(modificar, R.id.edtNumeroServicio));
		assertEquals("Joan Puig", text(modificar, R.id.edtNombre));
		// An empty name blocks saving, so the form stays open.
		text(modificar, R.id.edtNombre, "");
		modificar.findViewById(R.id.btnGuardar).performClick();
		assertFalse(modificar.isFinishing());

		text(modificar, R.id.edtNombre, "Pere Vila");
		text(modificar, R.id.edtImporte, "15.00");
		modificar.findViewById(R.id.btnGuardar).performClick();
		assertTrue(modificar.isFinishing());
		back(modificar);
		Servicio servicio = (Servicio) app(main).getServicios().get(0);
		assertEquals("Pere Vila", servicio.getNombre());
		assertEquals(15.0, servicio.getImporte(), 0);
		// The new total is 15.00 + 7.25 = 22.25, and the footer refreshes after back.
		assertEquals(lista.getString(R.string.totales, 2, "22,25"), text(lista, R.id.totales));

		modificar = modificar(lista, 1);
		modificar.findViewById(R.id.btnBorrar).performClick();
		back(modificar);
		assertEquals(1, app(main).getServicios().size());
		// After row 1 is deleted, only 501 at 15.00 is left.
		assertEquals(lista.getString(R.string.totales, 1, "15,00"), text(lista, R.id.totales));
	}

	@Test
	public void aCancelledServiceEditsItsMotive() {
		MainActivity main = loggedIn();
		anulado(main, "503", 1, true);
		ModificarServicioActivity modificar = modificar(lista(main), 0);
		// The customer and amount sections are hidden for a cancelled service.
		assertEquals(View.GONE, modificar.findViewById(R.id.layAbonado).getVisibility());
		assertEquals(View.GONE, modificar.findViewById(R.id.layImporte).getVisibility());
		Spinner motivos = modificar.findViewById(R.id.spiMotivos);
		// The stored motive is preselected at position 1.
		assertEquals(1, motivos.getSelectedItemPosition());
		motivos.setSelection(3);
		modificar.findViewById(R.id.btnGuardar).performClick();
		back(modificar);
		Servicio servicio = (Servicio) app(main).getServicios().get(0);
		// Position 3 is the third motive, code 03.
		assertEquals("03", servicio.getCodigoMotivoAnulacion());
		assertEquals("Anulado por la central", servicio.getDescripcionMotivoAnulacion());
	}

	@Test
	public void aMotiveTheCentralNoLongerListsLeavesThePlaceholder() throws Exception {
		anulado(loggedIn(), "503", 1, true);
		// by the next start the central no longer lists that motive
		JsonObject data = CentralServer.loadData();
		// Removing entry 0 of motivos drops the motive with code 01, which the stored cancel uses.
		data.getAsJsonArray("motivos").remove(0);
		central.stop();
		// Restarts the central with the trimmed data on a new port, and the proxy is pointed at
		// it.
		central = new CentralServer(data, null);
		useProxyPort(central.start(0));

		// Logging in again reloads the motives from the restarted central.
		ModificarServicioActivity modificar = modificar(lista(loggedIn()), 0);
		// The stored motive is missing from the list, so the spinner sits on position 0 and saving
		// is refused.
		assertEquals(0, ((Spinner) modificar.findViewById(R.id.spiMotivos)).getSelectedItemPosition());
		modificar.findViewById(R.id.btnGuardar).performClick();
		assertFalse(modificar.isFinishing());
	}
}
