/*
 * Drives the service form of MainActivity after a login and checks how the form reacts to what is
 * typed. The service and reserva numbers disable each other, and the CIF label takes the error
 * colour while the value fails the check. A no-price subscriber hides the amount and sets it to 0,
 * and decimals are cut to a fixed number of places. Signing with data missing marks the labels of
 * the empty fields.
 */
package info.jalvorix.servigestion.smart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;

public class ServiceFormTest extends AppTestBase {

	/**
	 * Reads the label's current text colour, which the tests compare with the error colour
	 * resource to tell whether a field was flagged.
	 */
	private static int color(MainActivity main, int id) {
		return ((TextView) main.findViewById(id)).getCurrentTextColor();
	}

	/** Types into a field and moves the focus on to the next one, as the driver does. */
	private static void type(MainActivity main, int id, String value, int next) {
		main.findViewById(id).requestFocus();
		text(main, id, value);
		main.findViewById(next).requestFocus();
	}

	@Test
	public void numbersDisableEachOther() {
		MainActivity main = loggedIn();
		type(main, R.id.edtNumeroServicio, "501", R.id.edtAbonado);
		assertFalse(main.findViewById(R.id.edtNumeroReserva).isEnabled());

		// Starts again from loggedIn, so the reserva field is tested apart from the service number
		// typed above.
		main = loggedIn();
		type(main, R.id.edtNumeroReserva, "77", R.id.edtAbonado);
		assertFalse(main.findViewById(R.id.edtNumeroServicio).isEnabled());
	}

	@Test
	public void cifIsCheckedByValidador() {
		MainActivity main = loggedIn();
		int error = main.getResources().getColor(R.color.error_textview_color_text);
		// With the shown Validador, 12345678 % 23 = 14, which picks Z from its NIF letters, so a
		// value ending in A fails and the label takes the error colour.
		type(main, R.id.edtCif, "12345678A", R.id.edtHistorial);
		assertEquals(error, color(main, R.id.txtCif));
		type(main, R.id.edtCif, "12345678Z", R.id.edtHistorial);
		assertTrue(error != color(main, R.id.txtCif));
		// Read as a CIF, the digits 5837843 give a control sum of 39 and so a control of 1, and a
		// B type must end in that digit, so this value passes.
		type(main, R.id.edtCif, "B58378431", R.id.edtHistorial);
		assertTrue(error != color(main, R.id.txtCif));
	}

	@Test
	public void noPriceSubscriberHidesImporte() {
		MainActivity main = loggedIn();
		// The amount is set before the subscriber, so the test can see that subscriber 900 also
		// resets it to 0, while 100 brings the amount back.
		text(main, R.id.edtImporte, "12.50");
		type(main, R.id.edtAbonado, "900", R.id.edtNombre);
		assertEquals(View.GONE, main.findViewById(R.id.layImporte).getVisibility());
		assertEquals("0", text(main, R.id.edtImporte));
		type(main, R.id.edtAbonado, "100", R.id.edtNombre);
		assertEquals(View.VISIBLE, main.findViewById(R.id.layImporte).getVisibility());
	}

	@Test
	public void decimalsAreLimited() {
		MainActivity main = loggedIn();
		// The amount keeps two decimals and kms keeps three, and extra digits are dropped, not
		// rounded: 3.14159 gives 3.141, not 3.142.
		text(main, R.id.edtImporte, "12.345");
		text(main, R.id.edtKms, "3.14159");
		assertEquals("12.34", text(main, R.id.edtImporte));
		assertEquals("3.141", text(main, R.id.edtKms));
	}

	@Test
	public void firmarWithDataMissingMarksTheLabels() {
		MainActivity main = loggedIn();
		int error = main.getResources().getColor(R.color.error_textview_color_text);
		// Only the number and the subscriber are filled, so the name and kms labels take the error
		// colour while the filled subscriber label does not.
		text(main, R.id.edtNumeroServicio, "501");
		text(main, R.id.edtAbonado, "100");
		main.findViewById(R.id.btnFirmarServicio).performClick();
		assertEquals(main.getString(R.string.error_faltan_datos), mensaje(main));
		assertEquals(error, color(main, R.id.txtNombre));
		assertEquals(error, color(main, R.id.txtKms));
		assertTrue(error != color(main, R.id.txtAbonado));
	}
}
