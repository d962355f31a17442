// Stand-in for Play Games' PlayersClient: it answers the signed-in account's player.
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PlayersClient {
    private final String displayName;

    PlayersClient(String displayName) {
        this.displayName = displayName;
    }

    public Task<Player> getCurrentPlayer() {
        return Tasks.forResult(new Player(displayName));
    }
}
