package com.welberex.moregames.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URL;
import java.util.Scanner;

/**
 * The more-games module over the maker's catalogue, a JSON object at the address in the string
 * setting "moregames_catalogue_url": the counts of new games ("newGames") and of news ("news"),
 * and the names of the games of each list the module shows (e.g. "hot": ["...", ...]).
 */
public class NewContnentHelper {
	private final Activity mActivity;
	private boolean mStopped = false;

	public NewContnentHelper(Activity activity) {
		mActivity = activity;
	}

	static JSONObject readCatalogue(Context context) throws IOException, JSONException {
		String url = context.getString(context.getResources().getIdentifier("moregames_catalogue_url", "string", context.getPackageName()));
		Scanner scanner = new Scanner(new URL(url).openStream(), "UTF-8");
		try {
			// "\\A" matches only at the start of input, so next() returns the whole answer as one
			// token. An empty answer throws NoSuchElementException, which callers catch as
			// Exception.
			return new JSONObject(scanner.useDelimiter("\\A").next());
		} finally {
			// Closing the scanner also closes the URL stream.
			scanner.close();
		}
	}

	/** Gets the counts of new games and news off the main thread and hands them to the action on it. */
	public void getModuleUpdates(final MoreGamesAction action) {
		new AsyncTask<Void, Void, JSONObject>() {
			@Override
			protected JSONObject doInBackground(Void... params) {
				try {
					return readCatalogue(mActivity);
				} catch (Exception e) {
					Log.w("NewContnentHelper", "catalogue not read", e);
					return null;
				}
			}

			@Override
			protected void onPostExecute(JSONObject catalogue) {
				// Checked at delivery on the main thread, so a read started before the stop still
				// finishes but hands nothing over.
				if (catalogue != null && !mStopped) {
					// A missing or non-numeric count gives 0.
					action.processNewData(catalogue.optInt("newGames"), catalogue.optInt("news"));
				}
			}
		}.execute();
	}

	public void startMoreGamesModule(LaunchEnum launchEnum) {
		Intent intent = new Intent(mActivity, MoreGamesActivity.class);
		intent.putExtra("list", launchEnum.name().toLowerCase());
		mActivity.startActivity(intent);
	}

	/** Stops handing counts to the action, as its activity is going away. */
	public void stopServiceConnection() {
		mStopped = true;
	}
}
