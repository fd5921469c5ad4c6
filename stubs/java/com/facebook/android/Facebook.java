package com.facebook.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for Facebook's Android client (sign-in service), no network. Sign-in asks for an
 * activity (ACTION_AUTHORIZE) and takes the token from its result's "access_token" extra; the
 * token is kept in memory. The Graph is sGraph (path to JSON), which a test fills: a request
 * answers what it holds, a POST adds its parameters to the "data" of its path.
 */
public class Facebook {
	public static final String ACTION_AUTHORIZE = "com.facebook.android.AUTHORIZE";
	public static final Map<String, String> sGraph = new ConcurrentHashMap<String, String>();

	public interface ServiceListener {
		void onComplete();
	}

	private final String mAppId;
	private String mAccessToken;
	private int mRequestCode;
	private ServiceListener mListener;

	public Facebook(String appId) {
		mAppId = appId;
	}

	public void authorize(Activity activity, int requestCode, ServiceListener listener) {
		mRequestCode = requestCode;
		mListener = listener;
		activity.startActivityForResult(new Intent(ACTION_AUTHORIZE).putExtra("client_id", mAppId), requestCode);
	}

	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
		if (requestCode != mRequestCode)
			return;
		if (resultCode == Activity.RESULT_OK && data != null)
			mAccessToken = data.getStringExtra("access_token");
		if (mListener != null)
			mListener.onComplete();
	}

	public boolean isSessionValid() {
		return mAccessToken != null;
	}

	public void logout() {
		mAccessToken = null;
	}

	/** Tokens here do not expire: there is nothing to extend. */
	public boolean extendAccessTokenIfNeeded(Context context, ServiceListener listener) {
		return false;
	}

	/**
	 * Answers from sGraph, where the real client sends an HTTP request to the Graph API.
	 */
	public String request(String path, Bundle params, String method) throws IOException {
		if (mAccessToken == null)
			return "{\"error\":{\"message\":\"An active access token must be used\"}}";
		String node = sGraph.get(path);
		if (!"POST".equals(method))
			return node != null ? node : "{\"error\":{\"message\":\"Unknown path: " + path + "\"}}";
		try {
			JSONObject post = new JSONObject();
			for (String key : params.keySet())
				post.put(key, params.get(key));
			JSONObject posts = new JSONObject(node != null ? node : "{}").append("data", post);
			String id = path + "_" + posts.getJSONArray("data").length();
			post.put("id", id);
			sGraph.put(path, posts.toString());
			return new JSONObject().put("id", id).toString();
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	/** Shows a dialog with the message: Share posts the parameters to the action's edge of "to". */
	public void dialog(Context context, final String action, final Bundle params) {
		// The real client shows a web dialog here instead.
		new AlertDialog.Builder(context).setTitle("Facebook").setMessage(params.getString("message"))
				.setPositiveButton("Share", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							request(params.getString("to") + "/" + action, params, "POST");
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}).setNegativeButton("Cancel", null).show();
	}
}
