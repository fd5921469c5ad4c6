package com.welberex.sponsorpay;

import android.content.Context;

import com.sponsorpay.sdk.android.publisher.currency.VirtualCurrencyConnector;
import com.welberex.GameView;

import java.util.HashMap;
import java.util.List;

public class Rewarder {
	public interface LoadingStatusListener {
		void onOffersRecieved(String strXML, List<Offer> offers);
		void onNoOffersAvailable(String strXML);
		void onOffersRequestError(String strXML);
	}

	public Rewarder(Context context, String userId, String appId, HashMap<String, String> customParams,
			String secretKey, LoadingStatusListener listener) {
	}

	public static String GetCurrencyConnectorKey(String appId, String userId) {
		return appId + "/" + userId;
	}

	public VirtualCurrencyConnector CreateConnector(String securityToken, GameView gameView) {
		return new VirtualCurrencyConnector();
	}

	public int Start() {
		return 0;
	}
}
