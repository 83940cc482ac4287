/*
 * Tests the screen that queries the central for the driver's services between two dates. Both
 * dates default to today. Results list signed and cancelled services with colours and a footer
 * giving count and total. A past range returns nothing, and a communications failure shows an
 * error and hides the totals.
 */
package info.jalvorix.servigestion.smart;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import info.jalvorix.servigestion.smart.ui.ConsultarServiciosActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class QueryCentralTest extends AppTestBase {

	private static void fecha(ConsultarServiciosActivity consulta, int boton, int year, int month, int day) {
		consulta.findViewById(boton).performClick();
		// The button opens a date picker, and the newest dialog is taken.
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The month is zero-based, so 0 is January.
		picker.updateDate(year, month, day);
		// Pressing OK writes the picked date into the button's label.
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static TextView celda(ListView list, int posicion, int id) {
		return list.getAdapter().getView(posicion, null, list).findViewById(id);
	}

	@Test
	public void queryListsTheCentralsServicesInTheRange() {
		MainActivity main = loggedIn();
		// Keep is unticked, so both services go to the central, and today's query finds them.
		firmado(main, "501", "12.50", false);
		anulado(main, "503", 2, false);
		// The settings menu item opens the central query screen.
		shadowOf(main).clickMenuItem(R.id.menu_settings);
		ConsultarServiciosActivity consulta = started(main, ConsultarServiciosActivity.class);
		// Uses the same pattern as the date buttons, so the strings compare directly.
		String hoy = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
		assertEquals(hoy, text(consulta, R.id.btnFechaInicial));
		assertEquals(hoy, text(consulta, R.id.btnFechaFinal));

		consulta.findViewById(R.id.btnConsultarServicio).performClick();
		idle();
		// Two services, total 12.50, because the cancel carries no amount.
		assertEquals(consulta.getString(R.string.totales, 2, "12,50"), text(consulta, R.id.totales));
		ListView list = consulta.findViewById(R.id.listServicios);
		assertEquals("501", celda(list, 0, R.id.numeroServicio).getText().toString());
		// Signed rows are white and cancelled rows red, as in the local list.
		assertEquals(Color.WHITE, celda(list, 0, R.id.importe).getCurrentTextColor());
		assertEquals("Avería del vehículo", celda(list, 1, R.id.anulacion).getText().toString());
		assertEquals(Color.RED, celda(list, 1, R.id.numeroServicio).getCurrentTextColor());

		// Month 0 runs from day 1 to day 31, a past range without today's services.
		fecha(consulta, R.id.btnFechaInicial, 2020, 0, 1);
		fecha(consulta, R.id.btnFechaFinal, 2020, 0, 31);
		assertEquals("01/01/2020", text(consulta, R.id.btnFechaInicial));
		assertEquals("31/01/2020", text(consulta, R.id.btnFechaFinal));
		consulta.findViewById(R.id.btnConsultarServicio).performClick();
		idle();
		// Nothing in that range: the count is zero, the total is 0,00, and the footer still shows.
		assertEquals(consulta.getString(R.string.totales, 0, "0,00"), text(consulta, R.id.totales));
		assertEquals(View.VISIBLE, consulta.findViewById(R.id.totales).getVisibility());

		// with the central out of reach the error shows, and the last query's totals go
		central.stop();
		consulta.findViewById(R.id.btnConsultarServicio).performClick();
		idle();
		assertEquals(consulta.getString(R.string.error_comunicaciones), mensaje(consulta));
		// After a failed query the previous totals are hidden.
		assertEquals(View.GONE, consulta.findViewById(R.id.totales).getVisibility());
	}
}
