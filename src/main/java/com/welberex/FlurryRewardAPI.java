package com.welberex;

import android.content.Context;

public class FlurryRewardAPI {
	public FlurryRewardAPI(Context context, String accessCode, String apiKey) {
	}

	public void RequestRewardsInThread(GameView view, long lastInstallTime) {
	}
}
