package com.welberex.subscriber;

import android.app.Activity;

public class SubscriberActivity extends Activity {
}
