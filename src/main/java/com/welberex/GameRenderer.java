/*
 * Forwards the GL thread's surface callbacks to a GameView and tells a first surface creation
 * apart from later ones. Static helpers pick a compressed texture format from the driver's
 * extension list and map it to a short name.
 */
package com.welberex;

import android.opengl.GLSurfaceView;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GameRenderer implements GLSurfaceView.Renderer {

	private static final int ETC_TEXTURE = 1;
	private static final int PVRTC_TEXTURE = 2;
	private static final int ATC_TEXTURE = 3;
	private static final int DXT_TEXTURE = 4;
		
	/**
	 * The lookup is by type minus 1. Any type up to ETC, including 0 (none found), maps to
	 * entry 0 (ETC).
	 */
	private static String[] TEXTURE_NAME =
		{ "etc", "pvr", "atc", "dxt" };

	/**
	 * Maps extension names to the type codes above; it is filled in the static block below.
	 */
	private static final Map<String, Integer> textureCompressionTypes = new HashMap<String, Integer>();	
	public GameRenderer(GameView gameView) {
		mGameView = gameView;
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		mGameView.renderGame();
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		mGameView.resizeGame(width, height);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// The flag belongs to this renderer instance, so a new renderer runs initOpenGL again even
		// if an earlier one already did.
		if ( !mGLInited ) {
			mGameView.initOpenGL(config);
			mGLInited = true;
		} 
		else {
			// initialization was done previously, the GL context was recreated
			mGameView.onContextLost();
		}
	}
	
	private GameView mGameView = null;
	private boolean mGLInited = false;
	
	static
	{
		textureCompressionTypes.put("GL_OES_compressed_ETC1_RGB8_texture", ETC_TEXTURE);
		textureCompressionTypes.put("GL_IMG_texture_compression_pvrtc", PVRTC_TEXTURE);
		textureCompressionTypes.put("GL_AMD_compressed_ATC_texture", ATC_TEXTURE);
		textureCompressionTypes.put("GL_EXT_texture_compression_s3tc", DXT_TEXTURE);
	}
	
	static public int getTextureCompressionType(GL10 gl) {
		Log.w("GL", "................GL_RENDERER:   " + gl.glGetString(GL10.GL_RENDERER)); 
		String[] extensions = gl.glGetString(GL10.GL_EXTENSIONS).split(" ");
		// 0 is returned when no listed extension is present.
		int tcType = 0;
		for (int i = 0; i < extensions.length; i++) {
			Log.w("GL", "................GL_EXTENSION: <" + extensions[i] + ">");
			final Integer type = textureCompressionTypes.get(extensions[i]);
			if ( type != null ) {
				tcType = type;
				// For example, ETC1 followed later by ATC gives 3, while PVRTC listed before ETC1
				// stops the scan at 2.
				if ( tcType > ETC_TEXTURE ) {
					// any compression other than ETC is taken as soon as found
					break;
				}
			}
		}
		Log.w("GL", "................TEXTURE COMPRESSION: " + tcType); 
		return tcType;
	}
	
	static public String getTextureName(int textureCompressionType) {
		if (textureCompressionType <= ETC_TEXTURE) {
			return TEXTURE_NAME[0];
		}
		else {
			return TEXTURE_NAME[textureCompressionType - 1];
		}
	}
}
