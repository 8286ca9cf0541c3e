package app.sdk.net;

import com.welbelor.ams.api.model.APIResponse;

/**
 * REST API 서비스 콜백인터페이스
 */
public interface ResponseCallback {
    /**
     * Receives the HTTP code and the text for both successful and failed requests.
     */
    void onResponse(APIResponse result);
}
