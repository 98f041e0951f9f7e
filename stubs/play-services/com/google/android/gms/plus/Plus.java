/*
 * Stand-in for Google Play services' Plus client: the account is the signed-in one, and no profile
 * is held here, so there is no current person.
 */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.Person;

public final class Plus {
	public static final Api API = new Api();

	public static final class AccountApi {
		public static String getAccountName(GoogleApiClient client) {
			return client.getAccountName();
		}
	}

	public static final class PeopleApi {
		public static Person getCurrentPerson(GoogleApiClient client) {
			return null;
		}
	}
}
