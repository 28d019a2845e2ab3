package com.google.android.gms.games.multiplayer;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Play Games' invitations: the pending invitations of this process's players,
 * sent to each invitee's registered listener.
 */
public class Invitations {
    private final Map<String, OnInvitationReceivedListener> listeners = new HashMap<>();
    private final ArrayList<Invitation> pending = new ArrayList<>();

    public void registerInvitationListener(GoogleApiClient client, OnInvitationReceivedListener listener) {
        listeners.put(client.getPlayerId(), listener);
    }

    /** The inbox screen's intent: it carries the player's pending invitations under "invitations". */
    public Intent getInvitationInboxIntent(GoogleApiClient client) {
        ArrayList<Invitation> own = new ArrayList<>();
        for (Invitation invitation : pending) {
            if (invitation.invitee.equals(client.getPlayerId())) {
                own.add(invitation);
            }
        }
        return new Intent("com.google.android.gms.games.SHOW_INVITATIONS").putParcelableArrayListExtra("invitations", own);
    }

    /** The room server's part: invites a player to a room. */
    public void send(String roomId, String invitee) {
        Invitation invitation = new Invitation(roomId + "/" + invitee, roomId, invitee);
        pending.add(invitation);
        OnInvitationReceivedListener listener = listeners.get(invitee);
        if (listener != null) {
            // Called synchronously inside send, on the caller's thread, whereas Play Games calls
            // its listeners on the main thread.
            listener.onInvitationReceived(invitation);
        }
    }

    /** The room server's part: takes a pending invitation up; its room's id, or null when there is none. */
    public String accept(String invitationId) {
        for (Invitation invitation : pending) {
            if (invitation.invitationId.equals(invitationId)) {
                pending.remove(invitation);
                return invitation.roomId;
            }
        }
        return null;
    }

    /** The room server's part: removes the invitations to a room, telling their invitees. */
    public void removeAll(String roomId) {
        for (Invitation invitation : new ArrayList<>(pending)) {
            if (invitation.roomId.equals(roomId)) {
                pending.remove(invitation);
                OnInvitationReceivedListener listener = listeners.get(invitation.invitee);
                if (listener != null) {
                    listener.onInvitationRemoved(invitation.invitationId);
                }
            }
        }
    }
}
