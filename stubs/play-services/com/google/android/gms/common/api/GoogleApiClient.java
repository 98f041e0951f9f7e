/*
 * Stand-in for Google Play services' GoogleApiClient, which connects only through the Google Play
 * services app. connect() signs in, on the main looper, as the device's first Google account, or
 * fails with SIGN_IN_REQUIRED when the device has none.
 */
package com.google.android.gms.common.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static class Builder {
		private final GoogleApiClient mClient;

		public Builder(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
			mClient = new GoogleApiClient(context, callbacks, failedListener);
		}

		public Builder addApi(Api api) {
			mClient.mApis.add(api);
			return this;
		}

		public GoogleApiClient build() {
			return mClient;
		}
	}

	private final Context mContext;
	private final ConnectionCallbacks mCallbacks;
	private final OnConnectionFailedListener mFailedListener;
	private final List<Api> mApis = new ArrayList<Api>();
	private String mAccountName = null;

	private GoogleApiClient(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
		mContext = context;
		mCallbacks = callbacks;
		mFailedListener = failedListener;
	}

	public void connect() {
		new Handler(Looper.getMainLooper()).post(() -> {
			Account[] accounts = AccountManager.get(mContext).getAccountsByType("com.google");
			if (accounts.length > 0) {
				mAccountName = accounts[0].name;
				mCallbacks.onConnected(null);
			}
			else {
				mFailedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED));
			}
		});
	}

	public void disconnect() {
		mAccountName = null;
	}

	public boolean isConnected() {
		return mAccountName != null;
	}

	public boolean hasConnectedApi(Api api) {
		return isConnected() && mApis.contains(api);
	}

	public Context getContext() {
		return mContext;
	}

	/** The signed-in account, null while not connected. */
	public String getAccountName() {
		return mAccountName;
	}
}
