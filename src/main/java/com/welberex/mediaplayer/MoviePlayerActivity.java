/*
 * Plays a movie that lies inside a larger file, using the offset and size passed in the intent,
 * and polls the playback position to show subtitles. onCreate prepares the player synchronously
 * and starts it. run then reschedules itself on the main handler until onDestroy removes it and
 * releases the player.
 */
package com.welberex.mediaplayer;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.welberex.hamlet.R;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Plays the movie stored in the file "filename" at "offset", "size" bytes long, showing each of
 * the "subtitles" in its time span; it closes when the movie ends or can't be played.
 */
public class MoviePlayerActivity extends Activity implements SurfaceHolder.Callback, MediaPlayer.OnCompletionListener, Runnable {
	/**
	 * How often the subtitle text is refreshed, in milliseconds.
	 */
	private static final int SUBTITLE_CHECK_MILLIS = 100;

	private final Handler mHandler = new Handler();
	private MediaPlayer mPlayer;
	private ArrayList<MoviesSubtitleItem> mSubtitles;
	private TextView mSubtitleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video);
		mSubtitleView = (TextView) findViewById(R.id.subtitle_text_view);
		((SurfaceView) findViewById(R.id.video_view)).getHolder().addCallback(this);
		mSubtitles = getIntent().getParcelableArrayListExtra("subtitles");
		Bundle extras = getIntent().getExtras();
		mPlayer = new MediaPlayer();
		mPlayer.setOnCompletionListener(this);
		try {
			FileInputStream in = new FileInputStream(extras.getString("filename"));
			mPlayer.setDataSource(in.getFD(), extras.getInt("offset"), extras.getInt("size"));
			// The stream is closed once setDataSource returns; the player does not need it
			// afterwards.
			in.close();
			mPlayer.prepare();
		} catch (IOException e) {
			Log.e("MoviePlayerActivity", "can not play the movie", e);
			// Returning here skips start and the subtitle loop.
			finish();
			return;
		}
		mPlayer.start();
		run();
	}

	/** Shows the subtitle of the current time, then checks again a moment later. */
	@Override
	public void run() {
		int position = mPlayer.getCurrentPosition();
		String text = "";
		for (MoviesSubtitleItem item : mSubtitles) {
			// The start is inclusive and the end exclusive: at 2000 ms, an item spanning 1000 to
			// 2000 is gone. If items overlap, the last one in the list wins.
			if (position >= item.mStartTime && position < item.mEndTime) {
				text = item.mText;
			}
		}
		mSubtitleView.setText(text);
		mHandler.postDelayed(this, SUBTITLE_CHECK_MILLIS);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		finish();
	}

	@Override
	protected void onDestroy() {
		// The loop is stopped before release, or its next run would query a released player.
		mHandler.removeCallbacks(this);
		mPlayer.release();
		super.onDestroy();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Playback starts in onCreate; the picture appears once the surface is attached here.
		mPlayer.setDisplay(holder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
}
