package com.welberex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welberex.hamlet.HamletActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.Server;

/**
 * Runs the game's launcher activity in Robolectric as a device would: a landscape 800x480
 * screen, one of the game's resolutions. It keeps what the engine stand-in prints, and serves a
 * folder through the stand-in server on the port the game's settings name.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public abstract class GameTestCase {
	/**
	 * Must match the port in the address the game's settings name, or the game reaches no server.
	 */
	protected static final int PORT = 18080;

	private final ByteArrayOutputStream mPrinted = new ByteArrayOutputStream();
	private final List<ActivityController<HamletActivity>> mStarted = new ArrayList<>();
	private PrintStream mRealOut;
	protected Server server;

	@Before
	public void keepEngineLines() {
		mRealOut = System.out;
		// Tees System.out: the engine's lines still reach the real output and are also kept here.
		System.setOut(new PrintStream(new OutputStream() {
			@Override
			public void write(int b) {
				// Single bytes go through the array write, so they are kept too.
				write(new byte[] { (byte) b }, 0, 1);
			}

			@Override
			public void write(byte[] b, int off, int len) {
				mRealOut.write(b, off, len);
				// Locked because other threads print while the test reads; engineLines takes the
				// same lock.
				synchronized (mPrinted) {
					mPrinted.write(b, off, len);
				}
			}
		}, true));
	}

	@After
	public void stopAll() {
		// Tears down every activity made through controller(), even ones a test left running, so
		// none carries into the next test.
		for (ActivityController<HamletActivity> controller : mStarted) {
			controller.pause().stop().destroy();
		}
		if (server != null) {
			server.stop();
		}
		// Restored last, so lines printed during teardown are still kept.
		System.setOut(mRealOut);
	}

	/** Starts the stand-in server over a new folder. */
	protected File serve() throws IOException {
		// A new empty temporary folder on each call.
		File folder = java.nio.file.Files.createTempDirectory("served").toFile();
		server = new Server(folder, PORT);
		return folder;
	}

	protected static void write(File file, byte[] data) throws IOException {
		// Makes parent folders, so nested paths such as packs/hd/data.pack can be written.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(data);
		}
	}

	/** The folder the game keeps its downloaded packs in, on this screen. */
	protected static File dataFolder() {
		return new File(Environment.getExternalStorageDirectory(),
				"android/data/com.welberex.hamlet/1.0/Hamlet/data/800x480");
	}

	/** Puts the packs an English game on this screen needs in the data folder. */
	protected static void packsPresent() throws IOException {
		// Each pack's content is its own name; DataPacksTest reads "dataAudio.pack" back this way.
		for (String name : new String[] { "data.pack", "localization.pack", "dataAudio.pack" }) {
			write(new File(dataFolder(), name), name.getBytes());
		}
	}

	protected HamletActivity launch() {
		return launch(new Intent(Intent.ACTION_MAIN));
	}

	/** Creates, starts and resumes the activity as the launcher does, then shows its window. */
	protected HamletActivity launch(Intent intent) {
		// Stops at resume, then shows the window separately, because the engine starts only once
		// the window is visible.
		ActivityController<HamletActivity> controller = controller(intent).create().start().postCreate(null).resume();
		controller.visible();
		return controller.get();
	}

	/** The activity's controller, on a device whose auto-rotation setting is on. */
	protected ActivityController<HamletActivity> controller(Intent intent) {
		Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.System.ACCELEROMETER_ROTATION, 1);
		// The host's part of the market: binding its billing service reaches the market stand-in.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.android.vending.billing.MarketBillingService.BIND").setPackage("com.android.vending"),
				new android.content.ComponentName("com.android.vending", "MarketBillingService"),
				new com.android.vending.billing.MarketBillingService());
		ActivityController<HamletActivity> controller = Robolectric.buildActivity(HamletActivity.class, intent);
		// Kept so stopAll tears it down.
		mStarted.add(controller);
		return controller;
	}

	/** Lets the main looper run for the given time, as a device would. */
	protected static void idle(Duration time) {
		// Advances the main looper's clock and runs the tasks that fall due; it does not wait for
		// other threads.
		shadowOf(Looper.getMainLooper()).idleFor(time);
	}

	/**
	 * Clicks OK in the dialog showing, as a user would, then runs the main looper task by task
	 * while the data packs download, and returns each download screen on the way with its progress.
	 */
	protected static List<String> answerOkAndDownload(android.app.Activity activity) throws InterruptedException {
		org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()
				.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		List<String> screens = new ArrayList<>();
		// A 20 s bound in real time. Tasks run one at a time so each progress value along the way
		// can be recorded.
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; ) {
			android.widget.ProgressBar bar = activity.findViewById(R.id.progressBar1);
			String shown = bar == null ? null : describe(activity) + " " + bar.getProgress() + "/" + bar.getMax();
			// Ends once the progress bar is gone after having shown. If it never shows, the loop
			// runs the full 20 s and returns an empty list.
			if (shown == null && !screens.isEmpty()) {
				break;
			}
			// A screen is kept only when it differs from the last one kept.
			if (shown != null && !shown.equals(screens.isEmpty() ? null : screens.get(screens.size() - 1))) {
				screens.add(shown);
			}
			if (shadowOf(Looper.getMainLooper()).isIdle()) {
				Thread.sleep(5);
			} else {
				shadowOf(Looper.getMainLooper()).runOneTask();
			}
		}
		return screens;
	}

	/** Waits for work on other threads to post its results, and runs them. */
	protected static void settle(long millis) {
		long end = System.currentTimeMillis() + millis;
		// Alternates 50 ms of looper time with 20 ms of real sleep, so background threads get to
		// post their results. An interrupt ends the wait early.
		while (System.currentTimeMillis() < end) {
			idle(Duration.ofMillis(50));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** Launches with the packs present and runs through the logos to the game view. */
	protected HamletActivity play() throws IOException {
		packsPresent();
		HamletActivity activity = launch();
		// Ten seconds of looper time gets through the logos.
		idle(Duration.ofSeconds(10));
		return activity;
	}

	/** The engine stand-in's lines so far. */
	protected List<String> engineLines() {
		String printed;
		synchronized (mPrinted) {
			printed = mPrinted.toString();
		}
		List<String> lines = new ArrayList<>();
		for (String line : printed.split("\n")) {
			// Only lines starting with "native" count as engine lines; other printed text is
			// dropped.
			if (line.startsWith("native")) {
				lines.add(line);
			}
		}
		return lines;
	}

	/** The last engine line that starts with the given text, or null. */
	protected String engineLine(String start) {
		String found = null;
		for (String line : engineLines()) {
			if (line.startsWith(start)) {
				// The last match wins, so a repeated call gives the latest one.
				found = line;
			}
		}
		return found;
	}

	/** What the screen shows: the texts and the game's pictures of the visible views, then of each dialog showing. */
	protected static List<String> screen(android.app.Activity activity) {
		List<String> texts = new ArrayList<>();
		collect(activity.findViewById(android.R.id.content), texts);
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing()) {
				collect(dialog.getWindow().getDecorView(), texts);
			}
		}
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		// An invisible view's whole subtree is skipped, its children too.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof GameView) {
			texts.add("<game view>");
		}
		// Empty texts are left out.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		int picture = view.getBackground() == null ? 0 : shadowOf(view.getBackground()).getCreatedFromResId();
		// Only the app's own resources, package id 0x7f in the top byte, are named; framework
		// drawables are ignored.
		if (picture >>> 24 == 0x7f) {
			texts.add("<" + view.getResources().getResourceEntryName(picture) + ">");
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}

	protected static String describe(android.app.Activity activity) {
		return Arrays.toString(screen(activity).toArray());
	}
}
