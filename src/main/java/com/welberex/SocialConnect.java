package com.welberex;

import com.facebook.android.Facebook;

public class SocialConnect {
	public Facebook mFacebook = null;

	public SocialConnect(Test activity, GameView view) {
	}

	public void AuthorizeFacebook(Facebook.ServiceListener listener) {
	}

	public boolean IsFacebookAuthorised() {
		return false;
	}

	public void Facebook_Logout() {
	}

	public int FacebookCallGraphApi(String request, boolean authorize) {
		return -1;
	}

	public int FacebookGetFriendsList() {
		return -1;
	}

	public int FacebookPostMessageToUserFeed(String privacy, String message) {
		return -1;
	}

	public void FacebookPostToWallDialog(String userId, String message) {
	}

	public Object TweetAuthorize() {
		return null;
	}

	public boolean IsTweetAuthValid() {
		return false;
	}

	public void Twitter_Logout() {
	}

	public int TwitterSendMessage(String message) {
		return -1;
	}
}
