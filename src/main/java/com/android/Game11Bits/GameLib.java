/*
 * Declares the Java entry points into the native game engine. They cover startup and screen setup,
 * pause and resume, touch, key, joystick and rotation input, purchases, language, expansion-file
 * lookup, and callbacks for multiplayer, sign-in and cloud saves. Every method is a static native
 * call. The static block loads the native libraries when the class is first initialised, so both
 * are loaded before any of these calls can run.
 */
package com.android.Game11Bits;

public class GameLib {

	// Native functions implemented in the engine library
	public static native void init(String pkgName, String lang, String countryCode, int widthPixels, int heightPixels, int densityDpi);
	
	public static native void changeScreenResolution(int widthPixels, int heightPixels);

	public static native void pause(boolean activityPaused);
	public static native void resume();
	
	public static native void enableJoystick(boolean on);

	public static native void touchDown(int pointId, float x, float y);
	public static native void touchMove(int pointId, float x, float y);
	public static native  void touchUp(int pointId, float x, float y);
	
	public static native void joystickEvent(float x1, float y1, float x2, float y2, float z1, float z2);
	
	public static native boolean keyEvent(int code, boolean down);
	
	public static native boolean onBackPressed();
	
	public static native void injectDeviceRotation(float rotx, float roty, float rotz, float rotw);
	
	public static native void initAnalytics();
	
	public static native void addItemToInAppValidationQueue(String itemId, String purchaseData, boolean purchaseSucceded);
	
	public static native int getCampaignCompletionPercent();

	
	public static native void setLanguage(String lang);
	
	public static native void requestRenderingFeatures(boolean twoStage, boolean parallelSplitShadowMaps, boolean vPL);	
	
	public static native boolean isFinalBuild();
	
	public static native int getOBBIndex(String f);
	public static native int getOBBOffset(int index);
	public static native int getOBBSize(int index);
	public static native boolean crcCheck(String f, long crc32);
	public static native boolean initOBBFile(String obbName, int index);
	public static native void onRoomConnected(boolean allPeersReady);
	public static native void onDataReceived(int peerIndex, byte[] msg, int length);
	public static native void onPeerLeft();
	public static native void onMultiplayerRoomCreated();
	public static native void onGoogleServicesSignedIn(boolean needToWriteOnDevices);
	public static native void onGoogleServicesSignedOut();
	/**
	 * GoogleCloud calls this on the UI thread with the key and the loaded bytes once a load
	 * succeeds or its error handling gives up; localData may be null.
	 */
	public static native void onReadCompleted(int stateKey, byte[] localData);
	/**
	 * GoogleCloud.onStateConflict passes the returned bytes straight to AppStateManager.resolve,
	 * after which the key is loaded again.
	 */
	public static native byte[] resolveCloudConflict(int stateKey, byte[] localData, byte[] serverData);

	static {
		System.loadLibrary("openal");
		System.loadLibrary("AndroidGame");
	}  
}
