/*
 * Picks which Google clients to request from the app's package name, builds the multiplayer, cloud
 * and Plus wrappers in onCreate, and tracks sign-in state through the sign-in helper's callbacks.
 * The static availability flags set in onCreate decide whether sign-in and sign-out do anything
 * and which wrappers exist. mMultiplayer is created only when GGSAvailable is still true after
 * onCreate, and every room method assumes it. Invitations received while signed in are stored
 * until acceptPendingInvitation joins them. Rooms can also be created by automatch or by the
 * player-selection result in onActivityResult, and sign-in outcomes are forwarded to GameLib.
 */
package com.android.Game11Bits;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;

import java.util.ArrayList;

public class PlatformSpecificBaseActivity extends BaseGameActivity 
	implements OnInvitationReceivedListener
{ 
	/**
	 * Set true only by onSignInSucceeded and false by sign-out or failure; isSignedIn returns it.
	 */
	protected boolean GGSSignedIn = false;
	/**
	 * Blocks a second beginUserInitiatedSignIn while one is pending; each sign-in outcome callback
	 * clears it.
	 */
	protected boolean GGSSignInRequested = false;
	protected GoogleMultiplayer mMultiplayer;
	protected GooglePlus mPlus;
	protected GoogleCloud mCloud;
	/**
	 * Holds the ID of the latest invitation from onInvitationReceived; acceptPendingInvitation
	 * consumes it and sets it back to null.
	 */
	protected String mIncomingInvitationId;
	/**
	 * Static, so the values chosen in the last onCreate carry over to later instances of the
	 * activity.
	 */
	protected static boolean GGSAvailable = false;
	protected static boolean PlusAvailable = false;

	
	@Override
	public boolean isSignedIn()
  {
  	return GGSSignedIn;
  }
	
	/**
	 * Does nothing while a request is pending, because GGSSignInRequested stays true until
	 * onSignInSucceeded, onSignInFailed or onSignOutCompleted resets it.
	 */
	public synchronized void googleServicesSignIn()
	{
		Log.w("AndroidGame", ">>>>>>>>>>>>>>>>>>>>>>>>>> googleServicesSignIn");	
		
		if(!GGSAvailable && !PlusAvailable) 
		{
			// Cannot sign in if google services are not available
			return;	
		}
		
		if(GGSSignInRequested == false){
			Log.w("AndroidGame", ">>>>>>>>>>>>>>>>>>>>>>>>>> ok 1");	
			beginUserInitiatedSignIn();
			Log.w("AndroidGame", ">>>>>>>>>>>>>>>>>>>>>>>>>> ok 2");	
			GGSSignInRequested = true;
			Log.w("AndroidGame", ">>>>>>>>>>>>>>>>>>>>>>>>>> ok 3");	
		}
	}
	
	/**
	 * isSignedIn keeps returning true until onSignOutCompleted runs.
	 */
	public synchronized void googleServicesSignOut()
	{
		if(!GGSAvailable && !PlusAvailable) return;
		signOut();
	}
	
	/**
	 * Returns true only if an invitation was pending. The ID is cleared after joining so the same
	 * invitation is not joined twice.
	 */
	public boolean acceptPendingInvitation() {
	  boolean res = false;
		
		Log.w("PlatformSpecificBaseActivity", "acceptPendingInvitation 1");
		
	  if (mIncomingInvitationId != null) {
	  	Log.w("PlatformSpecificBaseActivity", "acceptPendingInvitation 2");
			res = true;
			RoomConfig.Builder builder = makeBasicRoomConfigBuilder();
			builder.setInvitationIdToAccept(mIncomingInvitationId);
			mMultiplayer.joinRoom(builder.build());
			mIncomingInvitationId = null;
		}
	  else	Log.w("PlatformSpecificBaseActivity", "acceptPendingInvitation 3");
	  
	  return res;
	}
	
  public void startAutomatch() {
    // Minimum and maximum are both 1, so exactly one random opponent is sought; the exclusive bit
    // mask of 0 applies no role filtering.
    final int MIN_OPPONENTS = 1;
    
    final int MAX_OPPONENTS = 1;
    
    // auto-match criteria to invite one random automatch opponent.
    Bundle am = RoomConfig.createAutoMatchCriteria(MIN_OPPONENTS, MAX_OPPONENTS, 0);

    // build the room config:
    RoomConfig.Builder roomConfigBuilder = makeBasicRoomConfigBuilder();
    roomConfigBuilder.setAutoMatchCriteria(am);
    RoomConfig roomConfig = roomConfigBuilder.build();

    // create room:
    mMultiplayer.createRoom(roomConfig);
	}
  
  /**
   * mMultiplayer is the room update, message and room status listener for every room this class
   * creates, so all room events reach one object.
   */
  private RoomConfig.Builder makeBasicRoomConfigBuilder() {
    return RoomConfig.builder(mMultiplayer)
            .setMessageReceivedListener(mMultiplayer)
            .setRoomStatusUpdateListener(mMultiplayer);
  }

	@Override
  public void onSignInSucceeded() {
		Log.w("PlatformSpecificBaseActivity", "onSignInSucceeded: sign in has succeeded");
		
		GGSSignedIn = true;
		GGSSignInRequested = false;

		if(GGSAvailable)
		{
			Log.w("PlatformSpecificBaseActivity", "onSignInSucceeded 1");
			// Registering here lets invitations that arrive while signed in be stored through
			// onInvitationReceived.
			Games.Invitations.registerInvitationListener(getApiClient(), this);
			// An invitation ID present at sign-in is joined at once rather than stored.
			if (getInvitationId() != null) {
				Log.w("PlatformSpecificBaseActivity", "onSignInSucceeded 2");
				RoomConfig.Builder builder = makeBasicRoomConfigBuilder();
				builder.setInvitationIdToAccept(getInvitationId());
				mMultiplayer.joinRoom(builder.build());
			}
		}
		Log.w("PlatformSpecificBaseActivity", "onSignInSucceeded 3");

		GameLib.onGoogleServicesSignedIn(true);
  }

	@Override
	public void onSignOutCompleted() {
		Log.w("PlatformSpecificBaseActivity", "onSignOutCompleted: sign out completed");
		GGSSignedIn = false;
		GGSSignInRequested = false;
		
		GameLib.onGoogleServicesSignedOut();
	}
	
	@Override
	public void onSignInFailed() {
		Log.w("PlatformSpecificBaseActivity", "onSignInFailed: sign in has failed");
		GGSSignedIn = false;
		GGSSignInRequested = false;
		
		// Failure is reported through the same GameLib callback as success, with false.
		GameLib.onGoogleServicesSignedIn(false);
  }
	
  @Override
  public void onInvitationReceived(Invitation invitation) {
  	Log.w("PlatformSpecificBaseActivity", "onInvitationReceived");
    mIncomingInvitationId = invitation.getInvitationId();
  }

  @Override
  public void onInvitationRemoved(String invitationId) {
  	Log.w("PlatformSpecificBaseActivity", "onInvitationRemoved " + invitationId);
  }
  
  @Override
	protected void onCreate(Bundle savedInstanceState) 
	{
	  	Log.w("PlatformSpecificBaseActivity", "onCreate");
	  	
    	// The package name sets the requested clients and both availability flags; an unmatched
    	// package gets both flags false, so no wrappers are built and sign-in returns early.
    	if(getPackageName().equalsIgnoreCase("com.elevenbitstudios.anomaly2benchmark"))
    	{
    		setRequestedClients(GameHelper.CLIENT_PLUS);
    		GGSAvailable = false;
    		PlusAvailable = true;
    	}
    	else if(getPackageName().equalsIgnoreCase("com.elevenbitstudios.anomaly2game"))
    	{
    		setRequestedClients(GameHelper.CLIENT_GAMES | GameHelper.CLIENT_PLUS | GameHelper.CLIENT_APPSTATE);
    		GGSAvailable = true;
    		PlusAvailable = true;
    	}
    	else if(getPackageName().equalsIgnoreCase("com.elevenbitstudios.anomaly2shield"))
    	{
				setRequestedClients(GameHelper.CLIENT_GAMES | GameHelper.CLIENT_APPSTATE);
    		GGSAvailable = true;
    		PlusAvailable = false;
    	}
    	else if(getPackageName().equalsIgnoreCase("com.elevenbitstudios.anomaly2gamesamsung"))
    	{
				setRequestedClients(GameHelper.CLIENT_GAMES | GameHelper.CLIENT_APPSTATE);
    		GGSAvailable = true;
    		PlusAvailable = false;
    	}
    	else
    	{
				setRequestedClients(GameHelper.CLIENT_GAMES | GameHelper.CLIENT_APPSTATE);
    		GGSAvailable = false;
    		PlusAvailable = false;
    	}

    	// Plus stays available only on SDK level FROYO or later; for example, a package chosen for
    	// Plus on an older SDK ends with PlusAvailable false.
    	PlusAvailable = (PlusAvailable && (GLHelper.getSdkVersion() >= Build.VERSION_CODES.FROYO));
    	
	  	super.onCreate(savedInstanceState);
	  	mHelper.enableDebugLog(true, "GoogleMultiDebug");
	  	
	  	GLHelperGoogle.setGoogleApiClient(getApiClient());
	  	
	  	if(GGSAvailable)
				try {
					// Class.forName either returns a class or throws, so this only checks that the
					// real-time multiplayer classes can be loaded.
					GGSAvailable = (Class.forName("com.google.android.gms.games.multiplayer.realtime.RealTimeMessage") != null);
				} catch (Exception e) {
			  	Log.w("PlatformSpecificBaseActivity", "Class.forName has thrown a controlled exception.");
			  	GGSAvailable = false;
				}
	  	
	  	// Each wrapper is handed to both GoogleMainThreadHelper and GLHelperGoogle so either
	  	// helper can reach it.
	  	if(GGSAvailable)
	  	{
		  	Log.w("PlatformSpecificBaseActivity", "[][][] GGS AVAILABLE!");
	  		
		  	mMultiplayer = new GoogleMultiplayer(getApiClient(),this);
		  	mMultiplayer.initMapping();
	  		GoogleMainThreadHelper.setMultiplayer(mMultiplayer);
		  	GLHelperGoogle.setGoogleMultiplayer(mMultiplayer);
		  	
	  		mCloud = new GoogleCloud(getApiClient());
	  		GoogleMainThreadHelper.setCloud(mCloud);
	  		GLHelperGoogle.setGoogleCloud(mCloud);
	  	}
	  	else
		  	Log.w("PlatformSpecificBaseActivity", "[][][] GGS UNAVAILABLE!");

	  	if(PlusAvailable)
	  	{
	  		Log.w("PlatformSpecificBaseActivity", "[][][] GOOGLE PLUS AVAILABLE!");
	  		mPlus = new GooglePlus(getApiClient(),this);
	  		GoogleMainThreadHelper.setPlus(mPlus);
	  		GLHelperGoogle.setGooglePlus(mPlus);
	  	}
	  	else
	  	{
		  	Log.w("PlatformSpecificBaseActivity", "[][][] GOOGLE PLUS UNAVAILABLE!");
	  	}

	  	GoogleMainThreadHelper.setMainActivity(this);	  	
	}

	@Override
	protected void onResume() {
  	Log.w("PlatformSpecificBaseActivity", "onResume");
		super.onResume();
	}
	  
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	
    	Log.w("AndroidGame", "PlatformSpecificBaseActivity - onActivityResult " + requestCode + " " + resultCode);
    	
      // handle the players selected for a new room:
      if (requestCode == GoogleMultiplayer.RC_SELECT_PLAYERS && resultCode == Activity.RESULT_OK) 
      {

          // get the selected players:
          ArrayList<String> invitees = data.getStringArrayListExtra("players");

          // get auto-match criteria:
          Bundle autoMatchCriteria;
          int minAutoMatchPlayers = data.getIntExtra("min_automatch_players", 0);
          int maxAutoMatchPlayers = data.getIntExtra("max_automatch_players", 0);
          // Automatch criteria are added only when the minimum is above zero; for example, min 1
          // and max 2 add one or two random players, while min 0 invites only the chosen players.
          if (minAutoMatchPlayers > 0) {
              autoMatchCriteria = RoomConfig.createAutoMatchCriteria(
            		  	minAutoMatchPlayers, maxAutoMatchPlayers, 0);
          } else {
              autoMatchCriteria = null;
          }

          // create the room:
          RoomConfig.Builder roomConfigBuilder = makeBasicRoomConfigBuilder();
          roomConfigBuilder.addPlayersToInvite(invitees);
          if (autoMatchCriteria != null) {
              roomConfigBuilder.setAutoMatchCriteria(autoMatchCriteria);
          }
          RoomConfig roomConfig = roomConfigBuilder.build();
         	mMultiplayer.createRoom(roomConfig);
      }
    }
}
