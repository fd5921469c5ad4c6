package com.google.android.vending.expansion.downloader;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

/**
 * Stand-in for Google Play's downloader client marshaller (not served by a registry): binds a
 * client to the downloader service and hands the service's state messages on to it.
 */
public class DownloaderClientMarshaller {
	public static IStub CreateStub(final IDownloaderClient client, final Class<?> serviceClass) {
		final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Any message counts as a state change, while Google's marshaller also passes
				// progress on.
				client.onDownloadStateChanged(msg.arg1);
			}
		});
		final ServiceConnection connection = new ServiceConnection() {
			public void onServiceConnected(ComponentName name, IBinder service) {
				client.onServiceConnected(new Messenger(service));
			}

			public void onServiceDisconnected(ComponentName name) {
			}
		};
		return new IStub() {
			private boolean mBound = false;

			public Messenger getMessenger() {
				return messenger;
			}

			public void connect(Context c) {
				mBound = c.bindService(new Intent(c, serviceClass), connection, Context.BIND_AUTO_CREATE);
			}

			public void disconnect(Context c) {
				if (mBound) {
					c.unbindService(connection);
					mBound = false;
				}
			}
		};
	}
}
