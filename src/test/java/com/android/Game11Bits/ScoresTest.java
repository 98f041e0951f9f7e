/*
 * Checks that leaderboard and achievement calls from the engine reach Google Play Games under
 * mapped ids and open their screens, and that they answer false when signed out with no score
 * center. Games.Leaderboards and Games.Achievements record what was submitted, unlocked and
 * incremented.
 */
package com.android.Game11Bits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.google.android.gms.games.Games;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ScoresTest {

	@Test
	public void scoresGoToTheMappedLeaderboardAndItsScreensOpen() {
		MainActivity activity = Host.startSignedIn();
		ShadowActivity host = shadowOf(activity);
		// Takes the intro video's start off the queue, so the next started activity is the one
		// under test.
		host.getNextStartedActivity();

		// M01 is expected to map to one leaderboard id and GlobalScore to another, which goes in
		// the screen intent's leaderboard_id extra.
		assertTrue(GLHelperGoogle.reportScore("M01", 1234));
		assertEquals(Long.valueOf(1234), Games.Leaderboards.scores.get("CgkIxKKuveUMEAIQCA"));
		assertTrue(GLHelperGoogle.displayLeaderboards("GlobalScore"));
		ShadowActivity.IntentForResult screen = host.getNextStartedActivityForResult();
		// Both leaderboard screens start for result with code 173, and the achievements screen
		// with 172.
		assertEquals(173, screen.requestCode);
		assertEquals("CgkIxKKuveUMEAIQBw", screen.intent.getStringExtra("leaderboard_id"));
		assertTrue(GLHelperGoogle.displayAllLeaderboards());
		assertEquals(173, host.getNextStartedActivityForResult().requestCode);
	}

	@Test
	public void achievementsAreUnlockedAndIncrementedUnderTheirMappedIds() {
		MainActivity activity = Host.startSignedIn();
		shadowOf(activity).getNextStartedActivity();

		assertTrue(GLHelperGoogle.unlockAchievement("M01"));
		assertTrue(Games.Achievements.unlocked.contains("CgkIxKKuveUMEAIQAQ"));
		// A single increment records one step under the mapped id.
		assertTrue(GLHelperGoogle.incrementAchievement("DESTROY_10_TOWERS"));
		assertEquals(Integer.valueOf(1), Games.Achievements.steps.get("CgkIxKKuveUMEAIQFw"));
		assertTrue(GLHelperGoogle.displayAchievements());
		assertEquals(172, shadowOf(activity).getNextStartedActivityForResult().requestCode);
	}

	@Test
	public void anUnmappedNamePassesThroughUnchanged() {
		Host.startSignedIn();
		// A name with no mapping is passed on unchanged as the id.
		GLHelperGoogle.unlockAchievement("CgkIcustom");
		assertTrue(Games.Achievements.unlocked.contains("CgkIcustom"));
	}

	@Test
	public void signedOutWithNoScoreCenterTheyAnswerFalse() {
		// BaseActivity reports no score center, so with no sign-in every call answers false and no
		// score is recorded.
		Host.start();
		assertFalse(GLHelperGoogle.reportScore("M01", 1));
		assertFalse(GLHelperGoogle.displayLeaderboards("M01"));
		assertFalse(GLHelperGoogle.displayAllLeaderboards());
		assertFalse(GLHelperGoogle.unlockAchievement("M01"));
		assertFalse(GLHelperGoogle.incrementAchievement("M01"));
		assertFalse(GLHelperGoogle.displayAchievements());
		assertTrue(Games.Leaderboards.scores.isEmpty());
	}
}
