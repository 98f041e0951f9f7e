package com.android.Game11Bits;

import android.os.Build;
import android.util.Log;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Static helpers for the game: the activity, the SDK version, the build and HTTP posting.
 */
public class GLHelper {

	protected static GameActivity gameActivity = null;

	public static int getSdkVersion() {
		return Build.VERSION.SDK_INT;
	}

	public static boolean isBenchmarkBuild() {
		return gameActivity.getPackageName().equalsIgnoreCase("com.elevenbitstudios.anomaly2benchmark");
	}

	// POSTs json to url; true when the server answers 2xx, false on any failure.
	public static boolean sendHttpRequest(String json, String url) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/json");
			connection.setDoOutput(true);
			OutputStream out = connection.getOutputStream();
			out.write(json.getBytes("UTF-8"));
			out.close();
			int code = connection.getResponseCode();
			connection.disconnect();
			Log.w("GLHelper", "sendHttpRequest " + url + " answered " + code);
			return code >= 200 && code < 300;
		}
		catch (Exception e) {
			Log.w("GLHelper", "sendHttpRequest " + url + " failed: " + e);
			return false;
		}
	}
}
