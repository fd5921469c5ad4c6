package com.welberex;

/**
 * A touch event queued by GameView for the engine.
 */
public class TouchEventData {
	/**
	 * All fields are final, so a queued event never changes after it is made.
	 */
	public final int mAction;
	public final float mX;
	public final float mY;
	public final int mPointerId;

	public TouchEventData(int action, float x, float y, int pointerId) {
		mAction = action;
		mX = x;
		mY = y;
		mPointerId = pointerId;
	}
}
