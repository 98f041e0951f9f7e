package com.android.Game11Bits;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Looper;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.plus.Plus;

import java.util.ArrayList;
import java.util.Arrays;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The parts that the host, the user and the games server play in the tests. */
final class Host {
	static final String ACCOUNT = "player@example.com";
	static final Participant ME = new Participant("p1", ACCOUNT, "Me", null, null);

	static MainActivity start() {
		// a fresh process: no calls, records or wrappers left from an earlier test
		GLHelperGoogle.setGoogleMultiplayer(null);
		GLHelperGoogle.setGoogleCloud(null);
		GLHelperGoogle.setGooglePlus(null);
		GoogleMainThreadHelper.setMultiplayer(null);
		GoogleMainThreadHelper.setCloud(null);
		GoogleMainThreadHelper.setPlus(null);
		ShadowGameLib.calls.clear();
		Games.RealTimeMultiplayer.created.clear();
		Games.RealTimeMultiplayer.joined.clear();
		Games.RealTimeMultiplayer.left.clear();
		Games.RealTimeMultiplayer.sent.clear();
		Games.Leaderboards.scores.clear();
		Games.Achievements.unlocked.clear();
		Games.Achievements.steps.clear();
		Games.Invitations.listener = null;
		Plus.PeopleApi.profiles.clear();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		return activity;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void addAccount() {
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(ACCOUNT, "com.google"));
	}

	/** Gives the device a Google account and signs in as the engine asks. */
	static void signIn() {
		addAccount();
		GLHelperGoogle.googleServicesSignIn();
		idle();
	}

	static MainActivity startSignedIn() {
		MainActivity activity = start();
		signIn();
		return activity;
	}

	/** The server's callbacks for the room last created: created, the opponent joined, connected. */
	static Room connectRoom(Participant opponent) {
		RoomConfig config = Games.RealTimeMultiplayer.created.get(Games.RealTimeMultiplayer.created.size() - 1);
		Room room = new Room("room1", ME.getParticipantId(), new ArrayList<Participant>(Arrays.asList(ME, opponent)));
		config.getRoomUpdateListener().onRoomCreated(0, room);
		config.getRoomStatusUpdateListener().onPeerJoined(room, Arrays.asList(opponent.getParticipantId()));
		config.getRoomStatusUpdateListener().onConnectedToRoom(room);
		idle();
		return room;
	}
}
