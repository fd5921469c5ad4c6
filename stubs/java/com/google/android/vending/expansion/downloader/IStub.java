package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Messenger;

/**
 * Stand-in for Google Play's downloader client stub (not served by a registry): the client's end
 * of the connection to the downloader service.
 */
public interface IStub {
	Messenger getMessenger();
	void connect(Context c);
	void disconnect(Context c);
}
