/*
 * Plays a chain of MP4 movies named "Start", "Start01", "Start02" and so on onto its own surface.
 * A landscape surfaceChanged creates the MediaPlayer and loads the first movie. playVideo tries an
 * asset ".mp4", then an asset ".mp4.jet", then a slice of the main OBB file, and closes the
 * activity if all three fail. onPrepared sizes the view to the movie and starts it, and
 * onCompletion moves to the next index. Playback runs only while paused is false (the activity's
 * request) and surfaceOk is true (the surface is usable).
 */
package com.android.Game11Bits;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;

class VideoView extends SurfaceView implements MediaPlayer.OnCompletionListener, MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnPreparedListener, SurfaceHolder.Callback {
  private MediaPlayer mediaPlayer;
  private SurfaceHolder holder;
  private String filePath;
  private Boolean surfaceOk;
  private Boolean paused;
  private VideoActivity ownerActivity;
  private boolean mIsVideoSizeKnown;
  /**
   * Picks the movie name: 0 gives "Start" and 3 gives "Start03".
   */
  private int mVideoIndex;
  private int mVideoHeight;
  private int mVideoWidth;
  private int mSurfaceWidth;
  private int mSurfaceHeight;
  
  public VideoView(Context context, VideoActivity activity, String sourceFilePath) {
      super(context);
      // receive surface lifecycle callbacks
      holder = getHolder();
      holder.addCallback(this);
      // the media player pushes its own buffers to the surface
      holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
      // the surface supports translucency
      holder.setFormat(PixelFormat.TRANSLUCENT);
      filePath = sourceFilePath;
      
      paused = surfaceOk = false;
      
      ownerActivity = activity;
      mIsVideoSizeKnown = false;
      mVideoIndex = 0;
	}
  
	/**
	 * The field is nulled so later stop, pause and resume calls do nothing.
	 */
	public void stop()
	{
      if(mediaPlayer != null)
      {
          mediaPlayer.release();
          mediaPlayer = null;
      }
	}
  
  @Override
  public boolean onTouchEvent(MotionEvent event) {
  	ownerActivity.onVideoClick();
	  return true;
  }

	/**
	 * Returns false for back and volume keys so the activity handles them. Any other key's down or
	 * up event is consumed, but only A, B, X, Y or Start on key-down closes the video.
	 */
	public boolean onKeyEvent(KeyEvent event)
	{
		int nKey = event.getKeyCode ();
		
		// Leave back and volume keys to the system
		switch (nKey)
		{
			case KeyEvent.KEYCODE_BACK:
			case KeyEvent.KEYCODE_VOLUME_DOWN:
			case KeyEvent.KEYCODE_VOLUME_UP:
			case KeyEvent.KEYCODE_VOLUME_MUTE:
				return false;
		}
		
		switch (event.getAction ())
		{
			case KeyEvent.ACTION_DOWN:
			{				
				switch (nKey)
				{
					case KeyEvent.KEYCODE_BUTTON_A:
					case KeyEvent.KEYCODE_BUTTON_B:
					case KeyEvent.KEYCODE_BUTTON_X:
					case KeyEvent.KEYCODE_BUTTON_Y:
					case KeyEvent.KEYCODE_BUTTON_START:
				  	ownerActivity.onVideoClick();
					break;
				}
				
				return true;
			}
			case KeyEvent.ACTION_UP:
			{			
				return true;
			}
		}
		
		return false;
	}
	
  @Override
  public void onCompletion(MediaPlayer mp) {
  	Log.w("----------------------------------------VideoView", "onCompletion");

  	// Ignores callbacks from a player that is no longer current.
  	if (mediaPlayer == mp)
  	{
    	mVideoIndex++;
    	// If no next movie loads, playVideo has already called onVideoClick; the second call here
    	// does nothing because of the activity's closing flag.
    	if (tryToPlayNextVideo())
    		mediaPlayer.start();
    	else
    		ownerActivity.onVideoClick();
  	}
  }
  
	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		Log.v("----------------------------------------VideoView", "onVideoSizeChanged called");
		Log.v("----------------------------------------VideoView", "Surface Width: " + width + " Surface Height: " + height);
		mIsVideoSizeKnown = true;
		mVideoWidth = width;
		mVideoHeight = height;
	}
  
	@Override
	public void onPrepared(MediaPlayer mp) {
	  // Fits the movie inside the surface while keeping its aspect ratio. For example, 1024x768
	  // (ratio 1.33) on a 1920x1080 surface (ratio 1.78) is height-limited and gives 1440x1080. A
	  // 1280x720 movie on that surface has an equal ratio, so it takes the width branch and gives
	  // 1920x1080.
	  if (mIsVideoSizeKnown) {
	  	int lVideoHeight;
	  	int lVideoWidth;
		  float lRatio = (float) mVideoWidth / (float) mVideoHeight;
		  if (lRatio < (float) mSurfaceWidth / (float) mSurfaceHeight)
		  {
			  lVideoHeight = mSurfaceHeight;
			  lVideoWidth = (int) (lVideoHeight * lRatio);
		  }
		  else
		  {
			  lVideoWidth = mSurfaceWidth;
			  lVideoHeight = (int) (lVideoWidth / lRatio);
		  }
		  FrameLayout.LayoutParams lParams = new FrameLayout.LayoutParams(lVideoWidth, lVideoHeight, Gravity.CENTER);
	    setLayoutParams(lParams);
    	Log.w("----------------------------------------VideoView", "onPrepared");
	    mediaPlayer.start();
	  }
  }
  
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.w("----------------------------------------VideoView", "surfaceCreated");
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceholder) {
    	Log.w("----------------------------------------VideoView", "surfaceDestroyed");
    	// Pauses without setting paused, so surfaceChanged resumes playback when the surface
    	// returns.
    	if (paused == false)
    		performPause();
    	surfaceOk = false;
    }
    
    @Override
    public void surfaceChanged(SurfaceHolder surfaceholder, int format, int width, int height) {
    	Log.w("----------------------------------------VideoView", String.format("surfaceChanged: %dx%d", width, height));
    	mSurfaceWidth = width;
    	mSurfaceHeight = height;
    	// Only landscape sizes create or attach the player; portrait sizes reported during
    	// rotation are ignored apart from being recorded.
    	if (width > height)
    	{
	    	if (mediaPlayer == null)
	    	{
	    		mediaPlayer = createMediaPlayer();
	    		// The result is not needed here, since a failed load already closes the activity.
	    		tryToPlayNextVideo();
	    	}
	    	if (mediaPlayer != null)
	    		mediaPlayer.setDisplay(surfaceholder); // Otherwise it is impossible to resume from other activity or pressing home button

	    	surfaceOk = true;
	    	if (paused == false)
	    		performResume();
    	}
    }

	private MediaPlayer createMediaPlayer() {
		Log.w("----------------------------------------VideoView", "Creating Media Player");
		MediaPlayer lMediaPlayer = new MediaPlayer();
		lMediaPlayer.setDisplay(holder); // Otherwise it is impossible to resume from other activity or pressing home button
		lMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		lMediaPlayer.setOnCompletionListener(this);
		lMediaPlayer.setOnVideoSizeChangedListener(this);
		lMediaPlayer.setOnPreparedListener(this);
		return lMediaPlayer;
	}
    
	public boolean tryToPlayNextVideo()
	{
		// String.format pads to two digits, so index 1 gives "Start01".
		return mVideoIndex == 0 ? playVideo(holder, "Start") : playVideo(holder, String.format("Start%02d", mVideoIndex));
	}

	public boolean playVideo(SurfaceHolder surface, String movieName)
	{
		boolean lHasStarted = false;
		
		Log.w("----------------------------------------VideoView", "Starting movie playback " + movieName);

		if (lHasStarted == false) {
			// reset returns the player to idle so setDataSource is allowed after an earlier
			// attempt or movie. try-with-resources closes the asset descriptor once prepare is
			// done.
			try (AssetFileDescriptor lAssetFD = ownerActivity.getAssets().openFd(String.format("%s.mp4", movieName))) {
				mediaPlayer.reset();
				mediaPlayer.setDataSource(lAssetFD.getFileDescriptor(), lAssetFD.getStartOffset(), lAssetFD.getLength());
				mediaPlayer.prepare();
				lHasStarted = true;
			} catch (Exception e) {
				Log.w("VideoView", String.format("Cannot start movie from asset directory. Reason: %s. Trying another file...", e.getMessage()));
			}
		}
		
		if (lHasStarted == false) {
			try (AssetFileDescriptor lAssetFD = ownerActivity.getAssets().openFd(String.format("%s.mp4.jet", movieName))) {
				mediaPlayer.reset();
				mediaPlayer.setDataSource(lAssetFD.getFileDescriptor(), lAssetFD.getStartOffset(), lAssetFD.getLength());
				mediaPlayer.prepare();
				lHasStarted = true;
			} catch (Exception e) {
				Log.w("VideoView", String.format("Cannot start movie from asset directory. Reason: %s.", e.getMessage()));
			}
		}

		if (lHasStarted == false) {
			// A negative index means the OBB has no entry under this name, so no OBB attempt is
			// made.
			int lIndex = GameLib.getOBBIndex(String.format("%s.mp4", movieName));
			if (lIndex >= 0) {
				try {
					String lPath = BaseActivity.getMainOBBPath();
					Log.w("VideoView", String.format("Trying to play %s", lPath));
					File lFile = new File(lPath);
					// the player keeps its own copy of the descriptor, so the stream is closed once set
					try (FileInputStream lStream = new FileInputStream(lFile)) {
						FileDescriptor lFD = lStream.getFD();
						mediaPlayer.reset();
						// The offset and size select this movie's bytes inside the OBB file.
						mediaPlayer.setDataSource(lFD, GameLib.getOBBOffset(lIndex), GameLib.getOBBSize(lIndex));
						mediaPlayer.prepare();
						lHasStarted = true;
					}
					
				} catch (Exception e) {
					Log.w("VideoView", String.format("Cannot start movie from obb. Reason: %s.", e.getMessage()));
				}
			}
		}
		
		if (lHasStarted == false) {
			Log.w("----------------------------------------VideoView", "Cannot start movie playback");
			if(mediaPlayer!=null)
				mediaPlayer.release();
			ownerActivity.onVideoClick();
		}
		
		return lHasStarted;
	}
    
	public void onPause() {
		Log.w("----------------------------------------VideoView", "onPause");
		// Repeated pauses are ignored, and the flag is kept so the surface callbacks know not to
		// resume.
		if (paused == false) {
			paused = true;
			performPause();
		}
	}
	
	public void onResume() {
		Log.w("----------------------------------------VideoView", "onResume");
		// Clears the request but starts the player only if the surface is usable; otherwise
		// surfaceChanged starts it.
		if (paused == true) {
			paused = false;
			if (surfaceOk == true)
				performResume();
		}
	}
	
	private void performPause() {
		if (mediaPlayer != null) {
			// Exceptions are swallowed, for example when the player is in a state where pause is
			// not allowed.
			try {
				mediaPlayer.pause();
			} catch (Exception e) {
			}
		}
	}
	
	private void performResume() {
		if (mediaPlayer != null) {
			try {
				mediaPlayer.start();
			} catch (Exception e) {
			}
		}
	}
}
