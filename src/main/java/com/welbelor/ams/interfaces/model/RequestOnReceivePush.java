/*
 * Wraps a push payload; toJson returns the very object given to the setter, or a new empty one
 * when none was set.
 */
package com.welbelor.ams.interfaces.model;

import org.json.JSONObject;

public class RequestOnReceivePush extends RequestBase {
    private JSONObject pushData;

    public RequestOnReceivePush setPushData(JSONObject pushData) { this.pushData = pushData; return this; }

    public JSONObject getPushData() { return pushData; }

    @Override
    public JSONObject toJson() {
        return pushData == null ? new JSONObject() : pushData;
    }
}
