/*
 * Push result that carries a request id and a token beside the shared code and message.
 */
package com.welbelor.ams.interfaces.model;

import app.sdk.model.base.ResultBase;

public class ResultReceivePush extends ResultBase<ResultReceivePush> {
    private String reqId;
    private String token;

    public ResultReceivePush setReqId(String reqId) { this.reqId = reqId; return this; }
    public ResultReceivePush setToken(String token) { this.token = token; return this; }

    public String getReqId() { return reqId; }
    public String getToken() { return token; }

    @Override
    public String toString() {
        // The token is left out of the text form; only the request id is appended to the code and
        // message.
        return super.toString() + ", reqId=" + reqId;
    }
}
