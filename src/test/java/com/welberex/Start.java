package com.welberex;

import android.content.Intent;

import com.welberex.hamlet.HamletActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * The start example (mvn -q test -Dtest=Start): launches the game as a device would and prints
 * each screen it shows, and what the engine stand-in printed.
 */
public class Start extends GameTestCase {

	@Test
	public void start() throws Exception {
		packsPresent();
		ActivityController<HamletActivity> controller = controller(new Intent(Intent.ACTION_MAIN));
		HamletActivity activity = controller.create().start().postCreate(null).resume().get();
		System.out.println("== logos: " + describe(activity));
		controller.visible();
		System.out.println("== loading screen: " + describe(activity));
		GameView view = (GameView) activity.findViewById(777);
		view.SetProgressValue(0.5);
		idle(Duration.ZERO);
		view.StopLogos(true);
		idle(Duration.ZERO);
		System.out.println("== game view: " + describe(activity));
		System.out.println("== engine:");
		for (String line : engineLines()) {
			System.out.println("   " + line);
		}
	}
}
