package com.welberex.mediaplayer;

import android.app.Activity;

public class MoviePlayerActivity extends Activity {
}
