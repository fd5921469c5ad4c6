/*
 * Reads the catalogue off the main thread and shows, as a plain list, the names under the key
 * given by the intent's "list" extra.
 */
package com.welberex.moregames.api;

import android.app.ListActivity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.ArrayAdapter;

import org.json.JSONArray;

import java.util.ArrayList;

/**
 * Lists the names of the games of one list of the maker's catalogue, the extra "list" (e.g. "hot").
 */
public class MoreGamesActivity extends ListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final String list = getIntent().getStringExtra("list");
		new AsyncTask<Void, Void, ArrayList<String>>() {
			@Override
			protected ArrayList<String> doInBackground(Void... params) {
				ArrayList<String> names = new ArrayList<String>();
				try {
					// On any failure the names read so far are kept, so the list may be empty or
					// partial.
					JSONArray games = NewContnentHelper.readCatalogue(MoreGamesActivity.this).getJSONArray(list);
					for (int i = 0; i < games.length(); i++) {
						names.add(games.getString(i));
					}
				} catch (Exception e) {
					Log.w("MoreGamesActivity", "catalogue not read", e);
				}
				return names;
			}

			@Override
			protected void onPostExecute(ArrayList<String> names) {
				// Runs on the main thread, where the adapter must be set.
				setListAdapter(new ArrayAdapter<String>(MoreGamesActivity.this, android.R.layout.simple_list_item_1, names));
			}
		}.execute();
	}
}
