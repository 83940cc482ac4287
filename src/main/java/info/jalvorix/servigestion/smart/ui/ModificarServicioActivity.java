/*
 * Edits one service whose values come from the launching intent's extras and goes back to the
 * caller as result extras. A non-empty cancellation code in the extras switches the screen to
 * cancelled mode. In that mode the subscriber, name, CIF, history and amount rows are hidden and a
 * spinner of the application's cancellation reasons is shown. Losing focus on a field redraws the
 * labels, shows or hides the amount depending on the no-price subscriber list, and colors the CIF
 * with the error color when the Validador check returns zero or less. Save returns RESULT_OK only
 * when cumplimentadosDatos passes, delete returns RESULT_CANCELED with the same extras, and back
 * returns RESULT_OK with no data.
 */
package info.jalvorix.servigestion.smart.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.aeat.valida.Validador;

import info.jalvorix.servigestion.smart.R;
import info.jalvorix.servigestion.smart.persist.entity.MotivoAnulacion;
import info.jalvorix.servigestion.smart.util.ui.EditTextLocker;

import java.util.Vector;

public class ModificarServicioActivity  extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener {

	/**
	 * Set once in onCreate and read by loading, validation and the result; true means cancelled
	 * mode.
	 */
	private boolean anulado = false;
	private boolean configuredImporteEditText = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modificar_servicio);
		// A null or empty code gives normal mode.
		anulado = getCodigoMotivoAnulacion()!=null && getCodigoMotivoAnulacion().length()>0;
		configureButtons();
		configureFields();
		loadFields();
	}
	
	@Override
	public void onBackPressed() {
		// Back gives RESULT_OK but with no intent, so the caller receives none of the edited
		// values.
		setResult(RESULT_OK, null);
		finish();
	}

	private void configureSpinner() {
        // Position 0 is the placeholder and the rest follow getMotivos order, so position minus
        // one indexes that list, as onClick relies on.
        ArrayAdapter<Object> adapter = new ArrayAdapter<Object>(this, android.R.layout.simple_spinner_dropdown_item, getMotivosArray());
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        getMotivosSpinner().setAdapter(adapter);
        setSelectedCodigoMotivoAnulacion();
        getIntent().putExtra("codigoAnulacion", getCodigoMotivoAnulacion());
        getIntent().putExtra("descripcionAnulacion", getDescripcionMotivoAnulacion());
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		redrawFields();
		// The flag stops a second locker from being attached to this screen's amount field. A
		// recreated screen has a new field, so restoreValues starts it at false.
		if (!configuredImporteEditText) {
			Log.i("MS","Configurando Edittext");
			// The locker also becomes the amount field's focus listener; the amount field is not
			// registered with this activity's onFocusChange, so no listener is displaced.
			EditTextLocker decimalCarreraLocker = new EditTextLocker((EditText)findViewById(R.id.edtImporte));
			decimalCarreraLocker.limitFractionDigitsinDecimal(2);
			((EditText)findViewById(R.id.edtImporte)).setOnFocusChangeListener(decimalCarreraLocker);
			configuredImporteEditText = true;
		}
	}

	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void restoreValues(Bundle savedInstanceState) {
		super.restoreValues(savedInstanceState);
		configuredImporteEditText = false;
	}
	
	@Override
	public void onClick(View v) {
		// The result intent is built before checking which button was pressed, so delete and save
		// send the same extras.
		Intent data= new Intent();
		data.putExtra("numeroDespacho", getNumeroDespacho());
		data.putExtra("numeroReserva", getNumeroReserva());
		data.putExtra("abonado", getAbonado());
		data.putExtra("nombre", getNombre());
		data.putExtra("cif", getCif());
		data.putExtra("historial", getHistorial());
		data.putExtra("importe", getImporte());
		// A spinner position above 0 maps to reason index position minus one; for example position
		// 3 gives the reason at index 2.
		if (anulado && getMotivosSpinner().getSelectedItemPosition() > 0) {
			MotivoAnulacion motivoAnulacion = getAplicacion().getMotivos().get(getMotivosSpinner().getSelectedItemPosition()-1);
			data.putExtra("codigoAnulacion", motivoAnulacion.getCodigo());
			data.putExtra("descripcionAnulacion", motivoAnulacion.getDescripcion());
		} else {
			// A service that is not cancelled, or has no reason picked, sends empty strings
			// rather than null.
			data.putExtra("codigoAnulacion", "");
			data.putExtra("descripcionAnulacion", "");
		}
		// The caller's position extra is sent back unchanged.
		data.putExtra("posicion",getIntent().getExtras().getInt("posicion"));
		switch (v.getId()) {
		case R.id.btnBorrar:
			setResult(RESULT_CANCELED, data);
			finish();
			break;
		case R.id.btnGuardar:
			// When the check fails nothing is set and the screen stays open, with only the CIF
			// coloring from redrawFields as feedback.
			if (cumplimentadosDatos()) {
				setResult(RESULT_OK, data);
				finish();
			}
			break;
		}
	}
	
	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		EditText edtImporte = (EditText) findViewById(R.id.edtImporte);
		if (!hasFocus) {
			switch (view.getId()) {
			// Leaving the subscriber field recomputes whether the amount applies; when it does
			// not, the amount is reset to the cero string so a hidden value is not sent back.
			case R.id.edtAbonado:
				redrawImporte();
				if (!mostrarImporte()) {
					edtImporte.setText(R.string.cero);
				}
				break;
			}
			// Every field that loses focus triggers a full label and CIF redraw.
			redrawFields();
		} else {
			switch (view.getId()) {
			}
		}
	}

	private void loadFields() {
		getNumeroServicioEditText().requestFocus();
		// The service and reservation numbers and the CIF load in both modes; the other fields
		// only in normal mode.
		getNumeroServicioEditText().setText(getIntent().getExtras().getString("numeroDespacho"));
		getNumeroReservaEditText().setText(getIntent().getExtras().getString("numeroReserva"));
		getCifEditText().setText(getIntent().getExtras().getString("cif"));
		if (!anulado) {
			((EditText)findViewById(R.id.edtAbonado)).setText(getIntent().getExtras().getString("abonado"));
			((EditText)findViewById(R.id.edtNombre)).setText(getIntent().getExtras().getString("nombre"));
			((EditText)findViewById(R.id.edtCif)).setText(getIntent().getExtras().getString("cif"));
			((EditText)findViewById(R.id.edtHistorial)).setText(getIntent().getExtras().getString("historial"));
			((EditText)findViewById(R.id.edtImporte)).setText(String.valueOf(getIntent().getExtras().getDouble("importe")));
			findViewById(R.id.layAnulacion).setVisibility(View.GONE);
		} else {
			findViewById(R.id.layAbonado).setVisibility(View.GONE);
			findViewById(R.id.layNombre).setVisibility(View.GONE);
			findViewById(R.id.layCif).setVisibility(View.GONE);
			findViewById(R.id.layHistorial).setVisibility(View.GONE);
			findViewById(R.id.layImporte).setVisibility(View.GONE);
			// The spinner is only filled in cancelled mode, which is also the only mode whose
			// validation reads it.
			configureSpinner();
		}
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}

	private EditText getNumeroServicioEditText() {
		return (EditText) findViewById(R.id.edtNumeroServicio);
	}

	private EditText getNumeroReservaEditText() {
		return (EditText) findViewById(R.id.edtNumeroReserva);
	}

	private EditText getCifEditText() {
		return (EditText) findViewById(R.id.edtCif);
	}

	private Spinner getMotivosSpinner() {
		return (Spinner) findViewById(R.id.spiMotivos);
	}

	private void redrawImporte() {
		findViewById(R.id.layImporte).setVisibility(	mostrarImporte()? View.VISIBLE:View.GONE);
	}
	
	private void redrawFields() {
		redrawImporte();
		((TextView)findViewById(R.id.txtNumeroServicio)).setText(R.string.num_servicio);
		((TextView)findViewById(R.id.txtNumeroReserva)).setText(R.string.num_reserva);
		((TextView)findViewById(R.id.txtAbonado)).setText(R.string.abonado);
		((TextView)findViewById(R.id.txtNombre)).setText(R.string.nombre);
		((TextView)findViewById(R.id.txtCif)).setText(R.string.cif);
		((TextView)findViewById(R.id.txtHistorial)).setText(R.string.historial);
		((TextView)findViewById(R.id.txtNumeroServicio)).setTextColor(getResources().getColor(R.color.textview_color_text));
		((TextView)findViewById(R.id.txtNumeroReserva)).setTextColor(getResources().getColor(R.color.textview_color_text));
		((TextView)findViewById(R.id.txtAbonado)).setTextColor(getResources().getColor(R.color.textview_color_text));
		((TextView)findViewById(R.id.txtNombre)).setTextColor(getResources().getColor(R.color.textview_color_text));
		((TextView)findViewById(R.id.txtHistorial)).setTextColor(getResources().getColor(R.color.textview_color_text));
		((TextView)findViewById(R.id.txtImporte)).setTextColor(getResources().getColor(R.color.textview_color_text));
		((TextView)findViewById(R.id.txtCif)).setTextColor(getResources().getColor(R.color.textview_color_text));
		getCifEditText().setTextColor(getResources().getColor(R.color.textview_color_text));
		// An empty CIF is skipped and keeps the normal color; otherwise a checkNif result of zero
		// or below turns both label and field to the error color.
		if (getCif().length()>0) {
			Validador validador = new Validador();
			int e = validador.checkNif(getCif());
			if (e<=0) {
				((TextView)findViewById(R.id.txtCif)).setTextColor(getResources().getColor(R.color.error_textview_color_text));
				((EditText)findViewById(R.id.edtCif)).setTextColor(getResources().getColor(R.color.error_textview_color_text));
			}
		}
	}	

	private void configureButtons() {
		findViewById(R.id.btnBorrar).setOnTouchListener(mDelayHideTouchListener);
		findViewById(R.id.btnBorrar).setOnClickListener(this);
		findViewById(R.id.btnGuardar).setOnTouchListener(mDelayHideTouchListener);
		findViewById(R.id.btnGuardar).setOnClickListener(this);
	}
	
	private void configureFields() {
		getNumeroServicioEditText().setOnFocusChangeListener(this);
		getCifEditText().setOnFocusChangeListener(this);
		((EditText)findViewById(R.id.edtAbonado)).setOnFocusChangeListener(this);
		((EditText)findViewById(R.id.edtHistorial)).setOnFocusChangeListener(this);
		((EditText)findViewById(R.id.edtCif)).setOnFocusChangeListener(this);
	}
	
	/**
	 * Requires a service or reservation number in both modes. Normal mode also needs subscriber,
	 * name, and CIF or history, plus a non-zero amount when the amount is shown. Cancelled mode
	 * only needs a real reason, position above 0. For example, a subscriber on the no-price list
	 * passes with any amount. redrawFields runs first so the CIF coloring is current.
	 */
	private boolean cumplimentadosDatos() {
		redrawFields();
		boolean result = (getNumeroDespacho().length() > 0 ||getNumeroReserva().length() > 0 ); 
		if (result) {
			if (!anulado) {
				result = (getAbonado().length()>0 && getNombre().length()>0 && (getCif().length()>0 || getHistorial().length()>0) &&
						(!mostrarImporte() || (mostrarImporte() && getImporte()!=0)));
			} else {
				result = getMotivosSpinner().getSelectedItemPosition()>0;
			}
		}
		return result;
	}
	
	private boolean mostrarImporte() {
		// The amount applies only outside cancelled mode and when the subscriber is not on the
		// no-price list; a null list counts as empty. For example, a list holding "0123" with
		// subscriber "0123" hides the amount.
		return (getAplicacion().getAbonadosSinPrecio()==null || getAplicacion().getAbonadosSinPrecio().indexOf(getAbonado())==-1) && !anulado;
	}
	
	private String getNumeroDespacho() {
		return getNumeroServicioEditText().getText().toString();
	}

	private String getNumeroReserva() {
		return getNumeroReservaEditText().getText().toString();
	}

	private Double getImporte() {
		// Empty or unparseable text, such as "" or "12,5", falls back to 0.0, which fails the
		// non-zero amount check.
		Double result = 0.0d;
		try {
			result = Double.valueOf(((TextView)findViewById(R.id.edtImporte)).getText().toString());
		} catch (NumberFormatException nfe) {
		}
		return result;
	}

	private String getNombre() {
		return ((TextView)findViewById(R.id.edtNombre)).getText().toString();
	}

	private String getCif() {
		return getCifEditText().getText().toString();
	}

	private String getHistorial() {
		return ((TextView)findViewById(R.id.edtHistorial)).getText().toString();
	}

	private String getAbonado() {
		return ((TextView)findViewById(R.id.edtAbonado)).getText().toString();
	}
	

	private String getCodigoMotivoAnulacion() {
		return getIntent().getExtras().getString("codigoAnulacion");
	}

	private String getDescripcionMotivoAnulacion() {
		return getIntent().getExtras().getString("descripcionAnulacion");
	}

	// Spinner position 0 is the "select a reason" placeholder
	protected void setSelectedCodigoMotivoAnulacion() {
		// Counting starts at 1 to skip the placeholder. If no code matches, the placeholder is
		// selected.
		int posicion = 1;
		for (MotivoAnulacion motivo:getAplicacion().getMotivos()) {
			// Only reached in cancelled mode, where the code is known to be non-null and
			// non-empty.
			if (getCodigoMotivoAnulacion().equals(motivo.getCodigo())) {
				break;
			}
			posicion++;
		}
		// When nothing matches, the loop ends with posicion at size plus one, for example 4 with
		// three reasons, and this test turns that into the placeholder; a match on the second
		// reason gives 2.
		if (posicion > getAplicacion().getMotivos().size()) {
			posicion = 0;
		}
		getMotivosSpinner().setSelection(posicion);
		Log.i("MS", "Seleccionado " + posicion);
	}

	protected Object[] getMotivosArray() {
		// The placeholder goes first so reasons line up with spinner positions 1 and up.
		Vector<String> v = new Vector<String>();
		v.add(getString(R.string.seleccione_motivo));
		for (MotivoAnulacion motivo:getAplicacion().getMotivos()) {
			v.add(motivo.getDescripcion());
		}
		return v.toArray();
	}
}
