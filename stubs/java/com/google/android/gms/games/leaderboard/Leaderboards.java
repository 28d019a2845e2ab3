package com.google.android.gms.games.leaderboard;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google Play Games' leaderboards, kept in memory for this process's signed-in players:
 * each player's best (highest) score, ranked highest first from rank 1.
 */
public class Leaderboards {
    public interface LoadPlayerScoreResult {
        LeaderboardScore getScore();
    }

    public interface LoadScoresResult {
        LeaderboardScoreBuffer getScores();
    }

    private final Map<String, Map<String, Long>> boards = new HashMap<>();

    public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
        // Keeps each player's highest score, as a larger-is-better board would; a Play Games board
        // may instead be set so that smaller is better.
        boards.computeIfAbsent(leaderboardId, id -> new HashMap<>()).merge(client.getPlayerId(), score, Math::max);
    }

    public PendingResult<LoadPlayerScoreResult> loadCurrentPlayerLeaderboardScore(GoogleApiClient client,
            String leaderboardId, int timeSpan, int collection) {
        LeaderboardScore own = null;
        for (LeaderboardScore score : ranked(leaderboardId)) {
            if (score.getPlayer().equals(client.getPlayerId())) {
                own = score;
            }
        }
        LeaderboardScore result = own;
        return new PendingResult<>(() -> result);
    }

    public PendingResult<LoadScoresResult> loadTopScores(GoogleApiClient client, String leaderboardId, int timeSpan,
            int collection, int maxResults, boolean forceReload) {
        List<LeaderboardScore> scores = ranked(leaderboardId);
        LeaderboardScoreBuffer top = new LeaderboardScoreBuffer(scores.subList(0, Math.min(maxResults, scores.size())));
        return new PendingResult<>(() -> top);
    }

    private List<LeaderboardScore> ranked(String leaderboardId) {
        List<Map.Entry<String, Long>> best = new ArrayList<>(boards.getOrDefault(leaderboardId, Map.of()).entrySet());
        best.sort(Map.Entry.<String, Long>comparingByValue().reversed());
        List<LeaderboardScore> scores = new ArrayList<>();
        for (Map.Entry<String, Long> entry : best) {
            scores.add(new LeaderboardScore(scores.size() + 1, entry.getKey(), entry.getValue()));
        }
        return scores;
    }
}
