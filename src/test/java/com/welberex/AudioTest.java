/*
 * Drives the game's AudioSystem thread by posting play, command and volume events and watching the
 * shadow MediaPlayers change state. The setup gives every media source a length of 1000 ms and
 * records each MediaPlayer as it is created, so the tests can count players and filter them by
 * state. Events are handled on the audio thread, not the test's, so each check polls through await
 * instead of asserting at once.
 */
package com.welberex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;

import com.pelrovia.zge.AudioSystem;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The engine's audio calls, which it makes on the game's AudioSystem; each sound lasts a second. */
public class AudioTest extends GameTestCase {
	/**
	 * Filled by the create listener in creation order, including the players made when the game
	 * starts.
	 */
	private final List<MediaPlayer> mPlayers = new ArrayList<>();
	private AudioSystem mAudio;

	@Before
	public void startTheGame() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> mPlayers.add(player));
		// play runs the game to its view; the activity is cast to com.welberex.Test to reach its
		// mAudioSystem field.
		mAudio = ((com.welberex.Test) play()).mAudioSystem;
	}

	private List<MediaPlayer> in(State state) {
		List<MediaPlayer> found = new ArrayList<>();
		for (MediaPlayer player : mPlayers) {
			if (shadowOf(player).getState() == state) {
				found.add(player);
			}
		}
		return found;
	}

	/** Waits for the audio thread to have done what the test asked. */
	private static void await(BooleanSupplier done) throws InterruptedException {
		// Polls every 10 ms up to 500 times, about five seconds, then asserts once more so a
		// timeout fails the test.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
		}
		assertTrue(done.getAsBoolean());
	}

	@Test
	public void soundsPlayLoopStopAndTheirPlayersAreReused() throws Exception {
		// Ten players already exist before any sound is posted.
		assertEquals(10, mPlayers.size());
		mAudio.postPlayEventNew(0, 100, 50);
		mAudio.postPlayEventNew(1, 200, 50);
		await(() -> mAudio.IsSoundPlaying(100) && mAudio.IsSoundPlaying(200) && in(State.STARTED).size() == 2);
		assertFalse(in(State.STARTED).get(0).isLooping() && in(State.STARTED).get(1).isLooping());

		AudioSystem.postCommandEvent(2, 200);
		await(() -> !mAudio.IsSoundPlaying(200));
		assertEquals(1, in(State.STARTED).size());

		// Two seconds of looper time outlast the one-second sounds, so sound 100 has ended by
		// itself.
		idle(Duration.ofSeconds(2));
		assertFalse(mAudio.IsSoundPlaying(100));
		assertTrue(in(State.STARTED).isEmpty());

		// Thirty sounds posted at once: the players grow from ten to twenty, only twenty are
		// started, and 300, the first posted, is no longer playing.
		for (int offset = 300; offset < 330; offset++) {
			mAudio.postPlayEventNew(0, offset, 50);
		}
		await(() -> mAudio.IsSoundPlaying(329));
		assertEquals(20, mPlayers.size());
		assertEquals(20, in(State.STARTED).size());
		assertFalse(mAudio.IsSoundPlaying(300));
	}

	@Test
	public void pauseResumeAndVolumeReachThePlayers() throws Exception {
		mAudio.postPlayEventNew(1, 500, 50);
		await(() -> in(State.STARTED).size() == 1);
		MediaPlayer player = in(State.STARTED).get(0);
		AudioSystem.postCommandEvent(3, 500);
		// Command 3 takes this sound's player to PAUSED and command 4 back to STARTED.
		await(() -> shadowOf(player).getState() == State.PAUSED);
		AudioSystem.postCommandEvent(4, 500);
		await(() -> shadowOf(player).getState() == State.STARTED);

		mAudio.postSetVolumeEvent(500, 0.5);
		await(() -> shadowOf(player).getLeftVolume() == 0.5f);

		// Command 5 with id 0 pauses the player; the sound posted while paused never plays, and
		// after command 6 only the earlier player is started again.
		AudioSystem.postCommandEvent(5, 0);
		await(() -> shadowOf(player).getState() == State.PAUSED);
		mAudio.postPlayEventNew(0, 600, 50);
		AudioSystem.postCommandEvent(6, 0);
		await(() -> shadowOf(player).getState() == State.STARTED);
		assertFalse(mAudio.IsSoundPlaying(600));

		// The sound started after the volume change also gets 0.5, so the volume set on 500
		// reaches new players too.
		mAudio.postPlayEventNew(0, 700, 50);
		await(() -> in(State.STARTED).size() == 2);
		for (MediaPlayer started : in(State.STARTED)) {
			assertEquals(0.5f, shadowOf(started).getLeftVolume(), 0);
		}
		AudioSystem.postCommandEvent(2, 500);
		AudioSystem.postCommandEvent(2, 700);
		await(() -> in(State.STARTED).isEmpty());

		mAudio.postPlayEventNew(1, 800, 50);
		await(() -> in(State.STARTED).size() == 1);
		// Sound 800 is stopped while paused, so command 6 does not bring it back.
		AudioSystem.postCommandEvent(5, 0);
		AudioSystem.postCommandEvent(2, 800);
		AudioSystem.postCommandEvent(6, 0);
		await(() -> !mAudio.IsSoundPlaying(800));
		assertTrue(in(State.STARTED).isEmpty());
	}

	@Test
	public void shutdownEndsTheThreadWaitingForEvents() throws Exception {
		// The thread sits in WAITING when it has no events, and shutdown has to end it from there.
		await(() -> mAudio.getState() == Thread.State.WAITING);
		mAudio.shutdown();
		await(() -> !mAudio.isAlive());
	}
}
