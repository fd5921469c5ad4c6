package com.arellomobile.android.push;

import android.content.Context;

/** Stand-in for Pushwoosh's push manager (push service): not rebuilt here. */
public class PushManager {
	public PushManager(Context context, String appId, String senderId) {
	}

	public void onStartup(Context context) {
	}
}
