/*
 * Stand-in for Google Play services' Plus client: the account is the signed-in one, and the players'
 * profiles are kept in the public map below, from account name to display name, which a run fills as it
 * adds the device's account. The current person is the signed-in account's profile, if one is held.
 */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.Person;

import java.util.HashMap;
import java.util.Map;

public final class Plus {
	public static final Api API = new Api();

	public static final class AccountApi {
		public static String getAccountName(GoogleApiClient client) {
			return client.getAccountName();
		}
	}

	public static final class PeopleApi {
		public static final Map<String, String> profiles = new HashMap<String, String>();

		/** null when nothing is connected or no profile is held for the account. */
		public static Person getCurrentPerson(GoogleApiClient client) {
			final String displayName = client.isConnected() ? profiles.get(client.getAccountName()) : null;
			return (displayName == null) ? null : () -> displayName;
		}
	}
}
