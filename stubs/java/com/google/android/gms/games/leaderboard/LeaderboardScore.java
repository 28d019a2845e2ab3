package com.google.android.gms.games.leaderboard;

/**
 * Stand-in for Google Play Games: a player's best score on a leaderboard, and its rank.
 */
public class LeaderboardScore {
    private final long rank;
    private final String player;
    private final long rawScore;

    LeaderboardScore(long rank, String player, long rawScore) {
        this.rank = rank;
        this.player = player;
        this.rawScore = rawScore;
    }

    /**
     * Unlike Play Games, there is no public getRank or getRawScore.
     */
    String getPlayer() {
        return player;
    }

    @Override
    public String toString() {
        return "rank=" + rank + " player=" + player + " score=" + rawScore;
    }
}
