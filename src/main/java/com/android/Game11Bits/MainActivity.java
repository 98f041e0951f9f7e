/*
 * Sets the expansion-file path, the starting state and the GCM fields picked by package name, then
 * hands over to the superclass onCreate, so these values are in place when it runs.
 */
package com.android.Game11Bits;

import android.os.Bundle;
import android.os.Environment;

public class MainActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle icicle) {
        // Request rendering features from engine library
        GameLib.requestRenderingFeatures(true, true, true);

		String packageName = getPackageName();
		// For package p and version v this gives <external storage>/Android/obb/p/main.v.p.obb.
		mainOBBPath = Environment.getExternalStorageDirectory() + "/Android/obb/" 
				+ packageName + "/main." + getVersion() + "." + packageName + ".obb";
		initialState = BaseActivityState.Loading;
		
		if (packageName.equalsIgnoreCase("com.elevenbitstudios.anomaly2benchmark")) {
			GCMSenderId = "YOUR_GCM_SENDER_ID_BENCHMARK";
			GCMGameTag = "a2b";
			GCMGameVersion = "0";
		}
		else if (packageName.equalsIgnoreCase("com.elevenbitstudios.anomaly2game")) {
			GCMSenderId = "YOUR_GCM_SENDER_ID_GAME";
			GCMGameTag = "a2";
			GCMGameVersion = "0";
		}
		
		// Call superclass onCreate
		super.onCreate(icicle);
    }
}
