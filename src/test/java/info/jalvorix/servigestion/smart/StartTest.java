/*
 * Launching MainActivity must start LoginActivity, whose central spinner lists six servers in
 * order. Each must appear both as a Central's name and as its row text, and the buttons must be
 * labelled in Catalan.
 */
package info.jalvorix.servigestion.smart;

import static org.junit.Assert.assertEquals;

import android.widget.Spinner;
import android.widget.TextView;

import info.jalvorix.servigestion.smart.persist.entity.Central;
import info.jalvorix.servigestion.smart.ui.LoginActivity;

import org.junit.Test;

public class StartTest extends AppTestBase {

	@Test
	public void launcherOpensLoginWithCentralesInCatala() {
		MainActivity main = launch();
		LoginActivity login = started(main, LoginActivity.class);

		Spinner centrales = login.findViewById(R.id.spiCentrales);
		assertEquals(6, centrales.getAdapter().getCount());
		String[] nombres = {"Servidor (1)", "Servidor (2)", "Servidor (3)", "Servidor (4)", "Servidor (5)", "Servidor (D)"};
		for (int i = 0; i < nombres.length; i++) {
			assertEquals(nombres[i], ((Central) centrales.getAdapter().getItem(i)).getNombre());
			// getView with no recycled view checks the text the spinner shows, not only the item
			// behind it.
			TextView fila = (TextView) centrales.getAdapter().getView(i, null, centrales);
			assertEquals(nombres[i], fila.getText().toString());
		}
		assertEquals("Connectar", text(login, R.id.btnConectar));
		assertEquals("Sortir", text(login, R.id.btnSalir));
	}
}
