/*
 * Stand-in for Google Play services' Invitation to a room.
 */
package com.google.android.gms.games.multiplayer;

import java.io.Serializable;

public final class Invitation implements Serializable {
	private final String mInvitationId;

	public Invitation(String invitationId) {
		mInvitationId = invitationId;
	}

	public String getInvitationId() {
		return mInvitationId;
	}
}
