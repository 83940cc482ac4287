/*
 * Verifies the crash path end to end. An exception handed to ACRA's reporter must show the crash
 * toast and queue a sender service. Running that service must then deliver a mail to a local SMTP
 * server, whose subject, recipient, sender name and body carry the app name, the error and the
 * device id from DeviceIdShadow.
 */
package info.jalvorix.servigestion.smart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.acra.ACRA;
import org.acra.sender.SenderService;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The shadow is in place before the application starts, so the id the app reads at start is
 * already the fixed one.
 */
@Config(shadows = DeviceIdShadow.class)
public class CrashReportTest extends AppTestBase {

	private GreenMail smtp;

	@Before
	public void startSmtp() {
		// Port 0 picks a free port. The system properties below then point JavaMail sessions built
		// from System.getProperties at this server.
		smtp = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		smtp.start();
		System.setProperty("mail.smtp.host", "127.0.0.1");
		System.setProperty("mail.smtp.port", String.valueOf(smtp.getSmtp().getPort()));
	}

	@After
	public void stopSmtp() {
		smtp.stop();
	}

	@Test
	public void crashIsToastedAndMailedToSupport() throws Exception {
		MainActivity main = launch();
		ACRA.getErrorReporter().handleException(new IllegalStateException("fallo de prueba"));
		// ACRA shows its toast from a thread of its own
		for (int i = 0; i < 50 && ShadowToast.getTextOfLatestToast() == null; i++) {
			// At most 50 rounds of 100 ms, so the wait gives up after about 5 seconds and lets the
			// assertion below report the failure.
			Thread.sleep(100);
			// Runs the toast that was posted to the main looper.
			idle();
		}
		SmartBarnataxiApplication app = app(main);
		assertEquals(app.getString(R.string.crash_toast_text), ShadowToast.getTextOfLatestToast());

		// The report is not sent inline: ACRA starts SenderService, and the test runs that service
		// by hand.
		Intent envio = shadowOf(app).getNextStartedService();
		assertEquals(SenderService.class.getName(), envio.getComponent().getClassName());
		// startCommand with flags 0 and start id 1 performs the actual sending.
		Robolectric.buildService(SenderService.class, envio).create().startCommand(0, 1);
		// Waits up to 10 seconds for at least one message to arrive.
		assertTrue(smtp.waitForIncomingEmail(10000, 1));

		MimeMessage mail = smtp.getReceivedMessages()[0];
		assertEquals("Error en " + app.getString(R.string.app_name), mail.getSubject());
		assertEquals("support@vendor.example", ((InternetAddress) mail.getAllRecipients()[0]).getAddress());
		// The sender's display name is a fixed label followed by the device id.
		assertEquals("SmartBarnataxi " + DeviceIdShadow.DEVICE_ID, ((InternetAddress) mail.getFrom()[0]).getPersonal());
		String body = GreenMailUtil.getBody(mail);
		assertTrue(body.contains("IllegalStateException: fallo de prueba"));
		assertTrue(body.contains(DeviceIdShadow.DEVICE_ID));
	}
}
