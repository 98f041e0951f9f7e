package com.android.Game11Bits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startRequestsFeaturesSetsUpServicesAndStartsTheIntro() {
		MainActivity activity = Host.start();

		String pkg = "com.elevenbitstudios.anomaly2game";
		assertEquals(pkg, activity.getPackageName());
		assertEquals("requestRenderingFeatures(true, true, true)", ShadowGameLib.calls.get(0));
		assertTrue(ShadowGameLib.calls.get(1).startsWith("init(" + pkg + ", "));
		assertEquals(Environment.getExternalStorageDirectory() + "/Android/obb/" + pkg + "/main.1." + pkg + ".obb", BaseActivity.getMainOBBPath());
		assertTrue(GLHelperGoogle.isMultiplayerAvailable());
		assertTrue(GLHelperGoogle.isGooglePlusAvailable());
		assertEquals(VideoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void availabilityFollowsTheSignIn() {
		Host.start();
		assertFalse(GLHelperGoogle.isGoogleAccountLoggedIn());

		Host.addAccount();
		GLHelperGoogle.googleServicesSignIn();
		Host.idle();
		assertTrue(GLHelperGoogle.isGoogleAccountLoggedIn());
	}
}
