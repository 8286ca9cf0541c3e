package com.welbelor.mocaa;

import android.app.Activity;
import android.content.Intent;

public class PGSManager {
    private PGSSignIn mSignIn = new PGSSignIn();
    private PGSAchievements mAchivements = new PGSAchievements();
    private PGSLeaderboard mLeaderboard = new PGSLeaderboard();
    private PGSVideos mVideos = new PGSVideos();


    public PGSAchievements getAchievements() {
        return mAchivements;
    }

    public PGSLeaderboard getLeaderboard() {
        return mLeaderboard;
    }

    public PGSSignIn getSignIn() {
        return mSignIn;
    }

    public PGSVideos getVideos() {
        return this.mVideos;
    }

    public PGSManager initialize(Activity activity, String serverClientId) {
        mSignIn.initialize(activity, serverClientId);
        mAchivements.initialize(activity, mSignIn);
        mLeaderboard.initialize(activity, mSignIn);
        mVideos.initialize(activity, mSignIn);
        return this;
    }

    public PGSManager onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        mSignIn.onActivityResult(activity, requestCode, resultCode, data);
        mAchivements.onActivityResult(activity, requestCode, resultCode, data);
        mLeaderboard.onActivityResult(activity, requestCode, resultCode, data);
        mVideos.onActivityResult(activity, requestCode, resultCode, data);
        return this;
    }
}
