/*
 * On each broadcast, builds a form body of the package name, the URL-encoded referrer extra and
 * the device's Android ID. It posts this from a new thread, so onReceive returns at once, and
 * failures are only logged.
 */
package com.welberex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Reports the install, with its referrer, to the Mdotm ad network: a form POST on its own
 * thread to the address in the string setting "mdotm_install_url".
 */
public class MdotmReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(final Context context, final Intent intent) {
		// The address is looked up before the thread starts, so a missing setting fails here, on
		// the receiver's thread.
		final String address = context.getString(context.getResources().getIdentifier("mdotm_install_url", "string", context.getPackageName()));
		new Thread() {
			@Override
			public void run() {
				try {
					String report = "package=" + context.getPackageName()
							+ "&referrer=" + URLEncoder.encode(intent.getStringExtra("referrer"), "UTF-8")
							+ "&deviceId=" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
					HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
					// Allowing output turns the request into a POST.
					connection.setDoOutput(true);
					OutputStream out = connection.getOutputStream();
					out.write(report.getBytes("UTF-8"));
					out.close();
					// Reading the response code completes the exchange before the connection is
					// closed.
					Log.d("MdotmReceiver", "install reported: " + connection.getResponseCode());
					connection.disconnect();
				} catch (Exception e) {
					Log.e("MdotmReceiver", "install report failed", e);
				}
			}
		}.start();
	}
}
