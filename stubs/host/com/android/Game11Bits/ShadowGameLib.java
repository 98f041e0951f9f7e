/*
 * Stand-in for the native engine (libopenal, libAndroidGame), which can't be had here: a Robolectric
 * shadow of GameLib that skips loading the libraries and implements the natives that the Java code
 * calls. Each call is logged (tag GameLib) and kept in `calls`, as "name(arg, ...)".
 */
package com.android.Game11Bits;

import android.util.Log;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@Implements(GameLib.class)
public class ShadowGameLib {
	public static final List<String> calls = new ArrayList<String>();

	private static synchronized void record(String name, Object... args) {
		StringBuilder call = new StringBuilder(name).append('(');
		for (int i = 0; i < args.length; i++) {
			Object arg = args[i];
			call.append(i > 0 ? ", " : "").append(arg instanceof byte[] ? Arrays.toString((byte[]) arg) : String.valueOf(arg));
		}
		String text = call.append(')').toString();
		calls.add(text);
		Log.w("GameLib", text);
	}

	/**
	 * Robolectric runs this empty body in place of GameLib's own static initializer, so none of
	 * the work that initializer does in the app happens under these tests.
	 */
	@Implementation
	protected static void __staticInitializer__() {
	}

	@Implementation
	protected static void init(String pkgName, String lang, String countryCode, int widthPixels, int heightPixels, int densityDpi) {
		record("init", pkgName, lang, countryCode, widthPixels, heightPixels, densityDpi);
	}

	@Implementation
	protected static void resume() {
		record("resume");
	}

	@Implementation
	protected static void requestRenderingFeatures(boolean twoStage, boolean parallelSplitShadowMaps, boolean vPL) {
		record("requestRenderingFeatures", twoStage, parallelSplitShadowMaps, vPL);
	}

	@Implementation
	protected static void onRoomConnected(boolean allPeersReady) {
		record("onRoomConnected", allPeersReady);
	}

	@Implementation
	protected static void onDataReceived(int peerIndex, byte[] msg, int length) {
		record("onDataReceived", peerIndex, msg, length);
	}

	@Implementation
	protected static void onPeerLeft() {
		record("onPeerLeft");
	}

	@Implementation
	protected static void onMultiplayerRoomCreated() {
		record("onMultiplayerRoomCreated");
	}

	@Implementation
	protected static void onGoogleServicesSignedIn(boolean needToWriteOnDevices) {
		record("onGoogleServicesSignedIn", needToWriteOnDevices);
	}

	@Implementation
	protected static void onGoogleServicesSignedOut() {
		record("onGoogleServicesSignedOut");
	}

	@Implementation
	protected static void onReadCompleted(int stateKey, byte[] localData) {
		record("onReadCompleted", stateKey, localData);
	}

	/** Keeps the longer of the two saves, the local one on a tie. */
	@Implementation
	protected static byte[] resolveCloudConflict(int stateKey, byte[] localData, byte[] serverData) {
		record("resolveCloudConflict", stateKey, localData, serverData);
		return (serverData != null && (localData == null || serverData.length > localData.length)) ? serverData : localData;
	}

	@Implementation
	protected static int getOBBIndex(String f) {
		long[] entry = findOBBEntry(f, -1);
		record("getOBBIndex", f);
		return (entry == null) ? -1 : (int) entry[0];
	}

	@Implementation
	protected static int getOBBOffset(int index) {
		long[] entry = findOBBEntry(null, index);
		record("getOBBOffset", index);
		return (entry == null) ? 0 : (int) entry[1];
	}

	@Implementation
	protected static int getOBBSize(int index) {
		long[] entry = findOBBEntry(null, index);
		record("getOBBSize", index);
		return (entry == null) ? 0 : (int) entry[2];
	}

	/**
	 * Walks the local headers of the ZIP at the main OBB path for the stored (uncompressed) entry with
	 * the given name or index, and answers {index, data offset, size}, or null.
	 */
	private static long[] findOBBEntry(String name, int index) {
		String path = BaseActivity.getMainOBBPath();
		if (path == null)
			return null;
		try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
			ByteBuffer header = ByteBuffer.allocate(30).order(ByteOrder.LITTLE_ENDIAN);
			for (int i = 0; file.getFilePointer() + 30 <= file.length(); i++) {
				file.readFully(header.array());
				if (header.getInt(0) != 0x04034b50)
					break;
				byte[] entryName = new byte[header.getShort(26) & 0xffff];
				file.readFully(entryName);
				long offset = file.getFilePointer() + (header.getShort(28) & 0xffff);
				long size = header.getInt(18) & 0xffffffffL;
				boolean stored = header.getShort(8) == 0;
				if (stored && (i == index || new String(entryName, StandardCharsets.UTF_8).equals(name)))
					return new long[] { i, offset, size };
				file.seek(offset + size);
			}
		}
		catch (IOException e) {
			Log.w("GameLib", "Cannot read the OBB " + path + ": " + e);
		}
		return null;
	}
}
