package com.google.android.gms.games.leaderboard;

/**
 * Stand-in for Google Play Games: a leaderboard's time span and collection. The stand-in keeps one of each.
 */
public interface LeaderboardVariant {
    int TIME_SPAN_ALL_TIME = 2;
    int COLLECTION_PUBLIC = 0;
}
