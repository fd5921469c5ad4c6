package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

/**
 * Stand-in for Google Play's downloader service interface (not served by a registry): the
 * requests a client sends to the downloader service.
 */
public interface IDownloaderService {
	/**
	 * Unlike the library's interface, this one has no abort, status or download-flag requests.
	 */
	void requestPauseDownload();
	void requestContinueDownload();
	void onClientUpdated(Messenger clientMessenger);
}
