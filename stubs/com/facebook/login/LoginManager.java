// Stand-in for the Facebook SDK: LoginManager. logInWithReadPermissions starts the stand-in
// login screen for a result; the intent carries the test user's id. When the activity's result
// reaches the CallbackManager: RESULT_OK with that data logs the user in (a token valid for 60
// days) and calls onSuccess; RESULT_CANCELED calls onCancel; anything else calls onError.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class LoginManager {
    private static final int LOGIN_REQUEST_CODE = 64206;
    private static final String EXTRA_USER_ID = "standin.facebook.user_id";
    private static final LoginManager INSTANCE = new LoginManager();

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(LOGIN_REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_CANCELED) {
                    callback.onCancel();
                } else if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra(EXTRA_USER_ID)) {
                    String userId = data.getStringExtra(EXTRA_USER_ID);
                    AccessToken token = new AccessToken("standin-facebook-token-" + userId, userId,
                            new Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(60)));
                    AccessToken.setCurrentAccessToken(token);
                    callback.onSuccess(new LoginResult(token));
                } else {
                    callback.onError(new FacebookException("login failed, result " + resultCode));
                }
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent("com.facebook.standin.LOGIN");
        intent.putExtra(EXTRA_USER_ID, "100000000000001");
        activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
    }
}
