/*
 * Factories for game, platform and device log requests, each returned unstarted.
 */
package com.welbelor.mocaa;

import android.app.Activity;

import com.welbelor.mocaa.result.MocaaListener;

import org.json.JSONObject;

/**
 * Creates log API requests. Each is returned unsent; the caller starts it with request().
 */
public class LogRequests {

    /**
     * ApiRequestTask takes the log before refer and keyword, so the arguments are reordered here
     * instead of being passed in the caller's order.
     */
    public static ApiRequestTask makeGameLogRequest(Activity activity, String refer, String keyword, String log, MocaaListener.ApiListener listener) {
        return new ApiRequestTask(ApiRequestTask.ApiTarget.Game, activity, log, refer, keyword, listener);
    }

    /**
     * Two overloads let content be a JSONObject or a String. Both pass content, category and
     * action in the same order.
     */
    public static ApiRequestTask makePlatformLogRequest(Activity activity, JSONObject content, String category, String action, MocaaListener.ApiListener listener) {
        return new ApiRequestTask(ApiRequestTask.ApiTarget.Platform, activity, content, category, action, listener);
    }

    public static ApiRequestTask makePlatformLogRequest(Activity activity, String content, String category, String action, MocaaListener.ApiListener listener) {
        return new ApiRequestTask(ApiRequestTask.ApiTarget.Platform, activity, content, category, action, listener);
    }

    public static DeviceLogTask makeDeviceLogRequest(Activity activity, MocaaListener.ApiListener listener) {
        return new DeviceLogTask(activity, listener);
    }
}
