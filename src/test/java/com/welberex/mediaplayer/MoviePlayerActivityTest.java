/*
 * Plays a movie from a pack with two timed subtitles and steps the clock to check that each
 * subtitle shows only within its own window, and that the player finishes when the movie ends.
 */
package com.welberex.mediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.welberex.GameTestCase;
import com.welberex.GameView;
import com.welberex.hamlet.HamletActivity;
import com.welberex.hamlet.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

public class MoviePlayerActivityTest extends GameTestCase {

	@Test
	public void subtitlesFollowTheMovieAndThePlayerClosesAtItsEnd() throws Exception {
		HamletActivity game = play();
		// Every source is reported as 3000 ms long, so the player should end at 3000 ms.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		((GameView) game.findViewById(777)).PlayMovieFromPack("data", 2, 5, new ArrayList<>(Arrays.asList(
				new MoviesSubtitleItem("To be", 0, 1000), new MoviesSubtitleItem("or not to be", 1500, 2500))));
		Intent intent = shadowOf(game).getNextStartedActivity();
		MoviePlayerActivity player = Robolectric.buildActivity(MoviePlayerActivity.class, intent).setup().get();
		TextView subtitle = (TextView) player.findViewById(R.id.subtitle_text_view);
		// The clock steps add up. At 500 ms the first item (0 to 1000) shows. At 1200 the clock is
		// between the items, so the text is empty. At 2000 the second item (1500 to 2500) shows,
		// and at 3100 the clock is past the 3000 ms end.
		idle(Duration.ofMillis(500));
		assertEquals("To be", subtitle.getText().toString());
		idle(Duration.ofMillis(700));
		assertEquals("", subtitle.getText().toString());
		idle(Duration.ofMillis(800));
		assertEquals("or not to be", subtitle.getText().toString());
		assertFalse(player.isFinishing());
		idle(Duration.ofMillis(1100));
		assertTrue(player.isFinishing());
	}
}
