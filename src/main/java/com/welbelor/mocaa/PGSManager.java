/*
 * Groups the sign-in, achievements, leaderboard and videos helpers, created once per instance, and
 * passes activity setup and results to all four in a fixed order, sign-in first.
 */
package com.welbelor.mocaa;

import android.app.Activity;
import android.content.Intent;

public class PGSManager {
    private MocaaPgsSignIn mSignIn = new MocaaPgsSignIn();
    private PGSAchievements mAchivements = new PGSAchievements();
    private PGSLeaderboard mLeaderboard = new PGSLeaderboard();
    private VideosController mVideos = new VideosController();


    public PGSAchievements getAchievements() {
        return mAchivements;
    }

    public PGSLeaderboard getLeaderboard() {
        return mLeaderboard;
    }

    public MocaaPgsSignIn getSignIn() {
        return mSignIn;
    }

    public VideosController getVideos() {
        return this.mVideos;
    }

    /**
     * Sign-in is set up first because the other three helpers receive it. The method returns this
     * for chaining.
     */
    public PGSManager initialize(Activity activity, String serverClientId) {
        mSignIn.initialize(activity, serverClientId);
        mAchivements.initialize(activity, mSignIn);
        mLeaderboard.initialize(activity, mSignIn);
        mVideos.initialize(activity, mSignIn);
        return this;
    }

    /**
     * Forwards the same activity result to all four helpers in the order they were set up, then
     * returns this.
     */
    public PGSManager onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        mSignIn.onActivityResult(activity, requestCode, resultCode, data);
        mAchivements.onActivityResult(activity, requestCode, resultCode, data);
        mLeaderboard.onActivityResult(activity, requestCode, resultCode, data);
        mVideos.onActivityResult(activity, requestCode, resultCode, data);
        return this;
    }
}
