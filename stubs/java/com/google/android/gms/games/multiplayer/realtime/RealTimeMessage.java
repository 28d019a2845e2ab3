package com.google.android.gms.games.multiplayer.realtime;

/**
 * Stand-in for Google Play Games: the bytes that one participant sent another.
 */
public class RealTimeMessage {
    /**
     * There is no sender id, unlike Play Games' getSenderParticipantId.
     */
    private final byte[] messageData;

    RealTimeMessage(byte[] messageData) {
        this.messageData = messageData;
    }

    public byte[] getMessageData() {
        return messageData;
    }
}
