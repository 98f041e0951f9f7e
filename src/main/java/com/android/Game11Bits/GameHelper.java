/*
 * Builds one GoogleApiClient for the services named in a bit mask and relays its connection
 * callbacks to the owning BaseGameActivity as sign-in success, failure or sign-out. The builder
 * registers this object as both listeners, so a connect started by beginUserInitiatedSignIn
 * reports back only through onConnected or onConnectionFailed. onConnected keeps the invitation id
 * from the connection hint, and getInvitationId answers it until signOut or the next connection
 * replaces it.
 */
package com.android.Game11Bits;

import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.appstate.AppStateManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.plus.Plus;

/**
 * Signs the activity in to the Google services it requested, through one GoogleApiClient, and tells
 * it the outcome. Sign-in starts only when asked for; nothing connects at start.
 */
public class GameHelper implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
	// bits of the requested clients mask
	public static final int CLIENT_GAMES = 1;
	public static final int CLIENT_PLUS = 2;
	public static final int CLIENT_APPSTATE = 4;

	private BaseGameActivity mActivity = null;
	private GoogleApiClient mGoogleApiClient = null;
	// id of the invitation that the last connection carried, if any
	private String mInvitationId = null;
	private boolean mDebugLog = false;
	private String mDebugTag = "GameHelper";

	public GameHelper(BaseGameActivity activity, int requestedClients) {
		mActivity = activity;

		GoogleApiClient.Builder builder = new GoogleApiClient.Builder(activity, this, this);
		// Each bit adds its API on its own: a mask of 5 adds Games and AppState but not Plus, and
		// a mask of 0 adds none.
		if ((requestedClients & CLIENT_GAMES) != 0)
			builder.addApi(Games.API);
		if ((requestedClients & CLIENT_PLUS) != 0)
			builder.addApi(Plus.API);
		if ((requestedClients & CLIENT_APPSTATE) != 0)
			builder.addApi(AppStateManager.API);
		mGoogleApiClient = builder.build();
	}

	public void enableDebugLog(boolean enabled, String tag) {
		mDebugLog = enabled;
		mDebugTag = tag;
	}

	private void debugLog(String message) {
		if (mDebugLog)
			Log.w(mDebugTag, "GameHelper: " + message);
	}

	public GoogleApiClient getApiClient() {
		return mGoogleApiClient;
	}

	public String getInvitationId() {
		return mInvitationId;
	}

	public void beginUserInitiatedSignIn() {
		debugLog("beginUserInitiatedSignIn: connecting");
		mGoogleApiClient.connect();
	}

	public void signOut() {
		debugLog("signOut");
		// Games.signOut runs only while the Games API is connected, but the client is
		// disconnected, the invitation cleared and the activity told in every case.
		if (mGoogleApiClient.hasConnectedApi(Games.API))
			Games.signOut(mGoogleApiClient);
		mGoogleApiClient.disconnect();
		mInvitationId = null;
		mActivity.onSignOutCompleted();
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		// A null hint, or one without an invitation, sets mInvitationId to null, so an id from an
		// earlier connection does not outlive a reconnect.
		Invitation invitation = (connectionHint == null) ? null : connectionHint.getParcelable(Multiplayer.EXTRA_INVITATION);
		mInvitationId = (invitation == null) ? null : invitation.getInvitationId();
		debugLog("onConnected: invitation " + mInvitationId);
		mActivity.onSignInSucceeded();
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		debugLog("onConnectionFailed: error " + result.getErrorCode());
		mActivity.onSignInFailed();
	}
}
