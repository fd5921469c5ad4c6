package com.welberex.mediaplayer;

import android.os.Parcel;
import android.os.Parcelable;

public class MoviesSubtitleItem implements Parcelable {
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}
}
