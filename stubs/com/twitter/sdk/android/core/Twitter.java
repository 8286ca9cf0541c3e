// Stand-in for the Twitter Kit SDK: Twitter.initialize.
package com.twitter.sdk.android.core;

public class Twitter {
    public static void initialize(TwitterConfig config) {
    }
}
