package com.welberex;

/**
 * A key event queued by GameView for the engine.
 */
public class KeyEventData {
	/**
	 * All fields are final, so a queued event never changes after it is made.
	 */
	public final int mAction;
	public final int mKeyCode;
	public final int mUnicodeChar;

	public KeyEventData(int action, int keyCode, int unicodeChar) {
		mAction = action;
		mKeyCode = keyCode;
		mUnicodeChar = unicodeChar;
	}
}
