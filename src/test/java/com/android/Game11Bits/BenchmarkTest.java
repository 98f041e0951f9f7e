/*
 * Checks the benchmark build's result upload and its disabled online features. The runner gives
 * the activity the benchmark package name. Before each test a local HTTP server records every
 * request body and answers 200, and the tests assert on what GLHelperGoogle sent, or that nothing
 * was sent.
 */
package com.android.Game11Bits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.plus.Plus;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(BenchmarkTestRunner.class)
public class BenchmarkTest {
	private final List<String> mBodies = new ArrayList<String>();
	private HttpServer mServer;
	private String mUrl;

	@Before
	public void startServer() throws Exception {
		// Port 0 asks for any free port, and mUrl reads the chosen one back after start.
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.createContext("/", exchange -> {
			try (InputStream body = exchange.getRequestBody()) {
				mBodies.add(new String(body.readAllBytes(), StandardCharsets.UTF_8));
			}
			// A length of -1 sends no response body, so the 200 status alone answers the post.
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		mServer.start();
		mUrl = "http://127.0.0.1:" + mServer.getAddress().getPort() + "/results";
	}

	@After
	public void stopServer() {
		mServer.stop(0);
	}

	@Test
	public void resultsAreUploadedWithTheUsersAccount() throws Exception {
		MainActivity activity = Host.start();
		Plus.PeopleApi.profiles.put(Host.ACCOUNT, "Player One");
		Host.signIn();
		assertEquals("com.elevenbitstudios.anomaly2benchmark", activity.getPackageName());
		// The upload is expected to add the signed-in account's email and its Plus profile name
		// under stringValues, and to end the body with a newline.
		assertTrue(GLHelperGoogle.sendHttpRequestWithUserData("{\"score\":5}", mUrl));

		assertTrue(mBodies.get(0).endsWith("\n"));
		JSONObject sent = new JSONObject(mBodies.get(0));
		assertEquals(5, sent.getInt("score"));
		assertEquals(Host.ACCOUNT, sent.getJSONObject("stringValues").getString("email"));
		assertEquals("Player One", sent.getJSONObject("stringValues").getString("name"));
	}

	@Test
	public void anExistingStringValuesKeepsItsOtherKeys() throws Exception {
		Host.startSignedIn();
		// An existing stringValues keeps its other keys while email is overwritten; with no
		// profile set, name comes out empty.
		GLHelperGoogle.sendHttpRequestWithUserData("{\"stringValues\":{\"device\":\"x\",\"email\":\"old\"}}", mUrl);
		JSONObject values = new JSONObject(mBodies.get(0)).getJSONObject("stringValues");
		assertEquals("x", values.getString("device"));
		assertEquals(Host.ACCOUNT, values.getString("email"));
		assertEquals("", values.getString("name"));
	}

	@Test
	public void malformedJsonOrNoAccountSendNothing() {
		Host.start();
		// Before sign-in there is no account, and after sign-in a truncated JSON still fails;
		// neither reaches the server.
		assertFalse(GLHelperGoogle.sendHttpRequestWithUserData("{}", mUrl));
		Host.signIn();
		assertFalse(GLHelperGoogle.sendHttpRequestWithUserData("{\"score\":", mUrl));
		assertTrue(mBodies.isEmpty());
	}

	@Test
	public void signedInScoresGoNowhereInTheBenchmarkBuild() {
		Host.startSignedIn();
		// Even when signed in, the benchmark package is expected to report no multiplayer and
		// refuse scores.
		assertFalse(GLHelperGoogle.isMultiplayerAvailable());
		assertFalse(GLHelperGoogle.reportScore("M01", 1));
	}

	@Test
	public void signedInLobbyCallsAnswerEmptyWithoutMultiplayer() {
		Host.startSignedIn();
		assertTrue(GLHelperGoogle.isGoogleAccountLoggedIn());
		// Each lobby call is expected to answer its empty value (false, an empty string or 0)
		// instead of failing when multiplayer is off.
		assertFalse(GLHelperGoogle.sendPacket((byte) 1, 1, new byte[] { 1 }, 1, true));
		assertEquals("", GLHelperGoogle.getPlayerNameByPeerId(1));
		assertFalse(GLHelperGoogle.isPlayerConnected(1));
		assertEquals(0, GLHelperGoogle.getPlayerAvatarSizeInBytes(1));
		assertFalse(GLHelperGoogle.getPlayerAvatar(1, new byte[4], 4, new int[1], new int[1]));
		assertFalse(GLHelperGoogle.lobbyIsLocalPlayerOwner());
		assertFalse(GLHelperGoogle.resetMultiplayer());
	}
}
