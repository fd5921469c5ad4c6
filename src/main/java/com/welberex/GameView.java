/*
 * Hosts the game's OpenGL ES 2.0 surface and connects a native game library to the Android
 * activity. The Test constructor sets the EGL context and config, installs a renderer built on
 * this view and runs nativeInit; after that, initOpenGL, resizeGame and renderGame call into the
 * native side. Touch and back-key input go to native handlers at once, while edited text is parked
 * under a lock and delivered at the start of the next renderGame call. Pack files are found by
 * GetAssetFileDescriptor in APK assets, an expansion zip or a downloaded file, with per-name
 * caches in front of it. Most other public methods forward to the activity, many catching every
 * Throwable and returning a default.
 */
package com.welberex;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.Point;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.welberex.mediaplayer.MoviePlayerActivity;
import com.welberex.mediaplayer.MoviesSubtitleItem;
import com.welberex.moregames.api.LaunchEnum;
import com.welberex.pack.ResFileReader;
import com.android.vending.expansion.zipfile.APKExpansionSupport;
import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.pelrovia.zge.AssetsFileDescriptorData;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

@TargetApi(Build.VERSION_CODES.ECLAIR_MR1)
public class GameView extends GLSurfaceView {
	
	static {
		// Runs once when the class initializes, so the native methods are bound before any
		// GameView exists; if the library can't load, class initialization fails.
		System.loadLibrary("basic_lib");
	}
	
	/**
	 * Shared by every instance: maps a file name to its downloaded File. Only the last branch of
	 * GetAssetFileDescriptor fills it, and later calls for that name reopen the File directly.
	 */
	private static Map<String, File> 	mFileHandlers = new HashMap<String, File>();
	/**
	 * Stays null until the first GetAssetFileDescriptor call that misses mFileHandlers, then keeps
	 * that answer for the life of the process, whatever locale the first call used.
	 */
	private static Boolean mIsRawDataIncluded = null;
	/**
	 * Written by SuspendNativeUpdate under the renderer lock.
	 */
	private Boolean m_bSuspendNativeUpdate = false;
	
	private FlurryRewardAPI flurryRewardAPI;
	
	/**
	 * Set only by the Test constructor; the AttributeSet constructor leaves it null.
	 */
	private Test mActivity = null;
	/**
	 * Serializes the native calls in initOpenGL, renderGame, resizeGame, onPause, onResume and
	 * onResumeTime, and the render-mode switch in SuspendNativeUpdate, so they don't overlap
	 * across threads.
	 */
	private ReentrantLock mRendererLock = new ReentrantLock();
	/**
	 * Becomes true in initOpenGL; until then renderGame does nothing.
	 */
	private AtomicBoolean mIsActive = new AtomicBoolean(false);
	private LinkedBlockingQueue<KeyEventData> mKeyEvents = new LinkedBlockingQueue<KeyEventData>();
	private LinkedBlockingQueue<TouchEventData> mMotionEvents = new LinkedBlockingQueue<TouchEventData>();
	private Object mTouchSynchronizer = new Object();
	/**
	 * Latest text from OnEditTextChanged waiting to reach native code; guarded by mEditLock and
	 * set back to null by renderGame once delivered.
	 */
	private String mEditString = null;
	private ReentrantLock mEditLock = new ReentrantLock();
	
	/**
	 * Indexed by compression type minus one in getDataPackName.
	 */
	private static String[] dataPackSuffix = new String[]{"etc", "pvrtc", "atc", "dxt" };
	
	/**
	 * Set true once native OpenGL is initialized, cleared again on pause
	 */
	boolean inited = false;
	boolean first = true;
	
	/**
	 * Called from createDirectories during construction with the locale, the data and user
	 * folders, the platform type and the texture compression type.
	 */
	private native int nativeInit(String locale, String dataFolder, String userDataDir, int platformType, int compressionType);					// compile onload function
	
	private native int nativeResize(int w, int h, int resWidth, int resHeight); 	// resize surface event
	private native void nativeInitGL();									// initialize OpenGL states
	private native void nativeUpdate();									// compile draw function

	public native int nativeShutdown();								// compile onshutdown function
	private native void nativeContextLost();
	
	private native int nativeOnPause();
	private native int nativeOnResume();
	public native void nativeOnResumeMusic();
	public native void nativeOnPauseMusic();
	
	private native void nativeOnTextEdited(String text);
	private native void nativeOnTouchEvent(int event, float x, float y, int pointerId);
	public native void nativeOnKeyEvent(int event, int keyCode, int character);
	public native int nativeOnRetrieveScore(double [] res);
	public native void nativeOnSubmitHighscore(int ranged, String leaderboard, boolean _new);
	public native void nativeOnSubmitAchievement(String aid, boolean _new);
	public native void nativeOnReward(long value);
	public native void nativeOnRewardComplete();
	public  native void nativeOnRated(int leaderboard);
	public native int nativeOnGlobalTimestamp(long ts);
	public native void nativeOnSponsorpayCurrency(int status, String text, double d);
	public native void nativeOnSponsorpayOffers(int status, String text);
	public native void nativeOnSponsorpayFeatures(int status, String [] arr);
	public native void nativeOnPurchase(int error, String strName, int reward, String playerId);
	public native String nativeGetPurchaseNameById(String strPurchaseId);
	public native void nativeOnRestoreTransactionResponse(int numOfRestoredPurchases);
	public native void nativeOnMoreGamesDataReceived();
	public native String nativeGetProfileName();
	public native void nativeOnFacebookFriendlist(String[] idlist, String [] namelist);
	public native void nativeFacebookUserpicResponse(final String userId, final String fileName);
	public native void nativeGraphApiResponse(String requestName, String json_data);
		
	/**
	 * Only the Test constructor sets the activity, the EGL choices and the renderer, and runs
	 * nativeInit; this one does none of that, so methods that forward to mActivity need the other
	 * constructor.
	 */
	public GameView(Context context, AttributeSet attrs){
		super(context, attrs);
		
	}

	public GameView(Test context) {
		super(context);
		mActivity = context;
		textureCompressionType = context.GetTexturesType();
		
		// GLSurfaceView needs the context factory and the config chooser in place before
		// setRenderer, which starts the rendering thread.
		setEGLContextFactory(new ContextFactory());
		
		// Asks for 5-6-5 RGB colour, no alpha, a 16-bit depth buffer and no stencil; ConfigChooser
		// then takes the nearest available match.
		setEGLConfigChooser(new ConfigChooser(5, 6, 5, 0, 16, 0));

		setRenderer(new GameRenderer(this));
		setRenderMode(RENDERMODE_CONTINUOUSLY);
		
		// create needed directories & save directories paths
	    if(!createDirectories())
			Log.e("GameView", "Cant't create data directories");
		
	}
	
	/**
	 * Logs the pending EGL error, if any; eglGetError resets it to EGL_SUCCESS, which ends the
	 * loop.
	 */
	private static void checkEglError(String prompt, EGL10 egl) {
        int error;
        while ((error = egl.eglGetError()) != EGL10.EGL_SUCCESS) {
            Log.e("gameview", String.format("%s: EGL error: 0x%x", prompt, error));
        }
    }
	
	
	private static class ContextFactory implements EGLContextFactory {
        /**
         * EGL attribute key for the client API version; createContext pairs it with 2 so the
         * context is OpenGL ES 2.0.
         */
        private static int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
        public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig eglConfig) {
            Log.w("gameview", "creating OpenGL ES 2.0 context");
            checkEglError("Before eglCreateContext", egl);
            int[] attrib_list = {EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE };
            // EGL_NO_CONTEXT means the new context shares objects with no other context.
            EGLContext context = egl.eglCreateContext(display, eglConfig, EGL10.EGL_NO_CONTEXT, attrib_list);
            checkEglError("After eglCreateContext", egl);
            return context;
        }

        public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
            egl.eglDestroyContext(display, context);
        }
    }
	
	/**
	 * Picks, among the OpenGL ES 2.0 configs, the one whose red, green, blue, alpha, depth and
	 * stencil sizes are nearest the sizes asked for.
	 */
	static class ConfigChooser implements EGLConfigChooser {
		private static final int EGL_OPENGL_ES2_BIT = 4;
		private static final int[] SIZE_ATTRIBUTES = { EGL10.EGL_RED_SIZE, EGL10.EGL_GREEN_SIZE, EGL10.EGL_BLUE_SIZE,
				EGL10.EGL_ALPHA_SIZE, EGL10.EGL_DEPTH_SIZE, EGL10.EGL_STENCIL_SIZE };
		private final int[] mSizes;
		
		public ConfigChooser(int r, int g, int b, int a, int depth, int stencil) {
			mSizes = new int[] { r, g, b, a, depth, stencil };
		}
		
		public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
			int[] attribs = { EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT, EGL10.EGL_NONE };
			int[] count = new int[1];
			// The first call passes no array, only to learn how many ES 2.0 configs match; the
			// second fills an array of that size.
			egl.eglChooseConfig(display, attribs, null, 0, count);
			EGLConfig[] configs = new EGLConfig[count[0]];
			egl.eglChooseConfig(display, attribs, configs, count[0], count);
			EGLConfig best = null;
			int bestDistance = Integer.MAX_VALUE;
			int[] value = new int[1];
			// Distance is the sum of absolute size differences. With the requested 5,6,5,0,16,0, a
			// config of 8,8,8,8,24,8 scores 3+2+3+8+8+8 = 32 and an exact config scores 0, so the
			// exact one wins; on a tie the earlier config is kept.
			for (EGLConfig config : configs) {
				int distance = 0;
				for (int i = 0; i < SIZE_ATTRIBUTES.length; i++) {
					// Reset so a failed attribute query counts as size 0 instead of reusing the
					// previous attribute's value.
					value[0] = 0;
					egl.eglGetConfigAttrib(display, config, SIZE_ATTRIBUTES[i], value);
					distance += Math.abs(value[0] - mSizes[i]);
				}
				if (distance < bestDistance) {
					best = config;
					bestDistance = distance;
				}
			}
			// null when no ES 2.0 config exists.
			return best;
		}
	}
	
	public void StopLogos(boolean hide_game_logo) {
		mActivity.StopLogos(hide_game_logo);
	}
	
	public void SetProgressValue(double val) {
		mActivity.SetProgressValue(val);
	}
	
	/**
	 * Any failure in the activity call is printed and swallowed, as in the other forwarding
	 * methods that catch Throwable.
	 */
	public void OpenEmailApp(){
		try {
			mActivity.showNewsSubscriber(); 
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	public void ShowBrowser(final int url_id){
		try {
			mActivity.ShowBrowser(url_id);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	//in_app purchase management
	public boolean RequestPurchase(final String strPurchaseId, final boolean needRestore){
		// Stays false if the activity call throws.
		boolean retVal = false;
		try {
			Log.d("Purchase", "RequestPurchase:" + strPurchaseId + " restore:" + needRestore);
			// A true first argument asks the activity for a purchase of strPurchaseId;
			// RestorePurchase passes false with an empty id and restore set.
			retVal = mActivity.MakePurchase(true, strPurchaseId, needRestore);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return retVal;
	}
	
	
	public boolean RestorePurchase(){
		boolean retVal = false;
		try {
			Log.d("Purchase", "RestorePurchase:");
			retVal = mActivity.MakePurchase(false, "", true);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return retVal;
	}
	
	/**
	 * Returns null for names not yet opened from a downloaded file.
	 */
	public static final File GetFileHandlerByName(final String filename) {
		return mFileHandlers.get(filename);
	}	
	
	public static final AssetFileDescriptor GetAssetFileDescriptor(Activity current_activity,
			String fileName, String locale) throws IOException {
		AssetFileDescriptor assets_fd = null;
		
		// A cached downloaded file is reopened read-only and wrapped from offset 0 over its whole
		// length.
		File fileHandler = mFileHandlers.get (fileName);
		if (fileHandler != null) {
			ParcelFileDescriptor pfd = ParcelFileDescriptor.open(fileHandler, ParcelFileDescriptor.MODE_READ_ONLY);
			assets_fd = new AssetFileDescriptor(pfd, 0, fileHandler.length());
		} else {		
			// The cast requires current_activity to be a Test; only the expansion and download
			// branches use it.
			Test main_activity = (Test)current_activity;
			// Decided once, by whether the asset listing of Files or Files/<locale> holds the raw
			// data. For example, a first call with locale "de" lists Files/de, and that answer is
			// reused for every later name and locale.
			if (mIsRawDataIncluded == null) {
				String path = (locale != null) ? ("Files/" + locale) : "Files";
				mIsRawDataIncluded =
						GameResourcesHasher.IsRawDataIncludedInProject(current_activity.getAssets().list(path));				
			}
				
			// Raw data inside the APK is opened straight from assets, under the same folder that
			// was listed.
			if (mIsRawDataIncluded) {		
				String path = (locale != null) ? ("Files/" + locale) : "Files";
				assets_fd = current_activity.getAssets().
						openFd(path + "/" + fileName);
			} else if (main_activity.mOBBSupportHelper != null) {
				try {
					// The expansion zip is looked up with the app's version code as the main
					// version and 0 as the patch version.
					PackageInfo pinfo = current_activity.getPackageManager().getPackageInfo(current_activity.getPackageName(), 0);				
					ZipResourceFile expansionFile = APKExpansionSupport.getAPKExpansionZipFile(main_activity, pinfo.versionCode, 0);
					assets_fd = expansionFile.getAssetFileDescriptor(fileName);
				} catch (PackageManager.NameNotFoundException e) {
					Log.w("GameView", "GetAssetFileDescriptor can't open apk expansion zip file: " + e.getMessage());
					e.printStackTrace();
				}			
			} else {			
			    // Otherwise the file must exist at the path Test.getDestinationFileName gives.
			    // Opening throws FileNotFoundException, an IOException, when it is absent, and the
			    // File is cached only after a successful open.
			    String file_name = Test.getDestinationFileName(fileName);
			    File new_file = new File(file_name);				    
		    	ParcelFileDescriptor pfd = 
		    			ParcelFileDescriptor.open(new_file, ParcelFileDescriptor.MODE_READ_ONLY);
		    	mFileHandlers.put(fileName, new_file);
		    	assets_fd = new AssetFileDescriptor(pfd, 0, new_file.length());
		    }
		}
		return assets_fd;
	}


	@Override
	public void onPause(){
		// The base class pauses the rendering thread before the native pause runs.
		super.onPause();
		
		mRendererLock.lock();
		nativeOnPauseMusic();
		nativeOnPause();
		// Cleared so that resizeGame only stores sizes until initOpenGL runs again.
		inited = false;
		first = true;
		mRendererLock.unlock();
	}

	/**
	 * Unlike onPause, this takes no lock and leaves music, inited and the rendering thread alone.
	 */
	public void onPauseTime(){
		nativeOnPause();
	}
	
	@Override
	public void onResume(){
		super.onResume();
		mRendererLock.lock();
		Log.i("GameView", "GameView::onResume()");
		nativeOnResume();
		mRendererLock.unlock();
	}

	/**
	 * The same native resume as onResume, under the same lock, without resuming the surface's
	 * rendering thread.
	 */
	public void onResumeTime(){
		mRendererLock.lock();
		nativeOnResume();
		mRendererLock.unlock();
	}
	
	/**
	 * Uses the compression type read from the activity in the constructor or set later by
	 * setTextureCompressionType.
	 */
	public String getDataPackName(final String data_name) {
		String tmp_name = data_name;
		if (textureCompressionType <= dataPackSuffix.length && 
			textureCompressionType > 0) {
			// The suffix is added for types 1 to 4, so 0 and anything from 5 up give the bare
			// name. For example, type 2 turns "data" into "data_pvrtc".
			tmp_name += '_' + dataPackSuffix[textureCompressionType-1];
		}
		return tmp_name;
	}

	private int textureCompressionType = 0;	
	/**
	 * Changes only later getDataPackName results; nativeInit already got the value read in the
	 * constructor.
	 */
	public void setTextureCompressionType(final int compressionType) {
		textureCompressionType = compressionType;
	}
	
	/**
	 * Keyed by pack name without the .pack suffix.
	 */
	private Map<String, AssetFileDescriptor> mAssetsFileDescriptors = new HashMap<String, AssetFileDescriptor>();
	/**
	 * Parameters gathered by AddFlurryParam for the next SendFlurryEvent.
	 */
	private Map<String, String> flurryParams = new HashMap<String, String>();
	
	public final AssetFileDescriptor GetAssetFileDescriptorByName(String filename, boolean show_exception){
		AssetFileDescriptor afd = mAssetsFileDescriptors.get(filename); 
		// A hit returns the cached descriptor. A failure is not cached, so the next call for the
		// same name tries again.
		if(afd == null){
			try {
				// Appends .pack and passes no locale, so the raw-data check and asset path use the
				// plain Files folder.
				AssetFileDescriptor assets_fd = GameView.GetAssetFileDescriptor(mActivity, filename + ".pack", null);
				mAssetsFileDescriptors.put(filename, assets_fd);
				afd = assets_fd;
			} catch (IOException e) {
				// Lets callers probe an optional file without logging.
				if (show_exception) {
					Log.w("gameview", "GetAssetFileDescriptor exception---------------------- " + filename);					
					e.printStackTrace();
				}
				afd = null;
			}
		}
		
		return afd;
	}
	
	/**
	 * Always resolves the file again and replaces any cached descriptor for the name, whereas
	 * GetAssetFileDescriptorByName reuses the cache.
	 */
	public final AssetFileDescriptor GetAssetFileDescriptorForClose(String filename){
		AssetFileDescriptor assets_fd = null;
	
		try {
			assets_fd = GameView.GetAssetFileDescriptor(mActivity, filename + ".pack", null);
			mAssetsFileDescriptors.put(filename, assets_fd);
		} catch (IOException e) {
			Log.w("gameview", "GetAssetFileDescriptor exception---------------------- " + filename);
			e.printStackTrace();
			assets_fd = null;
		}
		
		return assets_fd;
	}
	
	public AssetsFileDescriptorData GetAssetsFileDescriptorData(final String name)
	{
		AssetsFileDescriptorData data = null;
		
		String userLocale = mActivity.getSupportedLanguage();
		String localized_filename = name;
	    // For name "data" and locale "de", data-de.pack is tried quietly, then data.pack with
	    // failure logging. With "en" or no locale, both tries use "data", and only the second logs
	    // a failure.
	    if (userLocale != null) {
	    	if (userLocale.compareToIgnoreCase("en") != 0) {
	    		localized_filename = name + "-" + userLocale;
	    	}	    	
	    }		
	    AssetFileDescriptor assets_fd_with_locale = GetAssetFileDescriptorByName(localized_filename, false);
	    if (assets_fd_with_locale != null) {
	    	data = new AssetsFileDescriptorData();
	    	// Passes the descriptor, start offset and length, so native code can read an entry
	    	// that sits inside a larger file.
	    	data.FD = assets_fd_with_locale.getFileDescriptor();
	    	data.Offset = assets_fd_with_locale.getStartOffset();
	    	data.Length = assets_fd_with_locale.getLength();
	    } else {		    
		    AssetFileDescriptor assets_fd = GetAssetFileDescriptorByName(name, true);
		    if (assets_fd != null) {
		    	data = new AssetsFileDescriptorData();
		    	data.FD = assets_fd.getFileDescriptor();
		    	data.Offset = assets_fd.getStartOffset();
		    	data.Length = assets_fd.getLength();
		    }
	    }	
	    
	    return data;
	}
	
	public boolean createDirectories()	{
		
		File ff = mActivity.getFilesDir();
		// When getFilesDir returns null, this returns false before nativeInit, so the native side
		// is never initialized.
		if( ff == null )	{
			Log.e( "GameView", "Can't getFilesDir(), maybe SD Card problem" );
			return false;
		}

		// Builds <files dir>/<app name> and its "user" subfolder. The mkdirs results are not
		// checked, so folders that already exist cause no error.
		String fileDir = ff.getPath() + "/";
		String dataFolder = fileDir + mActivity.getResources().getString(R.string.app_name);
		String userDataFolder = dataFolder + "/user";
		
		File userDataDir = new File(userDataFolder,"");
		userDataDir.mkdirs();
		File dataDir = new File(dataFolder,"");
		dataDir.mkdirs();
		
		// Native init gets the activity's compression type, which the constructor takes before
		// calling this method.
		nativeInit( mActivity.getSupportedLanguage(), Test.getDataFolder(), userDataFolder, Test.mPlatformType, textureCompressionType );
		
		return true;
		
	}
	
	/**
	 * Runs native GL setup under the renderer lock, then marks the view active so renderGame
	 * starts updating.
	 */
	public void initOpenGL(EGLConfig config){
		mRendererLock.lock();
		Log.w("GameView", "EGL INIT");
		
        nativeInitGL();
		mIsActive.set(true);
		inited = true;
		mRendererLock.unlock();
		
		// Raises the priority of whichever thread called this, after the lock is released.
		android.os.Process.setThreadPriority(-10);
	}
	
	public void renderGame(){
		// Does nothing until initOpenGL has set mIsActive.
		if (mIsActive.get()){			
			mRendererLock.lock();
			
			// Text is handed to native before the update, and only the latest string survives:
			// edits "ab" then "abc" between two calls deliver just "abc". OnEditTextChanged takes
			// only mEditLock, so it waits for this short block and not for nativeUpdate.
			mEditLock.lock();
			if(mEditString != null){
				nativeOnTextEdited(mEditString);
				mEditString = null;
			}
			mEditLock.unlock();
			
			nativeUpdate();
			mRendererLock.unlock();
		}
	}
	
	public void SuspendNativeUpdate(Boolean bVal)	{
		mRendererLock.lock();
		m_bSuspendNativeUpdate = bVal;
		// RENDERMODE_WHEN_DIRTY stops continuous frames, so drawing happens only on explicit
		// render requests; passing false restores continuous rendering.
		if(m_bSuspendNativeUpdate)	{
			// set manual rendering mode
			setRenderMode(RENDERMODE_WHEN_DIRTY);
		}
		else	{
			// set continuous rendering mode
			setRenderMode(RENDERMODE_CONTINUOUSLY);
		}
		mRendererLock.unlock();
	}
	
	public void onContextLost(){
		nativeContextLost();
	}
	
	public void resizeGame(int w, int h){
		// Before initOpenGL, or after a pause, the size is only stored in ww and hh and native
		// code is not told.
		if (!inited) {			
			ww = w;
			hh = h;
		} else {
			mRendererLock.lock();
			Log.w("GameView", "EGL RESIZE " + w + ":" + h);
			// The target resolution comes from Test.mResSize, indexed by platform type, and is
			// passed along with the surface size.
			final Point resSize = Test.mResSize[Test.mPlatformType];
			nativeResize(w, h, resSize.x, resSize.y);
			mRendererLock.unlock();
		}
	}

	int ww, hh;
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch(keyCode)
		{
		// Home is consumed without being forwarded.
		case KeyEvent.KEYCODE_HOME:
			break;
		// Back is recorded in mKeyEvents and sent to native at once with its action, key code and
		// Unicode character; returning true consumes it.
		case KeyEvent.KEYCODE_BACK:
			try {
				mKeyEvents.put(new KeyEventData(event.getAction(), event.getKeyCode(), event.getUnicodeChar()));
				nativeOnKeyEvent(event.getAction(), event.getKeyCode(), event.getUnicodeChar());
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			break;
		default:
			// Every other key goes to the base view, whose result is returned.
			return super.onKeyDown(keyCode, event);
		}

		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		switch(keyCode)
		{
		// Only back is handled here; other releases, home included, go to the base class.
		case KeyEvent.KEYCODE_BACK:
			try {
				mKeyEvents.put(new KeyEventData(event.getAction(), event.getKeyCode(), event.getUnicodeChar()));
				nativeOnKeyEvent(event.getAction(), event.getKeyCode(), event.getUnicodeChar());
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			break;
		default:
			return super.onKeyUp(keyCode, event);
		}

		return true;
	}
	
	private final static int MotionEventACTION_POINTER_DOWN = 5;
	private final static int MotionEventACTION_POINTER_UP = 6;

	/**
	 * Raw action values carry the pointer index above the low byte: 261 is 256 + 5, a pointer-down
	 * for index 1, and 517 is 512 + 5, a pointer-down for index 2.
	 */
	private final static int MotionEventACTION_POINTER_1_DOWN = 261;
	private final static int MotionEventACTION_POINTER_1_UP = 262;

	private final static int MotionEventACTION_POINTER_2_DOWN = 517;
	private final static int MotionEventACTION_POINTER_2_UP = 518;

	
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		{
			// Compares the full action, pointer index included, so ACTION_DOWN, ACTION_UP and
			// ACTION_MOVE match only when the index bits are zero.
			switch(event.getAction())
			{
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_MOVE:
				{
					for(int i = 0; i < event.getPointerCount(); ++i)
					{
						// Every pointer in the event is reported with the same action and its own
						// position and id.
						nativeOnTouchEvent(event.getAction(), event.getX(i), event.getY(i), event.getPointerId(i));
					}
				}
				// falls through: none of the pointer actions below match these
				default:
				{
					// A pointer-down or pointer-up at index 0 reports pointer 0 as a plain down or
					// up. Other unmatched actions, such as cancel or a fourth pointer, are not
					// forwarded.
					if (event.getAction() == MotionEventACTION_POINTER_DOWN)
					{
						nativeOnTouchEvent(MotionEvent.ACTION_DOWN, event.getX(0), event.getY(0), event.getPointerId(0));
					}
					else if (event.getAction() == MotionEventACTION_POINTER_UP)
					{
						nativeOnTouchEvent(MotionEvent.ACTION_UP, event.getX(0), event.getY(0), event.getPointerId(0));
					}
					else if (event.getAction() == MotionEventACTION_POINTER_1_DOWN)
					{
						// Index 1 is read only when the event holds at least two pointers; index 2
						// below likewise needs three.
						if (event.getPointerCount() > 1)
							nativeOnTouchEvent(MotionEvent.ACTION_DOWN, event.getX(1), event.getY(1), event.getPointerId(1));
					}
					else if (event.getAction() == MotionEventACTION_POINTER_1_UP)
					{
						if (event.getPointerCount() > 1)
							nativeOnTouchEvent(MotionEvent.ACTION_UP, event.getX(1), event.getY(1), event.getPointerId(1));
					}
					else if (event.getAction() == MotionEventACTION_POINTER_2_DOWN)
					{
						if (event.getPointerCount() > 2)
							nativeOnTouchEvent(MotionEvent.ACTION_DOWN, event.getX(2), event.getY(2), event.getPointerId(2));
					}
					else if (event.getAction() == MotionEventACTION_POINTER_2_UP)
					{
						Log.w("GameView", "ACTION_POINTER_3_UP");
						if (event.getPointerCount() > 2)
							nativeOnTouchEvent(MotionEvent.ACTION_UP, event.getX(2), event.getY(2), event.getPointerId(2));
					}
				}
			}
		}
		
		// Every touch is consumed, whether or not it was forwarded.
		return true;
	}	
	
	public void showEditText(){
		mActivity.showEditText();
	}
	
	public void hideEditText(){
		mActivity.hideEditText();
	}
	
	public void ShowToRatingRequest(boolean showChoice){
		try {
			mActivity.showRateMyApp(showChoice);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	public void GameFeedHide(){
		try {
			mActivity.GameFeedHide();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	public void GameFeedShow(){
		try {
			mActivity.GameFeedShow();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	public void EnableGameCenterAPI(final int api){
		
		try {
			if (!mActivity.IsAmazonVersion()) {
				// Values 0 and 1 both call EnableOpenFeint. Other values do nothing, and so does
				// any value when IsAmazonVersion() returns true.
				switch (api) {
					case 0: { // Open Feint
						mActivity.EnableOpenFeint();
						break;
					} 
					case 1: { // Open Feint					
						mActivity.EnableOpenFeint();				
						break;
					}
					default:
						break;
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	
	}
	
	public void ShowDashboard(final int api, final int winID){		
		
		try {
			if (!mActivity.IsAmazonVersion()) {
				switch (api) {
					case 0: { // Open Feint				
						break; 
					} 
					case 1: { // Open Feint				
						break; 
					} 
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	public void SubmitAchievement(final int api, final String achieve){		
		
		try {
			if (!mActivity.IsAmazonVersion()) {
				switch (api) {
					case 0: { // Open Feint
	
						break; 
					} 
					case 1: { // Open Feint
	
						break; 
					} 
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	public void SubmitHighscore(final int api, final int score, final String leaderboard){
		
		try {
			if (!mActivity.IsAmazonVersion()) {
				switch (api) {
					case 0: { // Open Feint
	
						break; 
					}
					case 1: { // Open Feint
	
						break; 
					}
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	public void RetrieveScore(final int api, final int range, final int leaderBoardId){
	}
	
	/**
	 * Called on each text change; the next renderGame call passes the latest value to native code.
	 */
	public void OnEditTextChanged(final String text){
		mEditLock.lock();
		mEditString = text;
		mEditLock.unlock();
	}
	
//  AARKI
	
	public void ShowAarkiOffers(final int productId) 
	{
		try {
			mActivity.ShowAarkiOffers(productId);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		
	}
	
	public void RequestAarkiRewards(final int productId) 
	{
		try {
			mActivity.RequestAarkiRewards(productId);
		} catch (Throwable e) {
			e.printStackTrace();
		}		
	}
	
	public void ShowFlurryOffers( final String offersPlace ) 
	{
		try {
			mActivity.ShowFlurryOffers( offersPlace );
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	public void EnableFlurryRewardAPI() 
	{
	}
	
	public void RequestFlurryRewards( final long lastInstallTime ) 
	{
		try {
			mActivity.RequestRewards( this, lastInstallTime );
		} catch ( Throwable e ) {
			e.printStackTrace();
		}		
	}
	
	public void InstallExternalApk( final File file ) 
	{
		mActivity.InstallExternalApk( mActivity, file );		
	}
	
	public String GetPurchaseNameById(final String strProductId){		
		return nativeGetPurchaseNameById(strProductId);
	}
	public void RequestGlobalTimestamp(final String strNtpServerName){
	}

	public void UnpackAndInstallWallpaper(final String strResId){
		final String strDataFolder = Test.getDataFolder();
		AssetFileDescriptor assets_fd = null;
		
		try {
			// The wallpaper pack is resolved like any other file, without a locale folder; an
			// IOException or a null descriptor ends the method after printing or logging.
			assets_fd = GameView.GetAssetFileDescriptor(mActivity, "dataWallpapers.pack", null );
		} catch (IOException e) {
			e.printStackTrace();
			assets_fd = null;
			return;
		}
		if(assets_fd == null) {
			Log.e("GameView", "xxx: can not load wallpapers!");
			return;
		}
		
		ResFileReader rfr;
		try {
			rfr = new ResFileReader(assets_fd.createInputStream()); 
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return;
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		// The resource is extracted to <data folder>/<resId>.apk, so resId "wp1" gives wp1.apk.
		File outFile = new File(strDataFolder, strResId + ".apk");
		rfr.ExtructResource(strResId, outFile);
		rfr.Close();
		// These checks only log; installation is attempted either way.
		if(outFile.isFile() && outFile.canRead()){
			Log.d("GameView", "xxx: outFile.isFile true");
		}
		else{
			Log.d("GameView", "xxx: outFile.isFile false");
		}
		if(outFile.canWrite()){
			Log.d("GameView", "xxx: can write it!");
		}
		else{
			Log.e("GameView", "xxx: can not write it!!!!!!");
		}
		
		InstallExternalApk(outFile);
		// The file is deleted only when the VM exits normally, not when this method returns.
		outFile.deleteOnExit();
	}
	
	public int Facebook_RequestFriendList(){
		int retVal = 0;
		try {
			// Returns 0 if the social connect call throws.
			retVal = mActivity.mSocialConnect.FacebookGetFriendsList();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return retVal;
	}
	public int Facebook_RequestUserpic(final String strUsername){	
		// Always returns -1 without making a request.
		return -1;
	}
	
	public int Facebook_SendFeedMessage(final String strPrivacy, final String strMessage){
		int retVal = 0;
		try {
			retVal = mActivity.mSocialConnect.FacebookPostMessageToUserFeed(strPrivacy, strMessage);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return retVal;
	}
	
	public void FacebookPostToWallDialog(final String strTo, final String strMessage){
		mActivity.FacebookPostToWallDialog(strTo, strMessage);
	}

	public void Twitter_Logout(){
		try {
			mActivity.mSocialConnect.Twitter_Logout();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	public boolean Twitter_IsAuthValid(){
		boolean retVal = false;
		
		try {
			retVal = mActivity.mSocialConnect.IsTweetAuthValid();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		
		return retVal;
	}
	
	public int Twitter_Authenticate(final String strProtocol, final String strCustomData ){
		int retVal = 0;
		try {
			// The result is 1 when TweetAuthorize gives null, and 0 when it returns anything else
			// or throws.
			if(mActivity.mSocialConnect.TweetAuthorize() == null)
				retVal = 1;
		} catch (Throwable e) {
			e.printStackTrace();
		}
		 
		return retVal;
	}
	
	public int Twitter_SendMessage(final String strMessage){
		int retVal = 0;
		try {
			retVal = mActivity.mSocialConnect.TwitterSendMessage(strMessage);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return retVal;
	}
	
	//sponsorpay management API
	public int Sposorpay_RequestRewards( final String strAppID, final String strSecretKey, final String strSecurityToken, final String strPlayer, final String strOfferTypes ){
		// Unlike most of the forwarders, the three request methods here let exceptions from the
		// activity reach the caller.
		return mActivity.SponsorPayCallRewarder(strAppID, strSecretKey, strSecurityToken, strPlayer, strOfferTypes);
	}
	
	public int Sposorpay_RequestCurrency( final String strAppID, final String strSecretKey, final String strSecurityToken, final String strPlayer ){
		return mActivity.SponsorPayGetCurrency(strAppID, strSecretKey, strSecurityToken, strPlayer);
	}
	
	public int Sposorpay_RequestFeatures(final String strAppID, final String strPlayer,final String strHashKey){
		return mActivity.SponsorPayRequestFeatureUnlockStatus(strAppID, strPlayer, strHashKey);
	}
	
	public void Sposorpay_ShowSponsorPayFeatureUnlockWall( final String strAppID, final String strPlayer, final String strConsumerKey, final String unlockItemId, final String unlockItemName ){

		mActivity.ShowSponsorPayFeatureUnlockWall( strAppID, strPlayer, strConsumerKey, unlockItemId, unlockItemName );
		
	}
	
	public void Sposorpay_ShowOfferwall( final String strAppID, final String strPlayer, final String strOfferTypes )
	{
		
		try {
			mActivity.ShowSponsorPayOfferwall( strAppID, strPlayer, strOfferTypes );
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	public void HeyZapChekin(String img_file_name){
		try {
			mActivity.HeyZapChekin(img_file_name);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		
	}
	
	public void PlayMovieFromPack(final String packName, final int offset, final int size, final ArrayList<MoviesSubtitleItem> subtitles) {
		
		// Native updates are paused before the player activity covers the view. The movie is read
		// from the named pack's downloaded file at the given offset and size.
		nativeOnPause();
		// The pack name plus ".pack" becomes the path of the downloaded file; assets and the
		// expansion zip are not consulted.
		String filename = Test.getDestinationFileName(packName + ".pack");
		Bundle bundle= new Bundle();
		// The extras "filename", "offset" and "size", plus the "subtitles" list, are what
		// MoviePlayerActivity receives.
		bundle.putString("filename", filename);
		bundle.putInt("offset", offset);
		bundle.putInt("size", size);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		intent.setClassName(getContext(), MoviePlayerActivity.class.getName());
		intent.putExtras(bundle);
		intent.putParcelableArrayListExtra("subtitles", subtitles);
		getContext().startActivity(intent);
	}
	
	public void StopMovie() {
		Log.w("GameView", "stop movie");
	}
	
	public boolean IsMoviePlaying() {
		Log.w("GameView", "check if movie playing");
		// Always returns false.
		return false;
	}
	
	public long GetCurrentTimeMillis(){
		return System.currentTimeMillis();
	}
	
	public void AddFlurryParam(final String key, final String value) {
		try {
			// Repeated keys overwrite, so only the last value for each key is sent.
			flurryParams.put(key, value);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void SendFlurryEvent(final String name, boolean timed) {
		try {
			mActivity.SendFlurryEvent(name, flurryParams, timed);
			// Cleared only after a successful send, so each event carries just the parameters
			// added since the previous event; if sending throws, they carry over to the next one.
			flurryParams.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void EndTimedEvent(final String name) {
		try {
			mActivity.EndFlurryTimedEvent(name);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void OpenSendMessageWindow(final String message, final String title){
		try {
			mActivity.OpenSendMessageWindow(message, title);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public void terminateGame() {
		mActivity.terminateGame();
	}
	
	// moregames update module API
	
	public void startMoreGamesModule() {
		// Always launches with LaunchEnum.HOT.
		mActivity.startMoreGamesModule(LaunchEnum.HOT);
	}
	
	public void showInterstitial(String strTag) {
		mActivity.showInterstitial(strTag);
	}
	
	public void showInterstitial() {
		// Same as showInterstitial with a null tag.
		mActivity.showInterstitial(null);
	}
	
	public final boolean moreGamesDataReceived() {
		return mActivity.moreGamesDataReceived();
	}
}
