/*
 * Checks the game's Facebook and Twitter calls and its JPEG-to-PNG conversion. Covered are sign-in
 * through an authorize activity that the test answers by hand, graph answers and friend lists
 * handed to the engine, feed posts, and tweets. State lives in static fields of
 * NativeCallsReciever and of the library classes (sGraph, sAccount, sTimeline), which the tests
 * set directly. A @Before step clears the receiver's instance so every test starts without one. A
 * call that asks for sign-in waits until answerSignIn answers the authorize request it started.
 */
package com.welberex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.facebook.android.Facebook;
import com.twitter.android.TwitterClient;
import com.welberex.hamlet.HamletActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class SocialTest extends GameTestCase {
	/**
	 * Set by startGame, which every test that uses these two fields calls first.
	 */
	private HamletActivity activity;
	private GameView view;

	@Before
	public void newProcess() {
		// The game kills its process when its activity goes: each game starts with no receiver.
		NativeCallsReciever.sm_instance = null;
	}

	private void startGame() throws Exception {
		activity = play();
		view = (GameView) activity.findViewById(777);
	}

	/** Answers the sign-in the game asked Facebook for: with a token, or cancelled. */
	private void answerSignIn(String token) {
		// Takes the next activity started for a result and checks that it is the authorize request
		// for the manifest's app id. A null token answers it as cancelled; any other token answers
		// it as OK, with the token in the access_token extra.
		ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Facebook.ACTION_AUTHORIZE, asked.intent.getAction());
		assertEquals("FACEBOOK_APP_ID", asked.intent.getStringExtra("client_id"));
		shadowOf(activity).receiveResult(asked.intent, token == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
				new Intent().putExtra("access_token", token));
	}

	@Test
	public void facebookSignInHoldsUntilLogout() throws Exception {
		startGame();
		// The session is invalid before any sign-in. Authenticate returns 0 as soon as it asks,
		// before any answer, and a cancelled answer leaves the session invalid.
		assertFalse(NativeCallsReciever.Facebook_IsAuthValid());
		assertEquals(0, NativeCallsReciever.Facebook_Authenticate());
		answerSignIn(null);
		assertFalse(NativeCallsReciever.Facebook_IsAuthValid());

		assertEquals(0, NativeCallsReciever.Facebook_Authenticate());
		answerSignIn("token");
		assertTrue(NativeCallsReciever.Facebook_IsAuthValid());
		NativeCallsReciever.Facebook_Logout();
		assertFalse(NativeCallsReciever.Facebook_IsAuthValid());
	}

	@Test
	public void graphAnswersAndTheFriendListReachTheEngine() throws Exception {
		startGame();
		Facebook.sGraph.put("me", "{\"id\":\"4\",\"name\":\"Ann\"}");
		Facebook.sGraph.put("me/friends", "{\"data\":[{\"id\":\"5\",\"name\":\"Bob\"},{\"id\":\"6\",\"name\":\"Eve\"}]}");
		// Without a sign-in, the friend list is refused with -1. A graph call that does not ask
		// for sign-in still returns 0, but the engine then gets an error JSON for it.
		assertEquals(-1, view.Facebook_RequestFriendList());
		assertEquals(0, NativeCallsReciever.Facebook_CallGraphAPI("me", false));
		// settle(300) gives the graph request time to answer before its line is read.
		settle(300);
		assertTrue(engineLine("nativeGraphApiResponse").startsWith("nativeGraphApiResponse(me, {\"error\""));

		// Asked to sign in first, the request waits for the sign-in.
		assertEquals(0, NativeCallsReciever.Facebook_CallGraphAPI("me", true));
		answerSignIn("token");
		settle(300);
		assertEquals("nativeGraphApiResponse(me, {\"id\":\"4\",\"name\":\"Ann\"})", engineLine("nativeGraphApiResponse"));

		// After sign-in, the engine gets the friends as two lists in matching order: ids, then
		// names, as the graph gave them.
		assertEquals(0, view.Facebook_RequestFriendList());
		settle(300);
		assertEquals("nativeOnFacebookFriendlist([5, 6], [Bob, Eve])", engineLine("nativeOnFacebookFriendlist"));
	}

	@Test
	public void requestsWaitingOnOneSignInAreEachAnsweredOnce() throws Exception {
		startGame();
		Facebook.sGraph.put("me", "{\"id\":\"4\"}");
		Facebook.sGraph.put("me/friends", "{\"data\":[]}");
		// Each of the two waiting requests starts its own authorize activity, so two answers are
		// needed, and each request should reach the engine exactly once.
		assertEquals(0, NativeCallsReciever.Facebook_CallGraphAPI("me", true));
		assertEquals(0, NativeCallsReciever.Facebook_CallGraphAPI("me/friends", true));
		answerSignIn("token");
		answerSignIn("token");
		settle(300);
		List<String> answers = new ArrayList<>();
		for (String line : engineLines()) {
			if (line.startsWith("nativeGraphApiResponse")) {
				answers.add(line);
			}
		}
		// The two answers may arrive in either order, so they are sorted before comparing.
		Collections.sort(answers);
		assertEquals(Arrays.asList("nativeGraphApiResponse(me, {\"id\":\"4\"})",
				"nativeGraphApiResponse(me/friends, {\"data\":[]})"), answers);
	}

	@Test
	public void feedMessagesArePostedWhenSignedIn() throws Exception {
		startGame();
		// With sGraph cleared, me/feed can only hold what this test posts.
		Facebook.sGraph.clear();
		// -1 because no one is signed in yet, so the post is refused.
		assertEquals(-1, view.Facebook_SendFeedMessage("{\"value\":\"EVERYONE\"}", "Hello"));
		NativeCallsReciever.Facebook_Authenticate();
		answerSignIn("token");
		assertEquals(0, view.Facebook_SendFeedMessage("{\"value\":\"EVERYONE\"}", "Hello"));
		assertTrue(Facebook.sGraph.get("me/feed").contains("\"message\":\"Hello\""));

		// Posting to a friend's wall shows a dialog with the message first. Only pressing its
		// positive button writes the message to that friend's feed.
		view.FacebookPostToWallDialog("5", "Come and play");
		idle(Duration.ZERO);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Come and play", shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(Duration.ZERO);
		assertTrue(Facebook.sGraph.get("5/feed").contains("\"message\":\"Come and play\""));
	}

	@Test
	public void tweetsAreSentWhileSignedIn() throws Exception {
		startGame();
		TwitterClient.sAccount = null;
		// With no account, authenticating returns 1 and leaves the session invalid, so messages
		// are refused with -1. With an account it returns 0 and each message is added to the end
		// of sTimeline. After logout, messages are refused again.
		assertEquals(1, view.Twitter_Authenticate("oauth", ""));
		assertFalse(view.Twitter_IsAuthValid());
		assertEquals(-1, view.Twitter_SendMessage("Hello"));

		TwitterClient.sAccount = "token";
		assertEquals(0, view.Twitter_Authenticate("oauth", ""));
		assertTrue(view.Twitter_IsAuthValid());
		assertEquals(0, view.Twitter_SendMessage("Hello"));
		assertEquals("Hello", TwitterClient.sTimeline.get(TwitterClient.sTimeline.size() - 1));
		view.Twitter_Logout();
		assertFalse(view.Twitter_IsAuthValid());
		assertEquals(-1, view.Twitter_SendMessage("Again"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aJpegBecomesAPng() {
		// The engine's library is loaded in the other graphics mode's sandbox: the game starts
		// without showing its view here.
		controller(new Intent(Intent.ACTION_MAIN)).create().start().postCreate(null).resume();
		// A 4x4 red bitmap is compressed to JPEG at quality 90 and converted. Only the first eight
		// bytes, the PNG signature, are checked.
		Bitmap picture = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.RED);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		picture.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		byte[] png = NativeCallsReciever.ConvertJpegToPng(jpeg.toByteArray());
		assertArrayEquals(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' }, Arrays.copyOf(png, 8));
	}
}
