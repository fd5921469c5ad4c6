/*
 * Plays the game to its view and calls GameView's purchase and restore methods, then reads which
 * native callback the engine got and with which arguments. The market billing service bound in
 * GameTestCase.controller and the Fortumo class are switched between paid and unpaid through
 * static setters, and unpaid resets them after each test so one test's setting cannot leak into
 * the next. The nested FortumoGame subclass makes the activity take the Fortumo path instead of
 * the market one.
 */
package com.welberex.Billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.android.vending.billing.MarketBillingService;
import com.fortumo.android.Fortumo;
import com.welberex.GameTestCase;
import com.welberex.GameView;
import com.welberex.hamlet.HamletActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** Purchases and restores the engine asks for, through the market's billing service and Fortumo. */
public class BillingTest extends GameTestCase {

	/** The game built with the billing type "fortumo". */
	public static class FortumoGame extends HamletActivity {
		@Override
		protected String getBillingTypeString() {
			return "fortumo";
		}
	}

	@After
	public void unpaid() {
		MarketBillingService.setPaid(false);
		MarketBillingService.setBillingSupported(true);
		Fortumo.setPaid(false);
	}

	private static GameView view(android.app.Activity activity) {
		// The game view is looked up under the ID 777, as in the other tests.
		return (GameView) activity.findViewById(777);
	}

	@Test
	public void marketCancelsPurchase() throws Exception {
		// RequestPurchase returns true once the request is sent; the unpaid market answers with
		// result -1, quantity 0 and an empty order ID.
		assertTrue(view(play()).RequestPurchase("item", false));
		settle(200);
		assertEquals("nativeOnPurchase(-1, item, 0, )", engineLine("nativeOnPurchase"));
	}

	@Test
	public void restoreFindsNothingThenBuyGoesOn() throws Exception {
		GameView view = view(play());
		// A restore with nothing bought reports response 0 and then a purchase callback whose item
		// is null.
		assertTrue(view.RestorePurchase());
		settle(200);
		assertEquals("nativeOnRestoreTransactionResponse(0)", engineLine("nativeOnRestoreTransactionResponse"));
		assertEquals("nativeOnPurchase(-1, null, 0, )", engineLine("nativeOnPurchase"));

		// Passing true runs a restore before the purchase, so a second restore response appears
		// before the purchase result.
		view.RequestPurchase("item", true);
		settle(200);
		assertEquals(2, engineLines().stream().filter(line -> line.startsWith("nativeOnRestoreTransactionResponse")).count());
		assertEquals("nativeOnPurchase(-1, item, 0, )", engineLine("nativeOnPurchase"));
	}

	@Test
	public void paidPurchaseIsPurchasedAndRestored() throws Exception {
		MarketBillingService.setPaid(true);
		GameView view = view(play());
		view.RequestPurchase("item", false);
		settle(200);
		assertEquals("nativeOnPurchase(0, item, 1, order-1)", engineLine("nativeOnPurchase"));

		view.RequestPurchase("item", true);
		settle(200);
		assertEquals("nativeOnRestoreTransactionResponse(0)", engineLine("nativeOnRestoreTransactionResponse"));
		// The paid item is reported twice in all: once when bought and once by the restore.
		assertEquals(2, engineLines().stream().filter(line -> line.equals("nativeOnPurchase(0, item, 1, order-1)")).count());
	}

	@Test
	public void billingNotSupportedShowsAlert() throws Exception {
		MarketBillingService.setBillingSupported(false);
		HamletActivity activity = play();
		// With billing unsupported the restore returns false, an alert is shown, and the engine
		// gets no restore response.
		assertFalse(view(activity).RestorePurchase());
		settle(200);
		assertTrue(describe(activity), screen(activity).contains("Billing not supported"));
		assertNull(engineLine("nativeOnRestoreTransactionResponse"));
	}

	@Test
	public void fortumoCancelsPaymentUnlessPaid() throws Exception {
		packsPresent();
		// Built here because controller only builds HamletActivity; it is closed in the finally
		// block since stopAll only closes the controllers that controller made.
		ActivityController<FortumoGame> controller = Robolectric.buildActivity(FortumoGame.class,
				new Intent(Intent.ACTION_MAIN)).create().start().postCreate(null).resume().visible();
		try {
			// Ten seconds of looper time let the logos run through to the game view.
			idle(Duration.ofSeconds(10));
			GameView view = view(controller.get());
			view.RequestPurchase("item", false);
			settle(500);
			// Fortumo reports the package name as the item, not the one requested; unpaid, the
			// purchase gives result 1 and the restore result 3.
			assertEquals("nativeOnPurchase(1, com.welberex.hamlet, 0, )", engineLine("nativeOnPurchase"));
			view.RestorePurchase();
			settle(500);
			assertEquals("nativeOnPurchase(3, com.welberex.hamlet, 0, some id)", engineLine("nativeOnPurchase"));

			Fortumo.setPaid(true);
			view.RequestPurchase("item", false);
			settle(500);
			assertEquals("nativeOnPurchase(0, com.welberex.hamlet, 1, qwerty)", engineLine("nativeOnPurchase"));
			view.RestorePurchase();
			settle(500);
			assertEquals("nativeOnPurchase(0, com.welberex.hamlet, 1, some id)", engineLine("nativeOnPurchase"));
		} finally {
			controller.pause().stop().destroy();
		}
	}
}
