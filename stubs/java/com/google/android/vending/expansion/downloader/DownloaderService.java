package com.google.android.vending.expansion.downloader;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

/**
 * Stand-in for Google Play's expansion downloader service (not served by a registry). Before a
 * download it asks Google Play's licensing server for the files' addresses; that server can't be
 * had and its stand-in always refuses, so each start ends in STATE_FAILED_UNLICENSED. It takes a
 * client's requests (DownloaderServiceMarshaller) and tells the client each state.
 */
public class DownloaderService extends Service {
	/**
	 * This stub is a concrete service that needs no public key, salt or alarm receiver, unlike the
	 * library's abstract one.
	 */
	static final int MSG_CLIENT_UPDATED = 1;
	static final int MSG_PAUSE = 2;
	static final int MSG_CONTINUE = 3;

	private Messenger mClient = null;
	private int mState = IDownloaderClient.STATE_IDLE;
	private final Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_CLIENT_UPDATED) {
				mClient = msg.replyTo;
				setState(mState);
			} else if (msg.what == MSG_PAUSE) {
				setState(IDownloaderClient.STATE_PAUSED_BY_REQUEST);
			} else {
				checkLicence();
			}
		}
	});

	@Override
	public IBinder onBind(Intent intent) {
		return mMessenger.getBinder();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		checkLicence();
		return START_NOT_STICKY;
	}

	/** The licensing server's stand-in refuses every app, so no file address is had. */
	private void checkLicence() {
		setState(IDownloaderClient.STATE_FAILED_UNLICENSED);
	}

	private void setState(int state) {
		mState = state;
		if (mClient != null) {
			try {
				mClient.send(Message.obtain(null, 0, state, 0));
			} catch (RemoteException e) {
				mClient = null;
			}
		}
	}
}
