/*
 * Runs the main service form, where a driver enters a service's reference, customer and amount
 * data, and hands it to signing, cancelling or query screens as Intent extras. On first start it
 * checks for an app update in the background and either downloads the update or sends the user to
 * login. Each field change, login result or child-screen result ends in redrawFields, which
 * recolors labels and toggles buttons from the current form text and the application's stored
 * services. The options menu can send stored unsent services in a background task, marking each
 * one sent and then deleting every sent record. The fields numeroTaxista, password, reset and
 * configuredImporteEditText are saved with the instance state and restored through restoreValues.
 */
package info.jalvorix.servigestion.smart;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.aeat.valida.Validador;

import info.jalvorix.servigestion.smart.persist.Entity;
import info.jalvorix.servigestion.smart.persist.PersistenceException;
import info.jalvorix.servigestion.smart.persist.entity.Servicio;
import info.jalvorix.servigestion.smart.ui.AnularActivity;
import info.jalvorix.servigestion.smart.ui.BaseActivity;
import info.jalvorix.servigestion.smart.ui.ConsultarServiciosActivity;
import info.jalvorix.servigestion.smart.ui.ConsultarServiciosLocalesActivity;
import info.jalvorix.servigestion.smart.ui.FirmarActivity;
import info.jalvorix.servigestion.smart.ui.LoginActivity;
import info.jalvorix.servigestion.smart.util.ui.EditTextLocker;
import info.jalvorix.servigestion.smart.util.update.InformacionAplicacion;
import info.jalvorix.servigestion.smart.util.update.UpdateApp;
import info.jalvorix.servigestion.smart.util.update.UpdaterActivity;
import info.jalvorix.servigestion.smart.ws.json.AnularServicioCommand;
import info.jalvorix.servigestion.smart.ws.json.EnviarServicioCommand;

import java.io.File;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Implements the click, focus and key listener interfaces itself, so configureButtons and
 * configureFields register this activity on each view, and it implements UpdaterActivity so the
 * update task can drive the download progress dialog.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener,
        View.OnKeyListener, UpdaterActivity {

    /**
     * Keys for the extras that createIntent puts on Intents for child screens; the screens that
     * read them must use the same strings.
     */
    public static final String NUMERO_DESPACHO = "numeroDespacho";
    public static final String NUMERO_RESERVA = "numeroReserva";
    public static final String FECHA = "fecha";
    public static final String ABONADO = "abonado";
    public static final String NOMBRE = "nombre";
    public static final String CIF = "cif";
    public static final String HISTORIAL = "historial";
    public static final String IMPORTE = "importe";
    public static final String KMS = "kms";
    public static final String GUARDAR = "guardar";
    public static final String DIRECCION = "direccion";
    public static final String CODIGO_POSTAL = "codigo_postal";
    public static final String POBLACION = "poblacion";
    public static final String POBLACION_COMPLETA = "poblacion_completa";
    public static final String LATITUD = "latitud";
    public static final String LONGITUD = "longitud";
    public static final String ALTITUD = "altitud";
    public static final String COD_ANULACION = "codigoAnulacion";
    public static final String DESCRIPCION_ANULACION = "descripcionAnulacion";
    public static final String VALORACION = "valoracion";

    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult;
     * INTENT_CONSULTAR_SERVICIOS has no case there, so returning from that screen changes nothing.
     */
    public static final int INTENT_LOGIN = 0;
    public static final int INTENT_FIRMAR_SERVICIO = 1;
    public static final int INTENT_ANULAR_SERVICIO = 2;
    public static final int INTENT_CONSULTAR_SERVICIOS = 3;
    public static final int INTENT_CONSULTAR_SERVICIOS_LOCALES = 4;

    /**
     * Built once when the class loads, from the external storage directory at that moment.
     */
    public static final String SIGNATURE_FILE_NAME =
            Environment.getExternalStorageDirectory() + File.separator + "signature.png";
    /**
     * Indeterminate dialog shown while EnviarServiciosTask runs; it is dismissed in that task's
     * onPostExecute.
     */
    private ProgressDialog dialog;
    /**
     * Horizontal download dialog; it is assigned only when LoadingTask starts an update, so the
     * UpdaterActivity callbacks below touch it only after that.
     */
    private ProgressDialog pd;

    /**
     * Dialog shown while LoadingTask checks versions; it is created in onCreate before the task
     * starts and dismissed in the task's onPostExecute.
     */
    private ProgressDialog showProgress;

    private boolean configuredImporteEditText = false;
    /**
     * True until resetFields runs; onPostCreate clears the form only while it is true, so a
     * restored state carrying false keeps the typed values.
     */
    private boolean reset = true;
    /**
     * Despacho number captured the first time that field loses focus with text; resetFields sets
     * it back to null.
     */
    private String numeroServicio = null;
    private String numeroTaxista = null;
    private String password = null;

    /**
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        
        configureButtons();
        configureFields();
        // numeroTaxista is set only by a login result or by restoreValues, so while it is null the
        // update check runs, and that check ends in login when no update is needed.
        if (numeroTaxista==null) {
            showProgress = ProgressDialog.show(this, getString(R.string.app_name), getString(R.string.update), true, false);
            new LoadingTask().execute();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // With no saved state restoreValues leaves reset true, so a fresh start always begins with
        // an empty form and the current date.
        if (reset) {
            resetFields();
            redrawFields();
        }
        // se configura una sola vez este Edittext
        if (!configuredImporteEditText) {
            Log.d("MA", "Configurando Edittext");
            //Si se quiere limitar el numero de decimales
            EditTextLocker decimalLocker = new EditTextLocker((EditText) findViewById(R.id.edtImporte));
            decimalLocker.limitFractionDigitsinDecimal(2);
            ((EditText) findViewById(R.id.edtImporte)).
                    setOnFocusChangeListener(decimalLocker);

            //Si se quiere limitar el numero de decimales
            decimalLocker = new EditTextLocker((EditText) findViewById(R.id.edtKms));
            decimalLocker.limitFractionDigitsinDecimal(3);
            ((EditText) findViewById(R.id.edtKms)).
                    setOnFocusChangeListener(decimalLocker);

            // This flag is saved and restored with the instance state, so the setup is skipped
            // whenever a restored state carries it as true.
            configuredImporteEditText = true;
        }
    }

	/**
	 * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
        outState.putBoolean("configuredImporteEditText", configuredImporteEditText);
        outState.putBoolean("reset", reset);
        outState.putString("numeroTaxista", numeroTaxista);
        outState.putString("password", password);
   }
   
	/**
	 * @see info.jalvorix.servigestion.smart.ui.BaseActivity#restoreValues(android.os.Bundle)
	 */
	@Override
    protected void restoreValues(Bundle state) {
		super.restoreValues(state);
        // A null state means a fresh start: no lockers configured yet, a form to reset, and no
        // logged-in driver.
        configuredImporteEditText = state!=null && state.getBoolean("configuredImporteEditText");
        reset = state==null || state.getBoolean("reset");
        numeroTaxista = state!=null ? state.getString("numeroTaxista") : null;
        password = state!=null ? state.getString("password") : null;
    }

    /**
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btnFirmarServicio: {
            // Autenticacion
            if (!(getAplicacion().getTaxista() != null && getAplicacion().getPassword() != null)) {
                login();
            } else {
                resetFecha();
                firmarServicio();
            }
            break;
        }
        case R.id.btnAnularServicio: {
            // The cancel button is also made non-clickable by redrawFields when there is no
            // reference, and this check repeats that rule in case the click still arrives.
            if (tieneReferencia()) {
                anularServicio();
            }
            break;
        }
        case R.id.btnSalir: {
            setResult(RESULT_OK);
            finish();
            break;
        }
        default: {
            break;
        }
        }
    }

    /**
     * @see android.view.View.OnFocusChangeListener#onFocusChange(android.view.View,
     *      boolean)
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        EditText edtImporte = (EditText) findViewById(R.id.edtImporte);
        // Runs only when a field loses focus, so the rules below use the text the user has just
        // finished entering.
        if (!hasFocus) {
            switch (view.getId()) {
            case R.id.edtNumeroServicio: {
                // Solo si el servicio no estaba antes informado (activo el
                // servicio)
                // es que si informa aqui es válido
                if (numeroServicio == null && getNumeroDespacho().length() > 0) {
                    numeroServicio = getNumeroDespacho();
                    getNumeroReservaEditText().setEnabled(false);
                } else {
                    getNumeroReservaEditText().setEnabled(true);
                }
                break;
            }
            case R.id.edtNumeroReserva: {
                // Despacho and reserva are alternatives, so any text in reserva locks the despacho
                // field until reserva is emptied again.
                if (getNumeroReserva().length() > 0) {
                    getNumeroServicioEditText().setEnabled(false);
                } else {
                    getNumeroServicioEditText().setEnabled(true);
                }
                break;
            }
            case R.id.edtAbonado: {
                redrawImporte();
                // When the customer is in the application's list of customers without price, the
                // amount row is hidden and its value is set to zero.
                if (!mostrarImporte()) {
                    edtImporte.setText(R.string.cero);
                }
                break;
            }
            default: {
                break;
            }
            }
            redrawFields();
        }
    }

    /**
     * @see android.view.View.OnKeyListener#onKey(android.view.View, int,
     *      android.view.KeyEvent)
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (v.getId() == R.id.edtNumeroServicio) {
            // With a despacho number entered, forward focus skips reserva and goes to the customer
            // field; returning false lets the key event go on to normal handling.
            if (getNumeroDespacho().length() > 0) {
                getNumeroServicioEditText().setNextFocusForwardId(R.id.edtAbonado);
            } else {
                getNumeroServicioEditText().setNextFocusDownId(R.id.edtNumeroReserva);
            }
        }
        return false;
    }

	/**
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
		case INTENT_LOGIN: {
		    Log.i("MA", "ResultCode " + resultCode + " data " + data);
		    // A canceled login also finishes this screen with RESULT_CANCELED, since the form
		    // cannot be used without a driver.
		    if (resultCode == RESULT_OK) {
				redrawFields();
				// Storing these makes numeroTaxista non-null, which keeps onCreate from starting
				// the update check again when a saved state restores it.
				numeroTaxista = data.getStringExtra("numeroTaxista");
	            password = data.getStringExtra("password");
	        } else {
	        	setResult(RESULT_CANCELED);
	        	finish();
	        }
			break;
		}
		case INTENT_FIRMAR_SERVICIO:
		case INTENT_ANULAR_SERVICIO:
			// The form is cleared unless the child screen returns data whose "resetFields" extra
			// is false; a null data Intent or a missing extra both mean clear.
			if (data==null || data.getBooleanExtra("resetFields", true)) {
				resetFields();
	            redrawFields();
			}
			break;
		case INTENT_CONSULTAR_SERVICIOS_LOCALES:
            redrawFields();
			break;
		}
	}
    
    /**
     * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
     */
   @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean result =  super.onPrepareOptionsMenu(menu);
        // Items are reached by position, so the order in R.menu.main must stay settings, send,
        // local query; sending and local query are enabled only when the application holds stored
        // services.
        menu.getItem(0).setTitle(R.string.menu_settings);
        menu.getItem(1).setTitle((R.string.enviar_servicios));
        menu.getItem(2).setTitle((R.string.consultar_locales_titulo));

        menu.getItem(1).setEnabled(!getAplicacion().getServicios().isEmpty());
        menu.getItem(2).setEnabled(!getAplicacion().getServicios().isEmpty());
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
        case R.id.menu_settings: {
            // Opens the query screen through createIntent without validation, so it always opens
            // and gets the form's current values as extras.
            consultarServicios();
            return true;
        }
        case R.id.menu_enviar_servicios: {
            enviarServicios();
            return true;
        }
        case R.id.menu_consultar_servicios: {
            consultarServiciosLocales();
            return true;
        }
        default: {
            result = super.onOptionsItemSelected(item);
            break;
        }
        }
        return result;
    }


   private void resetFields() {
        // Clearing numeroServicio lets the despacho field capture a number again, and the tag 0
        // turns off the missing-field highlighting until the next signing attempt.
        numeroServicio = null;
        ((Button)findViewById(R.id.btnFirmarServicio)).setTag(0);
        // Focus goes to reserva before the texts are cleared; resetFecha also calls redrawFields,
        // so labels and buttons match the empty form.
        getNumeroReservaEditText().requestFocus();
        getNumeroServicioEditText().setText("");
        getNumeroReservaEditText().setText("");
        resetFecha();
        ((EditText) findViewById(R.id.edtAbonado)).setText("");
        ((EditText) findViewById(R.id.edtNombre)).setText("");
        getCifEditText().setText("");
        ((EditText) findViewById(R.id.edtHistorial)).setText("");
        ((EditText) findViewById(R.id.edtImporte)).setText(R.string.cero);
        ((EditText) findViewById(R.id.edtKms)).setText(R.string.cero);

        // Clearing reset here means a later saved state tells onPostCreate not to wipe the form
        // again.
        reset = false;
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

    }

    private EditText getNumeroReservaEditText() {
        return (EditText) findViewById(R.id.edtNumeroReserva);
    }

    private EditText getNumeroServicioEditText() {
        return (EditText) findViewById(R.id.edtNumeroServicio);
    }

    private EditText getCifEditText() {
        return (EditText) findViewById(R.id.edtCif);
    }

    private void redrawImporte() {
        // The amount row is shown unless the current customer is listed as a customer without
        // price.
        findViewById(R.id.layImporte).setVisibility(
                mostrarImporte() ? View.VISIBLE : View.GONE);
    }

    private void redrawFields() {
        // Texto de "hay pendientes"
        ((TextView)findViewById(R.id.txtAviso)).setText(R.string.hay_servicios);
        findViewById(R.id.txtAviso).setVisibility(
                hayServiciosPendientes() ? View.VISIBLE : View.GONE);
        // Texto de "guardar"
        ((CheckBox)findViewById(R.id.chkGuardar)).setText(R.string.guardar);
        // The save checkbox and the pending-services notice are mutually exclusive: with any
        // stored service the notice shows and the checkbox hides.
        findViewById(R.id.chkGuardar).setVisibility(
                hayServiciosPendientes() ? View.GONE : View.VISIBLE);

        redrawImporte();
        this.getActionBar().setTitle(getString(R.string.app_name));

        ((TextView)findViewById(R.id.txtFecha)).setText(R.string.fecha);
        ((TextView)findViewById(R.id.txtNumeroServicio)).setText(R.string.num_servicio);
        ((TextView)findViewById(R.id.txtNumeroReserva)).setText(R.string.num_reserva);
        ((TextView)findViewById(R.id.txtAbonado)).setText(R.string.abonado);
        ((TextView)findViewById(R.id.txtNombre)).setText(R.string.nombre);
        ((TextView)findViewById(R.id.txtCif)).setText(R.string.cif);
        ((TextView)findViewById(R.id.txtHistorial)).setText(R.string.historial);

        ((Button)findViewById(R.id.btnSalir)).setText(R.string.salir_button);
        ((Button)findViewById(R.id.btnFirmarServicio)).setText(R.string.firmar_button);

        ((TextView)findViewById(R.id.txtFecha)).setTextColor(getResources().getColor(R.color.textview_color_text));
        ((TextView)findViewById(R.id.edtFecha)).setTextColor(getResources().getColor(R.color.textview_color_text));
        ((TextView)findViewById(R.id.txtNumeroServicio)).setTextColor(getResources().getColor(R.color.textview_color_text));
        ((TextView)findViewById(R.id.txtNumeroReserva)).setTextColor(getResources().getColor(R.color.textview_color_text));
        ((TextView)findViewById(R.id.txtAbonado)).setTextColor(getResources().getColor(R.color.textview_color_text));
        ((TextView)findViewById(R.id.txtNombre)).setTextColor(getResources().getColor(R.color.textview_color_text));
        ((TextView)findViewById(R.id.txtCif)).setTextColor(getResources().getColor(R.color.textview_color_text));
        getCifEditText().setTextColor(getResources().getColor(R.color.textview_color_text));
        ((TextView)findViewById(R.id.txtHistorial)).setTextColor(getResources().getColor(R.color.textview_color_text));
        ((TextView)findViewById(R.id.txtImporte)).setTextColor(getResources().getColor(R.color.textview_color_text));
        ((TextView)findViewById(R.id.txtKms)).setTextColor(getResources().getColor(R.color.textview_color_text));

        // Only a non-empty CIF is checked; a result from checkNif of zero or less turns both the
        // label and the field red.
        if (getCif().length() > 0) {
            Validador validador = new Validador();
            int e = validador.checkNif(getCif());
            if (e <= 0) {
                ((TextView)findViewById(R.id.txtCif)).setTextColor(getResources().getColor(R.color.error_textview_color_text));
                ((TextView)findViewById(R.id.edtCif)).setTextColor(getResources().getColor(R.color.error_textview_color_text));
            }
        }

        // The cancel button is active, with the red icon, only when there is a reference, meaning
        // a customer plus a despacho or reserva number.
        if(tieneReferencia()) {
            ((ImageButton)findViewById(R.id.btnAnularServicio)).setImageResource(R.drawable.check_red);
            ((ImageButton)findViewById(R.id.btnAnularServicio)).setClickable(true);
        } else {
            ((ImageButton)findViewById(R.id.btnAnularServicio)).setImageResource(R.drawable.check_grey);
            ((ImageButton)findViewById(R.id.btnAnularServicio)).setClickable(false);
        }


        // Tag 1 is set by cumplimentadosDatos, so missing-field highlighting starts after the
        // first signing attempt and lasts until resetFields sets the tag back to 0.
        if (findViewById(R.id.btnFirmarServicio)!=null
        	&& findViewById(R.id.btnFirmarServicio).getTag()!=null
        	&& ((Button)findViewById(R.id.btnFirmarServicio)).getTag().equals(1)) {
            if (this.getNumeroDespacho().length()==0
                    && this.getNumeroReserva().length() == 0) {
                ((TextView)findViewById(R.id.txtNumeroServicio)).setTextColor(getResources().getColor(R.color.error_textview_color_text));
                ((TextView)findViewById(R.id.txtNumeroReserva)).setTextColor(getResources().getColor(R.color.error_textview_color_text));
            }

            if (this.getAbonado().length()==0)
                ((TextView)findViewById(R.id.txtAbonado)).setTextColor(getResources().getColor(R.color.error_textview_color_text));

            if (this.getNombre().length()==0)
                ((TextView)findViewById(R.id.txtNombre)).setTextColor(getResources().getColor(R.color.error_textview_color_text));

            if (this.getCif().length()==0
                    && this.getHistorial().length() == 0) {
                ((TextView)findViewById(R.id.txtCif)).setTextColor(getResources().getColor(R.color.error_textview_color_text));
                ((TextView)findViewById(R.id.txtHistorial)).setTextColor(getResources().getColor(R.color.error_textview_color_text));
            }

            // A zero amount is flagged only for customers not in the without-price list, matching
            // the rule in cumplimentadosDatos.
            if (this.getImporte()==0
                    && getAplicacion().getAbonadosSinPrecio().indexOf(getAbonado())==-1)
                ((TextView)findViewById(R.id.txtImporte)).setTextColor(getResources().getColor(R.color.error_textview_color_text));

            if (this.getKms()==0)
                ((TextView)findViewById(R.id.txtKms)).setTextColor(getResources().getColor(R.color.error_textview_color_text));

        }

    }

    private void login() {
        Log.i("MA","startActivity login");
        Intent i = new Intent(this,LoginActivity.class);
        startActivityForResult(i, INTENT_LOGIN);
    }
    
    /**
     * Formats the current time as day/month/year hours:minutes, for example 05/03/2024 14:07, into
     * the read-only date field.
     */
    private void resetFecha() {
        ((TextView)findViewById(R.id.edtFecha)).setText(format(new Date(System
                .currentTimeMillis()), "dd/MM/yyyy HH:mm"));
        redrawFields();
    }

    private void configureButtons() {
        // Each button gets the touch listener from BaseActivity together with this activity's
        // click handler.
        findViewById(R.id.btnSalir)
        	.setOnTouchListener(mDelayHideTouchListener);
        findViewById(R.id.btnSalir)
            .setOnClickListener(this);
        findViewById(R.id.btnFirmarServicio)
            .setOnTouchListener(mDelayHideTouchListener);
        findViewById(R.id.btnFirmarServicio)
            .setOnClickListener(this);
        findViewById(R.id.btnAnularServicio)
            .setOnTouchListener(mDelayHideTouchListener);
        findViewById(R.id.btnAnularServicio)
            .setOnClickListener(this);
    }

    private void configureFields() {
        getNumeroServicioEditText().setOnFocusChangeListener(this);
        getNumeroServicioEditText().setOnKeyListener(this);
        getNumeroReservaEditText().setOnFocusChangeListener(this);
        getCifEditText().setOnFocusChangeListener(this);
        ((EditText) findViewById(R.id.edtAbonado)).setOnFocusChangeListener(this);
        ((EditText) findViewById(R.id.edtHistorial)).setOnFocusChangeListener(this);
        ((EditText) findViewById(R.id.edtCif)).setOnFocusChangeListener(this);
    }

    private void firmarServicio() {
        Intent i = createIntent(FirmarActivity.class, true);
        if (i != null) {
            Log.i("MainActivity","Launch Firmar");
            startActivityForResult(i, INTENT_FIRMAR_SERVICIO);
        }
    }

    private void anularServicio() {
        Intent i = createIntent(AnularActivity.class, false);
        if (i != null) {
            Log.i("MainActivity","Launch Anular");
            startActivityForResult(i, INTENT_ANULAR_SERVICIO);
        }
    }

    private void consultarServicios() {
        Intent i = createIntent(ConsultarServiciosActivity.class,false);
        if (i != null) {
            startActivityForResult(i, INTENT_CONSULTAR_SERVICIOS);
        }
    }

    private void consultarServiciosLocales() {
        Intent i = createIntent(ConsultarServiciosLocalesActivity.class, false);
        if (i != null) {
            startActivityForResult(i,INTENT_CONSULTAR_SERVICIOS_LOCALES);
        }
    }

    /**
     * When comprobacion is false, validation is skipped and the Intent is always built. When
     * validation fails it returns null after showing the missing-data message and redrawing, which
     * now highlights the empty fields because cumplimentadosDatos has just set the tag. The same
     * Intent is also set as this activity's result.
     */
    private Intent createIntent(Class<?> clas, boolean comprobacion) {
    	Intent result = null;
        if (!comprobacion || (comprobacion && cumplimentadosDatos())) {
            result = new Intent(this, clas);
            setResult(RESULT_OK, result);
            result.putExtra(GUARDAR, ((CheckBox) findViewById(R.id.chkGuardar))
                    .isChecked());
            result.putExtra(NUMERO_DESPACHO, getNumeroDespacho());
            result.putExtra(NUMERO_RESERVA, getNumeroReserva());
            result.putExtra(FECHA, getFecha());
            result.putExtra(ABONADO, getAbonado());
            result.putExtra(NOMBRE, getNombre());
            result.putExtra(CIF, getCif());
            result.putExtra(HISTORIAL, getHistorial());
            result.putExtra(IMPORTE, getImporte());
            result.putExtra(KMS, getKms());
        } else {
            mostrarMensaje(R.string.error_faltan_datos);
            redrawFields();
        }
        return result;
    }

    /**
     * Example: customer "A1" with reserva "77" and an empty despacho gives true; an empty customer
     * gives false whatever numbers are present.
     */
    private boolean tieneReferencia() {
        return (getAbonado().length() > 0) && ((getNumeroDespacho().length() > 0)
                || (getNumeroReserva().length() > 0));
    }
    /**
     * Calls redrawFields before setting the tag to 1, so that redraw still uses the old tag;
     * createIntent redraws again on failure to show the highlighting.
     */
    private boolean cumplimentadosDatos() {
        redrawFields();
        ((Button)findViewById(R.id.btnFirmarServicio)).setTag(1);
        return tieneReferencia()
                && (getAbonado().length() > 0)
                && (getNombre().length() > 0)
                && ((getCif().length() > 0) || (getHistorial().length() > 0))
                && (getKms() != 0) && (
        				(!mostrarImporte())
            				|| (mostrarImporte() && getImporte()!=0)
        			)
        ;
    }

    private boolean mostrarImporte() {
        // A null list means no customer is exempt, so the amount is always shown and required.
        return getAplicacion().getAbonadosSinPrecio()==null
                || getAplicacion().getAbonadosSinPrecio().indexOf(getAbonado())==-1;
    }
    private boolean hayServiciosPendientes() {
        return getAplicacion().getServicios().size() > 0;
    }
    /**
     * Devuelve String con el numero de reserva del formulario
     *
     * @return String
     */
    private String getNumeroReserva() {
        return getNumeroReservaEditText().getText().toString();
    }

    /**
     * Devuelve String con el numero del despacho del formulario
     *
     * @return String
     */
    private String getNumeroDespacho() {
        return getNumeroServicioEditText().getText().toString();
    }

    /**
     * Devuelve String con la fecha del formulario
     *
     * @return String
     */
    private String getFecha() {
        return ((TextView)findViewById(R.id.edtFecha)).getText().toString();
    }

    /**
     * Devuelve el importe del formulario
     *
     * @return Double
     */
    private Double getImporte() {
        // Text that is not a number, such as "" or "1,5", gives 0.0; "12.50" gives 12.5, and
        // callers treat 0 as missing.
        Double result = 0.0;
        try {
            result = Double.valueOf(((TextView)findViewById(R.id.edtImporte)).getText().toString());
        }
        catch (NumberFormatException e) {
            // Si el texto no tiene el formato de un double se devuelve 0
        }
        return result;
    }

    /**
     * Devuelve los kms del formulario
     *
     * @return Double
     */
    private Double getKms() {
        // Parsed like the amount, so empty or comma-decimal text counts as 0 kms and fails the
        // check in cumplimentadosDatos.
        Double result = 0.0;
        try {
            result = Double.valueOf(((TextView)findViewById(R.id.edtKms)).
                    getText().toString());
        }
        catch (NumberFormatException e) {
            // Si el texto no tiene el formato de un double se devuelve 0
        }
        return result;
    }

    /**
     * Devuelve String con el nombre del formulario
     *
     * @return String
     */
    private String getNombre() {
        return ((TextView)findViewById(R.id.edtNombre)).getText().toString();
    }

    /**
     * Devuelve String con el cif del formulario
     *
     * @return String
     */
    private String getCif() {
        return getCifEditText().getText().toString();
    }

    /**
     * Devuelve String con el historial del formulario
     *
     * @return String
     */
    private String getHistorial() {
        return ((TextView)findViewById(R.id.edtHistorial)).getText().toString();
    }

    /**
     * Devuelve String con el abonado del formulario
     *
     * @return String
     */
    private String getAbonado() {
        return ((TextView)findViewById(R.id.edtAbonado)).getText().toString();
    }

    /**
     * Método de formateo de Fechas.
     *
     * @param date java.util.Date
     * @param cMask String con la mascara
     * @return String
     */
    private String format(Date date, String cMask) {
        // A null date gives an empty string; otherwise a new formatter for the mask, using the
        // default locale, writes into a fresh buffer.
        String result = "";

        if (date != null) {
            SimpleDateFormat d = new SimpleDateFormat(cMask);
            StringBuffer cResult = new StringBuffer(cMask.length());
            result=d.format(date, cResult, new FieldPosition(0)).toString();
        }
        return result;

    }

    @Override
    public void setMaxProgressDialog(int max) {
        // Called by the update download, which gets this activity through setActivity; pd exists
        // only once LoadingTask has created it.
        pd.setMax(max);

    }

    @Override
    public void setAmountProgressDialog(int progress) {
        pd.setProgress(progress);

    }
    @Override
    public void dismissProgressDialog() {
        pd.dismiss();

    }

    private void enviarServicios() {
        // The dialog is indeterminate and cannot be canceled, so the screen stays blocked until
        // the task's onPostExecute dismisses it.
        dialog = ProgressDialog.show(this,getString(R.string.app_name),
                getString(R.string.enviar_servicio),
                true,
                false);
        new EnviarServiciosTask().execute();
    }

    /**
     * Sends every stored unsent service, then deletes every service already marked as sent, and
     * reports whether all sends and stores succeeded.
     */
    private class EnviarServiciosTask extends AsyncTask<Object, Object, Boolean> {

        @Override
        protected Boolean doInBackground(Object... params) {
            boolean result = true;
            for (Entity entity : getAplicacion().getServiciosNoEnviados()) {
                Servicio servicio = (Servicio)entity;
                EnviarServicioCommand comando = new EnviarServicioCommand();
                // A cancelled service is sent with AnularServicioCommand in place of the plain
                // send command; both take the service and run over the application's connection.
                if (servicio.isAnulado()) {
                    comando = new AnularServicioCommand();
                }
                comando.setServicio(servicio);
                comando.process(getAplicacion().getConnection());
                // Only a successful send is marked sent and stored, inside a transaction that is
                // rolled back if storing fails; any failure stops the loop, so later services stay
                // unsent for the next attempt.
                if (comando.isOk()) {
                    try {
                        SmartBarnataxiApplication.getWorkspace().beginTransaction();
                        servicio.setEnviado(true);
                        SmartBarnataxiApplication.getWorkspace().store("servicio", servicio);
                        SmartBarnataxiApplication.getWorkspace().commit();
                    } catch (PersistenceException e) {
                        SmartBarnataxiApplication.getWorkspace().rollback();
                        result = false;
                        break;
                    }
                } else {
                    result = false;
                    break;
                }
            }
            // The loop always takes element 0 and relies on a committed delete removing it from
            // the sent list; the break on a failed delete keeps the loop from retrying the same
            // record forever.
            while (getAplicacion().getServiciosEnviados().size()>0) {
                Servicio servicio = (Servicio) getAplicacion().getServiciosEnviados().get(0);
                try {
                    SmartBarnataxiApplication.getWorkspace().beginTransaction();
                    SmartBarnataxiApplication.getWorkspace().delete("servicio", servicio);
                    SmartBarnataxiApplication.getWorkspace().commit();
                } catch (PersistenceException e) {
                    SmartBarnataxiApplication.getWorkspace().rollback();
                    break;
                }
            }
            return result;
        }

        @Override
         protected void onPostExecute(Boolean result) {
            if (dialog.isShowing() || dialog != null) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                }
            }
            // If the send left no stored services, success is shown; otherwise the local list
            // opens, after a communications error message when some send failed.
            if (getAplicacion().getServicios().isEmpty()) {
                mostrarMensaje(R.string.enviados_correcto);
            } else {
                if (!result) {
                    mostrarMensaje(R.string.error_comunicaciones);
                }
                consultarServiciosLocales();
            }
            // Redrawing updates the pending-services notice and checkbox to match the services
            // left after sending.
            redrawFields();
        }

    }

    @Override
    protected boolean isEnviarServiciosCentral() {
        // True only when no services are stored and the launching Intent's GUARDAR extra is false.
        return (getAplicacion().getServicios().size() == 0
            && !getIntent().getExtras().getBoolean(GUARDAR));
    }

    /**
     * Reads the server and installed version info off the main thread, then on the main thread
     * either starts the update download or goes to login, never both.
     */
    class LoadingTask extends AsyncTask<String, Void, String> {
        String[] serverInformation;
        String[] localInformation;

        @Override
        protected String doInBackground(String... urls) {

            InformacionAplicacion informacion = new InformacionAplicacion(MainActivity.this);

            serverInformation = informacion.getVersionFromServer();
            localInformation = informacion.getInstallPackageVersionInfo();
            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            UpdateApp actualizaApp;
            showProgress.dismiss();
            // No server info means login; otherwise element 1 of each array is compared as
            // strings, and a download starts only when the local value sorts before the server's.
            if (serverInformation != null &&
                    (localInformation[1].compareTo(serverInformation[1])) < 0) {
                // The dialog is non-cancelable and horizontal so the download can report its size
                // and progress through setMaxProgressDialog and setAmountProgressDialog.
                pd = new ProgressDialog(MainActivity.this);
                pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                pd.setTitle("Download");
                pd.setProgress(0);
                pd.setCancelable(false);
                pd.setMessage("SmartBarnataxi.apk");
                pd.show();
                actualizaApp = new UpdateApp();
                actualizaApp.setActivity(MainActivity.this);
                actualizaApp.execute("http://updates.example/SmartBarnataxi.apk",
                        "SmartBarnataxi.apk");
            } else {
                // Login is reached here only when no update is started.
                login();
            }
        }
    }
}
