// Stand-in for the LINE SDK: LineLoginApi. The login intent is the stand-in's LINE login screen
// and carries the test user. Handed back as the activity result data, it logs that user in
// (SUCCESS with profile and token); a result without data is the user's CANCEL.
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineProfile;
import com.linecorp.linesdk.api.LineApiClientBuilder;

public class LineLoginApi {
    private static final String EXTRA_USER_ID = "standin.line.user_id";
    private static final String EXTRA_NAME = "standin.line.display_name";

    public static Intent getLoginIntent(Context context, String channelId, LineAuthenticationParams params) {
        Intent intent = new Intent("com.linecorp.linesdk.standin.LOGIN");
        intent.putExtra(EXTRA_USER_ID, "U00000000000000000000000000000001");
        intent.putExtra(EXTRA_NAME, "Test User");
        return intent;
    }

    public static LineLoginResult getLoginResultFromIntent(Intent data) {
        if (data == null || !data.hasExtra(EXTRA_USER_ID)) {
            return new LineLoginResult(LineApiResponseCode.CANCEL, null, null, new LineApiError("login canceled"));
        }
        LineProfile profile = new LineProfile(data.getStringExtra(EXTRA_USER_ID), data.getStringExtra(EXTRA_NAME));
        LineAccessToken token = new LineAccessToken("standin-line-token-" + profile.getUserId());
        LineApiClientBuilder.signedInToken = token;
        LineApiClientBuilder.signedInProfile = profile;
        return new LineLoginResult(LineApiResponseCode.SUCCESS, profile, new LineCredential(token), null);
    }
}
