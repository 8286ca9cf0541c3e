// Stand-in for the Twitter Kit SDK: DefaultLogger.
package com.twitter.sdk.android.core;

public class DefaultLogger {
    public DefaultLogger(int logLevel) {
    }
}
