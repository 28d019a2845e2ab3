package com.google.android.gms.games.multiplayer.realtime;

import com.google.android.gms.games.multiplayer.Participant;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for Google Play Games: a real-time room. Its participants stay listed after they leave.
 */
public class Room {
    final String roomId;
    final int variant;
    final int size;
    int openAutoMatchSlots;
    final ArrayList<Participant> participants = new ArrayList<>();
    /** The listeners of those still in the room, by participant id. */
    final Map<String, RoomConfig> members = new LinkedHashMap<>();

    Room(String roomId, RoomConfig config) {
        this.roomId = roomId;
        variant = config.variant;
        openAutoMatchSlots = config.autoMatchPlayers;
        size = 1 + config.autoMatchPlayers + config.invitees.size();
    }

    /** A player's participant id in any room. */
    static String participantId(String playerId) {
        // The id comes from the player id and is the same in every room; Play Games gives each
        // room its own participant ids.
        return "p:" + playerId;
    }

    public String getRoomId() {
        return roomId;
    }

    public ArrayList<Participant> getParticipants() {
        return new ArrayList<>(participants);
    }

    public ArrayList<String> getParticipantIds() {
        ArrayList<String> ids = new ArrayList<>();
        for (Participant participant : participants) {
            ids.add(participant.getParticipantId());
        }
        return ids;
    }

    public String getParticipantId(String playerId) {
        String id = participantId(playerId);
        return getParticipantIds().contains(id) ? id : null;
    }

    @Override
    public String toString() {
        return roomId + getParticipantIds();
    }
}
