/*
 * Stand-in for Google Play services' Person: a Plus profile.
 */
package com.google.android.gms.plus.model.people;

public interface Person {
	String getDisplayName();
}
