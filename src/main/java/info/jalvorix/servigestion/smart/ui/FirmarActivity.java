/*
 * Captures a handwritten signature and a positive or negative rating for a service, then sends the
 * service to the server or stores it locally. The drawing bitmap is built once the image view has
 * been laid out. Touches draw line segments into it, and each new stroke enables and clears the
 * rating. Validating requires a rating and runs ValidarFirmaTask, which writes the bitmap as PNG
 * to the signature file and builds a Servicio handed this activity's intent. It sends the service
 * when sending to the server is enabled, and stores it in the workspace when it was not sent. The
 * intent's extras act as shared state: the amount is read from them, and the rating and location
 * are written into them.
 */
package info.jalvorix.servigestion.smart.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import info.jalvorix.servigestion.smart.MainActivity;
import info.jalvorix.servigestion.smart.R;
import info.jalvorix.servigestion.smart.SmartBarnataxiApplication;
import info.jalvorix.servigestion.smart.persist.PersistenceException;
import info.jalvorix.servigestion.smart.persist.entity.Servicio;
import info.jalvorix.servigestion.smart.util.location.ParseLocation;
import info.jalvorix.servigestion.smart.ws.json.EnviarServicioCommand;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class FirmarActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {

    public static final int INTENT_VALIDAR_FIRMA = 0;

    public static final int INTENT_BORRAR_FIRMA = INTENT_VALIDAR_FIRMA + 1;

    /**
     * Built with language "es" and country "ES", so format uses '.' for grouping and ',' for
     * decimals: 1234.5 with "##,###,###.##" prints "1.234,50".
     */
    public static final Locale DEFAULT_LOCALE = new Locale("ES", "es");

    private ImageView imageView;

    private Bitmap bitmap;

    private Paint paint;

    private Canvas canvas;

    /**
     * downx and downy hold the previous point of the stroke, and upx and upy the latest; each move
     * draws from one to the other and then advances the previous point.
     */
    private float downx = 0;

    private float downy = 0;

    private float upx = 0;

    private float upy = 0;

    private ProgressDialog dialog;

    /**
     * Stays null until a rating button is pressed; validation is refused while it is null.
     */
    private Boolean valoracion = null;

    /**
     * Set only once the service was sent or stored; onActivityResult then closes this screen with
     * RESULT_OK.
     */
    private boolean salir = false;

    /**
     * Keeps configureBitmap from replacing the drawing on later layout passes; borrarFirma clears
     * it to start a blank signature.
     */
    private boolean configured = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.firma);
        configureButtons();
        requestGPSListener();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // el bitmap se configura cuando la vista ya tiene dimensiones
        imageView = (ImageView) findViewById(R.id.signatureImageView);
        // The view has no size yet in onCreate, so the bitmap waits for layout. The listener stays
        // registered and fires on every layout pass, which is why configureBitmap checks the
        // configured flag.
        ViewTreeObserver vo = imageView.getViewTreeObserver();
        vo.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {

                configureBitmap();
            }
        });
    }

    private void configureButtons() {
        findViewById(R.id.btnValidarFirma).setOnTouchListener(mDelayHideTouchListener);
        findViewById(R.id.btnBorrarFirma).setOnTouchListener(mDelayHideTouchListener);
        findViewById(R.id.btnValidarFirma).setOnClickListener(this);
        findViewById(R.id.btnBorrarFirma).setOnClickListener(this);
        findViewById(R.id.rbValoracionPositiva).setOnClickListener(this);
        findViewById(R.id.rbValoracionNegativa).setOnClickListener(this);
        findViewById(R.id.signatureImageView).setOnClickListener(this);
        ((TextView) findViewById(R.id.importe_carrera)).setText(getString(R.string.importe_carrera) + " " +
                format(getIntent().getExtras().getDouble("importe"), "##,###,###.##"));
        // The rating buttons start unclickable and become clickable only when a stroke begins.
        disabledValoracion();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.rbValoracionPositiva:
            valoracion(true);
            break;
        case R.id.rbValoracionNegativa:
            valoracion(false);
            break;
        case R.id.btnValidarFirma:
            if (valoracion == null) {
                mostrarMensaje(R.string.falta_valoracion);
                break;
            }
            // mostrar mensaje
            dialog = ProgressDialog.show(this, getString(R.string.app_name),
                    getString(R.string.enviar_servicio), true, false);
            // The button's work continues in ValidarFirmaTask; the dialog is closed in its
            // onPostExecute.
            new ValidarFirmaTask().execute();
            break;
        case R.id.btnBorrarFirma:
            borrarFirma(v);
            break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent motionEvent) {
        int action = motionEvent.getAction();
        // The current point is read for every action, so a MOVE always draws up to where the
        // finger now is.
        upx = motionEvent.getX();
        upy = motionEvent.getY();
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            // Each new stroke clears the rating, so any change to the signature requires choosing
            // the rating again.
            enabledValoracion();
            resetValoracion();
            downx = motionEvent.getX();
            downy = motionEvent.getY();
            break;
        case MotionEvent.ACTION_MOVE:
            // The bitmap was created at the view's own width and height, so touch coordinates are
            // used directly as bitmap pixels.
            canvas.drawLine(downx, downy, upx, upy, paint);
            downx = motionEvent.getX();
            downy = motionEvent.getY();
            imageView.invalidate();
            break;
        }
        // Returning true consumes the DOWN event, which is what keeps the MOVE events of the same
        // gesture coming here.
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case INTENT_MOSTRAR:
            // Closes with RESULT_OK only after salir has been set by a successful send or save.
            if (salir) {
                setResult(RESULT_OK);
                finish();
            }
            break;
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving by back drops the signature file and returns RESULT_CANCELED with resetFields
        // set to false.
        borrarFicheroFirma();
        // redirigir al resultado de la pantalla principal
        Intent intent = new Intent();
        intent.putExtra("resetFields", false);
        setResult(RESULT_CANCELED, intent);
        super.onBackPressed();
    }

    /**
     * Returns false on any exception, with the error logged; ValidarFirmaTask then neither sends
     * nor stores a service.
     */
    private boolean grabarFirma() {
        boolean result = true;
        try {
            File f = new File(MainActivity.SIGNATURE_FILE_NAME);
            f.createNewFile();
            FileOutputStream os = new FileOutputStream(f);
            // PNG is lossless, so the quality argument of 50 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 50, os);
            os.close();
        } catch (Exception e) {
            result = false;
            Log.e("Gestures", getString(R.string.error_crear_firma), e);
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    private Servicio createServicio() {
        Servicio servicio = (Servicio) SmartBarnataxiApplication.getWorkspace().newEntity("servicio");
        // The entity is handed this activity's intent, whose extras carry the amount and whatever
        // valoracion and setDireccion have written into them.
        servicio.setIntent(getIntent());
        return servicio;
    }

    private void borrarFirma(View view) {
        // Clearing the flag lets configureBitmap build a fresh blank bitmap. The rating is
        // cleared with the signature and stays disabled until the next stroke.
        configured = false;
        configureBitmap();
        resetValoracion();
        disabledValoracion();
    }

    /**
     * Checks exactly one of the two buttons and mirrors the choice into both the field and the
     * "valoracion" intent extra.
     */
    private void valoracion(Boolean valoracion) {
        RadioButton buttonNegativo = ((RadioButton) findViewById(R.id.rbValoracionNegativa));
        buttonNegativo.setChecked(!valoracion);
        RadioButton buttonPositivo = ((RadioButton) findViewById(R.id.rbValoracionPositiva));
        buttonPositivo.setChecked(valoracion);
        buttonNegativo.refreshDrawableState();
        this.valoracion = valoracion;
        getIntent().putExtra("valoracion", valoracion);
    }

    private void resetValoracion() {
        ((RadioButton) findViewById(R.id.rbValoracionNegativa)).setChecked(false);
        ((RadioButton) findViewById(R.id.rbValoracionPositiva)).setChecked(false);
        // Removing the extra keeps a cleared rating from still reaching the service built from the
        // intent.
        getIntent().removeExtra("valoracion");
        valoracion = null;
    }

    private void borrarFicheroFirma() {
        try {
            File f = new File(MainActivity.SIGNATURE_FILE_NAME);
            // File.delete returns false for a missing file instead of throwing, so the catch only
            // handles thrown errors.
            f.delete();
        } catch (Exception e) {
            Log.e("On Back", getString(R.string.error_borrar_firma), e);
            mostrarMensaje(R.string.error_borrar_firma);
        }
    }

    private void enabledValoracion() {
        ((RadioButton) findViewById(R.id.rbValoracionNegativa)).setClickable(true);
        ((RadioButton) findViewById(R.id.rbValoracionPositiva)).setClickable(true);
    }

    private void disabledValoracion() {
        ((RadioButton) findViewById(R.id.rbValoracionNegativa)).setClickable(false);
        ((RadioButton) findViewById(R.id.rbValoracionPositiva)).setClickable(false);
    }

    @Override
    protected void setDireccion(Location location) {
        // A null location is ignored, leaving any location extras set before in place.
        if (location != null) {
            // The array's entries 0 to 3 are stored as address, full town, postal code and town,
            // in that order.
            String[] direccionCompleta = ParseLocation.getLocationInfo(location,
                    this);
            getIntent().putExtra("longitud", location.getLongitude());
            getIntent().putExtra("latitud", location.getLatitude());
            getIntent().putExtra("altitud", location.getAltitude());
            getIntent().putExtra("direccion", direccionCompleta[0]);
            getIntent().putExtra("poblacion_completa", direccionCompleta[1]);
            getIntent().putExtra("codigo_postal", direccionCompleta[2]);
            getIntent().putExtra("poblacion", direccionCompleta[3]);
        }
    }

    @Override
    protected String getDireccionDestino() {
        return getIntent().getExtras().getString("direccion");
    }

    protected String getPoblacionDestino() {
        return getIntent().getExtras().getString("poblacion_completa");
    }

    /**
     * Clamps the number into the range the mask can show, then prints it with as many fixed
     * decimals as the mask has after the '.'. For "##,###,###.##" the range is -9999999.99 to
     * 99999999.99, so 123456789 prints as "99.999.999,99".
     */
    private String format(double nNumber, String cMask) {
        nNumber = Math.min(nNumber, createDouble(cMask, true));
        nNumber = Math.max(nNumber, createDouble(cMask, false));
        DecimalFormat d = new DecimalFormat(cMask, new DecimalFormatSymbols(DEFAULT_LOCALE));
        int pos = cMask.indexOf('.');
        if (pos != -1) {
            d.setMinimumFractionDigits(cMask.substring(pos + 1, cMask.length()).length());
        }
        return d.format(nNumber);
    }

    private double createDouble(String cMask, boolean positivo) {
        String s = cMask.replace('#', '9');
        if (!positivo) {
            if (s.length() > 1) {
                // Keeps the mask's length but puts "-9" in place of its first two characters:
                // "99,999,999.99" becomes "-9,999,999.99". A one-character mask gives a lower
                // bound of 0.
                s = "-9" + s.substring(2, s.length());
            } else {
                s = "0";
            }
        }
        return Double.parseDouble(parseMaskToDouble(s));
    }

    /**
     * Drops the grouping commas so Double.parseDouble can read the string, e.g. "-9,999,999.99"
     * becomes "-9999999.99".
     */
    private static String parseMaskToDouble(String cMask) {
        StringBuffer buf = new StringBuffer();
        for (int n = 0; n < cMask.length(); n++) {
            if (cMask.charAt(n) == ',') {
            } else {
                buf.append(cMask.charAt(n));
            }
        }
        return buf.toString();
    }

    private void configureBitmap() {
        if (configured) {
            // la configuracion se realiza una unica vez
            return;
        }
        configured = true;
        // Bitmap.createBitmap rejects a zero width or height, which is why this runs only after
        // layout has given the view its size.
        bitmap = Bitmap.createBitmap(imageView.getWidth(), imageView.getHeight(),
                Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
        paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(5F);
        imageView.setImageBitmap(bitmap);
        // The touch listener is attached only after the canvas and paint exist, so onTouch never
        // draws before they are set.
        imageView.setOnTouchListener(this);
    }

    private class ValidarFirmaTask extends AsyncTask<Object, Object, Boolean> {

        /**
         * Filled in the background step and read in onPostExecute to decide on the local fallback;
         * it stays null when the signature file could not be written.
         */
        private Servicio servicio;

        @Override
        protected Boolean doInBackground(Object... params) {
            boolean result = false;
            // en primer lugar grabamos firma.
            if (grabarFirma()) {
                servicio = createServicio();
                // With sending to the server turned off, result stays false and onPostExecute
                // stores the service locally instead.
                if (isEnviarServiciosCentral()) {
                    EnviarServicioCommand command = new EnviarServicioCommand();
                    command.setServicio(servicio);
                    command.process(FirmarActivity.this.getAplicacion().getConnection());
                    result = command.isOk();
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                // ha ido todo de perlas
                salir = true;
                mostrarMensaje(R.string.enviado_correcto);
                borrarFicheroFirma();
            } else {
                // When the signature file could not be written there is no service, so nothing is
                // saved, no message is shown and the screen stays open.
                if (servicio != null) {
                    try {
                        SmartBarnataxiApplication.getWorkspace().beginTransaction();
                        SmartBarnataxiApplication.getWorkspace().store("servicio", servicio);
                        SmartBarnataxiApplication.getWorkspace().commit();
                        salir = true;
                        mostrarMensaje(R.string.servicio_guardado);
                        borrarFicheroFirma();
                    } catch (PersistenceException exc) {
                        Log.e("FirmarActivity", "PersistenceException", exc);
                        // After a rollback salir is false, so the screen stays open for another
                        // attempt and the signature file is kept.
                        SmartBarnataxiApplication.getWorkspace().rollback();
                        salir = false;
                        mostrarMensaje(R.string.error_crear_firma);
                    }
                }
            }
            // cerrar mensaje
            if (dialog.isShowing() || dialog != null) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                }
            }
        }
    }
}
