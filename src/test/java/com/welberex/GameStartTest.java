/*
 * Follows the launch from the logo screen to the engine's start and the game view, on the default
 * 800x480 screen and on smaller and larger ones set with Robolectric qualifiers. Every test but
 * the refused-screen one fills the data folder first, and the nativeInit line shows which
 * language, folders and texture type the engine was given.
 */
package com.welberex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.ProgressBar;

import com.welberex.hamlet.HamletActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Arrays;

public class GameStartTest extends GameTestCase {

	@Test
	public void logosLeadThroughTheLoadingScreenToTheGameView() throws Exception {
		packsPresent();
		ActivityController<HamletActivity> controller = controller(new Intent(Intent.ACTION_MAIN));
		HamletActivity activity = controller.create().start().postCreate(null).resume().get();
		assertEquals(Arrays.asList("<logo_welberex>"), screen(activity));
		// Until the window is visible the engine is not started.
		assertNull(engineLine("nativeInit"));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
		assertTrue(dataFolder().isDirectory());

		controller.visible();
		// visible starts the engine: the game view and the loading picture replace the logo.
		assertEquals(Arrays.asList("<game view>", "<load_game>"), screen(activity));
		assertEquals("nativeInit(en, " + dataFolder() + "/, " + activity.getFilesDir() + "/Hamlet/user, 1, 1)",
				engineLine("nativeInit"));

		GameView view = (GameView) activity.findViewById(777);
		// A value of 0.4 shows as 40, so the bar counts in hundredths.
		view.SetProgressValue(0.4);
		idle(Duration.ZERO);
		assertEquals(40, ((ProgressBar) activity.findViewById(R.id.LogoProgressBarInMain)).getProgress());
		// StopLogos removes the loading picture and hides the black background.
		view.StopLogos(true);
		idle(Duration.ZERO);
		assertEquals(Arrays.asList("<game view>"), screen(activity));
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.BlackBackground).getVisibility());
	}

	@Test
	public void theEngineIsToldTheTextureTypeTheActivityWasStartedWith() throws Exception {
		packsPresent();
		HamletActivity activity = launch(new Intent(Intent.ACTION_MAIN).putExtra("Textures", 3));
		// The Textures extra 3 arrives as the last nativeInit argument, and the activity names it
		// atc.
		assertTrue(engineLine("nativeInit").endsWith(", 1, 3)"));
		assertEquals("atc", activity.GetTexturesName());
	}

	@Test
	@Config(qualifiers = "w400dp-h300dp-land-mdpi")
	public void aScreenSmallerThanTheFirstResolutionIsRefused() {
		// 400x300 is below the first resolution, so only the refusal dialog shows and the game
		// layout is never inflated.
		HamletActivity activity = launch();
		assertEquals(Arrays.asList("Sorry, your screen resolution is not supported.", "Quit"), screen(activity));
		assertNull(activity.findViewById(R.id.GameLayout));
		shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog())
				.clickOn(android.R.id.button1);
		idle(Duration.ZERO);
		assertTrue(activity.isFinishing());
	}

	@Test
	@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
	public void aScreenLargerThanEveryResolutionUsesTheHighestDataFolder() throws Exception {
		packsPresent();
		HamletActivity activity = launch();
		// A 1280x720 screen still loads from the 800x480 data folder, and the resolution is named
		// hd.
		assertNotNull(engineLine("nativeInit(en, " + dataFolder() + "/"));
		assertEquals("hd", activity.GetDataResolution());
	}
}
