package com.google.android.gms.games.multiplayer.realtime;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.multiplayer.Participant;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play Games' real-time multiplayer: a plain in-process room server for this process's
 * signed-in clients. It auto-matches rooms of the same variant, invites players, connects a room once all
 * its players are in, delivers messages and tells the others when one leaves.
 */
public class RealTimeMultiplayer {
    private final List<Room> rooms = new ArrayList<>();

    /**
     * Every listener is called synchronously, before these methods return; Play Games reports room
     * events asynchronously on the main thread.
     */
    public void create(GoogleApiClient client, RoomConfig config) {
        String self = Room.participantId(client.getPlayerId());
        Room room = null;
        for (Room open : rooms) {
            if (config.autoMatchPlayers > 0 && open.openAutoMatchSlots > 0 && open.variant == config.variant
                    && !open.members.containsKey(self)) {
                room = open;
            }
        }
        if (room == null) {
            room = new Room("room" + (rooms.size() + 1), config);
            rooms.add(room);
        } else {
            room.openAutoMatchSlots--;
        }
        enter(room, self, config);
        config.updateListener.onRoomCreated(GamesStatusCodes.STATUS_OK, room);
        for (String invitee : config.invitees) {
            Games.Invitations.send(room.roomId, invitee);
        }
        connectWhenFull(room);
    }

    public void join(GoogleApiClient client, RoomConfig config) {
        Room room = find(Games.Invitations.accept(config.invitationId));
        if (room == null) {
            config.updateListener.onJoinedRoom(GamesStatusCodes.STATUS_INVITATION_REMOVED, null);
            return;
        }
        enter(room, Room.participantId(client.getPlayerId()), config);
        config.updateListener.onJoinedRoom(GamesStatusCodes.STATUS_OK, room);
        connectWhenFull(room);
    }

    public void leave(GoogleApiClient client, RoomUpdateListener listener, String roomId) {
        Room room = find(roomId);
        String self = Room.participantId(client.getPlayerId());
        if (room != null && room.members.remove(self) != null) {
            room.openAutoMatchSlots = 0;
            if (room.participants.get(0).getParticipantId().equals(self)) {
                Games.Invitations.removeAll(roomId);
            }
            for (RoomConfig other : room.members.values()) {
                // The status listeners only ever get onPeersDisconnected and
                // onDisconnectedFromRoom; joining and connecting are reported only through
                // onRoomConnected.
                other.statusListener.onPeersDisconnected(room, List.of(self));
            }
            if (room.members.size() == 1) {
                room.members.values().iterator().next().statusListener.onDisconnectedFromRoom(room);
            }
        }
        listener.onLeftRoom(GamesStatusCodes.STATUS_OK, roomId);
    }

    public void sendReliableMessage(GoogleApiClient client, Object callback, byte[] messageData, String roomId,
            String recipientParticipantId) {
        Room room = find(roomId);
        RoomConfig recipient = room == null ? null : room.members.get(recipientParticipantId);
        if (recipient != null) {
            recipient.messageListener.onRealTimeMessageReceived(new RealTimeMessage(messageData.clone()));
        }
    }

    private Room find(String roomId) {
        for (Room room : rooms) {
            if (room.roomId.equals(roomId)) {
                return room;
            }
        }
        return null;
    }

    private static void enter(Room room, String participantId, RoomConfig config) {
        room.participants.add(new Participant(participantId));
        room.members.put(participantId, config);
    }

    private static void connectWhenFull(Room room) {
        if (room.members.size() == room.size) {
            for (RoomConfig member : new ArrayList<>(room.members.values())) {
                member.updateListener.onRoomConnected(GamesStatusCodes.STATUS_OK, room);
            }
        }
    }
}
