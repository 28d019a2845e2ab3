package com.google.android.gms.games.multiplayer.realtime;

import android.os.Bundle;

import java.util.ArrayList;

/**
 * Stand-in for Google Play Games: how a player creates or joins a room, and the player's listeners there.
 */
public class RoomConfig {
    final RoomUpdateListener updateListener;
    RoomStatusUpdateListener statusListener;
    RealTimeMessageReceivedListener messageListener;
    int variant;
    int autoMatchPlayers;
    final ArrayList<String> invitees = new ArrayList<>();
    String invitationId;

    private RoomConfig(RoomUpdateListener updateListener) {
        this.updateListener = updateListener;
    }

    public static Builder builder(RoomUpdateListener listener) {
        return new Builder(new RoomConfig(listener));
    }

    public static Bundle createAutoMatchCriteria(int minAutoMatchPlayers, int maxAutoMatchPlayers, long exclusiveBitMask) {
        Bundle criteria = new Bundle();
        criteria.putInt("min_automatch_players", minAutoMatchPlayers);
        criteria.putInt("max_automatch_players", maxAutoMatchPlayers);
        criteria.putLong("exclusive_bit_mask", exclusiveBitMask);
        return criteria;
    }

    public static class Builder {
        private final RoomConfig config;

        private Builder(RoomConfig config) {
            this.config = config;
        }

        public Builder setMessageReceivedListener(RealTimeMessageReceivedListener listener) {
            config.messageListener = listener;
            return this;
        }

        public Builder setRoomStatusUpdateListener(RoomStatusUpdateListener listener) {
            config.statusListener = listener;
            return this;
        }

        public Builder setVariant(int variant) {
            config.variant = variant;
            return this;
        }

        public Builder setAutoMatchCriteria(Bundle criteria) {
            // Only the maximum is read; the minimum and the exclusive bit mask are ignored when
            // rooms are matched.
            config.autoMatchPlayers = criteria.getInt("max_automatch_players");
            return this;
        }

        public Builder addPlayersToInvite(ArrayList<String> playerIds) {
            config.invitees.addAll(playerIds);
            return this;
        }

        public Builder setInvitationIdToAccept(String invitationId) {
            config.invitationId = invitationId;
            return this;
        }

        public RoomConfig build() {
            return config;
        }
    }
}
