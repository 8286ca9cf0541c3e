// Stand-in for the legacy Google Play Games API: Games.Achievements (the members the plugin
// calls). The implementation is in Games.
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public interface Achievements {
    Intent getAchievementsIntent(GoogleApiClient client);

    void unlock(GoogleApiClient client, String id);

    void unlockImmediate(GoogleApiClient client, String id);

    void increment(GoogleApiClient client, String id, int numSteps);
}
