/*
 * Saves and loads byte blobs per state key for the native engine through the AppStateManager
 * service. saveToCloud and readFromCloud may be called from any thread: they put their arguments
 * into GoogleMainThreadHelper, which later calls MT_saveToCloud or MT_requestReadFromCloud on the
 * UI thread. A load result goes to onStateLoaded, or to onStateConflict, which lets the engine
 * merge both copies, resolves the conflict and loads again. A key may be written only after a load
 * for it has ended with status 0, 3 or 2002, so the engine must read a key before saving it.
 */
package com.android.Game11Bits;

import android.util.Log;

import com.android.Game11Bits.GoogleMainThreadHelper.eCloudCallType;
import com.google.android.gms.appstate.AppStateManager;
import com.google.android.gms.appstate.AppStateManager.StateConflictResult;
import com.google.android.gms.appstate.AppStateManager.StateLoadedResult;
import com.google.android.gms.appstate.AppStateManager.StateResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;

public class GoogleCloud {
	// status codes after which a load is retried once
	private static final int[] sStatusCodesToRetry = {
		1,
		4,
		6
	};
	
	private GoogleApiClient mGoogleApiClient = null;
	/**
	 * Per-key flags indexed by stateKey, 32 entries each, so keys must be 0 to 31 or indexing
	 * throws ArrayIndexOutOfBoundsException. mStatusReloadRequested marks a key whose load is
	 * being retried; mWritePermission is set by onStateLoaded and checked by MT_saveToCloud.
	 */
	private boolean[] mStatusReloadRequested = null;
	private boolean[] mWritePermission = null;
	
	public GoogleCloud(GoogleApiClient googleApiClient) {
		mGoogleApiClient = googleApiClient;
		
		mStatusReloadRequested = new boolean[32];
		mWritePermission = new boolean[32];
		for (int i = 0; i < mStatusReloadRequested.length; ++i) {
			mStatusReloadRequested[i] = false; 
			mWritePermission[i] = false; 
		}
	}
	
	public void saveToCloud(int stateKey, byte[] data) {
		Log.w("GoogleMultiplayer", "saveToCloud 1");
		// Both parameters must be set before callCloudTask, which copies the array into the queued
		// task and resets the shared parameters; the upload happens later on the UI thread.
		GoogleMainThreadHelper.setTaskParam(stateKey);
		GoogleMainThreadHelper.setTaskParam(data);
		GoogleMainThreadHelper.callCloudTask(eCloudCallType.PUSHDATA);
		Log.w("GoogleMultiplayer", "saveToCloud 2");
	}
	
	public void MT_saveToCloud(int stateKey, byte[] data) {
		// A save before a successful load is dropped with only a log line; no error reaches the
		// engine.
		if (mWritePermission[stateKey]) {
			Log.w("GoogleMultiplayer", "MT_saveToCloud 1");
			AppStateManager.update(mGoogleApiClient, stateKey, data);
			Log.w("GoogleMultiplayer", "MT_saveToCloud 2");
		}
		else {
			Log.w("GoogleMultiplayer", "MT_saveToCloud - no write permission for key " + stateKey + ". Load data first!");
		}
	}
	
	public void readFromCloud(int stateKey) {
		Log.w("GoogleMultiplayer", "readFromCloud 1");
		GoogleMainThreadHelper.setTaskParam(stateKey);
		GoogleMainThreadHelper.callCloudTask(eCloudCallType.PULLDATA);
		Log.w("GoogleMultiplayer", "readFromCloud 2");
	}
	
	public void MT_requestReadFromCloud(int stateKey) {
		Log.w("GoogleMultiplayer", "MT_requestReadFromCloud");
		AppStateManager.load(mGoogleApiClient, stateKey).setResultCallback(new ResultCallback<AppStateManager.StateResult>() {
				@Override
				public void onResult(StateResult result) {
					StateConflictResult conflict = result.getConflictResult();
					StateLoadedResult loaded = result.getLoadedResult();

					// A result carrying a loaded state is handled as a load even if a conflict is
					// also present; with neither, nothing is reported.
					if (loaded != null) {
						onStateLoaded(loaded);
					} 
					else if (conflict != null) {
						onStateConflict(conflict);
					}
				}
			});
		Log.w("GoogleMultiplayer", "MT_requestReadFromCloud");
	}
	
	private void onStateLoaded(StateLoadedResult result) {
		int statusCode = result.getStatus().getStatusCode();
		int stateKey = result.getStateKey();
		byte[] localData = result.getLocalData();
		
		Log.w("GoogleMultiplayer", "onStateLoaded (statusCode=" + statusCode + ", stateKey=" + stateKey + ", dataSize=" +
				(localData == null ? 0 : localData.length));
		
		if (statusCode == 0)
		{
			Log.w("GoogleMultiplayer", "onStateLoaded (successfully loaded/saved data)");
			
			mStatusReloadRequested[stateKey] = false;
			mWritePermission[stateKey] = true;
		} 
		else if (statusCode == 3)
		{
			// locally cached data; fresh data could not be fetched
			Log.w("GoogleMultiplayer", "onStateLoaded (could not connect to get fresh data)");
			mStatusReloadRequested[stateKey] = false;
			mWritePermission[stateKey] = true;
		}
		else if (statusCode == 2002)
		{
			Log.w("GoogleMultiplayer", "onStateLoaded - given key has no value. Ok, we will write some.");
			mStatusReloadRequested[stateKey] = false;
			mWritePermission[stateKey] = true;
		}
		else {	
			Log.w("GoogleMultiplayer", "onStateLoaded - trying to handle error...");
			// Each listed code gets one retry. The first failure sets the flag and reloads. A
			// failure during the retry clears the flag and reports to the engine. Codes not in the
			// list report to the engine at once, also during a retry.
			boolean retrying = mStatusReloadRequested[stateKey];
			mStatusReloadRequested[stateKey] = false;
			for (int i = 0; i < sStatusCodesToRetry.length; ++i) {
				if (sStatusCodesToRetry[i] == statusCode) {
					if (retrying) {
						Log.w("GoogleMultiplayer", "onStateLoaded - error occured on retry; failing...");
					}
					else {
						// client can try again
						Log.w("GoogleMultiplayer", "onStateLoaded - error occured; retrying...");
						mStatusReloadRequested[stateKey] = true;
					}
					break;
				}
			}
		}
		
		// Each load result leads to exactly one outcome: either another load, whose result comes
		// back here, or the engine callback.
		if (mStatusReloadRequested[stateKey]) {
			MT_requestReadFromCloud(stateKey);
		}
		else {
			GameLib.onReadCompleted(stateKey, localData);
		}
	}
	
	
	private void onStateConflict(StateConflictResult result) {
		// resolved data comes from the engine
		int stateKey = result.getStateKey();
		String resolvedVersion = result.getResolvedVersion();
		byte[] localData = result.getLocalData();
		byte[] serverData = result.getServerData();

		Log.w("GoogleMultiplayer", "onStateConflict (ver=" + resolvedVersion + ") resolving...");
		byte[] resolvedData = GameLib.resolveCloudConflict(stateKey, localData, serverData);

		Log.w("GoogleMultiplayer", "onStateConflict (ver=" + resolvedVersion + ") resolved (data = " +
				(resolvedData == null ? "null" : "not_null, size = " + resolvedData.length) + ")");
		AppStateManager.resolve(mGoogleApiClient, stateKey, resolvedVersion, resolvedData).setResultCallback(new ResultCallback<AppStateManager.StateResult>() {
				@Override
				public void onResult(StateResult result) {
					// the resolved state is loaded again, so the engine gets it and the key can be written
					MT_requestReadFromCloud(stateKey);
				}
			});
	}
	
}
