package com.arellomobile.android.push;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Pushwoosh's push manager (push service): onStartup registers the device for the app's
 * pushes, which here is a line in the log under "PushManager". Push messages reach the activity as
 * intents (extra "PUSH_RECEIVE_EVENT"); none is sent from here.
 */
public class PushManager {
	private final String mAppId;
	private final String mSenderId;

	public PushManager(Context context, String appId, String senderId) {
		mAppId = appId;
		mSenderId = senderId;
	}

	public void onStartup(Context context) {
		Log.i("PushManager", "register " + context.getPackageName() + " for " + mAppId + " from " + mSenderId);
	}
}
