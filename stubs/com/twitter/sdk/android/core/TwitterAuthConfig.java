// Stand-in for the Twitter Kit SDK: TwitterAuthConfig (consumer key and secret).
package com.twitter.sdk.android.core;

public class TwitterAuthConfig {
    public TwitterAuthConfig(String consumerKey, String consumerSecret) {
    }
}
