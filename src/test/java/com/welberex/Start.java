package com.welberex;

import android.content.Intent;

import com.welberex.hamlet.HamletActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;
import java.util.List;

/**
 * The start example (mvn -q test -Dtest=Start): launches the game as a device would on a first
 * start, with its data packs on the stand-in server, and prints each screen it shows, and what the
 * engine stand-in printed.
 */
public class Start extends GameTestCase {

	@Test
	public void start() throws Exception {
		File served = serve();
		for (String pack : new String[] { "hd/data.pack", "hd/localization.pack", "dataAudio.pack" }) {
			// Each pack is 512 × 1024 = 524,288 zero bytes.
			write(new File(served, "packs/" + pack), new byte[512 * 1024]);
		}
		ActivityController<HamletActivity> controller = controller(new Intent(Intent.ACTION_MAIN));
		HamletActivity activity = controller.create().start().postCreate(null).resume().get();
		controller.visible();
		settle(1000);
		System.out.println("== download question: " + describe(activity));
		List<String> screens = answerOkAndDownload(activity);
		for (int i = 1; i <= 4; i++) {
			// Prints the screens at a quarter, half, three quarters and the end. With 9 screens
			// this picks indices 2, 4, 6 and 8; at least one screen must have been recorded.
			System.out.println("== download: " + screens.get(i * (screens.size() - 1) / 4));
		}
		System.out.println("== logos: " + describe(activity));
		// Ten seconds lets the logos run out before the loading screen is described.
		idle(Duration.ofSeconds(10));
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
