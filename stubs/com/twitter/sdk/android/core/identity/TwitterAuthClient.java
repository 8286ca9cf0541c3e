// Stand-in for the Twitter Kit SDK: TwitterAuthClient.requestEmail. The active test user's email
// is answered on the main looper; a session that is not the active one fails.
package com.twitter.sdk.android.core.identity;

import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient {
    public void requestEmail(final TwitterSession session, final Callback<String> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (session != null && session == TwitterCore.getInstance().getSessionManager().getActiveSession()) {
                    callback.success(new Result<String>("test.user@example.com"));
                } else {
                    callback.failure(new TwitterException("no active session"));
                }
            }
        });
    }
}
