package com.welberex.obb;

import android.os.Messenger;
import android.widget.Button;

import com.welberex.Test;

public class OBBSupportHelper {
	private final Test mActivity;
	private boolean mPaused = false;
	private long mOverallBytes = 0;

	public OBBSupportHelper(Test activity) {
		mActivity = activity;
	}

	public boolean expansionFilesDelivered() {
		return false;
	}

	public void startDownloadIfRequired() {
	}

	public void pauseTouched(Button pauseButton) {
	}

	public void onStop() {
	}

	public void onResume() {
	}

	public void onServiceConnected(Messenger m) {
	}

	public boolean cellularPermissionGranted() {
		return false;
	}

	public void grantCellularDownloading() {
	}

	public void setPause(boolean pause) {
		mPaused = pause;
	}

	public boolean isPauseActive() {
		return mPaused;
	}

	public void setOverallBytes(long bytes) {
		mOverallBytes = bytes;
	}

	public long getExpansionFilesSize() {
		return mOverallBytes;
	}
}
