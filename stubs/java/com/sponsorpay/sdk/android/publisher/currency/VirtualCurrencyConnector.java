package com.sponsorpay.sdk.android.publisher.currency;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for SponsorPay's virtual currency connector (ad service). The currency server is kept in
 * memory: credit gives a user of an app coins under a transaction id (as the service does when the
 * user completes an offer). fetchDeltaOfCoins answers at once with the coins credited since the last
 * fetch and the latest transaction id (null before any); the server then holds none for the user.
 * The security token is not checked here.
 */
public class VirtualCurrencyConnector {
	public interface Listener {
		void onDeltaReceived(double deltaOfCoins, String latestTransactionId);
	}

	private static final Map<String, Double> sCoins = new HashMap<String, Double>();
	private static final Map<String, String> sTransactions = new HashMap<String, String>();
	private final String mUser;
	private final Listener mListener;

	public VirtualCurrencyConnector(String userId, String appId, String securityToken, Listener listener) {
		mUser = appId + "/" + userId;
		mListener = listener;
	}

	public static void credit(String appId, String userId, String transactionId, double coins) {
		String user = appId + "/" + userId;
		Double held = sCoins.get(user);
		sCoins.put(user, held == null ? coins : held + coins);
		sTransactions.put(user, transactionId);
	}

	public void fetchDeltaOfCoins() {
		Double coins = sCoins.remove(mUser);
		// This answers before returning, whereas the SDK answers later, after a request to the
		// currency server.
		mListener.onDeltaReceived(coins == null ? 0 : coins, sTransactions.get(mUser));
	}
}
