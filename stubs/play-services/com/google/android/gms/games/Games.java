/*
 * Stand-in for Google Play services' games client, whose server can't be reached here. It answers
 * what only the server can (the current player is the signed-in account; a send returns a new token,
 * or -1 when not connected) and keeps what it was asked in the public lists and maps below, where runs
 * and tests read it. It calls no room listener: whoever plays the server calls the listeners that a
 * RoomConfig carries.
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class Games {
	public static final Api API = new Api();

	/** The server stops delivering invitations to a player who signed out. */
	public static void signOut(GoogleApiClient client) {
		Invitations.listener = null;
	}

	public static final class Players {
		public static String getCurrentPlayerId(GoogleApiClient client) {
			return client.getAccountName();
		}
	}

	public static final class Invitations {
		public static OnInvitationReceivedListener listener = null;

		public static void registerInvitationListener(GoogleApiClient client, OnInvitationReceivedListener invitationListener) {
			listener = invitationListener;
		}
	}

	public static final class RealTimeMultiplayer {
		/** The project passes none, so the server confirms no delivery. */
		public interface ReliableMessageSentCallback {
		}

		/** A message handed to the server; recipientId is null for one sent to all others. */
		public static final class Sent {
			public final String roomId;
			public final String recipientId;
			public final byte[] data;
			public final boolean reliable;

			Sent(String roomId, String recipientId, byte[] data, boolean reliable) {
				this.roomId = roomId;
				this.recipientId = recipientId;
				this.data = data;
				this.reliable = reliable;
			}
		}

		public static final List<RoomConfig> created = new ArrayList<RoomConfig>();
		public static final List<RoomConfig> joined = new ArrayList<RoomConfig>();
		public static final List<String> left = new ArrayList<String>();
		public static final List<Sent> sent = new ArrayList<Sent>();
		private static int sLastToken = 0;

		public static Intent getSelectOpponentsIntent(GoogleApiClient client, int minPlayers, int maxPlayers) {
			return new Intent("com.google.android.gms.games.SELECT_OPPONENTS")
				.putExtra("min_players", minPlayers).putExtra("max_players", maxPlayers);
		}

		public static void create(GoogleApiClient client, RoomConfig config) {
			created.add(config);
		}

		public static void join(GoogleApiClient client, RoomConfig config) {
			joined.add(config);
		}

		public static void leave(GoogleApiClient client, RoomUpdateListener roomUpdateListener, String roomId) {
			left.add(roomId);
		}

		public static int sendReliableMessage(GoogleApiClient client, ReliableMessageSentCallback callback, byte[] data, String roomId, String recipientId) {
			return send(client, new Sent(roomId, recipientId, data, true));
		}

		public static int sendUnreliableMessage(GoogleApiClient client, byte[] data, String roomId, String recipientId) {
			return send(client, new Sent(roomId, recipientId, data, false));
		}

		public static int sendUnreliableMessageToOthers(GoogleApiClient client, byte[] data, String roomId) {
			return send(client, new Sent(roomId, null, data, false));
		}

		private static synchronized int send(GoogleApiClient client, Sent message) {
			if (!client.isConnected())
				return -1;
			sent.add(message);
			return ++sLastToken;
		}
	}

	public static final class Leaderboards {
		public static final Map<String, Long> scores = new HashMap<String, Long>();

		public static void submitScore(GoogleApiClient client, String leaderboardId, long score) {
			scores.put(leaderboardId, score);
		}

		public static Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
			return new Intent("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES").putExtra("leaderboard_id", leaderboardId);
		}

		public static Intent getAllLeaderboardsIntent(GoogleApiClient client) {
			return new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS");
		}
	}

	public static final class Achievements {
		public static final Set<String> unlocked = new HashSet<String>();
		public static final Map<String, Integer> steps = new HashMap<String, Integer>();

		public static void unlock(GoogleApiClient client, String id) {
			unlocked.add(id);
		}

		public static void increment(GoogleApiClient client, String id, int numSteps) {
			steps.merge(id, numSteps, Integer::sum);
		}

		public static Intent getAchievementsIntent(GoogleApiClient client) {
			return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
		}
	}
}
