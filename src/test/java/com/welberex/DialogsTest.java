/*
 * Plays the game to its view, then calls GameView and activity methods that open dialogs or other
 * apps, and checks the screen text, the native callback and the intent the activity started. The
 * click helper presses a button on the latest AlertDialog and idles the main looper, so the
 * dialog's listeners have run before the next assertion.
 */
package com.welberex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.welberex.hamlet.HamletActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Arrays;

public class DialogsTest extends GameTestCase {

	private static void click(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		idle(Duration.ZERO);
	}

	@Test
	public void rateMeAsksThenOpensTheStorePage() throws Exception {
		HamletActivity activity = play();
		GameView view = (GameView) activity.findViewById(777);
		view.ShowToRatingRequest(true);
		idle(Duration.ZERO);
		assertEquals(Arrays.asList("<game view>", "<load_game>", "Rate the game", "If you enjoy the game, please rate it.",
				"Rate now", "Later"), screen(activity));
		// Later answers 2 to the engine and starts nothing; Rate now answers 0 and opens the
		// market page for this package.
		click(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("nativeOnRated(2)", engineLine("nativeOnRated"));
		assertEquals(null, shadowOf(activity).getNextStartedActivity());

		view.ShowToRatingRequest(true);
		idle(Duration.ZERO);
		click(AlertDialog.BUTTON_POSITIVE);
		assertEquals("nativeOnRated(0)", engineLine("nativeOnRated"));
		assertEquals("market://details?id=com.welberex.hamlet", shadowOf(activity).getNextStartedActivity().getDataString());

		// With false no question is asked: the store page opens at once, without idling or a
		// click.
		view.ShowToRatingRequest(false);
		assertEquals("market://details?id=com.welberex.hamlet", shadowOf(activity).getNextStartedActivity().getDataString());
		view.ShowBrowser(0);
		assertEquals("market://search?q=examplestudio", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void sendMessageOffersTheTextWithTheStorePage() throws Exception {
		HamletActivity activity = play();
		((GameView) activity.findViewById(777)).OpenSendMessageWindow("Play with me", "Hamlet");
		// The started intent wraps the send intent in EXTRA_INTENT; the message gets the store
		// link added on a new line.
		Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Hamlet", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Play with me\nmarket://details?id=com.welberex.hamlet", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void anAlertShowsTitleAndMessage() throws Exception {
		HamletActivity activity = play();
		activity.showAlert("Saved", "Your game was saved.");
		assertTrue(screen(activity).containsAll(Arrays.asList("Saved", "Your game was saved.", "OK")));
		click(AlertDialog.BUTTON_POSITIVE);
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void quittingIsConfirmedAndCanBeTakenBack() throws Exception {
		HamletActivity activity = play();
		GameView view = (GameView) activity.findViewById(777);
		view.terminateGame();
		idle(Duration.ZERO);
		assertTrue(screen(activity).contains("Do you really want to quit?"));
		// The engine is paused while the question shows, and the negative button resumes it as the
		// last engine line.
		assertEquals("nativeOnPause()", engineLine("nativeOnPause"));
		click(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(activity.isFinishing());
		assertEquals("nativeOnResume()", engineLines().get(engineLines().size() - 1));

		view.terminateGame();
		idle(Duration.ZERO);
		click(DialogInterface.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}
}
