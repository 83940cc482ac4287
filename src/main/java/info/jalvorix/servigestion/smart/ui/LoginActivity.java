/*
 * Shows a login form for a user number, password and central, and runs a ConectarCommand in the
 * background when the connect button is pressed. The central spinner lists the application's
 * centrals through CentralAdapter, and saved credentials prefill the form when a saved user
 * exists. On success the task stores the returned cancellation reasons, no-price subscriber list
 * and optional server URL on the application object. It then returns the user and password as
 * RESULT_OK extras and saves or clears the stored credentials from the checkbox before finishing.
 * A missing field or a failed connection only shows a message, leaving the screen open.
 */
package info.jalvorix.servigestion.smart.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import info.jalvorix.servigestion.smart.R;
import info.jalvorix.servigestion.smart.persist.entity.Central;
import info.jalvorix.servigestion.smart.util.text.StringFormater;
import info.jalvorix.servigestion.smart.ws.json.ConectarCommand;

import java.util.List;

public class LoginActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener{

	private ProgressDialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features have to be requested before any content is set, so this runs ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.login);
		configureButtons();
		((Spinner)findViewById(R.id.spiCentrales)).setAdapter(new CentralAdapter(this,getAplicacion().getCentrales()));
		// A saved user restores all four inputs together, including the spinner position stored as
		// the central.
		if (getSavedUser()!=null) {
			((EditText)findViewById(R.id.edtUsuario)).setText(getSavedUser());
			((EditText)findViewById(R.id.edtPassword)).setText(getSavedPassword());
			((CheckBox)findViewById(R.id.chkSalvar)).setChecked(true);
			((Spinner)findViewById(R.id.spiCentrales)).setSelection(getSavedCentral());
		}
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSalir:
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.btnCastellano:
			// Text already set on views does not follow a locale change by itself, so
			// configureText reloads each label after it.
			setLocale("es");
			configureText();
			break;
		case R.id.btnCatala:
			setLocale("ca");
			configureText();
			break;
		case R.id.btnConectar:
			iniciarSesion();
			break;
		}
	}
	
	private void configureButtons() {
		findViewById(R.id.btnSalir).setOnTouchListener(mDelayHideTouchListener);
		findViewById(R.id.btnSalir).setOnClickListener(this);
		findViewById(R.id.btnConectar).setOnTouchListener(mDelayHideTouchListener);
		findViewById(R.id.btnConectar).setOnClickListener(this);
		findViewById(R.id.btnCatala).setOnTouchListener(mDelayHideTouchListener);
		findViewById(R.id.btnCatala).setOnClickListener(this);
		findViewById(R.id.btnCastellano).setOnTouchListener(mDelayHideTouchListener);
		findViewById(R.id.btnCastellano).setOnClickListener(this);
		findViewById(R.id.edtUsuario).setOnFocusChangeListener(this);
	}
	
	private void configureText() {
		((TextView)findViewById(R.id.txtUsuario)).setText(R.string.usuario);
		((TextView)findViewById(R.id.txtPassword)).setText(R.string.password);
		((TextView)findViewById(R.id.txtSalvar)).setText(R.string.salvar);
		((Button)findViewById(R.id.btnConectar)).setText(R.string.conectar);
		((Button)findViewById(R.id.btnSalir)).setText(R.string.salir_button);
	}

	private void iniciarSesion() {
		if (!cumplimentadosDatos()) {
			mostrarMensaje(R.string.error_faltan_datos);
		} else {
			// The dialog is indeterminate and cannot be cancelled by the user; it is kept in the
			// field so onPostExecute can dismiss it when the task ends.
			dialog = ProgressDialog.show(this, getString(R.string.app_name), getString(R.string.iniciar_sesion), true, false);
			new IniciarSesionTask().execute();
		}
	}

	/**
	 * getUsuario pads the field first; an empty user field stays empty, so it counts as missing.
	 */
	private boolean cumplimentadosDatos() {
		return getUsuario().length()>0 && getPassword().length()>0;
	}

	private String getUsuario() {
		// Padding is written into the field itself, so every caller reads, and the screen shows,
		// the four-digit form.
		formatUsuario();
		return ((EditText)findViewById(R.id.edtUsuario)).getText().toString();
	}

	private String getPassword() {
		return ((EditText)findViewById(R.id.edtPassword)).getText().toString();
	}

	private int getCentral() {
		// The central is identified by its spinner position, which is what gets stored on the
		// application and saved with the credentials.
		return ((Spinner)findViewById(R.id.spiCentrales)).getSelectedItemPosition();
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		Log.i("LA", "onfocuschange " + hasFocus);
		switch (v.getId()) {
		case R.id.edtUsuario:
			if (!hasFocus) {
				formatUsuario();
			}
			break;
		}
		
	}

	// Pads the user number with leading zeros up to four digits
	private void formatUsuario() {
		EditText edtUsuario = (EditText)findViewById(R.id.edtUsuario);
		String usuario = edtUsuario.getText().toString();
		// For example, "7" becomes "0007". Empty input and values of four or more characters are
		// left unchanged.
		if (usuario.length()>0 && usuario.length()<4) {
			usuario =  StringFormater.space(4- usuario.length()).replace(' ', '0').concat(usuario);
			edtUsuario.setText(usuario);
		}
	}

	/**
	 * Uses one row layout for both the closed spinner and its drop-down, showing only each
	 * central's name.
	 */
	class CentralAdapter extends ArrayAdapter<Central> {

		public CentralAdapter(Context context, List<Central> centrales) {
			super(context, R.layout.list_item_central, centrales);
		}
	
		public View getView(int position, View convertView, ViewGroup parent) {
			return initView(position, convertView);
		}
	    public View getDropDownView(int position, View convertView, ViewGroup parent) {
	    	return initView(position, convertView);
	    }
	    private View initView(int position, View convertView) {
	        // A recycled row is reused as is; only a new row is inflated.
	        if(convertView == null)
	            convertView = View.inflate(getContext(), R.layout.list_item_central, null);
	        TextView descripcion = (TextView) convertView.findViewById(R.id.descripcion);
	        descripcion.setText(getItem(position).getNombre());
	        return convertView;
	    }
	}
	
	private class IniciarSesionTask extends AsyncTask<Object, Object, Boolean> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Boolean doInBackground(Object... params) {
			// The central position, user and password are put on the application before the
			// command is processed.
			getAplicacion().setCentral(getCentral());
			getAplicacion().setTaxista(getUsuario());
			getAplicacion().setPassword(getPassword());
			ConectarCommand command = new ConectarCommand();
			command.process(getAplicacion().getConnection());
			if (command.isOk()) {
				getAplicacion().setMotivos(command.getMotivosAnulacion());
				getAplicacion().setAbonadosSinPrecio(command.getAbonadosSinImporte());
				// The server URL is replaced only when the reply carries one; otherwise the
				// connection keeps its current URL.
				if (command.getUrlServidor()!=null) {
					getAplicacion().getConnection().setUrlServidor(command.getUrlServidor());
				}
			}
			return command.isOk();
		}

		@Override
		protected void onProgressUpdate(Object... values) {
		}

		@Override
		protected void onPostExecute(Boolean resultadoConexion) {
			// The dialog is closed first so it goes away on both success and failure.
			dialog.dismiss();
			if (resultadoConexion) {
				Intent data = new Intent();
				data.putExtra("numeroTaxista",getUsuario());
				data.putExtra("password", getPassword());
				setResult(Activity.RESULT_OK, data);
				// The checkbox decides whether the padded user, password and central are saved or
				// any saved values are removed.
				if (((CheckBox)findViewById(R.id.chkSalvar)).isChecked()) {
					Log.i("Login","Guardar datos");
					saveUserPassword(getCentral(), getUsuario(), getPassword());
				} else {
					Log.i("Login","Borrar datos");
					removeUserPassword();
				}
				finish();
			} else {
				// On failure no result is set and the screen stays open for another attempt.
				mostrarMensaje(R.string.error_autentificacion);
			}
		}
	}
}
