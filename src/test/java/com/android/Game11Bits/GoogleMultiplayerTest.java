/*
 * Checks real-time multiplayer as GLHelperGoogle drives it: rooms made by automatch, friend choice
 * or invitation, the room and status callbacks, packet framing and size limits, and the lobby
 * queries. Games.RealTimeMultiplayer records each created RoomConfig, joined invitation, left room
 * and sent message, and the tests fire a config's listeners by hand to play the server.
 * ShadowGameLib.calls holds what the engine was told, and Host.start clears all of these records
 * before each test.
 */
package com.android.Game11Bits;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.Games.RealTimeMultiplayer;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class GoogleMultiplayerTest {
	/**
	 * Both image arguments are null, so lobby calls on this opponent take their no-avatar paths.
	 */
	private static final Participant OPPONENT = new Participant("p2", "opponent", "Opponent", null, null);

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Writes a blank ARGB PNG of the given size to a temporary file and returns its file Uri,
	 * giving a participant an avatar to decode.
	 */
	private Uri image(int width, int height) throws Exception {
		File file = folder.newFile();
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB), "png", file);
		return Uri.fromFile(file);
	}

	@Test
	public void automatchCreatesARoomReportsItAndStopLeavesIt() {
		Host.startSignedIn();
		// Automatch is expected to ask for exactly one other player, with min and max both 1.
		assertTrue(GLHelperGoogle.startAutomatch());
		Bundle criteria = RealTimeMultiplayer.created.get(0).getAutoMatchCriteria();
		assertEquals(1, criteria.getInt("min_automatch_players"));
		assertEquals(1, criteria.getInt("max_automatch_players"));

		Host.connectRoom(OPPONENT);
		assertTrue(ShadowGameLib.calls.containsAll(Arrays.asList("onMultiplayerRoomCreated()", "onRoomConnected(true)")));

		// Stopping leaves the room by its id. onLeftRoom is then fired by hand so that a second
		// automatch can start and map its new opponent to peer 1.
		GLHelperGoogle.stopAutomatch();
		assertEquals(Arrays.asList("room1"), RealTimeMultiplayer.left);

		// the server confirms the leave, and the next automatch meets another opponent
		RealTimeMultiplayer.created.get(0).getRoomUpdateListener().onLeftRoom(0, "room1");
		GLHelperGoogle.startAutomatch();
		Host.connectRoom(new Participant("p3", "second", "Second", null, null));
		assertEquals("Second", GLHelperGoogle.getPlayerNameByPeerId(1));
	}

	@Test
	public void aRoomThatCannotBeCreatedJoinedOrConnectedEndsTheWait() {
		Host.startSignedIn();
		GLHelperGoogle.startAutomatch();
		RoomConfig config = RealTimeMultiplayer.created.get(0);
		// A nonzero status with a null room on each of the three callbacks must each report
		// onPeerLeft, so the engine stops waiting whichever step fails.
		config.getRoomUpdateListener().onRoomCreated(7000, null);
		config.getRoomUpdateListener().onJoinedRoom(7000, null);
		config.getRoomUpdateListener().onRoomConnected(7000, null);
		assertEquals(3, Collections.frequency(ShadowGameLib.calls, "onPeerLeft()"));
	}

	@Test
	public void playWithFriendInvitesThePlayersChosen() {
		MainActivity activity = Host.startSignedIn();
		GLHelperGoogle.startPlayWithFriend();
		IntentForResult selection = shadowOf(activity).getNextStartedActivityForResult();
		// The friend picker is expected to start for result with code 12125; the reply carries the
		// chosen player ids and automatch bounds.
		assertEquals(12125, selection.requestCode);

		Intent chosen = new Intent().putStringArrayListExtra("players", new ArrayList<String>(Arrays.asList("friend")))
			.putExtra("min_automatch_players", 1).putExtra("max_automatch_players", 1);
		// RESULT_OK creates the room with the invited ids and the automatch bounds from the reply.
		shadowOf(activity).receiveResult(selection.intent, Activity.RESULT_OK, chosen);
		RoomConfig config = RealTimeMultiplayer.created.get(0);
		assertEquals(Arrays.asList("friend"), config.getInvitedPlayerIds());
		assertEquals(1, config.getAutoMatchCriteria().getInt("max_automatch_players"));
	}

	@Test
	public void anInvitationIsJoinedOnce() {
		MainActivity activity = Host.startSignedIn();
		Games.Invitations.listener.onInvitationReceived(new Invitation("inv1"));
		// A received invitation is kept until it is accepted; the second accept finds none, so
		// only one join is made.
		assertTrue(activity.acceptPendingInvitation());
		assertFalse(activity.acceptPendingInvitation());
		assertEquals(1, RealTimeMultiplayer.joined.size());
		assertEquals("inv1", RealTimeMultiplayer.joined.get(0).getInvitationId());
	}

	@Test
	public void anInvitationInTheSignInHintIsJoinedAtSignIn() {
		MainActivity activity = Host.start();
		Bundle hint = new Bundle();
		hint.putParcelable(Multiplayer.EXTRA_INVITATION, new Invitation("inv2"));
		// onConnected is called directly, without signIn, with a hint carrying an invitation,
		// which is expected to be joined at once.
		activity.mHelper.onConnected(hint);
		assertEquals("inv2", RealTimeMultiplayer.joined.get(0).getInvitationId());
	}

	@Test
	public void packetsGoOutTaggedAndComeInToTheEngine() {
		Host.startSignedIn();
		GLHelperGoogle.startAutomatch();
		Host.connectRoom(OPPONENT);

		// Each packet is the type byte followed by the first length bytes of data. Peer 1 maps to
		// the opponent's participant id, and peer -1 goes out with a null recipient.
		assertTrue(GLHelperGoogle.sendPacket((byte) 7, 1, new byte[] { 1, 2, 3 }, 3, true));
		assertTrue(GLHelperGoogle.sendPacket((byte) 8, -1, new byte[] { 4 }, 1, false));
		RealTimeMultiplayer.Sent reliable = RealTimeMultiplayer.sent.get(0);
		assertEquals("p2", reliable.recipientId);
		assertTrue(reliable.reliable);
		assertArrayEquals(new byte[] { 7, 1, 2, 3 }, reliable.data);
		assertNull(RealTimeMultiplayer.sent.get(1).recipientId);
		assertFalse(RealTimeMultiplayer.sent.get(1).reliable);

		// Incoming data reaches the engine whole, type byte included, from peer 1 with its length,
		// here 2.
		RealTimeMultiplayer.created.get(0).getMessageReceivedListener().onRealTimeMessageReceived(new RealTimeMessage("p2", new byte[] { 7, 9 }));
		assertTrue(ShadowGameLib.calls.contains("onDataReceived(1, [7, 9], 2)"));
	}

	@Test
	public void packetsPastTheSizeLimitsOrToAnUnknownPeerSendNothing() {
		Host.startSignedIn();
		GLHelperGoogle.startAutomatch();
		Host.connectRoom(OPPONENT);
		// The limits count the type byte as well: reliable allows 1399 data bytes (1400 in all)
		// and refuses 1400, unreliable allows 1167 (1168 in all) and refuses 1168. Peer -2 is
		// refused either way, so only two packets go out.
		byte[] data = new byte[1401];

		assertTrue(GLHelperGoogle.sendPacket((byte) 1, 1, data, 1399, true));
		assertFalse(GLHelperGoogle.sendPacket((byte) 1, 1, data, 1400, true));
		assertTrue(GLHelperGoogle.sendPacket((byte) 1, 1, data, 1167, false));
		assertFalse(GLHelperGoogle.sendPacket((byte) 1, 1, data, 1168, false));
		assertFalse(GLHelperGoogle.sendPacket((byte) 1, -2, data, 1, true));
		assertFalse(GLHelperGoogle.sendPacket((byte) 1, -2, data, 1, false));
		assertEquals(2, RealTimeMultiplayer.sent.size());
	}

	@Test
	public void aMessageFromAnUnknownSenderReachesTheEngineAsPeerOne() {
		Host.startSignedIn();
		GLHelperGoogle.startAutomatch();
		// Before any room connects, a sender id that matches no participant is still delivered as
		// peer 1.
		RealTimeMultiplayer.created.get(0).getMessageReceivedListener().onRealTimeMessageReceived(new RealTimeMessage("stranger", new byte[] { 3 }));
		assertTrue(ShadowGameLib.calls.contains("onDataReceived(1, [3], 1)"));
	}

	@Test
	public void lobbyAnswersNamesConnectionAvatarsAndOwnership() throws Exception {
		Host.startSignedIn();
		GLHelperGoogle.startAutomatch();
		Room room = Host.connectRoom(new Participant("p2", "opponent", "Opponent", image(8, 6), null));

		// Peer 0 answers the local player's name and peer 1 the opponent's.
		assertEquals("Me", GLHelperGoogle.getPlayerNameByPeerId(0));
		assertEquals("Opponent", GLHelperGoogle.getPlayerNameByPeerId(1));
		assertTrue(GLHelperGoogle.isPlayerConnected(1));
		assertTrue(GLHelperGoogle.lobbyIsLocalPlayerOwner());
		// The avatar size is width times height times four bytes, 8 x 6 x 4 = 192; getPlayerAvatar
		// fills a buffer of that size and writes the dimensions into the one-element arrays.
		int size = GLHelperGoogle.getPlayerAvatarSizeInBytes(1);
		assertEquals(8 * 6 * 4, size);
		int[] width = new int[1], height = new int[1];
		assertTrue(GLHelperGoogle.getPlayerAvatar(1, new byte[size], size, width, height));
		assertEquals(8, width[0]);
		assertEquals(6, height[0]);

		// onPeerLeft tells the engine and marks peer 1 disconnected; resetMultiplayer then leaves
		// the room.
		RealTimeMultiplayer.created.get(0).getRoomStatusUpdateListener().onPeerLeft(room, Arrays.asList("p2"));
		assertTrue(ShadowGameLib.calls.contains("onPeerLeft()"));
		assertFalse(GLHelperGoogle.isPlayerConnected(1));
		GLHelperGoogle.resetMultiplayer();
		assertEquals(Arrays.asList("room1"), RealTimeMultiplayer.left);
	}

	@Test
	public void anAvatarThatCannotBeReadStillLetsTheMatchStart() {
		Host.startSignedIn();
		GLHelperGoogle.startAutomatch();
		// An avatar file that cannot be read gives size 0 but must not hold back onRoomConnected.
		Host.connectRoom(new Participant("p2", "opponent", "Opponent", Uri.fromFile(new File(folder.getRoot(), "missing.png")), null));
		assertTrue(ShadowGameLib.calls.contains("onRoomConnected(true)"));
		assertEquals(0, GLHelperGoogle.getPlayerAvatarSizeInBytes(1));
	}

	@Test
	public void theMatchIsReportedOnlyOnceConnectedAndEveryAvatarAttemptEnded() throws Exception {
		Host.startSignedIn();
		GLHelperGoogle.startAutomatch();
		Participant opponent = new Participant("p2", "opponent", "Opponent", null, image(4, 4));
		// The room is built here rather than by Host.connectRoom, so the callbacks can be fired
		// one at a time with idles between them.
		Room room = new Room("room1", "p2", new ArrayList<Participant>(Arrays.asList(Host.ME, opponent)));
		RoomConfig config = RealTimeMultiplayer.created.get(0);

		config.getRoomUpdateListener().onRoomCreated(0, room);
		config.getRoomStatusUpdateListener().onPeerJoined(room, Arrays.asList("p2"));
		Host.idle();
		// every avatar attempt ended, the room not connected yet
		assertFalse(ShadowGameLib.calls.contains("onRoomConnected(false)"));

		// connected, the rejoined opponent's avatar still loading
		config.getRoomStatusUpdateListener().onPeerLeft(room, Arrays.asList("p2"));
		config.getRoomStatusUpdateListener().onPeerJoined(room, Arrays.asList("p2"));
		config.getRoomStatusUpdateListener().onConnectedToRoom(room);
		assertFalse(ShadowGameLib.calls.contains("onRoomConnected(false)"));
		Host.idle();
		// The report comes exactly once, with false, after both the connection and the rejoined
		// opponent's avatar attempt have ended.
		assertEquals(1, Collections.frequency(ShadowGameLib.calls, "onRoomConnected(false)"));
	}
}
