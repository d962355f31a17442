// Stand-in for Play Games' AchievementsClient: the achievements each player unlocked are kept in
// memory, and the achievements screen's intent lists the player's in its "unlocked" extra.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AchievementsClient {
    static final String ACTION_SHOW = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";
    static final String EXTRA_UNLOCKED = "unlocked";
    private static final Map<String, ArrayList<String>> UNLOCKED = new HashMap<>();
    private final String playerId;

    AchievementsClient(String playerId) {
        this.playerId = playerId;
    }

    /**
     * Kept in static memory only, never sent to a server.
     */
    public void unlock(String id) {
        ArrayList<String> unlocked = UNLOCKED.computeIfAbsent(playerId, player -> new ArrayList<>());
        if (!unlocked.contains(id)) {
            unlocked.add(id);
        }
    }

    public Task<Intent> getAchievementsIntent() {
        return Tasks.forResult(new Intent(ACTION_SHOW).putStringArrayListExtra(EXTRA_UNLOCKED,
                new ArrayList<>(UNLOCKED.getOrDefault(playerId, new ArrayList<>()))));
    }
}
