package com.flurry.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Flurry's AppCircle offers (ad service): keeps in memory the offers the ad service
 * delivered for each hook (addOffers, which tells the callback the ads updated). openCatalog
 * starts the catalog screen (Catalog, the hook in the extra "hookName"), which shows nothing.
 */
public class AppCircle {
	public static class Catalog extends Activity {
	}

	private final Map<String, List<String>> mOffers = new HashMap<String, List<String>>();
	private AppCircleCallback mCallback;

	public void setAppCircleCallback(AppCircleCallback callback) {
		mCallback = callback;
	}

	public void openCatalog(Context context, String hookName) {
		context.startActivity(new Intent(context, Catalog.class).putExtra("hookName", hookName));
	}

	public List<String> getAllOffers(String hookName) {
		List<String> offers = mOffers.get(hookName);
		return offers == null ? new ArrayList<String>() : new ArrayList<String>(offers);
	}

	/** The ad service delivers offers (their names) for a hook. */
	public void addOffers(String hookName, String... offers) {
		List<String> all = getAllOffers(hookName);
		Collections.addAll(all, offers);
		mOffers.put(hookName, all);
		if (mCallback != null) {
			mCallback.onAdsUpdated(new CallbackEvent());
		}
	}
}
