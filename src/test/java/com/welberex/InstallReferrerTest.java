/*
 * Sends the install-referrer broadcast to the app and checks what its receivers do with the
 * referrer. The referrer is stored in two shared preference files, logged under the SponsorPay and
 * Aarki tags, and reported to the served directory with its value URL-encoded.
 */
package com.welberex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;

public class InstallReferrerTest extends GameTestCase {

	/** The system's broadcast after an install from the store, as the manifest's receiver gets it. */
	@Test
	public void referrerIsStoredAndHandedToEveryReceiver() throws Exception {
		File served = serve();
		Context app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
				.putExtra("referrer", "utm_source=taptica&utm_medium=cpi"));
		// settle(500) gives the receivers' work time to finish before any result is read.
		settle(500);
		assertEquals("utm_source=taptica&utm_medium=cpi", app.getSharedPreferences("InstallReferrerFile", Context.MODE_PRIVATE)
				.getString("INSTALL_REFERRER", null));
		assertEquals("utm_source=taptica&utm_medium=cpi", PreferenceManager.getDefaultSharedPreferences(app).getString("referrer", null));
		assertEquals("install referrer utm_source=taptica&utm_medium=cpi", ShadowLog.getLogsForTag("SponsorPay").get(0).msg);
		assertEquals("install referrer utm_source=taptica&utm_medium=cpi", ShadowLog.getLogsForTag("Aarki").get(0).msg);
		String report = new String(Files.readAllBytes(new File(served, "mdotm/install").toPath()));
		// Only the start of the report is compared, because a device id follows. The '=' and '&'
		// inside the referrer appear as %3D and %26.
		assertTrue(report.startsWith("package=com.welberex.hamlet&referrer=utm_source%3Dtaptica%26utm_medium%3Dcpi&deviceId="));
	}
}
