package com.welberex.sponsorpay;

import android.content.Context;

import com.sponsorpay.sdk.android.publisher.currency.VirtualCurrencyConnector;
import com.welberex.GameView;

import java.io.StringReader;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Asks SponsorPay's offer service (its address is the string resource sponsorpay_offers_url) for
 * the offers of an app for a user, on a thread of its own, and tells the listener from that thread:
 * the answer's XML with the offers it lists, with none, or the error. The request names the app, the
 * user and the custom parameters, and is signed with the app's secret key (hashkey). It also makes
 * the app's currency connectors, whose answers reach the engine.
 */
public class Rewarder {
	public interface LoadingStatusListener {
		void onOffersRecieved(String strXML, List<Offer> offers);
		void onNoOffersAvailable(String strXML);
		void onOffersRequestError(String strXML);
	}

	private final Context mContext;
	private final String mUserId;
	private final String mAppId;
	private final HashMap<String, String> mCustomParams;
	private final String mSecretKey;
	private final LoadingStatusListener mListener;

	public Rewarder(Context context, String userId, String appId, HashMap<String, String> customParams,
			String secretKey, LoadingStatusListener listener) {
		mContext = context;
		mUserId = userId;
		mAppId = appId;
		mCustomParams = customParams;
		mSecretKey = secretKey;
		mListener = listener;
	}

	public static String GetCurrencyConnectorKey(String appId, String userId) {
		// Joins app and user with "/": "a1" and "u7" give "a1/u7".
		return appId + "/" + userId;
	}

	/** The connector hands the engine each delta of coins, with the latest transaction id. */
	public VirtualCurrencyConnector CreateConnector(String securityToken, final GameView gameView) {
		return new VirtualCurrencyConnector(mUserId, mAppId, securityToken, new VirtualCurrencyConnector.Listener() {
			@Override
			public void onDeltaReceived(double deltaOfCoins, String latestTransactionId) {
				gameView.nativeOnSponsorpayCurrency(0, latestTransactionId, deltaOfCoins);
			}
		});
	}

	public int Start() {
		// Every listener call comes from this thread, so a listener that touches views must move
		// to the main thread itself.
		new Thread() {
			@Override
			public void run() {
				String xml;
				List<Offer> offers = new ArrayList<Offer>();
				try {
					HttpResponse response = new DefaultHttpClient().execute(new HttpGet(getUrl()));
					// A status other than 200 takes the error path, with the status line as the
					// message.
					if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
						throw new Exception(response.getStatusLine().toString());
					}
					xml = EntityUtils.toString(response.getEntity(), "UTF-8");
					NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder()
							.parse(new InputSource(new StringReader(xml))).getElementsByTagName("offer");
					for (int i = 0; i < nodes.getLength(); i++) {
						offers.add(new Offer((Element) nodes.item(i)));
					}
				} catch (Exception e) {
					// Gets the exception's text, not XML.
					mListener.onOffersRequestError(e.toString());
					return;
				}
				// An answer without any offer element counts as no offers, and the raw XML is
				// passed on.
				if (offers.isEmpty()) {
					mListener.onNoOffersAvailable(xml);
				} else {
					mListener.onOffersRecieved(xml, offers);
				}
			}
		}.start();
		// 0 only means the request thread was started.
		return 0;
	}

	private String getUrl() throws Exception {
		// TreeMap sorts the keys, so the query and its hash come out the same for the same
		// parameters. appid and uid replace any custom parameters of the same name.
		Map<String, String> params = new TreeMap<String, String>(mCustomParams);
		params.put("appid", mAppId);
		params.put("uid", mUserId);
		StringBuilder query = new StringBuilder();
		for (Map.Entry<String, String> param : params.entrySet()) {
			// Values are URL-encoded and keys are not. The trailing '&' is kept and is part of
			// what gets hashed.
			query.append(param.getKey()).append('=').append(URLEncoder.encode(param.getValue(), "UTF-8")).append('&');
		}
		// Hashes the query followed by the secret, e.g. "appid=1&uid=2&" + key. The secret itself
		// is never sent.
		byte[] hash = MessageDigest.getInstance("SHA-1").digest((query + mSecretKey).getBytes("UTF-8"));
		int id = mContext.getResources().getIdentifier("sponsorpay_offers_url", "string", mContext.getPackageName());
		// BigInteger(1, …) keeps the hash positive, and %040x pads it to 40 hex digits, so leading
		// zero bytes stay as "00".
		return mContext.getString(id) + "?" + query + "hashkey=" + String.format("%040x", new BigInteger(1, hash));
	}
}
