// Stand-in for the Twitter Kit SDK: TwitterLoginButton. A click starts the stand-in Twitter
// login screen for a result; the intent carries the test user. When the activity's result comes
// back through onActivityResult: RESULT_OK with that data makes the user's session active and
// calls success; anything else (a cancel) calls failure.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterLoginButton extends Button {
    private static final int REQUEST_CODE = 140;
    private static final String EXTRA_USER_ID = "standin.twitter.user_id";
    private static final String EXTRA_USER_NAME = "standin.twitter.user_name";

    private Callback<TwitterSession> callback;

    public TwitterLoginButton(final Context context) {
        super(context);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent("com.twitter.sdk.android.standin.LOGIN");
                intent.putExtra(EXTRA_USER_ID, 1000000000000000001L);
                intent.putExtra(EXTRA_USER_NAME, "testuser");
                ((Activity) context).startActivityForResult(intent, REQUEST_CODE);
            }
        });
    }

    public void setCallback(Callback<TwitterSession> callback) {
        this.callback = callback;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || callback == null) {
            return;
        }
        if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra(EXTRA_USER_ID)) {
            long userId = data.getLongExtra(EXTRA_USER_ID, 0L);
            TwitterSession session = new TwitterSession(
                    new TwitterAuthToken("standin-twitter-token-" + userId, "standin-twitter-secret-" + userId),
                    userId, data.getStringExtra(EXTRA_USER_NAME));
            TwitterCore.getInstance().getSessionManager().setActiveSession(session);
            callback.success(new Result<TwitterSession>(session));
        } else {
            callback.failure(new TwitterException("Authorization failed, request was canceled."));
        }
    }
}
