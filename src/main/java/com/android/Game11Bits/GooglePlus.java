package com.android.Game11Bits;

import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;

/**
 * Google+ wrapper: sign-in and sign-out through the activity, and the player's profile name.
 */
public class GooglePlus {

	private GoogleApiClient mGoogleApiClient = null;

	private PlatformSpecificBaseActivity mBaseGameActivity = null;

	public GooglePlus(GoogleApiClient apiClient, PlatformSpecificBaseActivity baseActivityObj)
	{
		mGoogleApiClient = apiClient;
		mBaseGameActivity = baseActivityObj;
	}

	public void MT_googleServicesSignIn()
	{
		Log.w("GooglePlus", "MT sign in request received!");
		mBaseGameActivity.googleServicesSignIn();
	}

	public void MT_googleServicesSignOut()
	{
		Log.w("GooglePlus", "MT sign out request received!");
		mBaseGameActivity.googleServicesSignOut();
	}

	public boolean isSignedIn()
	{
		return mBaseGameActivity.isSignedIn();
	}

	// The current person's display name, or null when there is none
	public String getProfileName()
	{
		Person person = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);
		return (person == null) ? null : person.getDisplayName();
	}
}
