/*
 * Moves Google service requests from the engine's thread onto the Android UI thread. Callers first
 * store arguments in static parameter slots with setTaskParam. They then call one of the call*Task
 * methods, which snapshots the slots into a new Runnable instance, clears them and posts it with
 * runOnUiThread. run dispatches on whichever of the three call types is set, to the registered
 * GoogleMultiplayer, GoogleCloud or GooglePlus object. The activity and those objects must be
 * registered through the set* methods first, or every task is refused.
 */
package com.android.Game11Bits;

import android.app.Activity;
import android.util.Log;

public class GoogleMainThreadHelper implements Runnable {
	public enum eMultiplayerCallType { NONE, SIGNIN, SIGNOUT, STARTAUTOMATCH, STOPAUTOMATCH, STARTPLAYWITHFRIEND, SHOWACHIEVEMENTS, SHOWLEADERBOARDS, SHOWALLLEADERBOARDS, REPORTSCORE, UNLOCKACHIEVEMENT, INCREMENTACHIEVEMENT }
	public enum eCloudCallType { NONE, PUSHDATA, PULLDATA }
	public enum ePlusCallType { NONE, SIGNIN, SIGNOUT }
	
	private static Activity sMainActivity = null;
	private static GoogleMultiplayer sMultiplayer = null;
	private static GoogleCloud sCloud = null;
	private static GooglePlus sPlus = null;
	
	/**
	 * Each instance sets exactly one of these three types, by its constructor; the others stay
	 * NONE, which is how run picks the branch.
	 */
	private eMultiplayerCallType mMultiplayerCallType = eMultiplayerCallType.NONE;
	private eCloudCallType mCloudCallType = eCloudCallType.NONE;
	private ePlusCallType mPlusCallType = ePlusCallType.NONE;
	
	private int mIntParam = -1;
	private byte[] mByteArrParam = null;
	private long mLongParam = -1;
	private String mStringParam = null;
	
	/**
	 * Static slots shared by all callers between setTaskParam and the next call*Task; they are not
	 * per-task state.
	 */
	private static int sIntParam;
	private static long sLongParam;
	private static byte[] sByteArrParam = null;
	private static String sStringParam = null;
	
	public static void setMainActivity(Activity mainActivity) {
		sMainActivity = mainActivity;
	}
	
	public static void setMultiplayer(GoogleMultiplayer multiplayer) {
		sMultiplayer = multiplayer;
	}
	
	public static void setCloud(GoogleCloud cloud) {
		sCloud = cloud;
	}
	
	public static void setPlus(GooglePlus plus) {
		sPlus = plus;
	}
	
	public static boolean callMultiplayerTask(eMultiplayerCallType callType) {
		boolean result = false;
			
		Log.w("GoogleMultiplayer", "callMultiplayerTask 1");
		// Only sLongParam and sStringParam are captured for multiplayer tasks. If the check fails,
		// false is returned and the slots are not reset, so their values remain for the next task.
		if (sMainActivity != null && sMultiplayer != null && callType != eMultiplayerCallType.NONE) {
			Log.w("GoogleMultiplayer", "callMultiplayerTask 2");
			GoogleMainThreadHelper mainThreadHelper 
				= new GoogleMainThreadHelper(callType, sLongParam, sStringParam);
			// Resetting after the snapshot makes a task that sets no parameter see -1 or null
			// rather than values left over from the previous task.
			resetParams();
			sMainActivity.runOnUiThread(mainThreadHelper);
			result = true;
		}
		
		return result;
	}
	
	public static boolean callCloudTask(eCloudCallType callType) {
		boolean result = false;
		
		Log.w("GoogleMultiplayer", "callCloudTask 1");
		if (sMainActivity != null && sCloud != null && callType != eCloudCallType.NONE) {
			Log.w("GoogleMultiplayer", "callCloudTask 2");
			GoogleMainThreadHelper mainThreadHelper
				= new GoogleMainThreadHelper(callType, sIntParam, sByteArrParam);
			resetParams();
			sMainActivity.runOnUiThread(mainThreadHelper);
			result = true;
		}
		return result;
	}
	
	public static boolean callPlusTask(ePlusCallType callType) {
		boolean result = false;
		
		Log.w("GoogleMultiplayer", "callPlusTask 1");
		if (sMainActivity != null && sPlus != null && callType != ePlusCallType.NONE) {
			Log.w("GoogleMultiplayer", "callPlusTask 2");
			GoogleMainThreadHelper mainThreadHelper
				= new GoogleMainThreadHelper(callType);
			resetParams();
			sMainActivity.runOnUiThread(mainThreadHelper);
			result = true;
		}
		return result;
	}
	
	public static void setTaskParam(int value) {
		sIntParam = value;
	}
	
	public static void setTaskParam(long value) {
		sLongParam = value;
	}
	
	public static void setTaskParam(String value) {
		sStringParam = value;
	}
	
	public static void setTaskParam(byte[] value) {
		sByteArrParam = value;
	}
	
	public static void resetParams() {
		sIntParam = -1;
		sLongParam = -1;
		sByteArrParam = null;
		sStringParam = null;
	}
	
	private GoogleMainThreadHelper(eCloudCallType cType, int intParam, byte[] byteArrParam) {
		mCloudCallType = cType;
		
		mIntParam = intParam;
		// The array is copied so that later changes by the caller to its buffer cannot alter the
		// queued upload; a null array stays null.
		if (byteArrParam != null) {
			mByteArrParam = new byte[byteArrParam.length];
			System.arraycopy(byteArrParam, 0, mByteArrParam, 0, byteArrParam.length);
		}
	}
	
	private GoogleMainThreadHelper(eMultiplayerCallType mType, long numParam, String strParam) {
		mMultiplayerCallType = mType;
		
		mLongParam = numParam;
		if (strParam != null) {
			mStringParam = new String(strParam);
		}
	}
	
	private GoogleMainThreadHelper(ePlusCallType pType) {
		mPlusCallType = pType;
	}

	@Override
	public void run() {
		// Sign-in requests run whether or not an account is logged in; every other task, including
		// all cloud tasks, is dropped with a log line when GLHelperGoogle reports no logged-in
		// account.
		if (mPlusCallType != ePlusCallType.SIGNIN && mMultiplayerCallType != eMultiplayerCallType.SIGNIN && !GLHelperGoogle.isGoogleAccountLoggedIn()) {
			Log.w("GoogleMultiplayer", "MULTI/CLOUD TASK: Not signed in! Skipping...");
		}
		else {
			// Multiplayer is checked first, then cloud, then plus; since a constructor sets only
			// one type, at most one branch runs.
			if (mMultiplayerCallType != eMultiplayerCallType.NONE) {
				switch (mMultiplayerCallType) {
					case SIGNIN:
						Log.w("GoogleMultiplayer", "MULTI TASK: sign in");
						sMultiplayer.MT_googleServicesSignIn();
						break;
					case SIGNOUT:
						Log.w("GoogleMultiplayer", "MULTI TASK: sign out");
						sMultiplayer.MT_googleServicesSignOut();
						break;
					case STARTAUTOMATCH:
						Log.w("GoogleMultiplayer", "MULTI TASK: start automatch");
						sMultiplayer.startAutomatch();
						break;
					case STOPAUTOMATCH:
						Log.w("GoogleMultiplayer", "MULTI TASK: stop automatch");
						sMultiplayer.stopAutomatch();
						break;
					case STARTPLAYWITHFRIEND:
						Log.w("GoogleMultiplayer", "MULTI TASK: start playWithFriend");
						sMultiplayer.startPlayWithFriend();
						break;
					case SHOWACHIEVEMENTS:
						Log.w("GoogleMultiplayer", "MULTI TASK: show achievements");
						sMultiplayer.MT_displayAchievements();
						break;
					case SHOWLEADERBOARDS:
						Log.w("GoogleMultiplayer", "MULTI TASK: show leaderboards");
						sMultiplayer.MT_displayLeaderboards(mStringParam);
						break;
					case SHOWALLLEADERBOARDS:
						Log.w("GoogleMultiplayer", "MULTI TASK: show all leaderboards");
						sMultiplayer.MT_displayAllLeaderboards();
						break;
					case REPORTSCORE:
						Log.w("GoogleMultiplayer", "MULTI TASK: report score (" + mStringParam + ", " + mLongParam + ")");
						sMultiplayer.MT_reportScore(mStringParam, mLongParam);
						break;
					case UNLOCKACHIEVEMENT:
						Log.w("GoogleMultiplayer", "MULTI TASK: unlock achievement (" + mStringParam + ")");
						sMultiplayer.MT_unlockAchievement(mStringParam);
						break;
					case INCREMENTACHIEVEMENT:
						Log.w("GoogleMultiplayer", "MULTI TASK: increment achievement (" + mStringParam + ")");
						sMultiplayer.MT_incrementAchievement(mStringParam);
						break;
					default:
						Log.w("GoogleMultiplayer", "MULTI TASK: unknown...");
						break;
				}
			}
			else if (mCloudCallType != eCloudCallType.NONE) {
				switch (mCloudCallType) {
					case PUSHDATA:
						// mByteArrParam is the copy made in the constructor, so the save uses the
						// bytes as they were when the task was queued.
						Log.w("GoogleMultiplayer", "CLOUD TASK: push data " + mIntParam);
						sCloud.MT_saveToCloud(mIntParam, mByteArrParam);
						break;
					case PULLDATA:
						Log.w("GoogleMultiplayer", "CLOUD TASK: request data pull " + mIntParam);
						sCloud.MT_requestReadFromCloud(mIntParam);
						break;
					default:
						Log.w("GoogleMultiplayer", "CLOUD TASK: unknown...");
						break;
				}
			}
			else if (mPlusCallType != ePlusCallType.NONE) {
				switch (mPlusCallType) {
					case SIGNIN:
						Log.w("GoogleMultiplayer", "PLUS TASK: sign in");
						sPlus.MT_googleServicesSignIn();
						break;
					case SIGNOUT:
						Log.w("GoogleMultiplayer", "PLUS TASK: sign out");
						sPlus.MT_googleServicesSignOut();
						break;
					default:
						Log.w("GoogleMultiplayer", "PLUS TASK: unknown...");
						break;
				}
			}
			Log.w("GoogleMultiplayer", "END OF TASK");
		}
	}
}
