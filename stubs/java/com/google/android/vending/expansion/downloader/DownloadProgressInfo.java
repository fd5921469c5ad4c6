package com.google.android.vending.expansion.downloader;

/** Stand-in for Google Play's expansion download progress (not served by a registry). */
public class DownloadProgressInfo {
	/**
	 * The real class also has mTimeRemaining and mCurrentSpeed.
	 */
	public long mOverallTotal;
	public long mOverallProgress;
}
