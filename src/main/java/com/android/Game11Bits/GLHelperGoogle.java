/*
 * Exposes static entry points that route sign-in, matchmaking, packet exchange, leaderboard,
 * achievement, cloud-save and user-data HTTP requests to whichever Google service objects have
 * been registered. The setters store each service in a static field, and a null field means that
 * service is treated as unavailable. Most social and multiplayer actions are not run directly:
 * they are posted through GoogleMainThreadHelper as typed tasks, sometimes after pushing
 * parameters with setTaskParam. Score and achievement calls fall back to the game activity's own
 * score center when no Google account is signed in or the build is a benchmark build. Each call
 * returns whether a request was dispatched, not whether it later succeeded.
 */
package com.android.Game11Bits;

import android.util.Log;

import com.android.Game11Bits.GoogleMainThreadHelper.eMultiplayerCallType;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;

import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

public class GLHelperGoogle extends GLHelper {

    /**
     * Shared service handles, filled in by the setters below; each stays null until registered,
     * and the availability checks in this class test exactly these nulls.
     */
    private static GooglePlus googlePlus = null;
    private static GoogleCloud googleCloud = null;
    private static GoogleMultiplayer googleMultiplayer = null;

    /**
     * Stores the activity in the inherited field; the score, leaderboard and achievement fallbacks
     * dereference it, so it must be set before any of those are called.
     */
    public static void setGameActivity(GameActivity _gameActivity) {
        gameActivity = _gameActivity;
    }

    /**
     * Used only to read the signed-in account name when user data is added to an HTTP request.
     */
    private static GoogleApiClient mGoogleApiClient = null;

    public static void setGoogleMultiplayer(GoogleMultiplayer _googleMultiplayer) {
        googleMultiplayer = _googleMultiplayer;
    }

    public static void setGoogleCloud(GoogleCloud _googleCloud) {
        googleCloud = _googleCloud;
    }

    public static void setGooglePlus(GooglePlus _googlePlus) {
        googlePlus = _googlePlus;
    }

    public static void setGoogleApiClient(GoogleApiClient _googleApiClient) {
        mGoogleApiClient = _googleApiClient;
    }

    // GoogleServices.
    public static boolean googleServicesSignIn() {
        boolean result = false;
        Log.w( "GoogleMultiplayer", "sign in 1..." );
        if( googleMultiplayer != null ) {
            result = true;
            Log.w( "GoogleMultiplayer", "sign in 2... GAMES + CLOUD" );
            GoogleMainThreadHelper.callMultiplayerTask( eMultiplayerCallType.SIGNIN );
        }
        else if( googlePlus != null ) {
            result = true;
            Log.w( "GoogleMultiplayer", "sign in 2... PLUS" );
            GoogleMainThreadHelper.callPlusTask( GoogleMainThreadHelper.ePlusCallType.SIGNIN );
        }
        return result;
    }

    /**
     * Mirrors sign-in, with the same precedence and the same false result when no service is
     * registered.
     */
    public static boolean googleServicesSignOut() {
        boolean result = false;
        Log.w( "GoogleMultiplayer", "sign out 1..." );
        if( googleMultiplayer != null ) {
            result = true;
            Log.w( "GoogleMultiplayer", "sign out 2... GAMES + CLOUD" );
            GoogleMainThreadHelper.callMultiplayerTask( eMultiplayerCallType.SIGNOUT );
        }
        else if( googlePlus != null ) {
            result = true;
            Log.w( "GoogleMultiplayer", "sign out 2... PLUS" );
            GoogleMainThreadHelper.callPlusTask( GoogleMainThreadHelper.ePlusCallType.SIGNOUT );
        }
        return result;
    }

    /**
     * True means the start task was queued on the main-thread helper, not that a match was found.
     */
    public static boolean startAutomatch() {
        boolean result = false;
        Log.w( "GoogleMultiplayer", "start automatch 1" );
        if (googleMultiplayer != null) {
            result = true;
            Log.w("GoogleMultiplayer", "start automatch 2");
            GoogleMainThreadHelper.callMultiplayerTask( eMultiplayerCallType.STARTAUTOMATCH );
        }
        return result;
    }

    public static boolean stopAutomatch() {
        boolean result = false;
        Log.w( "GoogleMultiplayer", "stop automatch 1" );
        if (googleMultiplayer != null) {
            result = true;
            Log.w( "GoogleMultiplayer", "stop automatch 2" );
            GoogleMainThreadHelper.callMultiplayerTask( eMultiplayerCallType.STOPAUTOMATCH );
        }
        return result;
    }

    public static boolean startPlayWithFriend() {
        boolean result = false;
        Log.w( "GoogleMultiplayer", "start playWithFriend 1" );
        if( googleMultiplayer != null ) {
            result = true;
            Log.w( "GoogleMultiplayer", "start playWithFriend 2" );
            GoogleMainThreadHelper.callMultiplayerTask( eMultiplayerCallType.STARTPLAYWITHFRIEND );
        }
        return result;
    }

    /**
     * Depends only on registration, not on sign-in state.
     */
    public static boolean isMultiplayerAvailable() {
        return googleMultiplayer != null;
    }

    public static boolean isGooglePlusAvailable() {
        return googlePlus != null;
    }

    /**
     * True when either service reports a signed-in account, so a Plus-only sign-in also satisfies
     * the checks that guard the multiplayer calls below.
     */
    public static boolean isGoogleAccountLoggedIn() {
        return ( googleMultiplayer != null && googleMultiplayer.isSignedIn() ) ||
               ( googlePlus != null && googlePlus.isSignedIn());
    }

    /**
     * Returns false without sending when multiplayer is missing or no account is signed in;
     * otherwise the result is whatever the multiplayer service reports for this packet.
     */
    public static boolean sendPacket( byte tag , int remoteId , byte data[] , int dataSize, boolean reliable ) {
        boolean result = isMultiplayerAvailable() && isGoogleAccountLoggedIn();
        if( result ) {
            result = googleMultiplayer.sendPacket( tag , remoteId , data , dataSize , reliable );
        }
        return result;
    }

    /**
     * Yields an empty string rather than null when multiplayer is unavailable or signed out.
     */
    public static String getPlayerNameByPeerId ( int peerId ){
        boolean result = isMultiplayerAvailable() && isGoogleAccountLoggedIn();
        return result ? googleMultiplayer.getPlayerNameByPeerId( peerId ) : "";
    }

    public static boolean isPlayerConnected ( int peerId ) {
        boolean result = isMultiplayerAvailable() && isGoogleAccountLoggedIn();
        return result ? googleMultiplayer.isPlayerConnected( peerId ) : false;
    }

    /**
     * Returns 0 when multiplayer is unavailable or signed out, so a caller sizing a buffer from
     * this value gets an empty one.
     */
    public static int getPlayerAvatarSizeInBytes ( int peerId ) {
        int result = 0;
        boolean multiplayerSignedIn = isMultiplayerAvailable() && isGoogleAccountLoggedIn();
        if( multiplayerSignedIn ) {
            result = googleMultiplayer.getPlayerAvatarSizeInBytes( peerId );
        }
        return result;
    }

    /**
     * The avatar is written into a temporary buffer of size bytes, then copied whole into
     * avatarData, so avatarData must hold at least size bytes. width and height are passed
     * straight to the multiplayer service, and avatarData is left untouched when the read fails.
     */
    public static boolean getPlayerAvatar ( int peerId , byte[] avatarData , int size , int[] width , int[] height ) {
        boolean result = false;
        boolean multiplayerSignedIn = isMultiplayerAvailable() && isGoogleAccountLoggedIn();
        if ( multiplayerSignedIn ) {
            ByteBuffer buffer = ByteBuffer.allocate( size );
            result = googleMultiplayer.getPlayerAvatar( peerId , buffer , width , height );
            if ( result ) {
                System.arraycopy( buffer.array () , 0 , avatarData , 0 , size );
            }
        }
        return result;
    }

    public static boolean lobbyIsLocalPlayerOwner () {
        boolean result = isMultiplayerAvailable() && isGoogleAccountLoggedIn();
        return result ? googleMultiplayer.isLocalPlayerOwner() : false;
    }

    /**
     * Reports only whether the reset was issued; false means the call was skipped.
     */
    public static boolean resetMultiplayer() {
        boolean result = isMultiplayerAvailable() && isGoogleAccountLoggedIn();
        if( result ) {
            googleMultiplayer.resetMultiplayer();
        }
        return result;
    }

    /**
     * Parameters are pushed leaderboard ID first, then score, just before the task is posted. If
     * no Google account is signed in or this is a benchmark build, the score goes to the
     * activity's score center instead, and true is returned only when that center is available.
     */
    public static boolean reportScore( String leaderboardID , long score ) {
        boolean result = isGoogleAccountLoggedIn() && !isBenchmarkBuild();
        if( result ) {
            GoogleMainThreadHelper.setTaskParam( leaderboardID );
            GoogleMainThreadHelper.setTaskParam( score );
            GoogleMainThreadHelper.callMultiplayerTask( eMultiplayerCallType.REPORTSCORE );
        }
        else if( gameActivity.isScoreCenterAvailable() ) {
            gameActivity.reportScore( score , leaderboardID );
            result = true;
        }
        return result;
    }

    /**
     * Same Google-or-fallback pattern as reportScore; the fallback shows the activity's
     * leaderboards without using the ID.
     */
    public static boolean displayLeaderboards( String leaderboardID )
    {
        boolean result = isGoogleAccountLoggedIn() && !isBenchmarkBuild();
        if( result ) {
            GoogleMainThreadHelper.setTaskParam( leaderboardID );
            GoogleMainThreadHelper.callMultiplayerTask( eMultiplayerCallType.SHOWLEADERBOARDS );
        }
        else if( gameActivity.isScoreCenterAvailable() ) {
            gameActivity.showLeaderboards();
            result = true;
        }
        return result;
    }

    public static boolean displayAllLeaderboards() {
        boolean result = isGoogleAccountLoggedIn() && !isBenchmarkBuild();
        if( result ) {
            GoogleMainThreadHelper.callMultiplayerTask( eMultiplayerCallType.SHOWALLLEADERBOARDS );
        }
        else if( gameActivity.isScoreCenterAvailable() ) {
            gameActivity.showLeaderboards();
            result = true;
        }
        return result;
    }

    /**
     * In the fallback path the achievement is reported as fully complete by passing 100.0f as its
     * progress.
     */
    public static boolean unlockAchievement( String achievementID ) {

        boolean result = isGoogleAccountLoggedIn() && !isBenchmarkBuild();

        if( result ) {
            GoogleMainThreadHelper.setTaskParam( achievementID );
            GoogleMainThreadHelper.callMultiplayerTask( eMultiplayerCallType.UNLOCKACHIEVEMENT );
        }
        else if( gameActivity.isScoreCenterAvailable() ) {
            gameActivity.updateAchievement( achievementID , 100.0f );
            result = true;
        }

        return result;
    }

    /**
     * Unlike the other achievement calls this has no score-center fallback, so it returns false
     * whenever the Google path is not taken.
     */
    public static boolean incrementAchievement( String achievementId )
    {
        boolean result = isGoogleAccountLoggedIn() && !isBenchmarkBuild();
        if( result ) {
            GoogleMainThreadHelper.setTaskParam( achievementId );
            GoogleMainThreadHelper.callMultiplayerTask( eMultiplayerCallType.INCREMENTACHIEVEMENT );
        }
        return result;
    }

    public static boolean displayAchievements()
    {
        boolean result = isGoogleAccountLoggedIn() && !isBenchmarkBuild();
        if( result ) {
            GoogleMainThreadHelper.callMultiplayerTask( eMultiplayerCallType.SHOWACHIEVEMENTS );
        }
        else if( gameActivity.isScoreCenterAvailable() ) {
            gameActivity.showAchievements();
            result = true;
        }
        return result;
    }

    /**
     * The result only says the save was handed to the cloud service; any outcome of the save
     * itself is not reflected here.
     */
    public static boolean saveToCloud( int slotId, byte saveData[] ) {
        boolean result = isGoogleAccountLoggedIn() && !isBenchmarkBuild();
        if( result ) {
            googleCloud.saveToCloud( slotId , saveData );
        }
        return result;
    }

    /**
     * Starts the read and returns at once; no data comes back through this call.
     */
    public static boolean readFromCloud( int slotId ) {
        boolean result = isGoogleAccountLoggedIn() && !isBenchmarkBuild();
        if( result ) {
            googleCloud.readFromCloud( slotId );
        }
        return result;
    }

    // Adds the account e-mail and profile name to the "stringValues" object of the JSON before sending it.
    public static boolean sendHttpRequestWithUserData( String jsonData, String URL ) {
        Log.w("AndroidNetworking", "sendHttpRequestWithUserData" );
        // The request is sent only when isBenchmarkBuild() is true and an account name is found;
        // in every other case the method returns false without sending.
        boolean result = isBenchmarkBuild();
        if( result ) {
            String email = Plus.AccountApi.getAccountName(mGoogleApiClient);
            Log.w("AndroidNetworking", "sendHttpRequestWithUserData email = " + ( email == null ? "null" : email ) );
            // A null or empty account name stops the request, and result is forced back to false.
            if( email != null && !email.isEmpty() ) {
                result = true;
                String name = googlePlus.getProfileName();
                // A missing profile name is sent as an empty string so the "name" key is always
                // present.
                if (name == null)name = "";
                Log.w("AndroidNetworking", "sendHttpRequestWithUserData name = " + name);

                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(jsonData);
                    JSONObject stringValues;
                    // isNull is true both for a missing key and for an explicit JSON null, so
                    // {"a":1} becomes {"a":1,"stringValues":{"email":...,"name":...}}. An existing
                    // object such as {"stringValues":{"x":"y"}} keeps "x" and gains the two keys,
                    // replacing any earlier email or name.
                    if (jsonObject.isNull("stringValues")) {
                        stringValues = new JSONObject();
                        jsonObject.put("stringValues", stringValues);
                    } else {
                        stringValues = jsonObject.getJSONObject("stringValues");
                    }
                    stringValues.put("email", email);
                    stringValues.put("name", name);
                }
                catch (JSONException e) {
                    result = false;
                    e.printStackTrace();
                }

                if( result ) {
                    // A newline is appended after the serialized JSON, and the final result is
                    // whatever sendHttpRequest returns.
                    String json = jsonObject.toString() + "\n";
                    Log.w("AndroidNetworking", "sendHttpRequestWithUserData json = " + json);
                    result = sendHttpRequest(json, URL);
                }
            }
            else {
                result = false;
            }
        }
        return result;
    }

}
