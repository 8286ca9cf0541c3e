/*
 * Builder-style request whose chained setters hold an activity, an expiry in minutes, a request id
 * and a token; toJson writes only the expiry and the request id.
 */
package com.welbelor.ams.interfaces.model;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestOnLogin extends RequestBase {
    private Activity activity;
    private int expiredMinute;
    private String reqId;
    private String token;

    public RequestOnLogin setActivity(Activity activity) { this.activity = activity; return this; }
    public RequestOnLogin setExpiredMinute(int expiredMinute) { this.expiredMinute = expiredMinute; return this; }
    public RequestOnLogin setReqId(String reqId) { this.reqId = reqId; return this; }
    public RequestOnLogin setToken(String token) { this.token = token; return this; }

    public Activity getActivity() { return activity; }
    public int getExpiredMinute() { return expiredMinute; }
    public String getReqId() { return reqId; }
    public String getToken() { return token; }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // The expiry is always written, as 0 if it was never set, while putOpt drops a null
            // request id.
            json.put("expired_minute", expiredMinute);
            // The token is not added, so it never appears in this JSON form.
            json.putOpt("req_id", reqId);
        } catch (JSONException ignore) { }
        return json;
    }
}
