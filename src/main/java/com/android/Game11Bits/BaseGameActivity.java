package com.android.Game11Bits;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Activity that signs in to Google services through a GameHelper. setRequestedClients must be
 * called before onCreate, which creates the helper and its API client.
 */
public abstract class BaseGameActivity extends Activity {
	protected GameHelper mHelper;
	// bit mask of GameHelper.CLIENT_GAMES, CLIENT_PLUS and CLIENT_APPSTATE
	private int mRequestedClients;

	protected void setRequestedClients(int requestedClients) {
		mRequestedClients = requestedClients;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHelper = new GameHelper(this, mRequestedClients);
	}

	protected GoogleApiClient getApiClient() {
		return mHelper.getApiClient();
	}

	public boolean isSignedIn() {
		return mHelper.getApiClient().isConnected();
	}

	protected void beginUserInitiatedSignIn() {
		mHelper.beginUserInitiatedSignIn();
	}

	protected void signOut() {
		mHelper.signOut();
	}

	protected String getInvitationId() {
		return mHelper.getInvitationId();
	}

	public abstract void onSignInSucceeded();

	public abstract void onSignInFailed();

	public abstract void onSignOutCompleted();
}
