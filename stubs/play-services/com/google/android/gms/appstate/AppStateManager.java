/*
 * Stand-in for Google Play services' AppStateManager: a small cloud-save store, one per process and
 * shared by every client as a server would be. A client that writes over a version it didn't load
 * gets a conflict on its next load; with no active network, a load answers from the client's copy.
 */
package com.google.android.gms.appstate;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.Map;

public final class AppStateManager {
	public static final Api API = new Api();

	private static final int STATUS_OK = 0;
	private static final int STATUS_NETWORK_ERROR_STALE_DATA = 3;
	private static final int STATUS_NETWORK_ERROR_NO_DATA = 4;
	private static final int STATUS_STATE_KEY_NOT_FOUND = 2002;

	public static final class StateResult {
		private final StateLoadedResult mLoaded;
		private final StateConflictResult mConflict;

		StateResult(StateLoadedResult loaded, StateConflictResult conflict) {
			mLoaded = loaded;
			mConflict = conflict;
		}

		public StateLoadedResult getLoadedResult() {
			return mLoaded;
		}

		public StateConflictResult getConflictResult() {
			return mConflict;
		}
	}

	public static final class StateLoadedResult {
		private final Status mStatus;
		private final int mStateKey;
		private final byte[] mLocalData;

		StateLoadedResult(int statusCode, int stateKey, byte[] localData) {
			mStatus = new Status(statusCode);
			mStateKey = stateKey;
			mLocalData = localData;
		}

		public Status getStatus() {
			return mStatus;
		}

		public int getStateKey() {
			return mStateKey;
		}

		public byte[] getLocalData() {
			return mLocalData;
		}
	}

	public static final class StateConflictResult {
		private final int mStateKey;
		private final String mResolvedVersion;
		private final byte[] mLocalData;
		private final byte[] mServerData;

		StateConflictResult(int stateKey, String resolvedVersion, byte[] localData, byte[] serverData) {
			mStateKey = stateKey;
			mResolvedVersion = resolvedVersion;
			mLocalData = localData;
			mServerData = serverData;
		}

		public int getStateKey() {
			return mStateKey;
		}

		public String getResolvedVersion() {
			return mResolvedVersion;
		}

		public byte[] getLocalData() {
			return mLocalData;
		}

		public byte[] getServerData() {
			return mServerData;
		}
	}

	/** A key's data and version, on the server or as one client last saw it. */
	private static final class Slot {
		byte[] data = null;
		int version = 0;
		boolean conflicting = false;
	}

	private static final Map<Integer, Slot> sServer = new HashMap<Integer, Slot>();
	private static final Map<GoogleApiClient, Map<Integer, Slot>> sCopies = new HashMap<GoogleApiClient, Map<Integer, Slot>>();

	private static Slot server(int stateKey) {
		return sServer.computeIfAbsent(stateKey, key -> new Slot());
	}

	private static Slot copy(GoogleApiClient client, int stateKey) {
		return sCopies.computeIfAbsent(client, c -> new HashMap<Integer, Slot>()).computeIfAbsent(stateKey, key -> new Slot());
	}

	public static synchronized void update(GoogleApiClient client, int stateKey, byte[] data) {
		Slot server = server(stateKey);
		Slot copy = copy(client, stateKey);
		copy.data = data;
		if (!copy.conflicting && copy.version == server.version) {
			server.data = data;
			copy.version = ++server.version;
		}
		else {
			copy.conflicting = true;
		}
	}

	public static synchronized PendingResult<StateResult> load(GoogleApiClient client, int stateKey) {
		Slot server = server(stateKey);
		Slot copy = copy(client, stateKey);
		ConnectivityManager connectivity = (ConnectivityManager) client.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		StateResult result;
		if (network == null || !network.isConnected()) {
			int statusCode = (copy.data != null) ? STATUS_NETWORK_ERROR_STALE_DATA : STATUS_NETWORK_ERROR_NO_DATA;
			result = new StateResult(new StateLoadedResult(statusCode, stateKey, copy.data), null);
		}
		else if (copy.conflicting) {
			result = new StateResult(null, new StateConflictResult(stateKey, String.valueOf(server.version), copy.data, server.data));
		}
		else {
			copy.version = server.version;
			copy.data = server.data;
			int statusCode = (server.data != null) ? STATUS_OK : STATUS_STATE_KEY_NOT_FOUND;
			result = new StateResult(new StateLoadedResult(statusCode, stateKey, server.data), null);
		}
		return new PendingResult<StateResult>(result);
	}

	/**
	 * Stores the resolved data when resolvedVersion is still the server's; else the conflict stays.
	 * Answers what a load of the key then gives.
	 */
	public static synchronized PendingResult<StateResult> resolve(GoogleApiClient client, int stateKey, String resolvedVersion, byte[] resolvedData) {
		Slot server = server(stateKey);
		Slot copy = copy(client, stateKey);
		copy.data = resolvedData;
		if (copy.conflicting && String.valueOf(server.version).equals(resolvedVersion)) {
			server.data = resolvedData;
			copy.version = ++server.version;
			copy.conflicting = false;
		}
		return load(client, stateKey);
	}
}
