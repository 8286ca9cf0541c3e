// Stand-in for Google Play Games services: AchievementsClient, over the achievements Games keeps
// for the stand-in account (unlocked ids and steps per id); each change is printed.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class AchievementsClient {
    AchievementsClient() {
    }

    /** One achievement for each id the account has unlocked or made steps on. */
    public Task<AnnotatedData<AchievementBuffer>> load(boolean forceReload) {
        Set<String> ids = new TreeSet<String>(Games.unlockedAchievements);
        ids.addAll(Games.achievementSteps.keySet());
        List<Achievement> achievements = new ArrayList<Achievement>();
        for (int i = 0; i < ids.size(); i++) {
            achievements.add(new Achievement() {
                @Override
                public Achievement freeze() {
                    return this;
                }
            });
        }
        return Task.forResult(new AnnotatedData<AchievementBuffer>(new AchievementBuffer(achievements)));
    }

    public Task<Intent> getAchievementsIntent() {
        return Task.forResult(new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS"));
    }

    public Task<Void> unlockImmediate(String id) {
        Games.unlockedAchievements.add(id);
        Games.print("unlockImmediate(" + id + ")");
        return Task.forResult(null);
    }

    /** The steps never go down, as with the real service. */
    public Task<Boolean> setStepsImmediate(String id, int numSteps) {
        Games.achievementSteps.merge(id, numSteps, Math::max);
        Games.print("setStepsImmediate(" + id + ", " + numSteps + ")");
        return Task.forResult(false);
    }

    public Task<Boolean> incrementImmediate(String id, int numSteps) {
        Games.achievementSteps.merge(id, numSteps, Integer::sum);
        Games.print("incrementImmediate(" + id + ", " + numSteps + ")");
        return Task.forResult(false);
    }
}
