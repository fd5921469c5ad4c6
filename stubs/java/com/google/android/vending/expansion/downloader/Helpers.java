package com.google.android.vending.expansion.downloader;

import com.android.vending.expansion.downloader.R;

/** Stand-in for Google Play's expansion downloader helpers (not served by a registry). */
public class Helpers {
	public static int getDownloaderStringResourceIDFromState(int state) {
		return R.string.state_unknown;
	}
}
