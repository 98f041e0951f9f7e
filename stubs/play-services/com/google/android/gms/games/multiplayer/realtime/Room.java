/*
 * Stand-in for Google Play services' Room: its id, its creator's participant id and its participants.
 */
package com.google.android.gms.games.multiplayer.realtime;

import com.google.android.gms.games.multiplayer.Participant;

import java.util.ArrayList;

public final class Room {
	private final String mRoomId;
	private final String mCreatorId;
	private final ArrayList<Participant> mParticipants;

	public Room(String roomId, String creatorId, ArrayList<Participant> participants) {
		mRoomId = roomId;
		mCreatorId = creatorId;
		mParticipants = participants;
	}

	public String getRoomId() {
		return mRoomId;
	}

	public String getCreatorId() {
		return mCreatorId;
	}

	public ArrayList<Participant> getParticipants() {
		return mParticipants;
	}

	/** The participant id of the given player in this room, or null when the player isn't in it. */
	public String getParticipantId(String playerId) {
		for (Participant participant : mParticipants) {
			if (participant.getPlayerId().equals(playerId))
				return participant.getParticipantId();
		}
		return null;
	}
}
