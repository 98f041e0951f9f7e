/*
 * Starts the game as the Android host would, with Robolectric as the host: MainActivity is built
 * through its whole start (create, start, resume, main looper idled), and the app's log and the
 * activity that it started are printed. Run it with: mvn test -Dtest=StartGame
 */
package com.android.Game11Bits;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StartGame {
	@Test
	public void start() {
		ShadowLog.stream = System.out;
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(activity).getNextStartedActivity();
		System.out.println("Started " + activity.getPackageName() + "/" + activity.getLocalClassName()
			+ ", which started " + (started == null ? "nothing" : started.getComponent().getClassName()));
	}
}
