package com.android.Game11Bits;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;

import java.util.Locale;

/**
 * The game's activity: starts the engine and, on a fresh start, the intro video. This build has no
 * score center besides Google's.
 */
public class BaseActivity extends PlatformSpecificBaseActivity implements GameActivity {

	public enum BaseActivityState { Loading }

	/** Static, so VideoView reads it through getMainOBBPath. */
	protected static String mainOBBPath = null;
	protected BaseActivityState initialState = null;
	protected String GCMSenderId = "";
	protected String GCMGameTag = "";
	protected String GCMGameVersion = "";

	public static String getMainOBBPath() {
		return mainOBBPath;
	}

	// The package's versionCode, which names the main OBB file
	protected int getVersion() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		}
		catch (PackageManager.NameNotFoundException e) {
			Log.w("BaseActivity", "getVersion: package not found");
			return 0;
		}
	}

	// Called when a child activity such as VideoActivity closes; true lets the engine go on.
	public static void OnChildActivityFinished(boolean resumeEngine) {
		Log.w("BaseActivity", "OnChildActivityFinished " + resumeEngine);
		if (resumeEngine)
			GameLib.resume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.w("BaseActivity", "onCreate");
		super.onCreate(savedInstanceState);

		GLHelperGoogle.setGameActivity(this);

		Locale locale = Locale.getDefault();
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		GameLib.init(getPackageName(), locale.getLanguage(), locale.getCountry(), metrics.widthPixels, metrics.heightPixels, metrics.densityDpi);

		// The intro plays on a fresh start only, not when the activity is recreated.
		if (savedInstanceState == null)
			startActivity(new Intent(this, VideoActivity.class));
	}

	@Override
	public boolean isScoreCenterAvailable() {
		return false;
	}

	// With no score center available, the four calls below are never reached.
	@Override
	public void reportScore(long score, String leaderboardID) {
	}

	@Override
	public void showLeaderboards() {
	}

	@Override
	public void updateAchievement(String achievementID, float percent) {
	}

	@Override
	public void showAchievements() {
	}
}
