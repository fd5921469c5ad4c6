/*
 * Checks, under Robolectric, that the game view and its renderer pass GL lifecycle, touches, keys,
 * edited text, pause and resume, and texture choices on to the engine, by reading back the lines
 * the engine records through engineLines and engineLine. Each test starts a game with play() and
 * finds the view by id 777. Expected runs of lines are cut from the record with subList, so their
 * offsets depend on how many lines were recorded before the calls under test.
 */
package com.welberex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.media.AudioManager;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.welberex.hamlet.HamletActivity;

import org.junit.Test;

import java.time.Duration;
import java.util.Arrays;

public class GameViewTest extends GameTestCase {

	@Test
	public void theRendererDrivesTheEngine() throws Exception {
		GameView view = (GameView) play().findViewById(777);
		GameRenderer renderer = new GameRenderer(view);
		renderer.onSurfaceChanged(null, 800, 480);
		// A resize that comes before the surface is created must not reach the engine, so no
		// nativeResize line may exist yet.
		assertNull(engineLine("nativeResize"));
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, 800, 480);
		renderer.onDrawFrame(null);
		// A second onSurfaceCreated after the first is expected to report a lost context rather
		// than a fresh GL init.
		renderer.onSurfaceCreated(null, null);
		// subList(2, 6) skips the two lines recorded before these calls and takes, in order, the
		// four lines these renderer calls produced.
		assertEquals(Arrays.asList("nativeInitGL()", "nativeResize(800, 480, 800, 480)", "nativeUpdate()", "nativeContextLost()"),
				engineLines().subList(2, 6));

		// Suspending native updates switches the view to render only on request, and resuming
		// restores continuous rendering.
		view.SuspendNativeUpdate(true);
		assertEquals(GLSurfaceView.RENDERMODE_WHEN_DIRTY, view.getRenderMode());
		view.SuspendNativeUpdate(false);
		assertEquals(GLSurfaceView.RENDERMODE_CONTINUOUSLY, view.getRenderMode());
	}

	@Test
	public void touchesAndKeysReachTheEngine() throws Exception {
		HamletActivity activity = play();
		GameView view = (GameView) activity.findViewById(777);
		long now = SystemClock.uptimeMillis();
		// A single pointer at (10, 20) whose id is 0; the expected line carries action 0, x, y and
		// that pointer id.
		view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 20, 0));
		assertEquals("nativeOnTouchEvent(0, 10.0, 20.0, 0)", engineLine("nativeOnTouchEvent"));
		MotionEvent.PointerProperties[] pointers = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		pointers[1].id = 1;
		MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		coords[1].x = 30;
		coords[1].y = 40;
		// A two-pointer event whose second pointer has id 1 at (30, 40). The engine is expected to
		// get that pointer's position and id with action 0, as for a press, so the latest touch
		// line replaces the first.
		view.onTouchEvent(MotionEvent.obtain(now, now, 261, 2, pointers, coords, 0, 0, 1, 1, 0, 0, 0, 0));
		assertEquals("nativeOnTouchEvent(0, 30.0, 40.0, 1)", engineLine("nativeOnTouchEvent"));

		// Key lines carry the action (0 down, 1 up), the key code and a character. Back (code 4)
		// has no character, so 0. A (code 29) arrives through the activity's onKeyUp and carries
		// 97, the code of 'a'.
		view.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("nativeOnKeyEvent(0, 4, 0)", engineLine("nativeOnKeyEvent"));
		activity.onKeyUp(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
		assertEquals("nativeOnKeyEvent(1, 29, 97)", engineLine("nativeOnKeyEvent"));

		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
		// The activity handles volume up itself, raising the music stream by one step. It sends no
		// key line, so the last key line is still the one for A.
		activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals(volume + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals("nativeOnKeyEvent(1, 29, 97)", engineLine("nativeOnKeyEvent"));
	}

	@Test
	public void editedTextReachesTheEngineOnTheNextFrame() throws Exception {
		HamletActivity activity = play();
		GameView view = (GameView) activity.findViewById(777);
		// The edit field's visibility is checked only after the main looper has idled.
		view.showEditText();
		idle(Duration.ZERO);
		EditText edit = (EditText) activity.findViewById(R.id.EditText);
		assertEquals(View.VISIBLE, edit.getVisibility());
		edit.setText("Hamlet");
		// After initOpenGL, the edited text is expected once, on the first frame and before that
		// frame's update, and not again on the second frame.
		view.initOpenGL(null);
		view.renderGame();
		view.renderGame();
		assertEquals(Arrays.asList("nativeOnTextEdited(Hamlet)", "nativeUpdate()", "nativeUpdate()"),
				engineLines().subList(3, 6));
		view.hideEditText();
		idle(Duration.ZERO);
		assertEquals(View.GONE, edit.getVisibility());
	}

	@Test
	public void pauseAndResumeReachTheEngine() throws Exception {
		HamletActivity activity = play();
		// Losing and regaining window focus pauses and resumes only the music, not the engine.
		activity.onWindowFocusChanged(false);
		activity.onWindowFocusChanged(true);
		assertEquals(Arrays.asList("nativeOnPauseMusic()", "nativeOnResumeMusic()"), engineLines().subList(2, 4));
		GameView view = (GameView) activity.findViewById(777);
		// onPause sends a music pause followed by the engine pause; onResume is expected to send
		// only the engine resume.
		view.onPause();
		view.onResume();
		assertEquals(Arrays.asList("nativeOnPauseMusic()", "nativeOnPause()", "nativeOnResume()"), engineLines().subList(4, 7));
	}

	@Test
	public void eachTextureTypeHasItsName() {
		// Types 0 and 1 both map to etc; types 2 to 4 name pvr, atc and dxt.
		String[] names = { "etc", "etc", "pvr", "atc", "dxt" };
		for (int type = 0; type < names.length; type++) {
			assertEquals(names[type], GameRenderer.getTextureName(type));
		}
	}

	@Test
	public void eachTextureTypeHasItsPackSuffix() throws Exception {
		GameView view = (GameView) play().findViewById(777);
		// Types 0 and 5 both give the plain pack name. Types 1 to 4 append a suffix after an
		// underscore, and type 2's suffix is pvrtc, not its texture name pvr.
		String[] packs = { "data", "data_etc", "data_pvrtc", "data_atc", "data_dxt", "data" };
		for (int type = 0; type < packs.length; type++) {
			view.setTextureCompressionType(type);
			assertEquals(packs[type], view.getDataPackName("data"));
		}
	}
}
