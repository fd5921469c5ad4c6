/*
 * Validates the typed e-mail on the main thread, then sends the subscription on an AsyncTask
 * worker and switches the screen back on the main thread once the HTTP status is known. Three
 * buttons share one click listener: only the subscribe button starts a request, and the other two
 * close the activity. The name and e-mail are read once in subscribe and captured by the task, so
 * edits made while a request runs do not change what is sent.
 */
package com.welberex.subscriber;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * The news subscriber: a name and e-mail form that subscribes them to the maker's newsletter
 * for the application named by the extra "Application Name". The subscription is a form POST
 * (application, name, email) to the address in the string setting "newsletter_url".
 */
public class SubscriberActivity extends Activity implements View.OnClickListener {
	private EditText mNameEdit;
	private EditText mEmailEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welberex_subscriber_layout);
		mNameEdit = (EditText) findViewById(R.id.welberex_subscriber_NameEditText);
		mEmailEdit = (EditText) findViewById(R.id.welberex_subscriber_EmailEditText);
		findViewById(R.id.welberex_subscriber_SubscribeButton).setOnClickListener(this);
		findViewById(R.id.welberex_subscriber_ThankButton).setOnClickListener(this);
		findViewById(R.id.welberex_subscriber_BackButton).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Any other button registered in onCreate, that is the thank and back buttons, ends the
		// activity.
		if (v.getId() == R.id.welberex_subscriber_SubscribeButton) {
			subscribe();
		} else {
			finish();
		}
	}

	private void subscribe() {
		// Trimming lets an address typed with surrounding spaces pass the pattern check below; an
		// empty field fails it and shows the invalid-address dialog without sending anything.
		final String name = mNameEdit.getText().toString().trim();
		final String email = mEmailEdit.getText().toString().trim();
		if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
			showError(R.string.welberex_subscriber_invalid_email_text);
			return;
		}
		// The setting is found by name in the running package's resources; getIdentifier returns 0
		// when no such string exists, and getString then throws Resources.NotFoundException.
		final String url = getString(getResources().getIdentifier("newsletter_url", "string", getPackageName()));
		final String application = getIntent().getStringExtra("Application Name");
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					connection.setDoOutput(true);
					connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					OutputStream out = connection.getOutputStream();
					// Each value is UTF-8 form-encoded so that an & or = inside it cannot split
					// the fields; for example the name "Tom & Jo" goes out as name=Tom+%26+Jo.
					out.write(("application=" + URLEncoder.encode(application, "UTF-8")
							+ "&name=" + URLEncoder.encode(name, "UTF-8")
							+ "&email=" + URLEncoder.encode(email, "UTF-8")).getBytes("UTF-8"));
					out.close();
					// Only status 200 counts as accepted; any other status, or any exception while
					// connecting or writing, hands false to onPostExecute.
					boolean accepted = connection.getResponseCode() == HttpURLConnection.HTTP_OK;
					connection.disconnect();
					return accepted;
				} catch (Exception e) {
					Log.e("SubscriberActivity", "subscription failed", e);
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean accepted) {
				// Runs on the main thread, so the layouts can be swapped here and not in
				// doInBackground.
				if (accepted) {
					findViewById(R.id.welberex_subscriber_SubscribeLayout).setVisibility(View.GONE);
					findViewById(R.id.welberex_subscriber_ThankLayout).setVisibility(View.VISIBLE);
				} else {
					showError(R.string.welberex_subscriber_request_failed);
				}
			}
		}.execute();
	}

	private void showError(int messageId) {
		// The dialog has only a button with no listener, so dismissing it leaves the form as it
		// was for another try.
		new AlertDialog.Builder(this)
				.setTitle(R.string.welberex_subscriber_error_title)
				.setMessage(messageId)
				.setPositiveButton(R.string.welberex_subscriber_ok, null)
				.show();
	}
}
