package com.flurry.android;

/** Stand-in for Flurry's AppCircle callback event (ad service): it carries nothing. */
public class CallbackEvent {
}
