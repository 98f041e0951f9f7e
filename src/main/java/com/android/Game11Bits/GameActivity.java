package com.android.Game11Bits;

/**
 * The game's activity as GLHelper sees it, with the score center that scores and achievements fall
 * back to when they can't go through Google.
 */
public interface GameActivity {
	String getPackageName();

	boolean isScoreCenterAvailable();

	void reportScore(long score, String leaderboardID);

	void showLeaderboards();

	void updateAchievement(String achievementID, float percent);

	void showAchievements();
}
