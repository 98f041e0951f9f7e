/*
 * Stand-in for Google Play services' RoomConfig: what a room is created or joined with.
 */
package com.google.android.gms.games.multiplayer.realtime;

import android.os.Bundle;

import java.util.ArrayList;

public final class RoomConfig {
	private RoomUpdateListener mRoomUpdateListener;
	private RealTimeMessageReceivedListener mMessageReceivedListener;
	private RoomStatusUpdateListener mRoomStatusUpdateListener;
	private String mInvitationId;
	private Bundle mAutoMatchCriteria;
	private final ArrayList<String> mInvitedPlayerIds = new ArrayList<String>();

	public static Bundle createAutoMatchCriteria(int minAutoMatchPlayers, int maxAutoMatchPlayers, long exclusiveBitMask) {
		Bundle criteria = new Bundle();
		criteria.putInt("min_automatch_players", minAutoMatchPlayers);
		criteria.putInt("max_automatch_players", maxAutoMatchPlayers);
		criteria.putLong("exclusive_bit_mask", exclusiveBitMask);
		return criteria;
	}

	public static Builder builder(RoomUpdateListener listener) {
		Builder builder = new Builder();
		builder.mConfig.mRoomUpdateListener = listener;
		return builder;
	}

	public static final class Builder {
		private final RoomConfig mConfig = new RoomConfig();

		public Builder setMessageReceivedListener(RealTimeMessageReceivedListener listener) {
			mConfig.mMessageReceivedListener = listener;
			return this;
		}

		public Builder setRoomStatusUpdateListener(RoomStatusUpdateListener listener) {
			mConfig.mRoomStatusUpdateListener = listener;
			return this;
		}

		public Builder setInvitationIdToAccept(String invitationId) {
			mConfig.mInvitationId = invitationId;
			return this;
		}

		public Builder setAutoMatchCriteria(Bundle autoMatchCriteria) {
			mConfig.mAutoMatchCriteria = autoMatchCriteria;
			return this;
		}

		public Builder addPlayersToInvite(ArrayList<String> playerIds) {
			mConfig.mInvitedPlayerIds.addAll(playerIds);
			return this;
		}

		/**
		 * Every call hands back the one config this builder keeps filling, so setters called after
		 * build() still change a config that was already built, unlike Google Play services, where
		 * build() makes a new config each time.
		 */
		public RoomConfig build() {
			return mConfig;
		}
	}

	public RoomUpdateListener getRoomUpdateListener() {
		return mRoomUpdateListener;
	}

	public RealTimeMessageReceivedListener getMessageReceivedListener() {
		return mMessageReceivedListener;
	}

	public RoomStatusUpdateListener getRoomStatusUpdateListener() {
		return mRoomStatusUpdateListener;
	}

	public String getInvitationId() {
		return mInvitationId;
	}

	public Bundle getAutoMatchCriteria() {
		return mAutoMatchCriteria;
	}

	public ArrayList<String> getInvitedPlayerIds() {
		return mInvitedPlayerIds;
	}
}
