package com.welbelor.mocaa;

import android.app.Activity;
import android.util.Base64;

import com.welbelor.mocaa.result.MocaaApiResult;
import com.welbelor.mocaa.result.MocaaListener;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.nio.file.Files;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads the file at filePath under fileName, Base64-encoded in the body. A file that cannot be
 * read ends the request with 100103.
 */
class UploadBinaryTask extends AbstractApiRequest {

    private Activity activity;
    private MocaaListener.ApiListener listener;
    private String filePath;
    private String fileName;
    private String responseBody;
    private Exception httpException;
    private int httpCode;

    public UploadBinaryTask(Activity activity, String filePath, String fileName, MocaaListener.ApiListener listener) {
        this.activity = activity;
        this.filePath = filePath;
        this.fileName = fileName;
        this.listener = listener;
    }

    private String readFileBase64() throws IOException {
        return Base64.encodeToString(Files.readAllBytes(new File(filePath).toPath()), Base64.NO_WRAP);
    }

    private String buildRequestBody() throws JSONException, IOException {
        MocaaSDKImp sdk = MocaaSDK.getSdk();
        ClientConfig config = sdk.getConfig();

        JSONObject body = new JSONObject();
        body.put("service_code", JsonValueEncoder.encode(config.getServiceCode()));
        body.put("game_account_no", sdk.getGameAccountNo());
        body.put("file_name", JsonValueEncoder.encode(fileName));
        body.put("file_data", readFileBase64());
        body.put("params", "");
        body.put("client_ip", JsonValueEncoder.encode(MocaaDevice.getClientIp(activity)));

        return body.toString();
    }

    @Override
    protected void onHttpResult(int c, String string, Exception exception) {
        if (listener != null) {
            MocaaApiResult result = MocaaApiResult.resultFromHttpResult(c, string, exception);
            listener.onResult(result);
        }
    }

    @Override
    protected void deliverResult() {
        if (listener != null) {
            MocaaApiResult result = MocaaApiResult.resultFromHttpResult(httpCode, responseBody, httpException);
            listener.onResult(result);
        }
    }

    @Override
    protected void sendRequest() {
        try {
            String endpoint = ApiEndpoints.getFullRestApiAddress(ApiEndpoints.ApiEndpoint.UPLOAD_BINARY);
            String requestBody = buildRequestBody();
            HttpURLConnection conn = ConnectionFactory.createConnectionForMAPIApi(endpoint, getTokenManager().getAccessToken());
            new HttpRequester().request(conn, requestBody, new HttpRequester.ResponseCallback() {
                @Override
                public void onRequestResult(int respCode, String respBody, Exception e) {
                    if (401 == respCode) {
                        getTokenManager().expiredAccessToken();
                        changeStatus(RequestStatus.STATUS_NEED_ACCESSTOKEN);
                        return;
                    }
                    UploadBinaryTask.this.httpCode = respCode;
                    responseBody = respBody;
                    httpException = e;
                    changeStatus(RequestStatus.STATUS_CALLBACK);
                }
            });
        } catch (Exception e) {
            if (listener != null) {
                listener.onResult(MocaaApiResult.resultFromError(100103, e));
            }
        }
    }
}
