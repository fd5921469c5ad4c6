package com.pelrovia.zge;

/**
 * One request to AudioSystem's worker thread. mType is the command (0 play, 1 play looped, 2 stop,
 * 3 pause, 4 resume, 5 pause all, 6 resume all, 9 set volume); a sound is named by its offset in
 * the "dataAudio" pack.
 */
public class AudioSystemEvent {
	public int mType;
	public int mSoundID;
	public int mOffset;
	public int mSize;
	/**
	 * Read for the set-volume command (9). Both constructors leave it 0.
	 */
	public double mValue;

	public AudioSystemEvent(int type, int soundID, int offset, int size) {
		mType = type;
		mSoundID = soundID;
		mOffset = offset;
		mSize = size;
	}

	/**
	 * A command on a sound already playing, which the engine names by its offset.
	 */
	public AudioSystemEvent(int type, int offset, String soundName) {
		mType = type;
		// The offset also serves as the sound id, so a command finds a playing sound by its offset
		// alone.
		mSoundID = offset;
		mOffset = offset;
	}
}
