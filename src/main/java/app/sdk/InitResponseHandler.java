/*
 * Turns the init endpoint's reply into SessionState.ready and an OnInitListener result. A
 * successful reply whose JSON has return_code 1 is saved through AppConfig with an expiry stamp
 * and marks the session ready. An empty body, any other return code or unparsable JSON marks it
 * not ready and reports AMS_ERROR_NETWORK. An HTTP failure reports the status code and body as the
 * message.
 */
package app.sdk;

import app.sdk.net.ResponseCallback;

import com.welbelor.ams.api.model.APIResponse;
import com.welbelor.ams.common.constant.ErrorCode;
import com.welbelor.ams.interfaces.listener.OnInitListener;
import com.welbelor.ams.interfaces.model.ResultInit;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 초기 호출 관련 콜백 핸들러
 */
public class InitResponseHandler implements ResponseCallback {

    /**
     * Shared manager: its config receives the init data, and its initListener, when set, receives
     * the outcome.
     */
    public final AmsManager manager;

    public InitResponseHandler(AmsManager manager) {
        this.manager = manager;
    }

    /**
     * 요청 결과에 따른 콜백
     * @param response 성공 여부와 텍스트 데이터
     */
    @Override
    public void onResponse(APIResponse response) {
        if (response.isSuccessful()) {
            String responseText = response.getResponseText();
            // An empty body counts as a failed init even though the HTTP call succeeded.
            if (responseText.length() < 1) {
                SessionState.ready = false;
                OnInitListener initListener = manager.initListener;
                if (initListener != null) {
                    initListener.onResult(new ResultInit()
                            .setCode(ErrorCode.AMS_ERROR_NETWORK.value())
                            .setMessage(ErrorCode.AMS_ERROR_NETWORK.message()));
                }
            } else {
                try {
                    JSONObject json = new JSONObject(responseText);
                    // optInt yields 0 when the key is missing or not numeric, so an absent
                    // return_code takes the failure branch.
                    if (json.optInt("return_code") == 1) {
                        // 초기화 유효 기간 (분 단위)
                        int duration = json.optInt("duration");
                        // A zero, negative or missing duration falls back to 10080 minutes, which
                        // is seven days.
                        if (duration < 1) {
                            duration = 10080;
                        }
                        // With no settings map the expiry is not recorded, but the data is still
                        // saved and the session still marked ready.
                        if (manager.config.settings != null) {
                            HashMap<String, Object> expires = new HashMap<>();
                            long now = new Date().getTime();
                            // 60000L promotes the product to long, so large minute counts do not
                            // overflow int; duration 10 gives now plus 600000 ms.
                            expires.put("init_expires", new Date(now + duration * 60000L).getTime());
                            manager.config.settings.putAll(expires);
                        }
                        // Saves the raw response text, not the parsed object.
                        manager.config.saveInitData(responseText);
                        SessionState.ready = true;
                        // Readiness is set before the listener check, so it holds even when no
                        // listener is registered.
                        if (manager.initListener == null) {
                            return;
                        }
                        manager.initListener.onResult(new ResultInit()
                                .setCode(ErrorCode.AMS_ERROR_SUCCESS.value())
                                .setMessage(ErrorCode.AMS_ERROR_SUCCESS.message()));
                    } else {
                        SessionState.ready = false;
                        if (manager.initListener == null) {
                            return;
                        }
                        manager.initListener.onResult(new ResultInit()
                                .setCode(ErrorCode.AMS_ERROR_NETWORK.value())
                                .setMessage(ErrorCode.AMS_ERROR_NETWORK.message()));
                    }
                } catch (JSONException e) {
                    // A body that is not JSON fails the init like a refused one.
                    SessionState.ready = false;
                    if (manager.initListener != null) {
                        manager.initListener.onResult(new ResultInit()
                                .setCode(ErrorCode.AMS_ERROR_NETWORK.value())
                                .setMessage(ErrorCode.AMS_ERROR_NETWORK.message()));
                    }
                }
            }
        }
        else {
            // The message joins status and body with a colon, as in "500:timeout";
            // SessionState.ready is left as it was on this path.
            manager.initListener.onResult(new ResultInit()
                    .setCode(ErrorCode.AMS_ERROR_NETWORK.value())
                    .setMessage(response.getResponseCode() + ":" + response.getResponseText()));
        }
    }
}
