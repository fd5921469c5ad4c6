package com.welberex.obb;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Messenger;
import android.widget.Button;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderService;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;
import com.welberex.R;
import com.welberex.Test;

import java.io.File;

/**
 * APK expansion files of the game: whether the main expansion file of the installed version is
 * in the expansion folder, and its download by Google Play's downloader service, which tells the
 * activity (an IDownloaderClient) how the download goes.
 */
public class OBBSupportHelper {
	private final Test mActivity;
	private IStub mDownloaderClientStub = null;
	private IDownloaderService mRemoteService = null;
	private boolean mPaused = false;
	private boolean mCellularGranted = false;
	private long mOverallBytes = 0;

	public OBBSupportHelper(Test activity) {
		mActivity = activity;
	}

	public boolean expansionFilesDelivered() {
		try {
			int versionCode = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionCode;
			// true asks for the main file's name (not the patch file's) for this version code, so
			// every new version needs its own file.
			String fileName = Helpers.getExpansionAPKFileName(mActivity, true, versionCode);
			return new File(Helpers.generateSaveFileName(mActivity, fileName)).exists();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}

	/** Starts the downloader service and connects the activity to it. */
	public void startDownloadIfRequired() {
		// The service answers through the activity's onServiceConnected, which sets
		// mRemoteService.
		mActivity.startService(new Intent(mActivity, DownloaderService.class));
		mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(mActivity, DownloaderService.class);
		mDownloaderClientStub.connect(mActivity);
	}

	/** The download screen's button: pauses a running download or continues a paused one. */
	public void pauseTouched(Button pauseButton) {
		// Until the service has connected, the button does nothing.
		if (mRemoteService == null) {
			return;
		}
		// After the flip, the button's text names what the next touch will do.
		mPaused = !mPaused;
		if (mPaused) {
			mRemoteService.requestPauseDownload();
			pauseButton.setText(R.string.downloading_resume);
		} else {
			mRemoteService.requestContinueDownload();
			pauseButton.setText(R.string.downloading_pause);
		}
	}

	public void onStop() {
		if (mDownloaderClientStub != null) {
			// Disconnects on stop and reconnects in onResume, but only once a download was
			// started.
			mDownloaderClientStub.disconnect(mActivity);
		}
	}

	public void onResume() {
		if (mDownloaderClientStub != null) {
			mDownloaderClientStub.connect(mActivity);
		}
	}

	public void onServiceConnected(Messenger m) {
		mRemoteService = DownloaderServiceMarshaller.CreateProxy(m);
		// Hands the service the client's messenger, so progress reaches the activity.
		mRemoteService.onClientUpdated(mDownloaderClientStub.getMessenger());
	}

	public boolean cellularPermissionGranted() {
		return mCellularGranted;
	}

	/** The user allowed the mobile network: the paused download goes on. */
	public void grantCellularDownloading() {
		mCellularGranted = true;
		mPaused = false;
		// Needs onServiceConnected first, because mRemoteService is null before it.
		mRemoteService.requestContinueDownload();
	}

	public void setPause(boolean pause) {
		// Only records the state; nothing is sent to the service.
		mPaused = pause;
	}

	public boolean isPauseActive() {
		return mPaused;
	}

	public void setOverallBytes(long bytes) {
		mOverallBytes = bytes;
	}

	public long getExpansionFilesSize() {
		// Whatever setOverallBytes stored, 0 before any call.
		return mOverallBytes;
	}
}
