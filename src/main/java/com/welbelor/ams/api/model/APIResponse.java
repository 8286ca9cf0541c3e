/*
 * Mutable holder filled through chained setters; the body defaults to an empty string, not null.
 */
package com.welbelor.ams.api.model;

/**
 * HTTP code and body text of one AMS call.
 */
public class APIResponse {
    private int responseCode;
    private String responseText = "";

    public APIResponse setResponseCode(int responseCode) {
        this.responseCode = responseCode;
        return this;
    }

    public APIResponse setResponseText(String responseText) {
        this.responseText = responseText;
        return this;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getResponseText() {
        return responseText;
    }

    /**
     * Any 2xx code counts, so 204 passes while 199 and 300 fail; a code never set stays 0 and
     * fails.
     */
    public boolean isSuccessful() {
        return responseCode >= 200 && responseCode < 300;
    }
}
