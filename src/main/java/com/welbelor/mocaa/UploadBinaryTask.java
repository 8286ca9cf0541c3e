/*
 * Builds the JSON body of an UPLOAD_BINARY pass-through request: the service code, the SDK's game
 * account number, the file name and the whole file, Base64-encoded. The file is read from disk
 * only when the body is built, not when the task is constructed, so its contents are the ones on
 * disk at that moment.
 */
package com.welbelor.mocaa;

import android.app.Activity;
import android.util.Base64;

import com.welbelor.mocaa.result.MocaaListener;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads the file at filePath under fileName, Base64-encoded in the body. A file that cannot be
 * read ends the request with 100103.
 */
class UploadBinaryTask extends PassThroughRequest {

    private String filePath;
    private String fileName;

    public UploadBinaryTask(Activity activity, String filePath, String fileName, MocaaListener.ApiListener listener) {
        super(activity, ApiEndpoints.ApiEndpoint.UPLOAD_BINARY, listener);
        this.filePath = filePath;
        this.fileName = fileName;
    }

    /**
     * The whole file is loaded into memory at once; NO_WRAP keeps the Base64 text on one line, so
     * no newline characters end up inside the JSON string value.
     */
    private String readFileBase64() throws IOException {
        return Base64.encodeToString(Files.readAllBytes(new File(filePath).toPath()), Base64.NO_WRAP);
    }

    @Override
    protected String buildRequestBody() throws JSONException, IOException {
        MocaaSDKImp sdk = MocaaSDK.getSdk();
        ClientConfig config = sdk.getConfig();

        JSONObject body = new JSONObject();
        body.put("service_code", JsonValueEncoder.encode(config.getServiceCode()));
        body.put("game_account_no", sdk.getGameAccountNo());
        body.put("file_name", JsonValueEncoder.encode(fileName));
        // An IOException from reading the file is not caught here; it propagates out of
        // buildRequestBody, so no body is produced for a missing or unreadable file.
        body.put("file_data", readFileBase64());
        body.put("params", "");
        body.put("client_ip", JsonValueEncoder.encode(MocaaDevice.getClientIp(activity)));

        return body.toString();
    }
}
