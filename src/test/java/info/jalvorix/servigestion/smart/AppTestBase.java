/*
 * Base class for end-to-end tests that drive the real activities under Robolectric. Before each
 * test it starts a central server on a free port and points the JVM's HTTP proxy at it. After each
 * test it tears down the server, the app's Workspace and ACRA's static application. started builds
 * the next activity from the intent its parent launched and records that parent. back replays the
 * child's result to the parent. idle drains the main looper after each step, so queued work
 * finishes before the assertions run.
 */
package info.jalvorix.servigestion.smart;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import info.jalvorix.servigestion.smart.ui.AnularActivity;
import info.jalvorix.servigestion.smart.ui.FirmarActivity;
import info.jalvorix.servigestion.smart.ui.LoginActivity;
import info.jalvorix.servigestion.smart.ui.MostrarMensajeActivity;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.acra.ACRA;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stub.CentralServer;

/**
 * Runs the app from its launcher entry against the central stand-in, reached through the JVM's
 * proxy setting. Each started activity is built from the intent the app started, and its result
 * goes back to the activity that started it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected CentralServer central;
	/**
	 * Maps each activity opened through started to its parent and the intent that opened it, so
	 * back can deliver the result against the matching request.
	 */
	private final Map<Activity, Object[]> parents = new HashMap<Activity, Object[]>();

	@Before
	public void startCentral() throws Exception {
		// Runs AsyncTasks inline on the calling thread, so background requests to the central
		// finish before the next assertion.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		LocationManager gps = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// Both location providers are reported enabled, so the app finds location available when
		// it checks.
		shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(gps).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		// Each test gets a central built from freshly loaded data, so records sent in one test
		// never show up in another.
		central = new CentralServer(CentralServer.loadData(), null);
		// Port 0 lets the server pick a free port; start returns that port, and the proxy
		// properties are set to it.
		useProxyPort(central.start(0));
	}

	@After
	public void stopCentral() throws Exception {
		central.stop();
		// the app keeps its Workspace, and ACRA its application, in static fields, which outlive
		// each test's application: each test's application starts both anew
		SmartBarnataxiApplication.getWorkspace().close();
		Field acra = ACRA.class.getDeclaredField("mApplication");
		acra.setAccessible(true);
		acra.set(null, null);
	}

	protected static void useProxyPort(int port) {
		// These properties apply JVM-wide, so every plain-http connection the app opens goes to
		// the local server, whatever host the URL names.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	protected static void idle() {
		// Runs every task queued on the main looper, including results posted by the inline
		// AsyncTasks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected MainActivity launch() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("info.jalvorix.servigestion.smart", MainActivity.class.getName());
		// setup drives create, start and resume, as the system does for a launcher start.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
		idle();
		return main;
	}

	/** Opens the activity that {@code from} started last, as the system would. */
	protected <T extends Activity> T started(Activity from, Class<T> type) {
		// Consumes the next intent that from passed to startActivityForResult; if nothing was
		// started this is null and the test fails here.
		Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
		// Fails fast when the app opened a different activity than the test expected.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		// Recorded so that back can find the parent and the request intent for this child.
		parents.put(activity, new Object[] {from, intent});
		idle();
		return activity;
	}

	/** Hands a finished activity's result back to the activity that started it. */
	protected void back(Activity child) {
		// A child not opened through started has no entry here, so the next line fails with a
		// NullPointerException.
		Object[] parent = parents.get(child);
		// receiveResult matches the intent to its request code, so the parent's onActivityResult
		// sees the code and data the child set.
		shadowOf((Activity) parent[0]).receiveResult((Intent) parent[1], shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
		idle();
	}

	/** Reads the message {@code from} showed, and dismisses it with Continuar. */
	protected String mensaje(Activity from) {
		MostrarMensajeActivity mensaje = started(from, MostrarMensajeActivity.class);
		// The message text appears in the title view.
		String texto = ((TextView) mensaje.findViewById(R.mostrar_mensaje.titulo)).getText().toString();
		// Continuar lets the message activity set its result before back forwards it.
		mensaje.findViewById(R.mostrar_mensaje.continuar).performClick();
		back(mensaje);
		return texto;
	}

	protected static void text(Activity activity, int id, String value) {
		((TextView) activity.findViewById(id)).setText(value);
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected LoginActivity fillLogin(MainActivity main, String usuario, String password) {
		LoginActivity login = started(main, LoginActivity.class);
		text(login, R.id.edtUsuario, usuario);
		text(login, R.id.edtPassword, password);
		return login;
	}

	/** Launches the app and logs in as driver 0007 on the first central. */
	protected MainActivity loggedIn() {
		MainActivity main = launch();
		// The driver is typed as 7; other tests check that the app keeps it as 0007.
		LoginActivity login = fillLogin(main, "7", "secreto");
		login.findViewById(R.id.btnConectar).performClick();
		// Lets the login request to the central finish before the result goes back to main.
		idle();
		back(login);
		return main;
	}

	/** Fills in the form and presses Firmar. */
	protected FirmarActivity firmar(MainActivity main, String numero, String importe, boolean guardar) {
		text(main, R.id.edtNumeroServicio, numero);
		// Fixed customer data; only the number, the amount and the keep flag vary between tests.
		text(main, R.id.edtAbonado, "100");
		text(main, R.id.edtNombre, "Joan Puig");
		text(main, R.id.edtCif, "12345678Z");
		text(main, R.id.edtHistorial, "H-1");
		text(main, R.id.edtImporte, importe);
		text(main, R.id.edtKms, "3.2");
		((CheckBox) main.findViewById(R.id.chkGuardar)).setChecked(guardar);
		// When the keep box is ticked the service stays on the phone instead of reaching the
		// central, as the tests check.
		main.findViewById(R.id.btnFirmarServicio).performClick();
		return started(main, FirmarActivity.class);
	}

	protected static void stroke(FirmarActivity firmar) {
		View view = firmar.findViewById(R.id.signatureImageView);
		// One down, move, up gesture with a single timestamp draws a line from (20,20) to
		// (120,60), giving the signature view a stroke to validate.
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 20, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 120, 60, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 120, 60, 0));
	}

	/** Signs a service rated +, validates it and returns the message shown. */
	protected String firmado(MainActivity main, String numero, String importe, boolean guardar) {
		FirmarActivity firmar = firmar(main, numero, importe, guardar);
		stroke(firmar);
		// Rating + is chosen before validating; PendingTest later expects valoracion true for this
		// service.
		firmar.findViewById(R.id.rbValoracionPositiva).performClick();
		firmar.findViewById(R.id.btnValidarFirma).performClick();
		idle();
		// The message is read while FirmarActivity is still its parent; after that,
		// FirmarActivity's own result goes back to main.
		String texto = mensaje(firmar);
		back(firmar);
		return texto;
	}

	/** Fills in abonado and número and presses the cancel button. */
	protected AnularActivity anular(MainActivity main, String numero, boolean guardar) {
		text(main, R.id.edtNumeroServicio, numero);
		text(main, R.id.edtAbonado, "100");
		((CheckBox) main.findViewById(R.id.chkGuardar)).setChecked(guardar);
		main.findViewById(R.id.btnAnularServicio).performClick();
		// Returns the cancel screen so a caller can pick a motive or press its buttons.
		return started(main, AnularActivity.class);
	}

	/** Cancels a service with the motive at that spinner position; returns the message shown. */
	protected String anulado(MainActivity main, String numero, int motivo, boolean guardar) {
		AnularActivity anular = anular(main, numero, guardar);
		((Spinner) anular.findViewById(R.id.spiMotivos)).setSelection(motivo);
		// Lets the spinner's selection listener run before the button is pressed.
		idle();
		anular.findViewById(R.id.btnAnularServicio).performClick();
		idle();
		String texto = mensaje(anular);
		back(anular);
		return texto;
	}

	protected static SmartBarnataxiApplication app(Activity activity) {
		// Casts to the app's own Application class to reach its state: driver, motives and stored
		// services.
		return (SmartBarnataxiApplication) activity.getApplication();
	}
}
