/*
 * Serves pack files from a temporary folder or from a hand-made HttpServer on PORT, launches the
 * game with an empty or partly filled data folder, and checks the dialogs and download screens
 * shown before the engine starts. The size question comes first, its OK downloads the packs the
 * screen and language need, and only then does the game reach the engine's nativeInit. The read
 * helper loads a pack back through the descriptor, offset and length that GameView's lookup
 * returns.
 */
package com.welberex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.pelrovia.zge.AssetsFileDescriptorData;
import com.sun.net.httpserver.HttpServer;
import com.welberex.hamlet.HamletActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/** Data packs: their download from the game's server on a first start, and GameView's lookup of them. */
public class DataPacksTest extends GameTestCase {
	private static final String FAILED = "Connection failed. Please check your network and try again.";

	@Test
	public void firstStartAsksTheSizeThenDownloadsEveryNeededPackAndPlays() throws Exception {
		File served = new File(serve(), "packs");
		// 1536 KiB of seeded random bytes, that is 1572864 bytes, which the size dialog shows as 1
		// MB and which takes long enough to arrive for partial progress to be seen.
		byte[] audio = new byte[1536 * 1024];
		new Random(1).nextBytes(audio);
		write(new File(served, "dataAudio.pack"), audio);
		// Only three files end up saved, so some of these served paths are never fetched on this
		// 800x480 English screen.
		for (String pack : new String[] { "hd/data.pack", "hd/localization.pack", "hd/localization-de.pack", "sd/data.pack" }) {
			write(new File(served, pack), pack.getBytes());
		}
		HamletActivity activity = launch();
		settle(1000);
		assertEquals("[Hamlet, The game needs to download 1 MB of data. Download now?, OK]", describe(activity));

		List<String> screens = answerOkAndDownload(activity);
		for (String pack : new String[] { "data.pack", "localization.pack", "dataAudio.pack" }) {
			assertTrue(screens.toString(), screens.stream().anyMatch(s -> s.startsWith("[Downloading " + pack + "]")));
		}
		// At least one screen must show a partial count of 1 to 999999 bytes out of 1572864,
		// proving progress is shown while the file arrives.
		assertTrue(screens.stream().anyMatch(s -> s.matches("\\[Downloading dataAudio.pack\\] [1-9]\\d{0,5}/1572864")));
		assertEquals("[Downloading dataAudio.pack] 1572864/1572864", screens.get(screens.size() - 1));
		String[] saved = dataFolder().list();
		Arrays.sort(saved);
		assertEquals("[data.pack, dataAudio.pack, localization.pack]", Arrays.toString(saved));
		// The saved audio pack must match the served bytes exactly.
		assertArrayEquals(audio, Files.readAllBytes(new File(dataFolder(), "dataAudio.pack").toPath()));

		idle(Duration.ofSeconds(10));
		assertNotNull(activity.findViewById(777));
		assertNotNull(engineLine("nativeInit(en, "));
	}

	@Test
	public void theStartGoesOnWhileTheSizesAreAsked() throws Exception {
		CountDownLatch started = new CountDownLatch(1);
		AtomicBoolean answeredAfterTheStart = new AtomicBoolean();
		HttpServer slow = HttpServer.create(new InetSocketAddress(PORT), 0);
		slow.createContext("/", exchange -> {
			try {
				// The handler holds every answer until the test counts down after launch returns,
				// so the size request must run off the main thread; a latch timeout leaves the
				// flag false.
				answeredAfterTheStart.set(started.await(5, TimeUnit.SECONDS));
			} catch (InterruptedException e) {
			}
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		slow.start();
		try {
			HamletActivity activity = launch();
			started.countDown();
			settle(1000);
			assertTrue(answeredAfterTheStart.get());
			// The answers carry no body, so the total size comes to 0 MB.
			assertEquals("[Hamlet, The game needs to download 0 MB of data. Download now?, OK]", describe(activity));
		} finally {
			slow.stop(0);
		}
	}

	@Test
	public void startWithThePacksThereGoesStraightToTheLogos() throws Exception {
		packsPresent();
		HamletActivity activity = controller(new Intent(Intent.ACTION_MAIN)).create().start().postCreate(null).resume().get();
		assertEquals("[<logo_welberex>]", describe(activity));
	}

	@Test
	public void noServerOrServerGoneMidwayGivesConnectionFailed() throws Exception {
		HamletActivity first = launch();
		settle(1000);
		// With no server at all the first launch shows the failure dialog, and its OK ends the
		// activity.
		assertEquals("[Hamlet, " + FAILED + ", OK]", describe(first));
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		idle(Duration.ZERO);
		assertTrue(first.isFinishing());

		write(new File(serve(), "packs/hd/data.pack"), new byte[10]);
		HamletActivity second = launch();
		settle(1000);
		// The server stops after the size dialog but before OK, so the download itself fails and
		// the failure dialog follows the size dialog on the same screen.
		server.stop();
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		settle(1000);
		assertTrue(describe(second), describe(second).endsWith(", Hamlet, " + FAILED + ", OK]"));
	}

	@Test
	@Config(qualifiers = "+de")
	public void germanStartTakesTheGermanPackAndTheLookupTriesItFirst() throws Exception {
		File served = new File(serve(), "packs");
		write(new File(served, "hd/localization.pack"), "English".getBytes());
		write(new File(served, "hd/localization-de.pack"), "Deutsch".getBytes());
		packsPresent();
		new File(dataFolder(), "localization.pack").delete();
		HamletActivity activity = launch();
		settle(1000);
		List<String> screens = answerOkAndDownload(activity);
		// Under the de locale only localization-de.pack is fetched in place of the deleted English
		// one, and the engine starts with de.
		assertFalse(screens.toString(), screens.toString().contains("Downloading localization.pack"));
		assertEquals("[Downloading localization-de.pack] 7/7", screens.get(screens.size() - 1));
		idle(Duration.ofSeconds(10));
		assertNotNull(engineLine("nativeInit(de, "));

		// An English file written afterwards does not win: the lookup still returns the German
		// pack first.
		write(new File(dataFolder(), "localization.pack"), "English".getBytes());
		GameView view = activity.findViewById(777);
		assertEquals("Deutsch", read(view.GetAssetsFileDescriptorData("localization")));
		// Lookup goes by base name: dataAudio finds dataAudio.pack, whose content is its own name
		// as packsPresent wrote it, and an unknown name gives null.
		assertEquals("dataAudio.pack", read(view.GetAssetsFileDescriptorData("dataAudio")));
		assertNull(view.GetAssetsFileDescriptorData("nowhere"));
	}

	private static String read(AssetsFileDescriptorData data) throws IOException {
		// Moves the descriptor's channel to the pack's offset and reads exactly its length, so
		// only the returned range is read.
		FileInputStream in = new FileInputStream(data.FD);
		in.getChannel().position(data.Offset);
		return new String(in.readNBytes((int) data.Length));
	}
}
