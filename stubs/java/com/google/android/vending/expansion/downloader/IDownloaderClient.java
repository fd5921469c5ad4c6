package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

/**
 * Stand-in for Google Play's expansion downloader client interface (not served by a registry):
 * what the downloader service tells the activity that follows a download.
 */
public interface IDownloaderClient {
	int STATE_IDLE = 1;
	int STATE_COMPLETED = 5;
	int STATE_PAUSED_BY_REQUEST = 7;
	int STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION = 8;
	int STATE_PAUSED_NEED_CELLULAR_PERMISSION = 9;
	int STATE_FAILED_UNLICENSED = 15;
	int STATE_FAILED = 19;

	void onServiceConnected(Messenger m);
	void onDownloadStateChanged(int newState);
	void onDownloadProgress(DownloadProgressInfo progress);
}
