package com.welberex.mediaplayer;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One subtitle of a movie, made by the engine: its text and the time span it shows in, in
 * milliseconds from the movie's start (the end excluded).
 */
public class MoviesSubtitleItem implements Parcelable {
	final String mText;
	final int mStartTime;
	final int mEndTime;

	public MoviesSubtitleItem(String text, int startTime, int endTime) {
		mText = text;
		mStartTime = startTime;
		mEndTime = endTime;
	}

	public static final Parcelable.Creator<MoviesSubtitleItem> CREATOR = new Parcelable.Creator<MoviesSubtitleItem>() {
		@Override
		public MoviesSubtitleItem createFromParcel(Parcel in) {
			// Reads back in writeToParcel's order: text, start, end.
			return new MoviesSubtitleItem(in.readString(), in.readInt(), in.readInt());
		}

		@Override
		public MoviesSubtitleItem[] newArray(int size) {
			return new MoviesSubtitleItem[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// CREATOR reads these back in this same order, so change both together.
		dest.writeString(mText);
		dest.writeInt(mStartTime);
		dest.writeInt(mEndTime);
	}
}
