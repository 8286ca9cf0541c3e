// Stand-in for the LINE SDK: LineApiClientBuilder. The client answers from the stand-in's LINE
// login state: the token and profile of the last successful login, until logout.
package com.linecorp.linesdk.api;

import android.content.Context;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiResponse;
import com.linecorp.linesdk.LineProfile;

public class LineApiClientBuilder {
    /** Set by the stand-in LineLoginApi when a login succeeds; cleared by logout. */
    public static volatile LineAccessToken signedInToken;
    public static volatile LineProfile signedInProfile;

    public LineApiClientBuilder(Context context, String channelId) {
    }

    public LineApiClient build() {
        return new LineApiClient() {
            @Override
            public LineApiResponse<LineAccessToken> getCurrentAccessToken() {
                LineAccessToken token = signedInToken;
                return token != null ? LineApiResponse.createAsSuccess(token) : LineApiResponse.<LineAccessToken>createAsError();
            }

            @Override
            public LineApiResponse<LineProfile> getProfile() {
                LineProfile profile = signedInProfile;
                return signedInToken != null ? LineApiResponse.createAsSuccess(profile) : LineApiResponse.<LineProfile>createAsError();
            }

            @Override
            public LineApiResponse<?> logout() {
                signedInToken = null;
                signedInProfile = null;
                return LineApiResponse.createAsSuccess(null);
            }
        };
    }
}
