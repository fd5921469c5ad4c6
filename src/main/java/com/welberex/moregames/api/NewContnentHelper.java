package com.welberex.moregames.api;

import android.app.Activity;

public class NewContnentHelper {
	private final Activity mActivity;

	public NewContnentHelper(Activity activity) {
		mActivity = activity;
	}

	public void getModuleUpdates(MoreGamesAction action) {
	}

	public void startMoreGamesModule(LaunchEnum launchEnum) {
	}

	public void stopServiceConnection() {
	}
}
