// Stand-in for Play Games' LeaderboardVariant: the time span and collection of a leaderboard view.
// The stand-in keeps one all-time public score per player.
package com.google.android.gms.games.leaderboard;

public interface LeaderboardVariant {
    int TIME_SPAN_ALL_TIME = 2;
    int COLLECTION_PUBLIC = 0;
}
