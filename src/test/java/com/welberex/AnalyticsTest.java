/*
 * Checks what the game reports to the analytics library by reading the lines that library logs
 * under the tag FlurryAgent, which Robolectric's ShadowLog keeps. Tests that look at single calls
 * first clear the log with ShadowLog.reset, so only their own calls count, and then compare the
 * logged lines in order. Two tests also reach the network: one runs its own HttpServer on the
 * shared PORT to answer the device-ID report, and the other writes a rewards file into the folder
 * that serve returns.
 */
package com.welberex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.PreferenceManager;

import com.sun.net.httpserver.HttpServer;
import com.welberex.hamlet.HamletActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AnalyticsTest extends GameTestCase {

	/** What the Flurry stand-in logged since the last reset, starting with the given text. */
	private static List<String> flurry(String start) {
		// Filters by prefix: flurry("") returns every line since the last reset, while
		// flurry("on") keeps only onStartSession and onEndSession.
		List<String> logged = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FlurryAgent")) {
			if (item.msg.startsWith(start)) {
				logged.add(item.msg);
			}
		}
		return logged;
	}

	@Test
	public void sessionStartsWithTheGameAndEndsWhenItStops() throws IOException {
		packsPresent();
		ActivityController<HamletActivity> game = controller(new Intent(Intent.ACTION_MAIN)).create().start();
		// The session is already open after start, before postCreate and resume.
		assertEquals(Arrays.asList("onStartSession FLURRY_API_KEY"), flurry("on"));
		game.postCreate(null).resume().pause().stop();
		assertEquals(Arrays.asList("onStartSession FLURRY_API_KEY", "onEndSession"), flurry("on"));
	}

	@Test
	public void engineEventCarriesItsParamsOnlyOnce() throws IOException {
		GameView view = (GameView) play().findViewById(777);
		ShadowLog.reset();
		view.AddFlurryParam("Level", "3");
		view.AddFlurryParam("Score", "120");
		// The two params added before the first event go with it; the timed event logged next
		// carries none, which shows the params are cleared once sent.
		view.SendFlurryEvent("Level done", false);
		view.SendFlurryEvent("Boss fight", true);
		view.EndTimedEvent("Boss fight");
		assertEquals(Arrays.asList("logEvent Level done {Level=3, Score=120}", "logEvent Boss fight timed",
				"endTimedEvent Boss fight"), flurry(""));
	}

	@Test
	public void purchaseReportNamesTheResultForTheItem() throws IOException {
		HamletActivity activity = play();
		ShadowLog.reset();
		FlurryReportAPI.ReportPurchaseEvent(activity, "sword", FlurryReportAPI.PurchaseEventValue.RESTORED);
		// The call with the raw value 7 adds no line, as the expected list holds only the RESTORED
		// report; the item name is joined to "Result" with no separator in the key.
		FlurryReportAPI.ReportPurchaseEvent(activity, "sword", 7);
		assertEquals(Arrays.asList("logEvent Purchase {Resultsword=Restored}"), flurry(""));
	}

	@Test
	public void udidReportTellsFlurryTheReferrerAndTheServersAnswer() throws Exception {
		List<String> queries = new CopyOnWriteArrayList<>();
		HttpServer udid = HttpServer.create(new InetSocketAddress(PORT), 0);
		udid.createContext("/udid/track.php", exchange -> {
			queries.add(exchange.getRequestURI().getRawQuery());
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		udid.start();
		try {
			HamletActivity activity = play();
			// The referrer is kept in the default shared preferences, where the report reads it;
			// its space, = and & exercise the encoding checked below.
			PreferenceManager.getDefaultSharedPreferences(activity).edit()
					.putString("referrer", "utm_source=news letter&utm_medium=cpc").commit();
			// A new process: the report's address is built once per process.
			Field url = FlurryReportAPI.class.getDeclaredField("welberexCallUrl");
			url.setAccessible(true);
			url.set(null, null);
			ShadowLog.reset();
			FlurryReportAPI.ReportUdidToWelberexServer(activity);
			// The report is sent off the main thread, so settle lets it finish and post its second
			// event with the status.
			settle(1000);
			assertEquals(Arrays.asList("logEvent Welberex report {Referrer=utm_source=news letter&utm_medium=cpc}",
					"logEvent Welberex report {Result=200}"), flurry(""));
			// The referrer travels as one percent-encoded value, with the space as %20 and = and &
			// escaped; only the part before the UDID value is compared.
			assertTrue(queries.toString(), queries.get(0).startsWith(
					"action=buy&gameId=com.welberex.hamlet&referrer=utm_source%3Dnews%20letter%26utm_medium%3Dcpc&UDID="));
		} finally {
			udid.stop(0);
		}
	}

	@Test
	public void rewardsFromTheServiceReachTheEngineThenTheCompletion() throws IOException {
		File served = serve();
		write(new File(served, "flurry/rewards"), "50\n120\n".getBytes());
		GameView view = (GameView) play().findViewById(777);
		view.RequestFlurryRewards(1300000000000L);
		settle(1000);
		// Each line of the served file becomes one reward call in file order, followed by one
		// completion call.
		assertEquals(Arrays.asList("nativeOnReward(50)", "nativeOnReward(120)", "nativeOnRewardComplete()"), rewardLines());
		// the service can't answer: no reward, but the engine still hears the request is over
		new File(served, "flurry/rewards").delete();
		view.RequestFlurryRewards(1300000000000L);
		settle(1000);
		// With the file gone the fourth reward line is a completion with no reward call before it.
		assertEquals("nativeOnRewardComplete()", rewardLines().get(3));
		assertEquals(4, rewardLines().size());
	}

	private List<String> rewardLines() {
		List<String> lines = new ArrayList<>();
		for (String line : engineLines()) {
			if (line.startsWith("nativeOnReward")) {
				lines.add(line);
			}
		}
		return lines;
	}
}
