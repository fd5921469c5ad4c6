package com.welberex;

import android.os.Bundle;

import com.facebook.android.Facebook;
import com.twitter.android.TwitterClient;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The engine's Facebook and Twitter calls. Graph answers and the friend list go to the engine
 * through the game view's natives, from a worker thread, as they wait on the network. Codes: 0 done
 * (or asked), -1 refused (not signed in, or the service said no).
 */
public class SocialConnect {
	// Test.onActivityResult hands the sign-in result with this code back to mFacebook.
	static final int FACEBOOK_AUTHORIZE = 96747564;

	public Facebook mFacebook = null;
	private Test mActivity;
	private GameView mView;
	private TwitterClient mTwitter = new TwitterClient();
	// Graph requests waiting on the sign-in: Facebook keeps one sign-in listener, so each is started from the last.
	private final List<Thread> mWaiting = new ArrayList<Thread>();

	public SocialConnect(Test activity, GameView view) {
		mActivity = activity;
		mView = view;
		mFacebook = new Facebook(activity.getString(R.string.facebookID));
	}

	public void AuthorizeFacebook(Facebook.ServiceListener listener) {
		mFacebook.authorize(mActivity, FACEBOOK_AUTHORIZE, listener);
	}

	public boolean IsFacebookAuthorised() {
		return mFacebook.isSessionValid();
	}

	public void Facebook_Logout() {
		mFacebook.logout();
	}

	/** Answers the engine with nativeGraphApiResponse; signs in first when asked to and not signed in. */
	public int FacebookCallGraphApi(final String request, boolean authorize) {
		// Built here but not started. It starts either now or once sign-in completes.
		final Thread ask = new Thread() {
			public void run() {
				try {
					// A failed request is only printed, and the engine gets no
					// nativeGraphApiResponse for it.
					mView.nativeGraphApiResponse(request, mFacebook.request(request, null, "GET"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		// If sign-in never completes, the waiting requests never start, and 0 is still returned.
		if (authorize && !IsFacebookAuthorised()) {
			synchronized (mWaiting) {
				mWaiting.add(ask);
			}
			AuthorizeFacebook(new Facebook.ServiceListener() {
				public void onComplete() {
					synchronized (mWaiting) {
						for (Thread waiting : mWaiting)
							waiting.start();
						mWaiting.clear();
					}
				}
			});
		} else {
			ask.start();
		}
		// 0 means the request was asked, not answered. The answer comes later through the view.
		return 0;
	}

	/** Answers the engine with nativeOnFacebookFriendlist (empty lists when the request fails). */
	public int FacebookGetFriendsList() {
		// Without a session there is no thread and no friend-list callback, only -1.
		if (!IsFacebookAuthorised())
			return -1;
		new Thread() {
			public void run() {
				try {
					JSONArray friends = new JSONObject(mFacebook.request("me/friends", null, "GET")).getJSONArray("data");
					String[] ids = new String[friends.length()];
					String[] names = new String[friends.length()];
					for (int i = 0; i < friends.length(); i++) {
						// A friend without an id throws, and the whole list falls back to empty
						// arrays. A missing name gives "".
						ids[i] = friends.getJSONObject(i).getString("id");
						names[i] = friends.getJSONObject(i).optString("name");
					}
					mView.nativeOnFacebookFriendlist(ids, names);
				} catch (Exception e) {
					e.printStackTrace();
					mView.nativeOnFacebookFriendlist(new String[0], new String[0]);
				}
			}
		}.start();
		return 0;
	}

	public int FacebookPostMessageToUserFeed(String privacy, String message) {
		Bundle params = new Bundle();
		params.putString("privacy", privacy);
		params.putString("message", message);
		try {
			// Runs on the caller's thread and waits on the network. Returns -1 when the answer
			// holds "error" or is not JSON.
			return new JSONObject(mFacebook.request("me/feed", params, "POST")).has("error") ? -1 : 0;
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	public void FacebookPostToWallDialog(String userId, String message) {
		Bundle params = new Bundle();
		params.putString("to", userId);
		params.putString("message", message);
		// Opens Facebook's feed dialog. Its result is not reported to the engine.
		mFacebook.dialog(mActivity, "feed", params);
	}

	/** Signs in to Twitter; returns the access token, or null when that failed. */
	public Object TweetAuthorize() {
		return mTwitter.authorize();
	}

	public boolean IsTweetAuthValid() {
		return mTwitter.isAuthorized();
	}

	public void Twitter_Logout() {
		mTwitter.logout();
	}

	public int TwitterSendMessage(String message) {
		try {
			// Runs on the caller's thread. Any exception gives -1.
			mTwitter.update(message);
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}
}
