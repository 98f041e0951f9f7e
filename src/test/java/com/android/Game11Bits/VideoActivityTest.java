/*
 * Robolectric tests of the intro video. startIntro starts the game, builds VideoActivity from the
 * intent that MainActivity started, and gives its video view a 1280x720 surface. play() makes
 * ShadowMediaPlayer treat every source as a one-second clip, so each second of looper time ends
 * one clip. Without play(), every source is expected to fail. Results are read from
 * ShadowGameLib.calls: the OBB lookups, and how many times "resume()" was logged. Each way of
 * closing the intro is expected to log it exactly once.
 */
package com.android.Game11Bits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Collections;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {

	/** The intro that the game starts, shown on a landscape surface as the host would. */
	private static VideoActivity startIntro() {
		MainActivity game = Host.start();
		// Building from the started intent gives the intro the extras that the game put in it;
		// setup() runs create, start and resume.
		VideoActivity intro = Robolectric.buildActivity(VideoActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
		intro.videoView.surfaceChanged(intro.videoView.getHolder(), PixelFormat.RGBA_8888, 1280, 720);
		return intro;
	}

	private static void play() {
		// MediaInfo(1000, 0) gives a 1000 ms duration with no preparation delay, so idling for one
		// second plays a clip to its end.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	private static int resumes() {
		return Collections.frequency(ShadowGameLib.calls, "resume()");
	}

	@Test
	public void theIntroPlaysFromAssetsThenTheObbAndClosesAtTheEnd() throws Exception {
		play();
		VideoActivity intro = startIntro();
		File obb = new File(BaseActivity.getMainOBBPath());
		obb.getParentFile().mkdirs();
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb))) {
			byte[] video = new byte[64];
			ZipEntry entry = new ZipEntry("Start01.mp4");
			// A STORED entry must have its size and CRC set before putNextEntry, or
			// ZipOutputStream throws ZipException; ShadowGameLib's OBB lookup also matches only
			// stored entries.
			entry.setMethod(ZipEntry.STORED);
			entry.setSize(video.length);
			CRC32 crc = new CRC32();
			crc.update(video);
			entry.setCrc(crc.getValue());
			zip.putNextEntry(entry);
			zip.write(video);
		}
		// The first clip is expected to come from the assets, so no OBB lookup for it has happened
		// yet.
		assertFalse(ShadowGameLib.calls.contains("getOBBIndex(Start.mp4)"));

		// After the first clip ends, the next one is read from the OBB; getOBBOffset(0) shows that
		// entry 0, Start01.mp4, was used.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(ShadowGameLib.calls.contains("getOBBOffset(0)"));
		assertFalse(intro.isFinishing());

		// After Start01.mp4 ends, the intro asks the OBB for Start02.mp4. The zip has no such
		// entry, so the lookup gives -1 and the intro is expected to close.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(ShadowGameLib.calls.contains("getOBBIndex(Start02.mp4)"));
		assertTrue(intro.isFinishing());
		assertEquals(1, resumes());
	}

	@Test
	public void backIsNotConsumedAndClosesTheIntro() {
		play();
		VideoActivity intro = startIntro();
		// The return values are not checked: back is expected to go unconsumed to the activity's
		// default handling, which finishes it.
		intro.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		intro.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(intro.isFinishing());
		assertEquals(1, resumes());
	}

	@Test
	public void buttonAClosesTheIntro() {
		play();
		VideoActivity intro = startIntro();
		// Unlike back, button A must be consumed, so dispatchKeyEvent has to return true.
		assertTrue(intro.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A)));
		assertTrue(intro.isFinishing());
		assertEquals(1, resumes());
	}

	@Test
	public void theIntroClosesOnceWhenEverySourceFails() {
		VideoActivity intro = startIntro();
		assertTrue(intro.isFinishing());
		// A touch while the intro is already finishing must not log a second resume(); the
		// arguments are downTime 0, eventTime 0, ACTION_DOWN at (1, 1) and metaState 0.
		intro.videoView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertEquals(1, resumes());
	}
}
