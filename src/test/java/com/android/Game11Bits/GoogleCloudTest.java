/*
 * Drives cloud saves through GLHelperGoogle and checks, in ShadowGameLib.calls, what the engine is
 * told on load, save, network loss and conflict. read asserts that a load was accepted, then idles
 * the main looper so the asynchronous result reaches the engine.
 */
package com.android.Game11Bits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.google.android.gms.appstate.AppStateManager;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;

/** The cloud store is one per process, so each test keeps to its own slots. */
@RunWith(RobolectricTestRunner.class)
public class GoogleCloudTest {

	private static void read(int slot) {
		assertTrue(GLHelperGoogle.readFromCloud(slot));
		Host.idle();
	}

	@Test
	public void aSaveIsReadBackAfterItsSlotWasLoaded() {
		Host.startSignedIn();
		read(1);
		assertTrue(GLHelperGoogle.saveToCloud(1, new byte[] { 1, 2 }));
		read(1);
		// Indices 3 and 4 skip the calls recorded before these loads: the slot first loads empty,
		// then returns the saved bytes.
		assertEquals(Arrays.asList("onReadCompleted(1, null)", "onReadCompleted(1, [1, 2])"), ShadowGameLib.calls.subList(3, 5));
	}

	@Test
	public void aWriteBeforeAnyLoadIsDropped() {
		Host.startSignedIn();
		// A save to a slot that was never loaded is expected to be dropped, so the later load
		// still finds no data.
		GLHelperGoogle.saveToCloud(2, new byte[] { 1 });
		read(2);
		assertTrue(ShadowGameLib.calls.contains("onReadCompleted(2, null)"));
	}

	@Test
	public void aLoadWithNoNetworkIsRetriedOnceThenReportedWithoutData() {
		MainActivity activity = Host.startSignedIn();
		ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = manager.getActiveNetworkInfo();
		ShadowConnectivityManager connectivity = shadowOf(manager);
		connectivity.setActiveNetworkInfo(null);
		// With no active network the load is retried once and then reported once with null data.
		read(3);
		assertEquals(1, Collections.frequency(ShadowGameLib.calls, "onReadCompleted(3, null)"));

		// the network is back when the failed load is answered, so the retry reads the save
		AppStateManager.update(new GoogleApiClient.Builder(activity, null, null).build(), 3, new byte[] { 5 });
		GLHelperGoogle.readFromCloud(3);
		connectivity.setActiveNetworkInfo(network);
		Host.idle();
		assertTrue(ShadowGameLib.calls.contains("onReadCompleted(3, [5])"));

		// nothing is saved when the retry is answered: the key has no value, and the engine is told so
		connectivity.setActiveNetworkInfo(null);
		GLHelperGoogle.readFromCloud(5);
		connectivity.setActiveNetworkInfo(network);
		// Two tasks are run one at a time instead of idling; the null report is expected once the
		// second has run.
		shadowOf(Looper.getMainLooper()).runOneTask();
		shadowOf(Looper.getMainLooper()).runOneTask();
		assertTrue(ShadowGameLib.calls.contains("onReadCompleted(5, null)"));
	}

	@Test
	public void aConflictIsResolvedWithTheEnginesBytes() {
		MainActivity activity = Host.startSignedIn();
		read(4);
		GoogleApiClient otherDevice = new GoogleApiClient.Builder(activity, null, null).build();
		// Another client changes slot 4 after it was loaded, so the next save conflicts; the
		// engine is asked to resolve it with its own bytes first and the server's second, and the
		// load returns the engine's bytes.
		AppStateManager.update(otherDevice, 4, new byte[] { 9 });
		GLHelperGoogle.saveToCloud(4, new byte[] { 1, 2, 3 });

		read(4);
		assertTrue(ShadowGameLib.calls.contains("resolveCloudConflict(4, [1, 2, 3], [9])"));
		assertTrue(ShadowGameLib.calls.contains("onReadCompleted(4, [1, 2, 3])"));
		// Once resolved, a plain save and load of slot 4 work again.
		GLHelperGoogle.saveToCloud(4, new byte[] { 7 });
		read(4);
		assertTrue(ShadowGameLib.calls.contains("onReadCompleted(4, [7])"));
	}
}
