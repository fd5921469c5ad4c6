package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Environment;

import com.android.vending.expansion.downloader.R;

/**
 * Stand-in for Google Play's expansion downloader helpers (not served by a registry): the names
 * and folder of the expansion files, and the text of each download state.
 */
public class Helpers {
	/** The text of each state, by the state's number (IDownloaderClient's STATE_*). */
	private static final int[] STATE_TEXTS = { R.string.state_unknown, R.string.state_idle, R.string.state_fetching_url,
			R.string.state_connecting, R.string.state_downloading, R.string.state_completed,
			R.string.state_paused_network_unavailable, R.string.state_paused_by_request,
			R.string.state_paused_wifi_disabled, R.string.state_paused_wifi_unavailable,
			R.string.state_paused_wifi_disabled, R.string.state_paused_wifi_unavailable, R.string.state_paused_roaming,
			R.string.state_paused_network_setup_failure, R.string.state_paused_sdcard_unavailable,
			R.string.state_failed_unlicensed, R.string.state_failed_fetching_url, R.string.state_failed_sdcard_full,
			R.string.state_failed_cancelled, R.string.state_failed };

	/** For example "main.3.com.welberex.hamlet.obb". */
	public static String getExpansionAPKFileName(Context c, boolean mainFile, int versionCode) {
		return (mainFile ? "main." : "patch.") + versionCode + "." + c.getPackageName() + ".obb";
	}

	/** The path of an expansion file in the expansion folder, <external storage>/Android/obb/<package>/. */
	public static String generateSaveFileName(Context c, String fileName) {
		return Environment.getExternalStorageDirectory() + "/Android/obb/" + c.getPackageName() + "/" + fileName;
	}

	public static int getDownloaderStringResourceIDFromState(int state) {
		return state > 0 && state < STATE_TEXTS.length ? STATE_TEXTS[state] : R.string.state_unknown;
	}
}
