package com.flurry.android;

/** Stand-in for Flurry's AppCircle callback event (ad service): not rebuilt here. */
public class CallbackEvent {
}
