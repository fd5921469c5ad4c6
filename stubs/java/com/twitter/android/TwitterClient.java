package com.twitter.android;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for a Twitter client (sign-in service), no network: it signs in with the account the
 * device has (sAccount, none until a test gives one) and keeps the tweets sent in sTimeline.
 */
public class TwitterClient {
	public static String sAccount = null;
	public static final List<String> sTimeline = new CopyOnWriteArrayList<String>();

	private String mAccessToken;

	/** Returns the access token, or null when there is no account to sign in with. */
	public String authorize() {
		mAccessToken = sAccount;
		return mAccessToken;
	}

	public boolean isAuthorized() {
		return mAccessToken != null;
	}

	public void logout() {
		mAccessToken = null;
	}

	public void update(String status) throws IOException {
		if (mAccessToken == null)
			throw new IOException("Not signed in");
		sTimeline.add(status);
	}
}
