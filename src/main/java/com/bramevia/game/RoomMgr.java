/*
 * Runs a single real-time multiplayer room for the activity, receiving Play Games room, status,
 * message and invitation callbacks and passing their outcomes to native methods. Creating or
 * joining a room leads to onRoomCreated or onJoinedRoom, then onRoomConnected, which records the
 * participants and this device's participant id and reports them to native code. After that, the
 * static sendBytes sends the filled part of the shared sendBuf to every other participant, and
 * leaveRoom leaves the stored room. Static entry points reach the newest instance through a weak
 * reference set in the constructor and do nothing once it is gone.
 */
package com.bramevia.game;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessageReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomStatusUpdateListener;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateListener;
import com.bramevia.engine.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class RoomMgr implements RoomUpdateListener, RealTimeMessageReceivedListener, RoomStatusUpdateListener, OnInvitationReceivedListener {
	private static final String TAG = "Room";

	/**
	 * Set by onRoomCreated and onRoomConnected; while it is null, implLeaveRoom does nothing.
	 */
	private String roomId = null;
	/**
	 * Set only in onRoomConnected, together with participantSelf; sendBytesImpl refuses to send
	 * while either is null.
	 */
	private ArrayList<Participant> participants = null;
	private String participantSelf = null;
	private final GoogleApiClient googleApiClient;

	private native void nativeOnRoomComplete(String participantSelf, String[] participants);
	private native void nativeOnDisconnect();
	private native void nativeOnError(int statusCode);

	private final Activity context;

	/**
	 * Holds the most recently received invitation id and is cleared when that same invitation is
	 * removed.
	 */
	private String incomingInvitationId = null;

	RoomMgr(Activity context, GoogleApiClient googleApiClient) {
		this.context = context;
		this.googleApiClient = googleApiClient;
		// Each new instance replaces the static reference, so sendBytes and leaveRoom act on the
		// newest RoomMgr; the reference is weak, so it does not keep the object alive.
		self = new WeakReference<>(this);
	}

	// Called when we get an invitation to play a game. We react by showing that to the user.
	@Override
	public void onInvitationReceived(Invitation invitation) {
		// We got an invitation to play a game! So, store it in
		// incomingInvitationId
		// and show the invitation inbox.
		incomingInvitationId = invitation.getInvitationId();

		// Every invitation opens the inbox at once; the player's choice returns to the activity's
		// onActivityResult under the inbox request code.
		showInvitationInbox();
	}

	@Override
	public void onInvitationRemoved(String invitationId) {
		// A removal clears the stored id only when it matches; removals of other invitations are
		// ignored.
		if (incomingInvitationId != null && incomingInvitationId.equals(invitationId))
			incomingInvitationId = null;
	}

	private void showInvitationInbox() {
		Intent intent = Games.Invitations.getInvitationInboxIntent(googleApiClient);
		context.startActivityForResult(intent, IntentCodes.INVITATION_INBOX);
	}

	@Override
	public void onJoinedRoom(int statusCode, Room room) {
		Log.d(TAG, "onJoinedRoom(" + statusCode + ", " + room + ")");
		// A failed join goes to native through nativeOnError with the status code, and no waiting
		// room is shown.
		if (statusCode != GamesStatusCodes.STATUS_OK) {
			// report the error
			Log.e(TAG, "*** Error: onRoomConnected, status " + statusCode);
			showGameError(statusCode);
			return;
		}

		showWaitingRoom(room);
	}


	@Override
	public void onLeftRoom(int statusCode, String roomId) {
		// we have left the room
		Log.i(TAG, "left " + roomId);
	}

	@Override
	public void onP2PConnected(String participantId) {
	}

	@Override
	public void onP2PDisconnected(String participantId) {
	}

    /*
     * COMMUNICATIONS SECTION. Methods that implement the game's network
     * protocol.
     */

	private static byte[] sendBuf = new byte[1400];
	/**
	 * One-element holder for the number of valid bytes in sendBuf. sendBytes sends the first
	 * sendSize[0] bytes, so both must hold the message before each call. For example, a value of 3
	 * sends sendBuf[0..2]; a negative value throws, and sendBytes turns that into false.
	 */
	private static int[] sendSize = new int[1];


	/**
	 * Called when room has been created
	 */
	@Override
	public void onRoomCreated(int statusCode, Room room) {
		// On failure, the status is passed to native and no room id is stored.
		if (statusCode != GamesStatusCodes.STATUS_OK) {
			Log.e(TAG, "*** Error: onRoomCreated, status " + statusCode);
			showGameError(statusCode);
			return;
		}

		// save room ID
		roomId = room.getRoomId();

		showWaitingRoom(room);
	}

	/**
	 * Called when room is fully connected.
	 */
	@Override
	public void onRoomConnected(int statusCode, Room room) {
		Log.d(TAG, "onRoomConnected(" + statusCode + ", " + room + ")");
		if (statusCode != GamesStatusCodes.STATUS_OK) {
			// report the error
			Log.e(TAG, "*** Error: onRoomConnected, status " + statusCode);
			showGameError(statusCode);
			return;
		}

		// Participant ids are copied into a String[] in room order; in a two-player room ids has
		// length 2, and selfId is one of them.
		roomId = room.getRoomId();
		participants = room.getParticipants();
		// Messages are addressed by participant id, so the signed-in player's id is mapped to this
		// room's participant id.
		String playerId = Games.Players.getCurrentPlayerId(googleApiClient);
		String selfId = room.getParticipantId(playerId);
		ArrayList<String> participantIds = room.getParticipantIds();
		String[] ids = new String[participantIds.size()];
		for (int i = 0; i < ids.length; ++i) {
			ids[i] = participantIds.get(i);
		}
		nativeOnRoomComplete(selfId, ids);
		// From this point sendBytesImpl has both participants and participantSelf and can send.
		participantSelf = selfId;
	}

	private void showWaitingRoom(Room room) {
	}

	@Override
	public void onConnectedToRoom(Room room) {
	}

	/**
	 * Called when a peer declines the invitation to join the room
	 */
	@Override
	public void onPeerDeclined(Room room, List<String> participantIds) {
		// Peer declined.
	}

	@Override
	public void onPeerInvitedToRoom(Room room, List<String> participantIds) {
		Log.i(TAG, "onPeerInvitedToRoom " + room.toString());
	}

	/**
	 * Called when a peer joins the room, but the room is not ready for game-play yet.
	 */
	@Override
	public void onPeerJoined(Room room, List<String> participantIds) {
		// Peer joined
	}

	/**
	 * Called when a peer leaves
	 */
	@Override
	public void onPeerLeft(Room room, List<String> peersWhoLeft) {

	}

	@Override
	public void onPeersConnected(Room room, List<String> peers) {
	}

	@Override
	public void onRoomAutoMatching(Room room) {
		Log.i(TAG, "onRoomAutoMatching " + room.toString());
	}

	@Override
	public void onRoomConnecting(Room room) {
		Log.i(TAG, "onRoomConnecting " + room.toString());
	}

	private void showGameError(int statusCode) {
		nativeOnError(statusCode);
	}

	@Override
	public void onDisconnectedFromRoom(Room room) {
		// Forwards the disconnect to native only; the stored room fields keep their values.
		nativeOnDisconnect();
	}

	/**
	 * Called when peers disconnect. game-specific.
	 */
	@Override
	public void onPeersDisconnected(Room room, List<String> peersWhoLeft) {
		// toGo is the room's participant count minus those who left; for example, 4 participants
		// with 1 leaving gives 3.
		nativePeersDisconnected(peersWhoLeft, room.getParticipantIds().size() - peersWhoLeft.size());
	}

	private native void nativePeersDisconnected(List<String> peersWhoLeft, int toGo);

	public void acceptInviteToRoom(String invitationId) {
		// accept the invitation
		Log.d(TAG, "Accepting invitation: " + invitationId);
		// Uses this object in all three listener roles, as makeBasicRoomConfigBuilder does, so the
		// join result arrives at onJoinedRoom.
		RoomConfig.Builder roomConfigBuilder = RoomConfig.builder(this);
		roomConfigBuilder.setInvitationIdToAccept(invitationId).setMessageReceivedListener(this).setRoomStatusUpdateListener(this);
		RoomConfig roomConfig = roomConfigBuilder.build();
		Games.RealTimeMultiplayer.join(googleApiClient, roomConfig);
	}

	private static WeakReference<RoomMgr> self;

	private static boolean sendBytes() {
		// Returns false when no instance is alive, and turns any exception from sending into false
		// as well.
		RoomMgr roomMgr = self == null ? null : self.get();
		if (roomMgr == null)
			return false;

		try {
			return roomMgr.sendBytesImpl();
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
		return false;
	}

	private boolean sendBytesImpl() {
		if (participants == null || participantSelf == null)
			return false;

		// Copying gives each send an array that later writes to the shared sendBuf cannot change.
		byte[] message = Arrays.copyOf(sendBuf, sendSize[0]);
		for (Participant p : participants) {
			String id = p.getParticipantId();
			// Skips this device; every other participant gets a reliable message with no callback.
			// True therefore means the sends were issued, not that they were delivered.
			if (id.equals(participantSelf))
				continue;

			Games.RealTimeMultiplayer.sendReliableMessage(googleApiClient, null, message, roomId, id);
		}

		return true;
	}

	/**
	 * Called when we receive a real-time message from the network.
	 */
	@Override
	public void onRealTimeMessageReceived(RealTimeMessage message) {
		// Only the raw bytes go to native; the sender's id is not passed.
		nativeMessageReceived(message.getMessageData());
	}


	private native void nativeMessageReceived(byte[] messageData);

    private static void leaveRoom() {
        // Does nothing when no instance is alive; exceptions are printed and swallowed.
        RoomMgr rm = self == null ? null : self.get();
        if (rm == null)
            return;

        try {
            rm.implLeaveRoom();
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    private void implLeaveRoom() {
        // Leaves only when a non-empty room id is stored; the result arrives at onLeftRoom, which
        // only logs it.
        if (roomId != null && !"".equals(roomId)) {
            Games.RealTimeMultiplayer.leave(googleApiClient, this, roomId);
        }
    }
}
