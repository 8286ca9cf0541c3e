// Stand-in for Google Play Games services: Games, giving the players, videos, achievements and
// leaderboards clients and the legacy Games.Achievements API. The stand-in's Play Games account keeps its achievements here:
// unlocked ids and the steps reached per id. Each change is printed with the account's state after it.
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.achievement.Achievements;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

public final class Games {
    public static final Set<String> unlockedAchievements = ConcurrentHashMap.newKeySet();
    public static final Map<String, Integer> achievementSteps = new ConcurrentHashMap<String, Integer>();

    static void print(String call) {
        System.out.println("Play Games " + call + ": unlocked " + new TreeSet<String>(unlockedAchievements) + ", steps "
                + new TreeMap<String, Integer>(achievementSteps) + ", scores " + new TreeMap<String, Long>(LeaderboardsClient.scores));
    }

    public static final Achievements Achievements = new Achievements() {
        @Override
        public Intent getAchievementsIntent(GoogleApiClient client) {
            return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
        }

        @Override
        public void unlock(GoogleApiClient client, String id) {
            unlockedAchievements.add(id);
            print("unlock(" + id + ")");
        }

        @Override
        public void unlockImmediate(GoogleApiClient client, String id) {
            unlockedAchievements.add(id);
            print("unlockImmediate(" + id + ")");
        }

        @Override
        public void increment(GoogleApiClient client, String id, int numSteps) {
            achievementSteps.merge(id, numSteps, Integer::sum);
            print("increment(" + id + ", " + numSteps + ")");
        }
    };

    public static PlayersClient getPlayersClient(Activity activity, GoogleSignInAccount account) {
        return new PlayersClient(account);
    }

    public static VideosClient getVideosClient(Activity activity, GoogleSignInAccount account) {
        return new VideosClient();
    }

    public static AchievementsClient getAchievementsClient(Activity activity, GoogleSignInAccount account) {
        return new AchievementsClient();
    }

    public static LeaderboardsClient getLeaderboardsClient(Activity activity, GoogleSignInAccount account) {
        return new LeaderboardsClient();
    }
}
