/*
 * Robolectric tests of the game's expansion-file path, run on ExpansionGame, which adds
 * "apk_expansion_packs" to the supported_features array. The two download tests call downloader()
 * before start(), so the game's binding reaches a service they can drive. start() keeps its
 * controller in mGame, and stopGame tears it down after each test. The last test writes the main
 * expansion zip itself and checks that GameView hands out a descriptor over one entry's bytes.
 */
package com.welberex.obb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Environment;
import android.provider.Settings;
import android.widget.Button;

import com.google.android.vending.expansion.downloader.DownloaderService;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.pelrovia.zge.AssetsFileDescriptorData;
import com.welberex.GameTestCase;
import com.welberex.GameView;
import com.welberex.R;
import com.welberex.hamlet.HamletActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.Arrays;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ExpansionTest extends GameTestCase {
	/**
	 * Status text that the first two tests expect once the downloader's licence check has refused
	 * the download.
	 */
	private static final String UNLICENSED = "Download failed because you may not have purchased this app";

	/** The game with the apk_expansion_packs feature added to its supported_features. */
	public static class ExpansionGame extends HamletActivity {
		/**
		 * Built on the first getResources call and then reused, so every lookup sees the same
		 * wrapped table.
		 */
		private Resources mResources;

		@Override
		public Resources getResources() {
			if (mResources == null) {
				Resources base = super.getResources();
				// Takes the base assets, metrics and configuration, so only getStringArray behaves
				// differently.
				mResources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
					@Override
					public String[] getStringArray(int id) {
						String[] values = super.getStringArray(id);
						if (id != R.array.supported_features) {
							return values;
						}
						// For example, if supported_features holds 3 values, the copy has length 4
						// with "apk_expansion_packs" at index 3, and the base array is left as it
						// was.
						String[] features = Arrays.copyOf(values, values.length + 1);
						features[values.length] = "apk_expansion_packs";
						return features;
					}
				};
			}
			return mResources;
		}
	}

	private ActivityController<ExpansionGame> mGame;

	@After
	public void stopGame() {
		// Needs start() to have run in the test, because mGame is set only there.
		mGame.pause().stop().destroy();
	}

	private ExpansionGame start() {
		Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
		// Drives create, start, postCreate and resume in that order, and keeps the controller for
		// stopGame.
		mGame = Robolectric.buildActivity(ExpansionGame.class, new Intent(Intent.ACTION_MAIN)).create().start().postCreate(null).resume();
		return mGame.get();
	}

	/** The downloader service as the device runs it: binding to it reaches this instance. */
	private static ServiceController<DownloaderService> downloader() {
		Application app = RuntimeEnvironment.getApplication();
		ServiceController<DownloaderService> service = Robolectric.buildService(DownloaderService.class).create();
		// Registers this instance's onBind(null) binder for the DownloaderService component, so a
		// bindService call to that class gets this same service.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloaderService.class), service.get().onBind(null));
		return service;
	}

	@Test
	public void withoutTheExpansionFileTheDownloadEndsRefusedByTheLicenceCheck() {
		ServiceController<DownloaderService> service = downloader();
		ExpansionGame game = start();
		settle(300);
		assertEquals(Arrays.asList("Waiting for the download to start", "Pause"), screen(game));
		// filterEquals compares action, data, type, class and categories but not extras, so this
		// matches a start of DownloaderService whatever extras it carries.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices().stream()
				.anyMatch(intent -> intent.filterEquals(new Intent(game, DownloaderService.class))));

		// Delivers onStartCommand with flags 0 and startId 1. This sets off the check that ends
		// unlicensed.
		service.startCommand(0, 1);
		idle(Duration.ZERO);
		assertEquals(Arrays.asList(UNLICENSED, "Pause"), screen(game));
		// The FlurryAgent stub logs "logEvent", the id and the parameters sorted by a TreeMap, so
		// the exact text can be matched.
		assertTrue(ShadowLog.getLogsForTag("FlurryAgent").stream()
				.anyMatch(log -> log.msg.equals("logEvent Data downloading stats {Status=Download failed: Unlicensed}")));
	}

	@Test
	public void pauseResumeAndTheCellularQuestionSwitchTheButton() {
		downloader();
		ExpansionGame game = start();
		settle(300);
		Button button = (Button) game.findViewById(R.id.downloading_pause_button);
		// The first click pauses the download. The second click resumes it, and it ends unlicensed
		// again.
		button.performClick();
		idle(Duration.ZERO);
		assertEquals(Arrays.asList("Download paused", "Resume"), screen(game));
		button.performClick();
		idle(Duration.ZERO);
		assertEquals(Arrays.asList(UNLICENSED, "Pause"), screen(game));

		game.onDownloadStateChanged(IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION);
		assertEquals("Resume", button.getText().toString());
		assertTrue(screen(game).contains("Wi-Fi is not available. Download over the mobile network?"));
		// button1 is the dialog's positive button; accepting mobile data resumes the download.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOn(android.R.id.button1);
		idle(Duration.ZERO);
		assertEquals(Arrays.asList(UNLICENSED, "Pause"), screen(game));
	}

	@Test
	public void theGameReadsItsPacksFromTheExpansionZip() throws Exception {
		byte[] pack = "the expansion pack".getBytes();
		File zip = new File(Environment.getExternalStorageDirectory(), "Android/obb/com.welberex.hamlet/main.1.com.welberex.hamlet.obb");
		zip.getParentFile().mkdirs();
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			// The entries are stored uncompressed because the ZipResourceFile stub gives null for
			// a compressed entry. Putting an entry first puts expansion.pack at a nonzero data
			// offset.
			stored(out, "first.pack", "before it".getBytes());
			stored(out, "expansion.pack", pack);
		}
		// The field is static, so it outlives a single activity; it is set back to null before
		// this game starts.
		java.lang.reflect.Field raw = GameView.class.getDeclaredField("mIsRawDataIncluded");
		raw.setAccessible(true);
		raw.set(null, null);

		ExpansionGame game = start();
		// No downloader is registered here, and with the file in place only the logo shows.
		assertEquals(Arrays.asList("<logo_welberex>"), screen(game));
		mGame.visible();
		AssetsFileDescriptorData data = ((GameView) game.findViewById(777)).GetAssetsFileDescriptorData("expansion");
		// The buffer is sized from Length (18 bytes for "the expansion pack"), and the positional
		// read starts at Offset inside the zip.
		ByteBuffer read = ByteBuffer.allocate((int) data.Length);
		new FileInputStream(data.FD).getChannel().read(read, data.Offset);
		assertArrayEquals(pack, read.array());
	}

	/**
	 * A STORED entry must have its size and CRC set before putNextEntry, or ZipOutputStream throws
	 * a ZipException.
	 */
	private static void stored(ZipOutputStream out, String name, byte[] data) throws Exception {
		ZipEntry entry = new ZipEntry(name);
		entry.setMethod(ZipEntry.STORED);
		entry.setSize(data.length);
		CRC32 crc = new CRC32();
		crc.update(data);
		entry.setCrc(crc.getValue());
		out.putNextEntry(entry);
		out.write(data);
	}
}
