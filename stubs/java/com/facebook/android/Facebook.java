package com.facebook.android;

import android.content.Context;
import android.content.Intent;

/** Stand-in for Facebook's Android client (sign-in service): not rebuilt here. */
public class Facebook {
	public interface ServiceListener {
	}

	public boolean extendAccessTokenIfNeeded(Context context, ServiceListener listener) {
		return false;
	}

	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}
}
