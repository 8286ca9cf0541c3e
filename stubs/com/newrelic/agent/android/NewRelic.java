// Stand-in for the NewRelic Android agent: the static calls the Orange bridge makes. Each call
// is recorded in `calls` as "name(arg, arg, ...)" so that a test can check what reached the agent.
package com.newrelic.agent.android;

import android.content.Context;

import com.newrelic.agent.android.util.NetworkFailure;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class NewRelic {
    /** Every call made to the agent, in order. */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    private final String token;
    private boolean defaultInteractions;

    private NewRelic(String token) {
        this.token = token;
    }

    private static void record(String name, Object... args) {
        StringBuilder line = new StringBuilder(name).append('(');
        for (int i = 0; i < args.length; i++) {
            line.append(i > 0 ? ", " : "").append(args[i]);
        }
        calls.add(line.append(')').toString());
    }

    public static void enableFeature(FeatureFlag flag) {
        record("enableFeature", flag);
    }

    public static NewRelic withApplicationToken(String token) {
        return new NewRelic(token);
    }

    public NewRelic withDefaultInteractions(boolean enabled) {
        defaultInteractions = enabled;
        return this;
    }

    public void start(Context context) {
        record("start", token, defaultInteractions);
    }

    public static boolean setUserId(String userId) {
        record("setUserId", userId);
        return true;
    }

    public static void noticeHttpTransaction(String url, String httpMethod, int statusCode, long startTime,
            long endTime, long bytesSent, long bytesReceived) {
        record("noticeHttpTransaction", url, httpMethod, statusCode, startTime, endTime, bytesSent, bytesReceived);
    }

    public static void noticeNetworkFailure(String url, String httpMethod, long startTime, long endTime,
            NetworkFailure failure) {
        record("noticeNetworkFailure", url, httpMethod, startTime, endTime, failure);
    }

    public static boolean setAttribute(String name, String value) {
        record("setAttribute", name, value);
        return true;
    }

    public static boolean removeAttribute(String name) {
        record("removeAttribute", name);
        return true;
    }

    public static boolean recordCustomEvent(String eventType, String eventName, Map<String, Object> attributes) {
        record("recordCustomEvent", eventType, eventName, new TreeMap<String, Object>(attributes));
        return true;
    }
}
