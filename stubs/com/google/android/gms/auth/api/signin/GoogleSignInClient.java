// Stand-in for Google Play services auth: GoogleSignInClient. The sign-in intent is the
// stand-in's sign-in screen and carries the test identity (see GoogleSignIn). Silent sign-in
// succeeds only when an account is already signed in, as on a device without a consented account.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    static final String EXTRA_ID = "standin.google.id";
    static final String EXTRA_EMAIL = "standin.google.email";
    static final String EXTRA_NAME = "standin.google.name";
    static final String EXTRA_AUTH_CODE = "standin.google.auth_code";

    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        Intent intent = new Intent("com.google.android.gms.auth.standin.GOOGLE_SIGN_IN");
        intent.putExtra(EXTRA_ID, "110000000000000000001");
        intent.putExtra(EXTRA_EMAIL, "test.user@example.com");
        intent.putExtra(EXTRA_NAME, "Test User");
        if (options.serverClientId != null) {
            intent.putExtra(EXTRA_AUTH_CODE, "standin-auth-code-" + options.serverClientId);
        }
        return intent;
    }

    public Task<GoogleSignInAccount> silentSignIn() {
        if (GoogleSignIn.lastSignedIn == null) {
            return Task.forException(new ApiException(4, "sign-in required"));
        }
        return Task.forResult(GoogleSignIn.lastSignedIn);
    }

    public Task<Void> signOut() {
        GoogleSignIn.lastSignedIn = null;
        return Task.forResult(null);
    }
}
