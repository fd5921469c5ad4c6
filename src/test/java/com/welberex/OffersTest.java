/*
 * Drives the game view's offer, reward, ad and push calls and checks where each one ends: in a
 * started activity with the right extras, in a line the engine records, or in a message a library
 * logs. Three helpers read the results. started takes the next activity the game started and
 * checks its class, and logged collects one tag's log messages. offers fires a SponsorPay offers
 * request and waits for the engine's answer by counting answer lines.
 */
package com.welberex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import com.aarki.AarkiOfferActivity;
import com.aarki.AarkiUserBalance;
import com.flurry.android.AppCircle;
import com.flurry.android.FlurryAgent;
import com.sponsorpay.sdk.android.publisher.OfferWallActivity;
import com.sponsorpay.sdk.android.publisher.SponsorPayPublisher;
import com.sponsorpay.sdk.android.publisher.currency.VirtualCurrencyConnector;
import com.welberex.hamlet.HamletActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The engine's offers, rewards and ads, and push messages, from a started game. */
public class OffersTest extends GameTestCase {

	private static GameView view(Activity activity) {
		return (GameView) activity.findViewById(777);
	}

	/** The messages written to the log under the tag. */
	private static List<String> logged(String tag) {
		List<String> messages = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages;
	}

	private static Intent started(Activity activity, Class<?> screen) {
		// Fails if the next started activity is of another class. If nothing was started,
		// getNextStartedActivity gives null and the next line throws.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void aarkiShowsTheOffersAndHandsTheEngineTheBalanceOnce() throws Exception {
		HamletActivity activity = play();
		view(activity).ShowAarkiOffers(0);
		assertEquals("HAMLET_AARKI_PLACEMENT", started(activity, AarkiOfferActivity.class).getStringExtra("placementId"));

		// 50 is credited to the placement before any request. The first request should hand the
		// engine 50 and the second 0, so a credit is handed over only once.
		AarkiUserBalance.add("HAMLET_AARKI_PLACEMENT", 50, null);
		view(activity).RequestAarkiRewards(0);
		view(activity).RequestAarkiRewards(0);
		List<String> rewards = new ArrayList<>();
		// Only reward lines are kept, so other engine lines recorded in between do not affect the
		// comparison.
		for (String line : engineLines()) {
			if (line.startsWith("nativeOnReward(")) {
				rewards.add(line);
			}
		}
		assertEquals(Arrays.asList("nativeOnReward(50)", "nativeOnReward(0)"), rewards);
	}

	@Test
	public void flurryOffersOpenTheCatalogAndReportTheCount() throws Exception {
		HamletActivity activity = play();
		AppCircle appCircle = FlurryAgent.getAppCircle();
		// The hook name comes first, so two offers are added and the logged Count is 2.
		appCircle.addOffers("shop", "Puzzle", "Racing");
		view(activity).ShowFlurryOffers("shop");
		assertEquals("shop", started(activity, AppCircle.Catalog.class).getStringExtra("hookName"));
		assertTrue(logged("FlurryAgent").contains("logEvent Flurry catalog offers shop {Count=2}"));

		// An offer that arrives later for the same hook fires a callback, which logs the new count
		// of 3.
		appCircle.addOffers("shop", "Cards");
		assertTrue(logged("FlurryAgent").contains("logEvent On callback Flurry catalog offers shop {Count=3}"));
	}

	/** The engine's answer to a request for offers, once the offer service's answer has come. */
	private String offers(GameView view) {
		// The number of answers before the request lets the loop tell when a new one arrives.
		// Without it, an older answer line would be returned at once.
		int answers = answers();
		// 0 is the immediate return; the offers themselves reach the engine later.
		assertEquals(0, view.Sposorpay_RequestRewards("app", "secret", "token", "player", "mobile"));
		// Waits for at most 100 rounds of settle(100). If no new answer comes, the latest earlier
		// answer line, or null, is returned.
		for (int i = 0; i < 100 && answers() == answers; i++) {
			settle(100);
		}
		return engineLine("nativeOnSponsorpayOffers");
	}

	private int answers() {
		int answers = 0;
		for (String line : engineLines()) {
			answers += line.startsWith("nativeOnSponsorpayOffers") ? 1 : 0;
		}
		return answers;
	}

	@Test
	public void sponsorpayOffersFromTheOfferService() throws Exception {
		// A fixed ANDROID_ID gives the device a known id before the game starts.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device1");
		GameView view = view(play());
		// Before serve() is called the request cannot connect, so the engine gets status 2
		// together with the exception text.
		assertTrue(offers(view).startsWith("nativeOnSponsorpayOffers(2, java.net.ConnectException"));

		File offers = new File(serve(), "sponsorpay/offers.xml");
		String xml = "<offers><offer id=\"1\" title=\"Install Puzzle\" payout=\"40\"/></offers>";
		write(offers, xml.getBytes());
		// Status 0 carries the served XML holding one offer. An empty offers element later gives
		// status 1, with the XML passed on as it came.
		assertEquals("nativeOnSponsorpayOffers(0, " + xml + ")", offers(view));
		write(offers, "<offers/>".getBytes());
		assertEquals("nativeOnSponsorpayOffers(1, <offers/>)", offers(view));
	}

	@Test
	public void sponsorpayCurrencyHandsTheEngineTheCoinsCreditedSinceLastTime() throws Exception {
		HamletActivity activity = play();
		// Credits 25 coins under transaction t7 for this device's UDID. The first request hands
		// over 25, and a second with nothing new hands over 0 under the same transaction id.
		VirtualCurrencyConnector.credit("app", activity.getUDID(), "t7", 25);
		assertEquals(0, view(activity).Sposorpay_RequestCurrency("app", "secret", "token", "player"));
		assertEquals("nativeOnSponsorpayCurrency(0, t7, 25)", engineLine("nativeOnSponsorpayCurrency"));
		view(activity).Sposorpay_RequestCurrency("app", "secret", "token", "player");
		assertEquals("nativeOnSponsorpayCurrency(0, t7, 0)", engineLine("nativeOnSponsorpayCurrency"));
	}

	@Test
	public void sponsorpayWallsStartAndUnlockedFeaturesReachTheEngine() throws Exception {
		HamletActivity activity = play();
		GameView view = view(activity);
		view.Sposorpay_ShowOfferwall("app", "player", "mobile");
		assertEquals("app", started(activity, OfferWallActivity.class).getStringExtra("appId"));
		// Each unlock wall starts its own activity, and its unlockItemId extra carries the item
		// id, not the display name.
		view.Sposorpay_ShowSponsorPayFeatureUnlockWall("app", "player", "mobile", "sword", "Sword");
		assertEquals("sword", started(activity, OfferWallActivity.class).getStringExtra("unlockItemId"));
		view.Sposorpay_ShowSponsorPayFeatureUnlockWall("app", "player", "mobile", "shield", "Shield");
		assertEquals("shield", started(activity, OfferWallActivity.class).getStringExtra("unlockItemId"));

		// Only sword is unlocked, so the feature list handed to the engine holds that one id.
		SponsorPayPublisher.unlock("sword");
		view.Sposorpay_RequestFeatures("app", "player", "token");
		assertEquals("nativeOnSponsorpayFeatures(0, [sword])", engineLine("nativeOnSponsorpayFeatures"));
	}

	@Test
	public void chartboostIsSetUpFromTheManifestAndShowsInterstitials() throws Exception {
		GameView view = view(play());
		view.showInterstitial("Level end");
		view.showInterstitial();
		// The SDK is installed with the manifest's id and signature, and an interstitial is cached
		// before any is shown. The call with no location shows under Default.
		assertEquals(Arrays.asList("install CHARTBOOST_APP_ID CHARTBOOST_APP_SIGNATURE", "cacheInterstitial",
				"showInterstitial Level end", "showInterstitial Default"), logged("ChartBoost"));
	}

	@Test
	public void heyzapChecksIn() throws Exception {
		view(play()).HeyZapChekin("Playing Hamlet");
		assertTrue(logged("HeyzapLib").contains("checkin Playing Hamlet"));
	}

	@Test
	public void pushMessageArrivingAsNewIntentIsRead() throws Exception {
		packsPresent();
		// The activity is built through its controller rather than play(), so newIntent can later
		// deliver a push to the running activity. Registration is logged once it resumes.
		ActivityController<HamletActivity> controller = controller(new Intent(Intent.ACTION_MAIN)).create().start().resume();
		assertEquals(Arrays.asList("register com.welberex.hamlet for PUSHWOOSH_APP_ID from PUSHWOOSH_SENDER"), logged("PushManager"));
		// The push text arrives as the PUSH_RECEIVE_EVENT extra of a new intent and is expected in
		// the log under the tag test.
		controller.newIntent(new Intent().putExtra("PUSH_RECEIVE_EVENT", "New chapter"));
		assertTrue(logged("test").contains("xxx: message recieved: push message is New chapter"));
	}
}
