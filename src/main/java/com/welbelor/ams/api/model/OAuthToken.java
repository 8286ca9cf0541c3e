package com.welbelor.ams.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of v1/oauth/token.
 */
public class OAuthToken {
    @SerializedName("access_token")
    public String accessToken;

    /** Seconds the token stays valid. */
    @SerializedName("expires_in")
    public long expiresIn;
}
