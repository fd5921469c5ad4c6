/*
 * Opens SubscriberActivity from the intent the game starts on OpenEmailApp, fills in the name and
 * email, and clicks Subscribe. What the newsletter service received is read back from files under
 * the folder serve() returns. One test checks the thank-you path. The other checks that a bad
 * email sends nothing and that a stopped server shows the failure text.
 */
package com.welberex.subscriber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.welberex.GameTestCase;
import com.welberex.GameView;
import com.welberex.hamlet.HamletActivity;
import com.welberex.hamlet.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

public class SubscriberActivityTest extends GameTestCase {

	/** Opens the subscriber the way the engine does, and fills in the form. */
	private SubscriberActivity openAndSubscribe(String email) throws Exception {
		HamletActivity game = play();
		((GameView) game.findViewById(777)).OpenEmailApp();
		idle(Duration.ZERO);
		// The subscriber is built from the game's own intent, so it gets whatever extras the
		// engine put there.
		Intent intent = shadowOf(game).getNextStartedActivity();
		SubscriberActivity activity = Robolectric.buildActivity(SubscriberActivity.class, intent).setup().get();
		((EditText) activity.findViewById(R.id.welberex_subscriber_NameEditText)).setText("Ann");
		((EditText) activity.findViewById(R.id.welberex_subscriber_EmailEditText)).setText(email);
		activity.findViewById(R.id.welberex_subscriber_SubscribeButton).performClick();
		settle(1000);
		return activity;
	}

	@Test
	public void subscriptionReachesTheNewsletterService() throws Exception {
		File served = serve();
		SubscriberActivity activity = openAndSubscribe("ann@example.com");
		// The form is URL-encoded, so "@" arrives as %40.
		assertEquals("application=Hamlet&name=Ann&email=ann%40example.com\n",
				new String(Files.readAllBytes(new File(served, "newsletter/subscribe").toPath())));
		// describe(activity) is the message shown if the assertion fails.
		assertTrue(describe(activity), screen(activity).contains("Thank you for subscribing!"));
		activity.findViewById(R.id.welberex_subscriber_ThankButton).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void badEmailIsRefusedAndFailedRequestIsShown() throws Exception {
		File served = serve();
		SubscriberActivity activity = openAndSubscribe("ann.example.com");
		assertTrue(describe(activity), screen(activity).contains(activity.getString(R.string.welberex_subscriber_invalid_email_text)));
		// No newsletter folder means no request reached the service.
		assertFalse(new File(served, "newsletter").exists());
		// With the server down, the same email now passes validation and fails as a request.
		server.stop();
		server = null;
		((EditText) activity.findViewById(R.id.welberex_subscriber_EmailEditText)).setText("ann@example.com");
		activity.findViewById(R.id.welberex_subscriber_SubscribeButton).performClick();
		settle(1000);
		assertTrue(describe(activity), screen(activity).contains(activity.getString(R.string.welberex_subscriber_request_failed)));
		activity.findViewById(R.id.welberex_subscriber_BackButton).performClick();
		// The Back button, like the Thank button in the first test, finishes the activity.
		assertTrue(activity.isFinishing());
	}
}
