package com.android.Game11Bits;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.images.ImageManager;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessageReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomStatusUpdateListener;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateListener;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GoogleMultiplayer implements RealTimeMessageReceivedListener, RoomUpdateListener, RoomStatusUpdateListener {
	
	// Google Play Games specific variables
	
	private GoogleApiClient mGoogleApiClient = null;
	
	private PlatformSpecificBaseActivity mBaseGameActivity = null;
	
	public final static int RC_SELECT_PLAYERS = 12125; // onActivityResult request identifier for 'select playes'
	
	public final static int REQUEST_ACHIEVEMENTS = 172; // onActivityResult request identifier for 'achievements' view
	
	public final static int REQUEST_LEADERBOARD = 173; // onActivityResult request identifier for 'leaderboards' view
	
	// Game specific variables
	
	private final int MAX_PARTICIPANTS = 1; // maximum number of participants (minimum is 1 for 2 players)
	
	/**
	 * Peer id scheme used across this class and GameLib: 0 is the local player (mMyself), and id n
	 * > 0 is mPeers[n-1]. The local player is never stored in this table, so valid ids are
	 * 0..MAX_PARTICIPANTS.
	 */
	private Peer[] mPeers; // peers in game
	
	private boolean mAutomatching; // indicates if we are automatching
	
	private String mRoomId; // unique id of the current room
	
	private String mCreatorId; // id of the room's creator
	
	private String mMyId; // my participant id in the current room
	
	private Peer mMyself; // my own peer entry
	
	private boolean mIsLocalPlayerOwner; // true if local player owns the lobby
	
	private boolean mConnectedToRoom; // true if we are connected to room
		
	// Maps game leaderboard names to Google Play leaderboard IDs
	private HashMap<String, String> mMapperLea = new HashMap<String, String>();
	
	// Maps game achievement names to Google Play achievement IDs
	private HashMap<String, String> mMapperAch = new HashMap<String, String>();
	
	// Embedded class for storing some basic information about each peer/player currently in game
	class Peer implements ImageManager.OnImageLoadedListener
	{
		public Participant participant = null; // participant represented by this peer
		
		public boolean imageRetrievalCompleted = false; // a flag indicating if asynchronous image retrieval has been completed
		
		public Bitmap avatar = null; // player's avatar bitmap
		
		// Starts downloading the participant's avatar
		public void initializeImageDownload()
		{
			Log.w("GoogleMultiplayer", "initializeImageDownload - " + participant.getDisplayName());
			
			// Use the hi-res image, fall back to the icon, and load it in the background
			ImageManager imageManager = ImageManager.create(mBaseGameActivity);
			if (imageManager!=null)
			{
				Log.w("GoogleMultiplayer", "initializeImageDownload 1 - " + participant.getDisplayName());
				Uri dataUri = participant.getHiResImageUri();
				if (dataUri == null) 
				{
					Log.w("GoogleMultiplayer", "initializeImageDownload 2 - " + participant.getDisplayName());
					dataUri = participant.getIconImageUri();
				}
				if (dataUri!=null)
				{
					Log.w("GoogleMultiplayer", "initializeImageDownload 3 - " + participant.getDisplayName());
					imageManager.loadImage(this, dataUri);
				}
				else
				{
					Log.w("GoogleMultiplayer", "initializeImageDownload failure - " + participant.getDisplayName() + " (image is not set by the user, or the user is unknown)");
					// The attempt is marked finished even without an image, so the lobby does not
					// wait on players who have none.
					imageRetrievalCompleted = true;
					checkForMatchCompleteness();
				}
			}
			else
			{
				Log.w("GoogleMultiplayer", "initializeImageDownload failure - " + participant.getDisplayName() + " (image is not set by the user, or the user is unknown)");
				imageRetrievalCompleted = true;
				checkForMatchCompleteness();
			}
		}
		
		// Call back called when asynchronous bimap image load is completed
		@Override
		public void onImageLoaded(Uri uri, Drawable drawable, boolean isRequestedDrawable)
		{
			Log.w("GoogleMultiplayer", "onImageLoaded - " + participant.getDisplayName());

			avatar = drawableToBitmap(drawable);
			Log.w("GoogleMultiplayer", "onImageLoaded - avatar is " + (avatar==null?"null":"not_null"));
			// Set only after avatar is assigned, so checkForMatchCompleteness never treats the
			// peer as ready while the avatar is still unset.
			imageRetrievalCompleted = true;
			
			checkForMatchCompleteness();
		}
		
		/**
		 * Ready means the avatar attempt finished, not that an avatar exists; avatar may still be
		 * null.
		 */
		public boolean isReadyForLobby()
		{
			Log.w("GoogleMultiplayer", "isReadyForLobby - " + participant.getDisplayName() + " = " + (imageRetrievalCompleted?"YEP":"NOPE"));
			
			return imageRetrievalCompleted;
		}
	}
	
	// Utility used to convert Drawable to Bitmap
	protected static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap = null;
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;

            bitmap = bitmapDrawable.getBitmap();
        } else if (drawable != null) { // a failed load delivers no drawable, and so no bitmap
            // Non-bitmap drawables are drawn into a new ARGB_8888 bitmap at their intrinsic size.
            // createBitmap rejects a width or height of 0 or less, so a drawable reporting no
            // intrinsic size cannot go through this branch.
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }
        return bitmap;
    }
	
	// Constructor, initializes defaults and creates the peers table
	public GoogleMultiplayer(GoogleApiClient apiClient, PlatformSpecificBaseActivity baseActivityObj)
	{
		mGoogleApiClient = apiClient;
		mBaseGameActivity = baseActivityObj;
		
		mConnectedToRoom = false;
		
		mMyId = null;
		mMyself = null;
		mIsLocalPlayerOwner = false;
		
		// Holds remote players only. With MAX_PARTICIPANTS at 1 that makes one opponent, two
		// players in total.
		mPeers = new Peer[MAX_PARTICIPANTS];
		
		for(int i = 0; i < MAX_PARTICIPANTS; i++)
		{
			mPeers[i] = null;
		}
	}
	
	public void MT_googleServicesSignIn()
	{
		Log.w("GoogleMultiplayer", "MT sign in request received!");
		mBaseGameActivity.googleServicesSignIn();
	}
	
	public void MT_googleServicesSignOut()
	{
		Log.w("GoogleMultiplayer", "MT sign out request received!");
		mBaseGameActivity.googleServicesSignOut();
	}
	
	public boolean isSignedIn() 
	{
		return mBaseGameActivity.isSignedIn();
	}
	
	public void startAutomatch()
	{
		// Both flags are reset before creating the room, so checkForMatchCompleteness waits for
		// the new onConnectedToRoom.
		mAutomatching = true;
		mConnectedToRoom = false;
		Log.w("GoogleMultiplayer", "startAutomatch");
		
		// auto-match criteria to invite one random automatch opponent
		Bundle am = RoomConfig.createAutoMatchCriteria(1, 1, 0);
		
		// build the room config
		RoomConfig.Builder roomConfigBuilder = makeBasicRoomConfigBuilder();
		roomConfigBuilder.setAutoMatchCriteria(am);
		RoomConfig roomConfig = roomConfigBuilder.build();
		
		// create room
		createRoom(roomConfig);
	}
	
	public void stopAutomatch()
	{
		mAutomatching = false;
		mConnectedToRoom = false;
		Log.w("GoogleMultiplayer", "stopAutomatch");
		leaveRoom();
	}
	
	public void startPlayWithFriend() 
	{
		// launch the player selection screen
		// minimum: 1 other player; maximum: 1 other players
		Intent intent = Games.RealTimeMultiplayer.getSelectOpponentsIntent(mGoogleApiClient, 1, 1);
		// The selection result comes back to the activity's onActivityResult under
		// RC_SELECT_PLAYERS. The request codes must stay distinct from each other and from any
		// other code the activity uses.
		mBaseGameActivity.startActivityForResult(intent, RC_SELECT_PLAYERS);
	}
	
	/**
	 * This is re-run from every avatar callback and from onConnectedToRoom, so whichever of those
	 * finishes last is what reports the room to the game. The gates are: room connected, own
	 * avatar attempt finished, seat 0 taken, and every stored peer's avatar attempt finished.
	 */
	public void checkForMatchCompleteness()
	{		
		Log.w("GoogleMultiplayer", "checkForMatchCompleteness");
		
		if (!mConnectedToRoom)
		{
			Log.w("GoogleMultiplayer", "Player is not yet fully connected to the room. Waiting...");
			return;
		}
		
		if ((mMyself==null)||(!mMyself.isReadyForLobby()))
		{
			Log.w("GoogleMultiplayer", "Player is not ready. Waiting...");
			return;
		}
		
		// With MAX_PARTICIPANTS at 1, an empty seat 0 means no opponent has joined yet.
		if (mPeers[0] == null)
		{
			Log.w("GoogleMultiplayer", "Not matched. Waiting for players...");
		}
		else 
		{
			boolean allReady = true;
			for (int i = 0; i < mPeers.length; i++)
			{
				if ((mPeers[i]!=null)&&(!mPeers[i].isReadyForLobby()))
				{
					allReady = false;
					Log.w("GoogleMultiplayer", "Not all peers have their info downloaded. Waiting... (" + mPeers[i].participant.getDisplayName() + ")");
					break;
				}
			}
			if (allReady)
				GameLib.onRoomConnected(mIsLocalPlayerOwner);
		}
	}
	
	// Returns a new room configuration builder with basic properties set. The object will already have the Game Play UI reference and
	// Room Status Update Callback set.
	private RoomConfig.Builder makeBasicRoomConfigBuilder() {
	    // this serves as the room update, message and status listener, so every room event lands
	    // in this class.
	    return RoomConfig.builder(this).setMessageReceivedListener(this).setRoomStatusUpdateListener(this);
	}
	
	// Returns true if the player became an owner of the current lobby
	public boolean isLocalPlayerOwner()
	{
		return mIsLocalPlayerOwner;
	}
	
	// Gets participant object associated to peerId
	private Participant getParticipantByPeerId(int peerId)
	{
		Participant p = null;
		
		if (peerId == 0)
		{
			if (mMyself != null)
				p = mMyself.participant;
		}
		else if (peerId > 0) // we are requesting peer id higher than zero always treat as remote peer
		{
			// peerId must not exceed MAX_PARTICIPANTS (1 here), or this index throws
			// ArrayIndexOutOfBoundsException.
			if (mPeers[peerId-1] != null) // peer zero is always us(!), so top in table is MAX_PARTICIPANTS-1 (we do not store our-self in this table)
				p = mPeers[peerId-1].participant;
		}
		return p;
	}
	
	// Returns player's name for given peerId
	public String getPlayerNameByPeerId(int peerId)
	{
		Participant p = getParticipantByPeerId(peerId);
		
		if (p != null)
		{
			return p.getDisplayName();
		}
		else
		{
			return "UnknownPlayer";
		}
	}
	
	// Returns player's avatar bitmap for given peerId
	private Bitmap getPlayerAvatarBitmapByPeerId(int peerId)
	{
		Bitmap b = null;
		
		if (peerId == 0)
		{
			if (mMyself != null)
				b = mMyself.avatar;
		}
		else // any other peer id is treated as remote peer
		{
			// Unlike getParticipantByPeerId, negative ids also reach this branch, so callers must
			// pass an id in 0..MAX_PARTICIPANTS.
			if (mPeers[peerId-1] != null) // peer zero is always us(!), so top in table is MAX_PARTICIPANTS-1 (we do not store our-self in this table)
			{
				b = mPeers[peerId-1].avatar;
			}
		}
		return b;
	}
	
	// Returnts true if player associated to peerId is up and active in the room
	public boolean isPlayerConnected(int peerId)
	{
		return (getParticipantByPeerId(peerId) != null);
	}
	
	// Returns avatar size in bytes when represented as a ARGB_8888 texture
	public int getPlayerAvatarSizeInBytes(int peerId)
	{
		Log.w("GoogleMultiplayer", "getPlayerAvatarSizeInBytes peer=" + peerId);
		
		Bitmap b = getPlayerAvatarBitmapByPeerId(peerId);
		
		Log.w("GoogleMultiplayer", "getPlayerAvatarSizeInBytes bitmap=" + ((b==null)?"null":"not_null"));
		
		// This is the bitmap's own byte count. An ARGB_8888 bitmap uses 4 bytes per pixel, so 96 x
		// 96 gives 36864. The result is 0 when there is no avatar yet or no image exists.
		int nSize = ((b==null)?0:b.getByteCount());
		
		Log.w("GoogleMultiplayer", "getPlayerAvatarSizeInBytes ret=" + nSize);
		
		return nSize;
	}
	
	// Gets player's avatar picture for the match lobby
	public boolean getPlayerAvatar(int peerId, ByteBuffer buffer, int[] width, int[] height)
	{
		boolean bSuccess = false;
		
		Log.w("GoogleMultiplayer", "getPlayerAvatar - peer=" + peerId);
		
		// Process loal bimap
		Bitmap b = getPlayerAvatarBitmapByPeerId(peerId);
		if (b != null)
		{
			// width and height are one-element output arrays; they are left untouched when the
			// peer has no avatar.
			width[0] = b.getWidth();
			height[0] = b.getHeight();
			
			Log.w("GoogleMultiplayer", "getPlayerAvatar - bitmap is not null (w=" + width[0] + ", h=" + height[0] + ", buf_pos=" + buffer.position() + ", buf_lim=" + buffer.limit() + ", buf_rem=" + buffer.remaining() + ")");
			
			// Pixels are written starting at the buffer's current position, which then advances.
			// The buffer needs at least getByteCount() bytes remaining, so size it with
			// getPlayerAvatarSizeInBytes first.
			b.copyPixelsToBuffer(buffer);
			bSuccess = true;
			
			Log.w("GoogleMultiplayer", "getPlayerAvatar - elements was copied to buffer (buf_pos=" + buffer.position() + ", buf_lim=" + buffer.limit() + ", buf_rem=" + buffer.remaining() + ")");
		}
				
		// Status should be returned to the C++ level
		return bSuccess;
	}
	
	// Returns true if the local player owns the lobby
	public boolean lobbyIsLocalPlayerOwner()
	{
		return mIsLocalPlayerOwner;
	}	
	
	// Used to lave room and udate participants (used when we want to play again and again)
	public void resetMultiplayer()
	{
		// The table is cleared right away, while the room ids are reset later by onLeftRoom.
		leaveRoom();
		
		resetParticipantsTable();
	}
	
	// Sends data packet to the particular peer
	public boolean sendPacket(final byte cmd, int peerId, byte[] data, int size, boolean bReliable)
	{	
		Log.w("GoogleMultiplayer", "sendPacket " + cmd + " " + peerId + " " + size + " " + ((bReliable)?("rel"):("unrel")));
		
		int maxPacketSize = (bReliable)?(1400):(1168);
		
		// The limit holds for the whole message, command byte included, so a reliable payload
		// must stay below 1400 bytes and an unreliable one below 1168.
		if (size >= maxPacketSize)
		{
			Log.w("GoogleMultiplayer", "sendPacket [unreliable=" + ((bReliable)?("true"):("false")) + "]: size (" + size + ") must be less than constant " + maxPacketSize + "!");
			return false;
		}
		
		// Packet layout is the command byte at index 0 followed by the payload, so the array is
		// one byte longer than size. The receive path hands the whole array, command byte
		// included, to GameLib.onDataReceived.
		byte[] dataNew = new byte[size+1];
		
		dataNew[0] = cmd;
		
		// data must hold at least size bytes, or this loop throws ArrayIndexOutOfBoundsException.
		// Bytes past size are ignored.
		for(int i = 0; i < size; i++) {
			dataNew[i+1] = data[i];
		}
		
		// Sends packets all at once - one by one
		int ret = -1;
		if (bReliable) {
			if (((peerId >= 0))||(peerId==-1)) // Other negative peer ids are ignored
			{
				if (peerId==-1) // if peer is -1 send message to everyone
				{
					for (Peer peer : mPeers) 
					{
						if (peer == null) // skip free seats
							continue;
						Participant participant = peer.participant;
						if (!participant.getParticipantId().equals(mMyId)) 
						{
							// With a null callback there is no delivery confirmation. ret is only
							// the token of this call, so for a broadcast the result reflects the
							// last recipient alone.
							ret = Games.RealTimeMultiplayer.sendReliableMessage(mGoogleApiClient, null, dataNew, mRoomId, participant.getParticipantId());
						}
					}
				}
				else
				{
					Participant p = getParticipantByPeerId(peerId);
					if (p != null)
						ret = Games.RealTimeMultiplayer.sendReliableMessage(mGoogleApiClient, null, dataNew, mRoomId, p.getParticipantId());
				}
			}
		}
		else
		{
			// An unreliable send to any negative id other than -1 finds no participant and sends
			// nothing.
			if (peerId==-1) // if peer is -1 send message to everyone
			{
				ret = Games.RealTimeMultiplayer.sendUnreliableMessageToOthers(mGoogleApiClient, dataNew, mRoomId);
			}
			else
			{
				Participant p = getParticipantByPeerId(peerId);
				if (p != null)
					ret = Games.RealTimeMultiplayer.sendUnreliableMessage(mGoogleApiClient, dataNew, mRoomId, p.getParticipantId());
			}
		}
		
		// A return of -1 marks a failed send, or no send attempted at all.
		Log.w("GoogleMultiplayer", "SendPacket ret = " + ret + " (if FAILED then ret = -1)");		
		
		return (ret!=-1);
	}
	
	// Begin Google API specific
	// ****************************************************************************************************
	
	// Joins multiplayer room
	
	public boolean joinRoom(RoomConfig roomConfig)
	{
		boolean bret = false;
		
		mConnectedToRoom = false;
		
		Log.w("GoogleMultiplayer", "joinRoom...");
		
		// A request is only issued while no room id is known. mRoomId is cleared in onLeftRoom,
		// not in leaveRoom, so creating or joining straight after leaving returns false until that
		// callback arrives.
		if (mRoomId == null)
		{
			Log.w("GoogleMultiplayer", "joinRoom ok");
			Games.RealTimeMultiplayer.join(mGoogleApiClient, roomConfig);
			bret = true;
		}
		
		return bret;
	}
	
	// Creates new multiplayer room
	
	public boolean createRoom(RoomConfig roomConfig)
	{
		boolean bret = false;
		
		mConnectedToRoom = false;
		
		Log.w("GoogleMultiplayer", "createRoom...");
		if (mRoomId == null) 
		{
			Log.w("GoogleMultiplayer", "createRoom ok 1...");
			Games.RealTimeMultiplayer.create(mGoogleApiClient, roomConfig);
			Log.w("GoogleMultiplayer", "createRoom ok 2...");
			bret = true;
		}
		
		return bret;
	}
	
	// Leaves currently joined room
	
	public void leaveRoom()
	{
		mConnectedToRoom = false;
		
		Log.w("GoogleMultiplayer", "leaveRoom...");
		// mRoomId is left set here; onLeftRoom clears it once the leave completes.
		if (mRoomId != null) 
		{
			Log.w("GoogleMultiplayer", "leaveRoom ok");
			Games.RealTimeMultiplayer.leave(mGoogleApiClient, this, mRoomId);
		}
	}
	
	// Resets participants table
	
	public void resetParticipantsTable()
	{
		Log.w("GoogleMultiplayer", "resetParticipantsTable");
		
		for(int i = 0; i < mPeers.length; i++)
		{
			mPeers[i] = null;
		}
		
		mMyself = null;
	}
	
	
	// CALLBACKS HERE
			
	// Callback when a real-time message is received
	
	@Override
	public void onRealTimeMessageReceived(RealTimeMessage rtm) 
	{
		syncOnRealTimeMessageReceived(rtm);
	}

	/**
	 * Only this method is synchronized, so it serializes message delivery on this object but
	 * guards no field against the room callbacks, which take no lock.
	 */
	private synchronized void syncOnRealTimeMessageReceived(RealTimeMessage rtm)
	{
		byte[] data = rtm.getMessageData();
		String participant = rtm.getSenderParticipantId();
		
		// A sender that matches no stored peer is still reported as peer 1, so data from an
		// unknown or already-removed participant reaches the game as if it came from the single
		// remote seat.
		int peerID = 1; // we will use 1 - default (we will check only other peers than us)
		for (int i = 0; i < mPeers.length; i++)
		{
			if ((mPeers[i]!=null)&&(mPeers[i].participant!=null)&&(mPeers[i].participant.getParticipantId().equals(participant))) 
			{
				peerID = i+1; // peer 0 is always us, remote peers start at 1
				break;
			}
		}
		
		// Commit received data up to the C level
		GameLib.onDataReceived(peerID, data, data.length);
	}
	
	// Helper method that determines what is my Participant data (that is if I am connected to room)
	private void determineMyself(Room room)
	{
		// Runs once per room. Several room callbacks call it, but only the first, while mMyId is
		// still null, creates mMyself and starts its avatar download. onLeftRoom clears mMyId for
		// the next room.
		if (mMyId == null)
		{
			Log.w("GoogleMultiplayer", "determineMyself");

			mMyId = room.getParticipantId(Games.Players.getCurrentPlayerId(mGoogleApiClient));
			
			ArrayList<Participant> participants = room.getParticipants();
			
			// Determine myself
			for(int i = 0; i < participants.size(); i++)
			{
				// If the local id is not among the participants, mMyself stays null and
				// checkForMatchCompleteness keeps waiting.
				if(participants.get(i).getParticipantId().equals(mMyId)) 
				{
					mMyself = new Peer();
					mMyself.participant = participants.get(i);
					mMyself.initializeImageDownload();
					break;
				}
			}	
		}
	}

	// Callback when we have joined a room
	
	@Override
	public void onJoinedRoom(int statusCode, Room room) {
		Log.w("GoogleMultiplayer", "onJoinedRoom");
		
		// This preset holds only when room is null; otherwise determineLobbyOwnership overwrites
		// it from the creator id.
		mIsLocalPlayerOwner = false;
		
		if(room != null) {
			mRoomId = room.getRoomId();
			mCreatorId = room.getCreatorId();
			
			determineMyself(room);
			
			determineLobbyOwnership();
		}
		else // the room could not be joined: the game stops waiting for the opponent
			GameLib.onPeerLeft();
	}
	
	// Callback when we leave room

	@Override
	public void onLeftRoom(int statusCode, String roomId) {
		Log.w("GoogleMultiplayer", "onLeftRoom");
		mRoomId = null;
		mCreatorId = null;

		mMyId = null;
		mMyself = null;
		mIsLocalPlayerOwner = false;
		// peers who joined the room left with it, so the next room's opponents find free seats
		resetParticipantsTable();

		mAutomatching = false;
	}
	
	// Callback we are connected to the room

	@Override
	public void onRoomConnected(int statusCode, Room room) 
	{
		Log.w("GoogleMultiplayer", "onRoomConnected");
		
		if(room != null) {
			mRoomId = room.getRoomId();
			mCreatorId = room.getCreatorId();
			
			determineMyself(room);
			
			determineLobbyOwnership();
		}
		else // the room could not be connected: the game stops waiting for the opponent
			GameLib.onPeerLeft();
	}
	
	// Callback we are room created

	@Override
	public void onRoomCreated(int statusCode, Room room) {
		Log.w("GoogleMultiplayer", "onRoomCreated");
		// Kept true if room is null. With a room, ownership is recomputed from the creator id
		// below.
		mIsLocalPlayerOwner = true;
		
		if (room != null)
		{
			mRoomId = room.getRoomId();
			mCreatorId = room.getCreatorId();
			
			determineMyself(room);
			
			determineLobbyOwnership();
			
			// Notify of room creation
			GameLib.onMultiplayerRoomCreated();
		}
		else // the room could not be created: the game stops waiting for an opponent
			GameLib.onPeerLeft();
	}
	
	// Callback we are connected P2P

	@Override
	public void onP2PConnected(String participantId) {
		Log.w("GoogleMultiplayer", "onP2PConnected");
	}

	// Callback we are disconnected P2P

	@Override
	public void onP2PDisconnected(String participantId) {
		Log.w("GoogleMultiplayer", "onP2PDisconnected");
	}
	
	// Callback we are connected to the room

	@Override
	public void onConnectedToRoom(Room room) {
		Log.w("GoogleMultiplayer", "onConnectedToRoom");
		
		if(room != null) {
			mRoomId = room.getRoomId();
			mCreatorId = room.getCreatorId();
			
			determineLobbyOwnership();
		}

		determineLobbyOwnership();
		
		mConnectedToRoom = true;
		
		checkForMatchCompleteness();
	}
	
	// Determines whether the local player owns the lobby (is the room's creator)
	
	private void determineLobbyOwnership() 
	{
		Log.w("GoogleMultiplayer", "determineOwnership... Creator=" + mCreatorId + ", Me=" + mMyId);
		// mMyId must already be set here. onConnectedToRoom does not set it itself and relies on
		// an earlier onRoomCreated, onJoinedRoom or onRoomConnected.
		mIsLocalPlayerOwner = mMyId.equals(mCreatorId);
	}

	// Callback we are disconnected from room

	@Override
	public void onDisconnectedFromRoom(Room room) {
		Log.w("GoogleMultiplayer", "onDisconnectedFromRoom");
		// Only the peers and mMyself are cleared. mRoomId and mMyId survive until onLeftRoom, so
		// determineMyself will not rebuild mMyself before then.
		resetParticipantsTable();
	}
	
	// Callback peer declined to join our game

	@Override
	public void onPeerDeclined(Room room, List<String> participantIds) {
		Log.w("GoogleMultiplayer", "onPeerDeclined");
	}

	// Callback peer received invitation to the room

	@Override
	public void onPeerInvitedToRoom(Room room, List<String> participantIds) {
		Log.w("GoogleMultiplayer", "onPeerInvitedToRoom");
	}
	
	// Callback some peers joined the room

	@Override
	public void onPeerJoined(Room room, List<String> participantIds) {
		Log.w("GoogleMultiplayer", "onPeerJoined");
		ArrayList<Participant> participants = room.getParticipants();

		for(int i = 0; i < participants.size(); i++)
		{
			if(participantIds.contains(participants.get(i).getParticipantId())) 
			{
				// Find free seat in participants table
				for(int j = 0; j < mPeers.length; j++)
				{
					// Only empty seats are filled. A participant who joins while every seat is
					// taken is not stored, and messages from them arrive as peer 1.
					if (mPeers[j] == null)
					{
						mPeers[j] = new Peer();
						mPeers[j].participant = participants.get(i);
						mPeers[j].initializeImageDownload();
					}
				}
			}
		}
	}
	
	// Callback left the room

	@Override
	public void onPeerLeft(Room room, List<String> participantIds) {
		Log.w("GoogleMultiplayer", "onPeerLeft");
		
		for(int i = 0; i < mPeers.length; i++)
		{
			if (mPeers[i] != null)
			{
				// Peers are matched by participant id. GameLib.onPeerLeft is called even when none
				// of the ids was stored.
				if ((mPeers[i].participant!=null)&&(participantIds.contains(mPeers[i].participant.getParticipantId()))) 
				{
					mPeers[i] = null;
				}
			}			
		}
		
		GameLib.onPeerLeft();
	}
	
	// Callback when peer get's connected completely

	@Override
	public void onPeersConnected(Room room, List<String> participantIds) {
		Log.w("GoogleMultiplayer", "onPeersConnected");
	}
	
	// Callback when peer get's disconnected

	@Override
	public void onPeersDisconnected(Room room, List<String> participantIds) {
		Log.w("GoogleMultiplayer", "onPeersDisconnected");
	}
	
	// Callback when room is auto-matching

	@Override
	public void onRoomAutoMatching(Room room) {
		Log.w("GoogleMultiplayer", "onRoomAutoMatching");
	}
	
	// Callback when room is connecting

	@Override
	public void onRoomConnecting(Room room) {
		Log.w("GoogleMultiplayer", "onRoomConnecting");
	}
	
	// ****************************************************************************************************
	// End Google Play API specific routines
	// Achievements and leaderboards
	
	// Initializes mapping table for achievement and leaderboard IDs
	public void initMapping()
	{
		if (mBaseGameActivity == null)
		{
			Log.w("GoogleMultiplayer", "No mapping loaded. ACTIVITY object is null.");
			return;
		}
		
		// Check if currently initialized for the Anomaly 2
		String pkgName = mBaseGameActivity.getPackageName();
		// The name tables are filled only for two specific package names. For any other package
		// they stay empty, and every lookup below passes the game's name through unchanged.
		if ((pkgName==null)||
				((!pkgName.equalsIgnoreCase("com.elevenbitstudios.anomaly2game"))&&(!pkgName.equalsIgnoreCase("com.elevenbitstudios.anomaly2shield"))))
		{
			Log.w("GoogleMultiplayer", "Achievements and leaderboards mapping not found for package " + pkgName + ".");
			return;
		}
		
		Log.w("GoogleMultiplayer", "Initializing achievements and leaderboards mapping.");
		
		// LEADERBOARDS
		
		mMapperLea.put("GlobalScore", "CgkIxKKuveUMEAIQBw");
		
		mMapperLea.put("M01", "CgkIxKKuveUMEAIQCA");
		mMapperLea.put("M02", "CgkIxKKuveUMEAIQCQ");
		mMapperLea.put("M03", "CgkIxKKuveUMEAIQCg");
		mMapperLea.put("M04", "CgkIxKKuveUMEAIQCw");
		mMapperLea.put("M05", "CgkIxKKuveUMEAIQDA");
		mMapperLea.put("M06", "CgkIxKKuveUMEAIQDQ");
		mMapperLea.put("M07", "CgkIxKKuveUMEAIQDg");
		mMapperLea.put("M08", "CgkIxKKuveUMEAIQDw");
		mMapperLea.put("M09", "CgkIxKKuveUMEAIQEA");
		mMapperLea.put("M10", "CgkIxKKuveUMEAIQEQ");
		mMapperLea.put("M11", "CgkIxKKuveUMEAIQEg");
		mMapperLea.put("M12", "CgkIxKKuveUMEAIQEw");
		mMapperLea.put("M13", "CgkIxKKuveUMEAIQFA");
		mMapperLea.put("M14", "CgkIxKKuveUMEAIQFQ");
		mMapperLea.put("M15", "CgkIxKKuveUMEAIQFg");
		
		// ACHIEVEMENTS
		
		mMapperAch.put("M01", "CgkIxKKuveUMEAIQAQ");
		mMapperAch.put("M04", "CgkIxKKuveUMEAIQAg");
		mMapperAch.put("M10", "CgkIxKKuveUMEAIQAw");
		mMapperAch.put("M13", "CgkIxKKuveUMEAIQBA");
		mMapperAch.put("M15BLUE", "CgkIxKKuveUMEAIQBQ");
		mMapperAch.put("M15RED", "CgkIxKKuveUMEAIQBg");
		
		mMapperAch.put("DESTROY_10_TOWERS", "CgkIxKKuveUMEAIQFw");
		mMapperAch.put("DESTROY_100_TOWERS", "CgkIxKKuveUMEAIQGA");
		mMapperAch.put("DESTROY_1000_TOWERS", "CgkIxKKuveUMEAIQIA");
		mMapperAch.put("MORPH_5_TIMES", "CgkIxKKuveUMEAIQGQ");
		mMapperAch.put("MORPH_50_TIMES", "CgkIxKKuveUMEAIQGg");
		mMapperAch.put("MORPH_100_TIMES", "CgkIxKKuveUMEAIQGw");
		mMapperAch.put("GATHER_20_ABILITIES", "CgkIxKKuveUMEAIQHA");
		mMapperAch.put("GATHER_500_ABILITIES", "CgkIxKKuveUMEAIQHQ");
		mMapperAch.put("SELL_10_UNITS", "CgkIxKKuveUMEAIQHg");
		mMapperAch.put("SELL_10_UNITS_CHEAPER", "CgkIxKKuveUMEAIQHw");
		mMapperAch.put("BUY_10_UNIT", "CgkIxKKuveUMEAIQIQ");
		mMapperAch.put("BUY_50_UNIT", "CgkIxKKuveUMEAIQIg");
		mMapperAch.put("BUY_100_UNIT", "CgkIxKKuveUMEAIQIw");
		mMapperAch.put("FULL_UPGRADE", "CgkIxKKuveUMEAIQJA");
		mMapperAch.put("6_UNIT_CONVOY", "CgkIxKKuveUMEAIQJQ");
		mMapperAch.put("DESTROY_10_TOWERS_EACH_TYPE", "CgkIxKKuveUMEAIQJg");
		mMapperAch.put("COLLECT_10_CARUSAURUM", "CgkIxKKuveUMEAIQJw");
		mMapperAch.put("COLLECT_100_CARUSAURUM", "CgkIxKKuveUMEAIQKA");
		mMapperAch.put("COLLECT_1000_CARUSAURUM", "CgkIxKKuveUMEAIQKQ");
		mMapperAch.put("GOLD_MEDAL_1", "CgkIxKKuveUMEAIQKg");
		mMapperAch.put("GOLD_RUTHLESS_3", "CgkIxKKuveUMEAIQKw");
		mMapperAch.put("GOLD_EFFICIENT_3", "CgkIxKKuveUMEAIQLA");
		mMapperAch.put("GOLD_SWIFT_3", "CgkIxKKuveUMEAIQLQ");
		mMapperAch.put("EVERY_GOLD_MEDAL", "CgkIxKKuveUMEAIQLg");
		
		// MULTIPLAYER:
		
		mMapperAch.put("MP_PLAY_WITHOUT_SURRENDERING", "CgkIxKKuveUMEAIQLw");
		mMapperAch.put("MP_LOSE_5_MATCHES_IN_A_ROW", "CgkIxKKuveUMEAIQMA");
		mMapperAch.put("MP_WIN_AFTER_LOSING", "CgkIxKKuveUMEAIQMQ");
		mMapperAch.put("MP_BUY_MAX_TECH", "CgkIxKKuveUMEAIQMg");
		mMapperAch.put("MP_WIN_POINTS_ADVANTAGE", "CgkIxKKuveUMEAIQMw");
		mMapperAch.put("MP_WIN_IN_LESS_THAN_5_MIN", "CgkIxKKuveUMEAIQNA");
		mMapperAch.put("MP_HOLD_50_ABILITIES", "CgkIxKKuveUMEAIQNQ");
		mMapperAch.put("MP_UNLOCK_ALL_MAPS", "CgkIxKKuveUMEAIQNg");
		mMapperAch.put("MP_WIN_3_IN_A_ROW", "CgkIxKKuveUMEAIQNw");
		mMapperAch.put("MP_WIN_5_IN_A_ROW", "CgkIxKKuveUMEAIQOA");
		mMapperAch.put("MP_WIN_20_IN_TOTAL", "CgkIxKKuveUMEAIQOQ");
		mMapperAch.put("MP_WIN_50_IN_TOTAL", "CgkIxKKuveUMEAIQPA");
		mMapperAch.put("MP_WIN_100_IN_TOTAL", "CgkIxKKuveUMEAIQPQ");
		
		mMapperAch.put("MP_DESTROY_GEN", "CgkIxKKuveUMEAIQPg");
		mMapperAch.put("MP_WIN_WITH_SQUAD", "CgkIxKKuveUMEAIQQA");
		mMapperAch.put("MP_DMG_3_AIM_4", "CgkIxKKuveUMEAIQQQ");
		mMapperAch.put("MP_DESTROY_GEN_ONE_SHOT", "CgkIxKKuveUMEAIQQg");
		mMapperAch.put("MP_DESTROY_10_TOWERS_WITHOUT_UNIT", "CgkIxKKuveUMEAIQQw");
		mMapperAch.put("MP_DESTROY_25_TOWERS_WITHOUT_UNIT", "CgkIxKKuveUMEAIQRA");
		mMapperAch.put("MP_DESTROY_50_TOWERS_WITHOUT_UNIT", "CgkIxKKuveUMEAIQRQ");
		mMapperAch.put("MP_WIN_SQUAD_3_TIMES_IN_A_ROW", "CgkIxKKuveUMEAIQRg");
		mMapperAch.put("MP_WIN_SQUAD_ON_EVERY_MAP", "CgkIxKKuveUMEAIQRw");
		mMapperAch.put("MP_SQUAD_WORTH_VERY_MUCH", "CgkIxKKuveUMEAIQSA");
		mMapperAch.put("MP_DESTROY_WHOLE_SQUAD", "CgkIxKKuveUMEAIQSQ");
		mMapperAch.put("MP_PLAY_TOWERS", "CgkIxKKuveUMEAIQSg");
		mMapperAch.put("MP_WIN_BY_TOWERS", "CgkIxKKuveUMEAIQSw");
		mMapperAch.put("MP_DMG_3_BERSERK_4", "CgkIxKKuveUMEAIQTA");
		mMapperAch.put("MP_WIN_TOWERS_3_TIMES_IN_A_ROW", "CgkIxKKuveUMEAIQTQ");
		mMapperAch.put("MP_USE_3_WAVES_IN_A_ROW", "CgkIxKKuveUMEAIQTg");
		mMapperAch.put("MP_KILL_CONVOY_ONE_KAMIKADZE", "CgkIxKKuveUMEAIQTw");
		
		mMapperAch.put("MP_HARVEST_500_CARUSAURUM", "CgkIxKKuveUMEAIQUA");
		mMapperAch.put("MP_HARVEST_600_POINTS", "CgkIxKKuveUMEAIQUQ");
		mMapperAch.put("MP_HARVEST_90_ABILITIES", "CgkIxKKuveUMEAIQUg");
		mMapperAch.put("MP_WIN_TOWERS_ON_EVERY_MAP", "CgkIxKKuveUMEAIQUw");
	}
	
	// Reports score to the leaderboard
	public void MT_reportScore(String id, long score)
	{
		Log.w("GoogleMultiplayer", "reportScore " + id + " " + score);
		
		// An unmapped name is used as the leaderboard ID itself, so callers may also pass Play
		// Games IDs directly.
		String id_translated = mMapperLea.get(id);
		if (id_translated == null)
		{
			id_translated = id;
		}
		
		Games.Leaderboards.submitScore(mGoogleApiClient, id_translated, score);
	}
	
	// Displays basic leaderboard
	public void MT_displayLeaderboards(String id)
	{
		Log.w("GoogleMultiplayer", "displayLeaderboards " + id);
		
		String id_translated = mMapperLea.get(id);
		if (id_translated == null)
		{
			id_translated = id;
		}
		
		mBaseGameActivity.startActivityForResult(Games.Leaderboards.getLeaderboardIntent(mGoogleApiClient, id_translated), REQUEST_LEADERBOARD); 
	}
	
	// Displays all leaderboards
	public void MT_displayAllLeaderboards()
	{
		Log.w("GoogleMultiplayer", "displayAllLeaderboards");
		mBaseGameActivity.startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(mGoogleApiClient), REQUEST_LEADERBOARD); 
	}
	
	// Unlock achievement
	public void MT_unlockAchievement(String id)
	{
		Log.w("GoogleMultiplayer", "unlockAchievement " + id);
		
		// Same fallback for achievements: an unmapped name is sent as the achievement ID.
		String id_translated = mMapperAch.get(id);
		if (id_translated == null)
		{
			id_translated = id;
		}
		
		Games.Achievements.unlock(mGoogleApiClient, id_translated);
	}
	
	// Increment achievement status
	public void MT_incrementAchievement(String id)
	{
		Log.w("GoogleMultiplayer", "incrementAchievement " + id);
		
		String id_translated = mMapperAch.get(id);
		if (id_translated == null)
		{
			id_translated = id;
		}
		
		// Each call advances an incremental achievement by exactly one step.
		Games.Achievements.increment(mGoogleApiClient, id_translated, 1);
	}
	
	// Display achievements
	public void MT_displayAchievements()
	{
		Log.w("GoogleMultiplayer", "displayAchievements");
		
		mBaseGameActivity.startActivityForResult(Games.Achievements.getAchievementsIntent(mGoogleApiClient), REQUEST_ACHIEVEMENTS);
	}
	
	// Achievements and leaderboards
	// ****************************************************************************************************
	// End Google Play API specific routines
}
