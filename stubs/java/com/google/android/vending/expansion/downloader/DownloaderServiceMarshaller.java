package com.google.android.vending.expansion.downloader;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

/**
 * Stand-in for Google Play's downloader service marshaller (not served by a registry): sends a
 * client's requests to the downloader service as messages.
 */
public class DownloaderServiceMarshaller {
	public static IDownloaderService CreateProxy(final Messenger service) {
		return new IDownloaderService() {
			public void requestPauseDownload() {
				send(DownloaderService.MSG_PAUSE, null);
			}

			public void requestContinueDownload() {
				send(DownloaderService.MSG_CONTINUE, null);
			}

			public void onClientUpdated(Messenger clientMessenger) {
				send(DownloaderService.MSG_CLIENT_UPDATED, clientMessenger);
			}

			private void send(int what, Messenger replyTo) {
				Message msg = Message.obtain(null, what);
				msg.replyTo = replyTo;
				try {
					service.send(msg);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		};
	}
}
