package com.google.android.gms.games.multiplayer.realtime;

/**
 * Stand-in for Google Play Games: receives the messages sent to the player in a room.
 */
public interface RealTimeMessageReceivedListener {
    void onRealTimeMessageReceived(RealTimeMessage message);
}
