/*
 * Stand-in for Google Play services' Participant: a player's seat in a room.
 */
package com.google.android.gms.games.multiplayer;

import android.net.Uri;

/**
 * Play services' Participant is an interface that also reports status and room connection; this
 * class only holds fixed values.
 */
public final class Participant {
	private final String mParticipantId;
	private final String mPlayerId;
	private final String mDisplayName;
	private final Uri mHiResImageUri;
	private final Uri mIconImageUri;

	public Participant(String participantId, String playerId, String displayName, Uri hiResImageUri, Uri iconImageUri) {
		mParticipantId = participantId;
		mPlayerId = playerId;
		mDisplayName = displayName;
		mHiResImageUri = hiResImageUri;
		mIconImageUri = iconImageUri;
	}

	public String getParticipantId() {
		return mParticipantId;
	}

	public String getPlayerId() {
		return mPlayerId;
	}

	public String getDisplayName() {
		return mDisplayName;
	}

	public Uri getHiResImageUri() {
		return mHiResImageUri;
	}

	public Uri getIconImageUri() {
		return mIconImageUri;
	}
}
