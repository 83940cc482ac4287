/*
 * Checks the update step at start-up. When the central offers a newer version, launch downloads
 * the APK into the external download folder, starts a view intent typed as a package archive and
 * finishes MainActivity. With the server stopped, login opens instead.
 */
package info.jalvorix.servigestion.smart;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import com.google.gson.JsonObject;

import info.jalvorix.servigestion.smart.ui.LoginActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import stub.CentralServer;

public class UpdateTest extends AppTestBase {

	@Test
	public void newerVersionIsDownloadedAndInstalled() throws Exception {
		// Byte i holds i cut to a byte, so a download that is truncated or shifted fails the array
		// comparison.
		byte[] apk = new byte[5000];
		for (int i = 0; i < apk.length; i++) {
			apk[i] = (byte) i;
		}
		File apkFile = File.createTempFile("update", ".apk");
		Files.write(apkFile.toPath(), apk);
		JsonObject data = CentralServer.loadData();
		data.getAsJsonObject("version").addProperty("versionName", "1.1");
		// The server is replaced so that it serves the changed data and the apk file, and the
		// proxy port is then pointed at the new one.
		central.stop();
		central = new CentralServer(data, apkFile);
		useProxyPort(central.start(0));

		MainActivity main = launch();
		File descargado = new File(Environment.getExternalStorageDirectory(), "download/SmartBarnataxi.apk");
		assertArrayEquals(apk, Files.readAllBytes(descargado.toPath()));
		Intent instalar = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, instalar.getAction());
		assertEquals("application/vnd.android.package-archive", instalar.getType());
		assertEquals(descargado.getAbsolutePath(), instalar.getData().getPath());
		assertTrue(main.isFinishing());
	}

	@Test
	public void withoutUpdateServerTheLoginOpens() {
		central.stop();
		MainActivity main = launch();
		started(main, LoginActivity.class);
	}
}
