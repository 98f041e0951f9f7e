/*
 * Robolectric tests of the Google sign-in path. Each test drives GLHelperGoogle or
 * GoogleMainThreadHelper, lets the main looper run, and then checks what reached the engine by
 * counting entries in ShadowGameLib.calls. The GoogleApiClient on this test classpath connects on
 * the main looper, so each sign-in result is asserted only after the looper has been idled.
 */
package com.android.Game11Bits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.android.Game11Bits.GoogleMainThreadHelper.eMultiplayerCallType;
import com.google.android.gms.games.Games;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

	/**
	 * Counts only exact matches, so the text must follow the format that ShadowGameLib.record
	 * writes: the name, then the arguments in parentheses, for example
	 * "onGoogleServicesSignedIn(true)".
	 */
	private static int count(String call) {
		return Collections.frequency(ShadowGameLib.calls, call);
	}

	@Test
	public void engineSignsInAndOut() {
		Host.startSignedIn();
		assertEquals(1, count("onGoogleServicesSignedIn(true)"));
		assertTrue(GLHelperGoogle.isGoogleAccountLoggedIn());

		// Sign-out answers true at once, but the test expects the engine's
		// onGoogleServicesSignedOut only after the looper has run.
		assertTrue(GLHelperGoogle.googleServicesSignOut());
		Host.idle();
		assertEquals(1, count("onGoogleServicesSignedOut()"));
		assertEquals(false, GLHelperGoogle.isGoogleAccountLoggedIn());
	}

	@Test
	public void aSecondRequestWhileOneIsOutstandingStartsNoSecondSignIn() {
		Host.start();
		Host.addAccount();
		// Both requests are made before the looper runs, so the second comes while the first
		// connect is still queued; one success callback is expected, not two.
		GLHelperGoogle.googleServicesSignIn();
		GLHelperGoogle.googleServicesSignIn();
		Host.idle();
		assertEquals(1, count("onGoogleServicesSignedIn(true)"));
	}

	@Test
	public void aFailureTellsTheEngineAndALaterRequestStartsAgain() {
		Host.start();
		// No account has been added, and the GoogleApiClient here fails connect with
		// SIGN_IN_REQUIRED when the device has none; the engine is expected to hear false.
		GLHelperGoogle.googleServicesSignIn();
		Host.idle();
		assertEquals(1, count("onGoogleServicesSignedIn(false)"));

		Host.signIn();
		assertEquals(1, count("onGoogleServicesSignedIn(true)"));
	}

	@Test
	public void tasksOtherThanSignInAreSkippedWhileSignedOut() {
		Host.start();
		assertTrue(GLHelperGoogle.startAutomatch());
		Host.idle();
		assertTrue(Games.RealTimeMultiplayer.created.isEmpty());
	}

	@Test
	public void paramsAreClearedOnceATaskIsQueued() {
		MainActivity activity = Host.startSignedIn();
		// Takes one already started activity off the queue, so only the two leaderboard intents
		// are compared below.
		shadowOf(activity).getNextStartedActivity();
		GoogleMainThreadHelper.setTaskParam("M01");
		// The param is expected to go only with the first queued task, so the second call runs
		// with no param.
		GoogleMainThreadHelper.callMultiplayerTask(eMultiplayerCallType.SHOWLEADERBOARDS);
		GoogleMainThreadHelper.callMultiplayerTask(eMultiplayerCallType.SHOWLEADERBOARDS);

		// the host hands back the latest started activity first
		assertNull(shadowOf(activity).getNextStartedActivity().getStringExtra("leaderboard_id"));
		assertEquals("CgkIxKKuveUMEAIQCA", shadowOf(activity).getNextStartedActivity().getStringExtra("leaderboard_id"));
	}
}
