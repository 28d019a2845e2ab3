package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.multiplayer.Invitations;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMultiplayer;

/**
 * Stand-in for Google Play Games: its services, kept in this process for its signed-in clients.
 */
public final class Games {
    /**
     * A plain string here, not the Api object Play services hands to
     * GoogleApiClient.Builder.addApi.
     */
    public static final Object API = "Games.API";
    public static final Object SCOPE_GAMES = "Games.SCOPE_GAMES";
    public static final Leaderboards Leaderboards = new Leaderboards();
    public static final Invitations Invitations = new Invitations();
    public static final RealTimeMultiplayer RealTimeMultiplayer = new RealTimeMultiplayer();
    public static final Players Players = new Players();

    public static final class Players {
        public String getCurrentPlayerId(GoogleApiClient client) {
            return client.getPlayerId();
        }
    }
}
