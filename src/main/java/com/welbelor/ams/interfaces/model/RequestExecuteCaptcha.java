/*
 * Builder-style request for one captcha run. Chained setters fill the activity, the game account
 * number and an optional property map. isValid requires the activity, and toJson gives the form
 * written to the request log.
 */
package com.welbelor.ams.interfaces.model;

import android.app.Activity;

import app.sdk.data.model.ValidatableRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

public class RequestExecuteCaptcha extends RequestBase implements ValidatableRequest {
    private Activity activity;
    private int gameAccountNo;
    private HashMap<String, String> property;

    public RequestExecuteCaptcha setActivity(Activity activity) { this.activity = activity; return this; }
    public RequestExecuteCaptcha setGameAccountNo(int gameAccountNo) { this.gameAccountNo = gameAccountNo; return this; }
    public RequestExecuteCaptcha setProperty(HashMap<String, String> property) { this.property = property; return this; }

    public Activity getActivity() { return activity; }
    public int getGameAccountNo() { return gameAccountNo; }
    public HashMap<String, String> getProperty() { return property; }

    /** The challenge runs on the activity, so one is needed. */
    @Override
    public boolean isValid() {
        return activity != null;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // The activity is left out of the JSON, and an account number that was never set is
            // written as 0.
            json.put("game_account_no", gameAccountNo);
            // When no map was set, the property key is simply absent instead of being present with
            // an empty or null value.
            if (property != null) {
                json.put("property", new JSONObject(property));
            }
        } catch (JSONException ignore) { }
        return json;
    }
}
