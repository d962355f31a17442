// Stand-in for Play Games' LeaderboardsClient: each player's highest score on each leaderboard is
// kept in memory; a player with no entry yet loads data that holds no score.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class LeaderboardsClient {
    static final String ACTION_SHOW_ALL = "com.google.android.gms.games.SHOW_LEADERBOARDS";
    private static final Map<String, Long> SCORES = new HashMap<>();
    private final String playerId;

    LeaderboardsClient(String playerId) {
        this.playerId = playerId;
    }

    public void submitScore(String leaderboardId, long score) {
        SCORES.merge(playerId + "/" + leaderboardId, score, Math::max);
    }

    /**
     * Time span and collection are ignored; one score per player.
     */
    public Task<AnnotatedData<LeaderboardScore>> loadCurrentPlayerLeaderboardScore(String leaderboardId, int timeSpan, int collection) {
        Long score = SCORES.get(playerId + "/" + leaderboardId);
        return Tasks.forResult(new AnnotatedData<>(score == null ? null : new LeaderboardScore(score)));
    }

    public Task<Intent> getAllLeaderboardsIntent() {
        return Tasks.forResult(new Intent(ACTION_SHOW_ALL));
    }
}
