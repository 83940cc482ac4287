/*
 * Exercises the login screen that opens at launch. A good login stores the driver, the motives and
 * the customers without price; with the remember box ticked, the next launch refills the form, and
 * unticking it forgets the credentials. Wrong or empty passwords show a message without logging
 * in. Salir cancels and ends the app. The language buttons relabel the screen and keep the choice
 * across launches.
 */
package info.jalvorix.servigestion.smart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.Spinner;

import info.jalvorix.servigestion.smart.ui.LoginActivity;

import java.util.Arrays;

import org.junit.Test;

public class LoginTest extends AppTestBase {

	@Test
	public void goodLoginKeepsMotivesAndRemembersOnlyWhenTicked() {
		MainActivity main = launch();
		LoginActivity login = fillLogin(main, "7", "secreto");
		((Spinner) login.findViewById(R.id.spiCentrales)).setSelection(2);
		((CheckBox) login.findViewById(R.id.chkSalvar)).setChecked(true);
		// Central position 2 and the ticked remember box are both expected back on the next
		// launch.
		login.findViewById(R.id.btnConectar).performClick();
		idle();
		assertTrue(login.isFinishing());
		back(login);

		assertFalse(main.isFinishing());
		// Typed as 7, kept as 0007.
		assertEquals("0007", app(main).getTaxista());
		// Customers the central lists without price; here only 900.
		assertEquals(Arrays.asList("900"), app(main).getAbonadosSinPrecio());
		assertEquals(3, app(main).getMotivos().size());
		// Index 1 of the app's motives appears at spinner position 2 on the cancel screen.
		assertEquals("Avería del vehículo", app(main).getMotivos().get(1).getDescripcion());

		// A fresh launch opens a new login that shows the remembered values.
		login = started(launch(), LoginActivity.class);
		assertEquals("0007", text(login, R.id.edtUsuario));
		assertEquals("secreto", text(login, R.id.edtPassword));
		assertEquals(2, ((Spinner) login.findViewById(R.id.spiCentrales)).getSelectedItemPosition());
		((CheckBox) login.findViewById(R.id.chkSalvar)).setChecked(false);
		// Connecting with the remember box unticked clears the saved user and password, as the
		// next launch shows.
		login.findViewById(R.id.btnConectar).performClick();
		idle();

		login = started(launch(), LoginActivity.class);
		assertEquals("", text(login, R.id.edtUsuario));
		assertEquals("", text(login, R.id.edtPassword));
	}

	@Test
	public void wrongPasswordShowsAuthenticationError() {
		MainActivity main = launch();
		LoginActivity login = fillLogin(main, "7", "mala");
		login.findViewById(R.id.btnConectar).performClick();
		idle();
		assertEquals(login.getString(R.string.error_autentificacion), mensaje(login));
		assertFalse(login.isFinishing());
		// No motives are loaded when authentication fails.
		assertNull(app(main).getMotivos());
	}

	@Test
	public void emptyPasswordSendsNothing() {
		MainActivity main = launch();
		LoginActivity login = fillLogin(main, "7", "");
		login.findViewById(R.id.btnConectar).performClick();
		idle();
		// An empty password stops the login, and no driver is set.
		assertEquals(login.getString(R.string.error_faltan_datos), mensaje(login));
		assertNull(app(main).getTaxista());
	}

	@Test
	public void salirFinishesTheApp() {
		MainActivity main = launch();
		LoginActivity login = started(main, LoginActivity.class);
		login.findViewById(R.id.btnSalir).performClick();
		// Salir sets a cancelled result, and main finishes when that result comes back.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(login).getResultCode());
		back(login);
		assertTrue(main.isFinishing());
	}

	@Test
	public void languageButtonsSwitchTextsAndTheChoiceIsKept() {
		LoginActivity login = started(launch(), LoginActivity.class);
		// The default texts are Catalan.
		assertEquals("Connectar", text(login, R.id.btnConectar));
		login.findViewById(R.id.btnCastellano).performClick();
		assertEquals("Conectar", text(login, R.id.btnConectar));
		assertEquals("Contraseña", text(login, R.id.txtPassword));

		// Spanish survives a relaunch because the chosen locale is saved.
		login = started(launch(), LoginActivity.class);
		assertEquals("Conectar", text(login, R.id.btnConectar));
		login.findViewById(R.id.btnCatala).performClick();
		assertEquals("Contrasenya", text(login, R.id.txtPassword));
	}
}
