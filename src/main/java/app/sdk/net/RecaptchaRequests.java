/*
 * Static helpers build a JSON body for each captcha and init endpoint, get a new Retrofit client
 * from RetrofitProvider, and enqueue the call. enqueueCall folds both outcomes into one
 * APIResponse for the ResponseCallback. That response carries either the HTTP code with the body
 * or error body, or code 500 with the exception message when no reply arrives.
 */
package app.sdk.net;

import app.sdk.common.util.AppConfig;

import com.welbelor.ams.api.model.APIResponse;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RecaptchaRequests {
    public static final AppConfig config = AppConfig.getInstance();

    /**
     * 보안문자 사용량 체크 API 요청
     */
    public static void requestCheckShow(int gameAccountNo, ResponseCallback callback) {
        // Every body carries service_code. A JSONException is swallowed, so a failed put leaves
        // that field out and the request is still sent.
        final JSONObject body = new JSONObject();
        {
            try {
                body.put("service_code", config.getServiceCode());
                body.put("game_account_no", gameAccountNo);
                body.put("uuid", config.getUuid());
            } catch (JSONException ignore) { }
        }

        // create builds a new client and AuthInterceptor on each call, so changes to server
        // settings apply from the next request.
        Call<String> call = RetrofitProvider.create()
                .create(RecaptchaApi.class)
                .checkShow(body.toString());
        enqueueCall(call, callback);
    }

    /**
     * 보안문자 수행 로그 API 요청
     */
    public static void sendLog(int gameAccountNo, String type, int code, String message, ResponseCallback callback) {
        final JSONObject body = new JSONObject();
        {
            try {
                body.put("service_code", config.getServiceCode());
                body.put("game_account_no", gameAccountNo);
                body.put("uuid", config.getUuid());
                // The caller's type, code and message are passed through unchanged.
                body.put("log_type", type);
                body.put("return_code", code);
                body.put("memo", message);
            } catch (JSONException ignore) { }
        }

        Call<String> call = RetrofitProvider.create()
                .create(RecaptchaApi.class)
                .logRecaptcha(body.toString());

        enqueueCall(call, callback);
    }

    /**
     * 보안문자 검증 API 요청
     */
    public static void requestVerify(int gameAccountNo, String token, ResponseCallback callback) {
        final JSONObject body = new JSONObject();
        {
            try {
                body.put("service_code", config.getServiceCode());
                body.put("game_account_no", gameAccountNo);
                body.put("uuid", config.getUuid());
                // The caller's token is sent for checking by the verify endpoint.
                body.put("token", token);
            } catch (JSONException ignore) { }
        }

        Call<String> call = RetrofitProvider.create()
                .create(RecaptchaApi.class)
                .verifyRecaptcha(body.toString());

        enqueueCall(call, callback);
    }

    /**
     * 서비스 초기화 요청
     */
    public static void requestInit(ResponseCallback callback) {
        // Init sends only the service code; its reply goes to the callback, such as
        // InitResponseHandler.
        final JSONObject body = new JSONObject();
        {
            try {
                body.put("service_code", config.getServiceCode());
            } catch (JSONException ignore) { }
        }

        Call<String> call = RetrofitProvider.create()
                .create(RecaptchaApi.class)
                .initCommon(body.toString());
        enqueueCall(call, callback);
    }

    public static void enqueueCall(Call<String> call, ResponseCallback callback) {
        // enqueue runs the call off the calling thread; the callback fires later.
        call.enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Failures with no HTTP reply, such as network errors, are reported as status 500
                // with the exception message as text.
                APIResponse response = new APIResponse()
                        .setResponseCode(500)
                        .setResponseText(t.getMessage());
                callback.onResponse(response);
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // A non-2xx reply carries its error body's text; if reading that text fails, the
                // exception message is used instead.
                APIResponse r = new APIResponse().setResponseCode(response.code());
                if (response.isSuccessful()) {
                    r.setResponseText(response.body());
                } else {
                    try { r.setResponseText(response.errorBody().string()); } catch (java.io.IOException e) { r.setResponseText(e.getMessage()); }
                }
                callback.onResponse(r);
            }
        });
    }
}
