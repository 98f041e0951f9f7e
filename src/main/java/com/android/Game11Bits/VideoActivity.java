/*
 * Shows a full-screen landscape VideoView for the path passed in the "SourcePath" extra. Activity
 * pauses, resumes and window-focus changes are forwarded to the view, and the activity ends
 * through onVideoClick when tapped, when back or a gamepad button is pressed, or when playback
 * ends or fails.
 */
package com.android.Game11Bits;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

public class VideoActivity extends Activity {
	
	VideoView videoView;
	protected boolean mHasFocus;
	/**
	 * Makes onVideoClick act once, though touch, keys, back, completion and playback failure can
	 * each reach it.
	 */
	Boolean closing;
	
	@Override
    protected void onCreate(Bundle icicle) {
    	Log.w("VideoActivity", "VideoActivity::onCreate!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
	    super.onCreate(icicle);

		// Starts true so the first onResume resumes the view before any focus callback arrives.
		mHasFocus = true;

		// Stays empty when the extra is absent.
		String filePath = "";
		if (getIntent().hasExtra("SourcePath"))
			filePath = getIntent().getExtras().getString("SourcePath");
		videoView  = new VideoView(getApplication(), this, filePath);
		hideStatusBar();
		setContentView(videoView);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
			setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

		closing = false;
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	protected void hideStatusBar()
	{
		// The fullscreen flag needs JELLY_BEAN; it is applied again on each focus gain.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			videoView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
	}
	
	@Override
	protected void onDestroy()
	{
		Log.w("VideoActivity", "VideoActivity::onDestroy!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
		videoView.stop();
		super.onDestroy();
	}
	
	@Override
	protected void onPause() 
	{
		Log.w("VideoActivity", "VideoActivity::onPause!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
	    super.onPause();
	    videoView.onPause();
	}
	
	@Override
	protected void onResume() {
    	Log.w("VideoActivity", String.format("VideoActivity::onResume: %d !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!", mHasFocus ? 1 : 0));
	    
	    super.onResume();
	    
	    // Without focus the view stays paused until onWindowFocusChanged(true) resumes it.
	    if (mHasFocus)
	    	videoView.onResume();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) 
	{
		mHasFocus = hasFocus;
		if (hasFocus)
		{
	    	Log.w("VideoActivity", "VideoActivity::onWindowFocusChanged(true)!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
	    	videoView.onResume();
	    	hideStatusBar();
		}
		else
		{
	    	Log.w("VideoActivity", "VideoActivity::onWindowFocusChanged(false)!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
	    	videoView.onPause();
		}
		super.onWindowFocusChanged(hasFocus);
	}
	
	public void onVideoClick()
	{
		// Releases the player, tells BaseActivity the child finished with true, then ends the
		// activity.
		if (closing == false)
		{
			closing = true;
			videoView.stop();
			BaseActivity.OnChildActivityFinished(true);
			finish();
		}
	}
	
    @Override 
    public boolean dispatchKeyEvent(KeyEvent event) {
    	// The view consumes every key except back and volume keys, which fall through to normal
    	// dispatch.
    	if (videoView.onKeyEvent(event) == true)
    		return true;

		return super.dispatchKeyEvent(event);
    }

	@Override
	public void onBackPressed() 
	{
		onVideoClick();
	}
}
