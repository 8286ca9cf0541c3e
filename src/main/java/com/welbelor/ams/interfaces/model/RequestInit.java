/*
 * Builder-style init request. Each setter stores one value and returns this for chaining, and the
 * getters read the values back unchanged. toJson builds the form written to the request log from
 * the fields other than the activity and the client secret.
 */
package com.welbelor.ams.interfaces.model;

import android.app.Activity;

import com.welbelor.ams.common.constant.ServerMode;
import com.welbelor.ams.common.constant.ServerRegion;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestInit extends RequestBase {
    private Activity activity;
    private String serviceCode;
    private ServerMode serverMode;
    private ServerRegion serverRegion;
    private String oAuthClientId;
    private String oAuthClientSecret;
    private String uuid;
    private String adid;
    private String country;
    private String language;
    private String clientIp;

    public RequestInit setActivity(Activity activity) { this.activity = activity; return this; }
    public RequestInit setServiceCode(String serviceCode) { this.serviceCode = serviceCode; return this; }
    public RequestInit setServerMode(ServerMode serverMode) { this.serverMode = serverMode; return this; }
    public RequestInit setServerRegion(ServerRegion serverRegion) { this.serverRegion = serverRegion; return this; }
    public RequestInit setOAuthClientId(String oAuthClientId) { this.oAuthClientId = oAuthClientId; return this; }
    public RequestInit setOAuthClientSecret(String oAuthClientSecret) { this.oAuthClientSecret = oAuthClientSecret; return this; }
    public RequestInit setUUID(String uuid) { this.uuid = uuid; return this; }
    public RequestInit setADID(String adid) { this.adid = adid; return this; }
    public RequestInit setCountry(String country) { this.country = country; return this; }
    public RequestInit setLanguage(String language) { this.language = language; return this; }
    public RequestInit setClientIp(String clientIp) { this.clientIp = clientIp; return this; }

    public Activity getActivity() { return activity; }
    public String getServiceCode() { return serviceCode; }
    public ServerMode getServerMode() { return serverMode; }
    public ServerRegion getServerRegion() { return serverRegion; }
    public String getOAuthClientId() { return oAuthClientId; }
    public String getOAuthClientSecret() { return oAuthClientSecret; }
    public String getUUID() { return uuid; }
    public String getADID() { return adid; }
    public String getCountry() { return country; }
    public String getLanguage() { return language; }
    public String getClientIp() { return clientIp; }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // putOpt skips null values, so a field left unset is absent from the JSON instead of
            // being written as null.
            json.putOpt("service_code", serviceCode);
            // The enum object itself is stored, and the JSON text writes it through toString as
            // its upper-case name, such as LIVE, not the lower-case value().
            json.putOpt("server_mode", serverMode);
            json.putOpt("server_region", serverRegion);
            // Only the client id goes into this JSON; the secret set through setOAuthClientSecret
            // is never written here, so it stays out of the logged form.
            json.putOpt("client_id", oAuthClientId);
            json.putOpt("uuid", uuid);
            json.putOpt("adid", adid);
            json.putOpt("country", country);
            json.putOpt("language", language);
            json.putOpt("client_ip", clientIp);
        } catch (JSONException ignore) { }
        return json;
    }
}
