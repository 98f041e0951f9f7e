/*
 * Checks MainActivity in the full game build: the engine calls and OBB path set up at start, the
 * intro video, Google sign-in state before and after sign-in, and that the benchmark-only upload
 * is refused.
 */
package com.android.Game11Bits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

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
		// The rendering features are expected as the first recorded engine call, before init.
		assertEquals("requestRenderingFeatures(true, true, true)", ShadowGameLib.calls.get(0));
		assertTrue(ShadowGameLib.calls.get(1).startsWith("init(" + pkg + ", "));
		// The path is external storage, then
		// /Android/obb/<package>/main.<versionCode>.<package>.obb, with a versionCode of 1 here.
		assertEquals(Environment.getExternalStorageDirectory() + "/Android/obb/" + pkg + "/main.1." + pkg + ".obb", BaseActivity.getMainOBBPath());
		assertTrue(GLHelperGoogle.isMultiplayerAvailable());
		assertTrue(GLHelperGoogle.isGooglePlusAvailable());
		// The intro video starts because a fresh start has no saved state.
		assertEquals(VideoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void availabilityFollowsTheSignIn() {
		Host.start();
		assertFalse(GLHelperGoogle.isGoogleAccountLoggedIn());

		Host.signIn();
		assertTrue(GLHelperGoogle.isGoogleAccountLoggedIn());
	}

	@Test
	public void theBenchmarkUploadAnswersFalseInTheFullGame() throws Exception {
		Host.startSignedIn();
		// The server answers 200, so a false result comes from the full-game package and not from
		// a failed post.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		try {
			assertFalse(GLHelperGoogle.sendHttpRequestWithUserData("{}", "http://127.0.0.1:" + server.getAddress().getPort() + "/"));
		}
		finally {
			server.stop(0);
		}
	}
}
