// Stand-in for the Naver login SDK: OAuthErrorCode of the last login.
package com.nhn.android.naverlogin.data;

public enum OAuthErrorCode {
    NONE,
    CLIENT_USER_CANCEL
}
