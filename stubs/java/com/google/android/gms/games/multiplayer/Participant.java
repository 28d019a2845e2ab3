package com.google.android.gms.games.multiplayer;

/**
 * Stand-in for Google Play Games: a player in a room, under an id of that room's.
 */
public class Participant {
    private final String participantId;

    public Participant(String participantId) {
        this.participantId = participantId;
    }

    public String getParticipantId() {
        return participantId;
    }
}
