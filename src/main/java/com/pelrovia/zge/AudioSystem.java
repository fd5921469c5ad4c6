/*
 * Runs a background thread that plays sound clips cut from one packed audio asset, driven by
 * events that other threads post into a shared blocking queue. The post methods enqueue an event
 * and notify under the queue's monitor, and run() takes the events in order. Under
 * mPlayersMapLock, run() moves MediaPlayers between a free queue and a vector of busy clip records
 * keyed by file offset. Completion callbacks return non-looping players to the free queue, and
 * when none are free a busy one is reclaimed or a new one is made, up to a cap. SetGameView must
 * have run before the first play event is handled, because play opens the asset through the game
 * view.
 */
package com.pelrovia.zge;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

import com.welberex.GameView;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Queue;
import java.util.Vector;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

public class AudioSystem extends Thread implements MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener {
	private volatile boolean mIsRunning = false;
	private Context mContext;
	
	/**
	 * One record per busy player. Offset lookups return the first match, so two clips playing from
	 * the same offset are told apart only by insertion order.
	 */
	private static Vector<AudioEventStruct>			mAudioEvents					=	new Vector<AudioEventStruct>();

	private static LinkedBlockingQueue<AudioSystemEvent> mEvents = new LinkedBlockingQueue<AudioSystemEvent>();
	private static ReentrantLock  mPlayersMapLock = new ReentrantLock();
	private static AtomicInteger mLastSoundID = new AtomicInteger();
	private static int mMusicPlayerID = 0;

	/**
	 * Caps free plus busy players together. init() creates half of them (10) up front and the rest
	 * are created on demand.
	 */
	private static int max_sounds_count = 20;


	private static Queue<MediaPlayer> mFreePlayersQueue =
		new ArrayBlockingQueue<MediaPlayer>(max_sounds_count);
	
	// music state when activity pauses
	boolean audio_system_paused = false;
	
	private GameView m_gv;
	private int mDataFile;
	
	/**
	 * The volume from the most recent set_volume event, whatever offset it named, is applied to
	 * every clip started after it.
	 */
	private float sound_value = 1;

	public AudioSystem(Context ctx) {
		mContext = ctx;
	}

	/**
	 * The flag makes only the first call start the thread, since a Thread can be started once;
	 * later calls do nothing and still return true.
	 */
	public boolean init() {
		if (! mIsRunning) {
			mIsRunning = true;
			mFreePlayersQueue.clear();
		    for (int i = 0; i < max_sounds_count/2; i++)
		    	mFreePlayersQueue.add(new MediaPlayer());
		    start();
		}
		return true;
	}
	public void SetGameView(GameView gv)
	{
		m_gv=gv;
	}
	public void shutdown() {
		// The loop checks this flag only between batches, so a thread blocked in wait() is woken
		// to see it.
		synchronized (mEvents) {
			mIsRunning = false;
			mEvents.notifyAll();
		}
	}

	/**
	 * The event is queued with a fixed offset and size, whatever soundName is passed.
	 */
	public static final int postPlayEvent(int eventID, String soundName) {
		// The id from getAndIncrement is unique per post, but run() finds clips by offset, not by
		// this id.
		int sound_id = mLastSoundID.getAndIncrement();
		AudioSystemEvent event = new AudioSystemEvent(eventID, sound_id, 973, 2312);
		try {
			synchronized (mEvents) {
				mEvents.put(event);
				mEvents.notify();
			}
		} catch (InterruptedException ex) {
			ex.printStackTrace();
		}
		return sound_id;
	}
	
	/**
	 * eventID 0 plays the clip once and 1 loops it; offset and size locate the clip inside the
	 * "dataAudio" asset.
	 */
	public final int postPlayEventNew(int eventID, int offset, int size) {		
		int sound_id = mLastSoundID.getAndIncrement();
		AudioSystemEvent event = new AudioSystemEvent(eventID, sound_id, offset, size);
		try {
			synchronized (mEvents) {
				mEvents.put(event);
				mEvents.notify();
			}
		} catch (InterruptedException ex) {
			ex.printStackTrace();
		}
		return sound_id;
	}
	
	/**
	 * A linear scan over busy records, so the caller must hold mPlayersMapLock.
	 */
	final AudioEventStruct GetEventStructByOffset(int off)
	{
		Enumeration<AudioEventStruct> iter = mAudioEvents.elements();
		AudioEventStruct aeStruct;
	    while (iter.hasMoreElements()) {
	    	aeStruct = iter.nextElement();
	    	if (aeStruct.file_offset.intValue() == off)
	    	{
	    		return aeStruct;
	    	}
	    }
	    return null;
	}
	
	/**
	 * True from the moment the play event is handled until a stop or a non-looping completion
	 * removes the record; a play still waiting in the queue is not seen.
	 */
	public final boolean IsSoundPlaying(int offset)
	{
		boolean res = false;
		mPlayersMapLock.lock();
		AudioEventStruct aeStruct = GetEventStructByOffset(offset);
		if (aeStruct != null)
			res = true;
		mPlayersMapLock.unlock();
		return res;
	}
	
	/**
	 * Type 9 is set_volume, and the value also becomes the default volume for later plays.
	 */
	public final int postSetVolumeEvent(int offset, double val)
	{		
		int sound_id = mLastSoundID.getAndIncrement();
		AudioSystemEvent event = new AudioSystemEvent(9, sound_id, offset, 0);
		event.mValue = val;
		try {
			synchronized (mEvents) {
				mEvents.put(event);
				mEvents.notify();
			}
		} catch (InterruptedException ex) {
			ex.printStackTrace();
		}
		return sound_id;
	}
	
	/**
	 * Only the record's flag changes, which onCompletion and FreeOneOfBusyPlayers read; the
	 * player's own setLooping state from play stays as it was.
	 */
	public final void SetSoundLoop(int offset, Boolean isLooping)
	{
		mPlayersMapLock.lock();     
		AudioEventStruct aeStruct = GetEventStructByOffset(offset);
		if (aeStruct != null) {
			aeStruct.is_looped = isLooping;
		}
		mPlayersMapLock.unlock(); 
	}
	
	/**
	 * Posts a bare command of the types run() handles as stop, pause, resume, pause_all or
	 * resume_all.
	 */
	public static final void postCommandEvent(int eventID, int sound_id) {
		AudioSystemEvent event = new AudioSystemEvent(eventID, sound_id, null);
		try {
			synchronized (mEvents) {
				mEvents.put(event);
				mEvents.notify();
			}
		} catch (InterruptedException ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Called under the lock when the free queue is empty. With 20 busy players, the first
	 * non-looping clip is stopped and recycled; with 12 busy, a new player is added instead.
	 */
	private final void FreeOneOfBusyPlayers() {
		// in mAudioEvents are only busy sounds, one of which we need to free
		if (mAudioEvents.size() + mFreePlayersQueue.size() >= max_sounds_count) {
			// we will find it in the list, because we have no free players at all
			Enumeration<AudioEventStruct> iter = mAudioEvents.elements();
			AudioEventStruct aeStruct;
		    while (iter.hasMoreElements()) {
		    	aeStruct = iter.nextElement();
		    	// The lastElement test means that when every clip loops, the last one is
		    	// sacrificed, so a player is always freed.
		    	if (!aeStruct.is_looped || aeStruct == mAudioEvents.lastElement()) {
					aeStruct.mplayer.stop();
					aeStruct.mplayer.reset();
					mAudioEvents.remove(aeStruct);
					mFreePlayersQueue.add(aeStruct.mplayer);
					break;
		    	}
		    }
		} else {
			mFreePlayersQueue.add(new MediaPlayer());
		}
	}
	
	public void run() {
		while (mIsRunning == true) {
			boolean isEmpty = true;
				synchronized (mEvents) {
					isEmpty = mEvents.isEmpty();
					if (isEmpty == true) {
						try {
							// wait() releases the monitor that posters notify under; a wake from
							// shutdown leaves isEmpty true, so the outer loop rechecks mIsRunning.
							mEvents.wait();
						} catch (InterruptedException ex) {
						}
						isEmpty = mEvents.isEmpty();
					}
				}
				// A batch is drained fully before mIsRunning is checked again.
				while (isEmpty != true) {
					try {
						AudioSystemEvent event;
						synchronized (mEvents) {
							// take() cannot block here, since this thread is the only taker and
							// the queue was non-empty.
							event = mEvents.take();
							isEmpty = mEvents.isEmpty();
						}
						// While paused, every event except stop (2) and resume_all (6) is dropped,
						// not queued, so plays posted during pause never happen.
						if (audio_system_paused)
							if (event.mType != 6 && event.mType != 2) // resume_all, stop
								continue;
						switch (event.mType) {
						case 0: case 1:
							// event.mType == play_event, event.mType == play_event_looped
							AudioEventStruct aeStruct = null;
							mPlayersMapLock.lock();
							try {
						    	if (mFreePlayersQueue.isEmpty() == true) {
						    		FreeOneOfBusyPlayers();
						    	}
						    	final MediaPlayer mp = mFreePlayersQueue.poll();
						    	
						    	aeStruct = new AudioEventStruct(mp, event.mOffset);
						    	// The asset is opened for each play and closed in finally, since
						    	// MediaPlayer allows closing the descriptor once setDataSource
						    	// returns.
						    	AssetFileDescriptor afd = m_gv.GetAssetFileDescriptorForClose("dataAudio");
						    	FileDescriptor fd = afd.getFileDescriptor();
						    	try {
						    		mp.reset();
						    		// Clip offsets are relative to the asset's start offset within
						    		// its containing file.
						    		mp.setDataSource(fd, afd.getStartOffset() + event.mOffset, event.mSize);
						    	} catch (IllegalStateException ise) {
						    		ise.printStackTrace();
						    		mp.reset();
						    		mp.setDataSource(fd, afd.getStartOffset() + event.mOffset, event.mSize);
						    	} finally {
						    		afd.close();
						    	}
						    	mp.setOnCompletionListener(this);
						    	// prepare() is synchronous, so later events wait while this clip
						    	// loads.
						    	mp.prepare();
						    	mp.setLooping(event.mType == 1);
						    	aeStruct.is_looped = (event.mType == 1);
						    	aeStruct.mplayer.setVolume(sound_value, sound_value);
						    	mp.start();
						    } catch (IOException ex) {
								Log.w("AudioSystem", "Audio Not Found");
								ex.printStackTrace();
								// A player whose data source or prepare failed goes back to the free queue.
								aeStruct.mplayer.reset();
								mFreePlayersQueue.add(aeStruct.mplayer);
								aeStruct = null;
							} finally {
								// Only clips that started without an IOException are recorded as
								// busy.
								if (aeStruct != null)
									mAudioEvents.add(aeStruct);
								mPlayersMapLock.unlock();
							}
							break;
						case 2:
							// event.mType == stop_event, explicit stop
							mPlayersMapLock.lock();
							try {
								aeStruct = GetEventStructByOffset(event.mOffset);
								if (aeStruct != null) {
									aeStruct.mplayer.stop();
									aeStruct.mplayer.reset();
									mAudioEvents.remove(aeStruct);
									mFreePlayersQueue.add(aeStruct.mplayer);
								}
							} finally {
								mPlayersMapLock.unlock();
							}
							break;
						case 3:
							mPlayersMapLock.lock();
							try {
								aeStruct = GetEventStructByOffset(event.mOffset);
								if (aeStruct != null) {
									aeStruct.mplayer.pause();
								}
							} finally {
								mPlayersMapLock.unlock();
							}
							break;
						case 4:
							mPlayersMapLock.lock();
							try {
								aeStruct = GetEventStructByOffset(event.mOffset);
								if (aeStruct != null) {
									aeStruct.mplayer.start();
								}
							} finally {
								mPlayersMapLock.unlock();
							}
							break;
						case 5:	// pause_all
							// The flag is set before pausing, so events handled afterwards are
							// filtered out.
							audio_system_paused = true;
							mPlayersMapLock.lock();
							try {
								Enumeration<AudioEventStruct> iter = mAudioEvents.elements();
								while (iter.hasMoreElements()) {
							    	aeStruct = iter.nextElement();
									aeStruct.mplayer.pause();
								}
							} finally {
								mPlayersMapLock.unlock();
							}
							break;
						case 6:	// resume_all
							// Every busy player restarts, including those paused on their own by a
							// pause event.
							audio_system_paused = false;
							mPlayersMapLock.lock();
							try {
								Enumeration<AudioEventStruct> iter = mAudioEvents.elements();
								while (iter.hasMoreElements()) {
									aeStruct = iter.nextElement();
									aeStruct.mplayer.start();
								}
							} finally {
								mPlayersMapLock.unlock();
							}
							break;
						case 9:	// set_volume
							mPlayersMapLock.lock();    
							// The default volume changes even when no clip at this offset is
							// found.
							sound_value = (float) (event.mValue);
							aeStruct = GetEventStructByOffset(event.mOffset);
							if (aeStruct != null) {
								aeStruct.mplayer.setVolume((float) event.mValue, (float) event.mValue);
							}
							mPlayersMapLock.unlock();   
							break;
						}
					} catch (InterruptedException ex) {
						ex.printStackTrace();
					}
				}
		}
	}

	/**
	 * A looped record restarts the same player; otherwise the player is reset and queued as free.
	 * The return inside try still releases the lock through finally.
	 */
	public void onCompletion(MediaPlayer mp) {
		AudioEventStruct aeStruct;
		mPlayersMapLock.lock();
		try {
			Enumeration<AudioEventStruct> iter = mAudioEvents.elements();
		    while (iter.hasMoreElements()) {
		    	aeStruct = iter.nextElement();
		    	if (aeStruct.mplayer == mp) {
		    		if (aeStruct.is_looped == true) {
		    			mp.start();
		    			mp.setLooping(true);
		    		}
		    		else {
		    			mp.stop();
			    		mp.reset();
			    		mAudioEvents.remove(aeStruct);
			    		mFreePlayersQueue.add(aeStruct.mplayer);
		    		}
		    		return;
		    	}
		    }
		} finally {
			mPlayersMapLock.unlock();
		}
	}

	public boolean onError(MediaPlayer mp, int what, int extra) {
		Log.w("AudioSystem", "AUDIO ERROR LISTENER");
		// Returning true tells MediaPlayer the error was handled.
		return true;
	}
	
	/**
	 * Pairs a player with the asset offset it plays and its loop flag; lives in mAudioEvents only
	 * while busy.
	 */
	private class AudioEventStruct {
		public MediaPlayer 	mplayer;
		public Integer 		file_offset;
		public Boolean		is_looped;
		
		public AudioEventStruct(MediaPlayer p, Integer offset) {
			mplayer = p;
			file_offset = offset;
			is_looped = false;
		}

	}
}
