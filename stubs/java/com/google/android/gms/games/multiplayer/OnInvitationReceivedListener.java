package com.google.android.gms.games.multiplayer;

/**
 * Stand-in for Google Play Games: hears of the invitations sent to the player, and of their removal.
 */
public interface OnInvitationReceivedListener {
    void onInvitationReceived(Invitation invitation);

    void onInvitationRemoved(String invitationId);
}
