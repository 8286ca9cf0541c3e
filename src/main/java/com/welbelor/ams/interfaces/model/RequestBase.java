package com.welbelor.ams.interfaces.model;

import org.json.JSONObject;

/**
 * Common part of the AMS requests: a name and a JSON form for the request log.
 */
public abstract class RequestBase {
    public String getName() {
        return getClass().getSimpleName();
    }

    public abstract JSONObject toJson();
}
