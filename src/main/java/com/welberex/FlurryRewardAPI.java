package com.welberex;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

/**
 * Asks Flurry's reward service (the address in the string setting "flurry_rewards_url") for the
 * rewards given since a time. The service answers one reward amount per line.
 */
public class FlurryRewardAPI {
	private final String mRequestUrl;

	public FlurryRewardAPI(Context context, String accessCode, String apiKey) {
		mRequestUrl = context.getString(context.getResources().getIdentifier("flurry_rewards_url", "string", context.getPackageName()))
				+ "?accessCode=" + accessCode + "&apiKey=" + apiKey;
	}

	/**
	 * On a new thread, hands each reward to the engine, then tells it the request is over, also
	 * when the service could not be reached.
	 */
	public void RequestRewardsInThread(final GameView view, final long lastInstallTime) {
		new Thread() {
			@Override
			public void run() {
				try {
					// Only rewards since lastInstallTime come back.
					BufferedReader reader = new BufferedReader(new InputStreamReader(new URL(mRequestUrl + "&since=" + lastInstallTime).openStream()));
					for (String line = reader.readLine(); line != null; line = reader.readLine()) {
						// Each line must parse as a long. A line that doesn't ends the read
						// through the catch, after the earlier rewards were already handed over.
						view.nativeOnReward(Long.parseLong(line));
					}
					reader.close();
				} catch (Exception e) {
					Log.e("FlurryRewardAPI", "rewards request failed", e);
				}
				// Placed outside the try, so the engine hears the end on success and on failure
				// alike.
				view.nativeOnRewardComplete();
			}
		}.start();
	}
}
