// Stand-in for Google Play Games services: LeaderboardsClient. The stand-in account's best score
// per leaderboard id is kept in scores; each submission is printed.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.leaderboard.ScoreSubmissionData;
import com.google.android.gms.tasks.Task;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LeaderboardsClient {
    public static final Map<String, Long> scores = new ConcurrentHashMap<String, Long>();

    LeaderboardsClient() {
    }

    public Task<Intent> getLeaderboardIntent(String leaderboardId) {
        return Task.forResult(new Intent("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES")
                .putExtra("com.google.android.gms.games.LEADERBOARD_ID", leaderboardId));
    }

    public Task<ScoreSubmissionData> submitScoreImmediate(String leaderboardId, long score) {
        scores.merge(leaderboardId, score, Math::max);
        Games.print("submitScoreImmediate(" + leaderboardId + ", " + score + ")");
        return Task.forResult(new ScoreSubmissionData());
    }
}
