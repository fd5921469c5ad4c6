/*
 * Serves a catalogue with two new games, one news item and two hot titles. It checks that the game
 * view learns of new content only once the catalogue request runs, and that the more-games screen
 * lists the hot titles.
 */
package com.welberex.moregames.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListAdapter;

import com.welberex.GameTestCase;
import com.welberex.GameView;
import com.welberex.hamlet.HamletActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class NewContnentHelperTest extends GameTestCase {
	private static final String CATALOGUE = "{\"newGames\": 2, \"news\": 1, \"hot\": [\"Macbeth\", \"Othello\"]}";

	@Test
	public void newContentCountsReachTheEngine() throws Exception {
		write(new File(serve(), "moregames/catalogue.json"), CATALOGUE.getBytes());
		List<Runnable> requests = new ArrayList<>();
		// Async tasks are held in a list instead of running, so the test decides when the
		// catalogue request runs; get(0) is the first task queued.
		ShadowPausedAsyncTask.overrideExecutor(requests::add);
		HamletActivity game = play();
		GameView view = (GameView) game.findViewById(777);
		// Until that request runs, the view has no data and the engine has been told nothing.
		assertFalse(view.moreGamesDataReceived());
		assertNull(engineLine("nativeOnMoreGamesDataReceived"));
		// Running the request after the view exists checks that a late answer still reaches both
		// the view and the engine.
		requests.get(0).run(); // the catalogue answers after the game view is made
		idle(Duration.ZERO);
		assertTrue(view.moreGamesDataReceived());
		assertEquals("nativeOnMoreGamesDataReceived()", engineLine("nativeOnMoreGamesDataReceived"));
	}

	@Test
	public void hotGamesAreListed() throws Exception {
		write(new File(serve(), "moregames/catalogue.json"), CATALOGUE.getBytes());
		HamletActivity game = play();
		((GameView) game.findViewById(777)).startMoreGamesModule();
		Intent intent = shadowOf(game).getNextStartedActivity();
		MoreGamesActivity activity = Robolectric.buildActivity(MoreGamesActivity.class, intent).setup().get();
		// settle(1000) lets the screen load the catalogue before the adapter is read.
		settle(1000);
		ListAdapter games = activity.getListAdapter();
		// The adapter holds only the hot list, so it has two items in catalogue order.
		assertEquals(2, games.getCount());
		assertEquals("Macbeth", games.getItem(0));
		assertEquals("Othello", games.getItem(1));
	}
}
