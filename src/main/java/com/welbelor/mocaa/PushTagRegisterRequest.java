/*
 * Registers a push notification tag for this device with the Mocaa API and reports the outcome to
 * an optional ApiListener. sendRequest posts the service code, device uuid,
 * MocaaConst.kPNS_TYPE_ANDROID as pns_type, the tag and the client IP. A 401 expires the access
 * token and sets STATUS_NEED_ACCESSTOKEN, while any other response is stored and STATUS_CALLBACK
 * is set so deliverResult can report it. Every listener call here is guarded by a null check.
 */
package com.welbelor.mocaa;

import android.app.Activity;

import com.welbelor.mocaa.result.MocaaApiResult;
import com.welbelor.mocaa.result.MocaaListener;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * MOCAA SDK 에서 알림 Tag 를 등록하기 위한 기능을 제공한다.
 */
class PushTagRegisterRequest extends AbstractApiRequest {
	private Activity activity;
	private MocaaListener.ApiListener listener;
	private final String pushTag;
	private int responseCode;
	private String responseBody;
	private Exception responseError;

	/**
	 * 등록할 Tag 값을 할당해 준다.
	 *
	 * @param activity Activity
	 * @param tag 등록할 태그값.
	 * @param listener the listener
	 */
	public PushTagRegisterRequest(Activity activity, String tag, MocaaListener.ApiListener listener) {
		this.activity = activity;
		this.listener = listener;
		this.pushTag = tag;
	}

	/**
	 * serviceCode and clientIp go in as they are, while uuid and tag pass through
	 * JsonValueEncoder. org.json's put drops a key whose value is null, so a null service code or
	 * client IP leaves that key out.
	 */
	private String buildRequestBody() throws JSONException {
		String serviceCode = MocaaSDK.getSdk().getConfig().getServiceCode();
		String uuid = MocaaDevice.getUUID(activity);
		String clientIp = MocaaDevice.getClientIp(activity);

		JSONObject jsonBody = new JSONObject();
		jsonBody.put("service_code", serviceCode);
		jsonBody.put("uuid", JsonValueEncoder.toJsonValue(uuid));
		jsonBody.put("pns_type", MocaaConst.kPNS_TYPE_ANDROID);
		jsonBody.put("tag", JsonValueEncoder.toJsonValue(pushTag));
		jsonBody.put("client_ip", clientIp);
		return jsonBody.toString();
	}

    /**
     * Converts the raw HTTP outcome to a result for the listener; nothing happens without a
     * listener.
     */
    @Override
    protected void onHttpResult(int responseCode, String responseBody, Exception returnException) {
        if (listener != null) {
            MocaaApiResult result = MocaaApiResult.resultFromHttpResult(responseCode, responseBody, returnException);
            listener.onResult(result);
        }
    }

	@Override
	protected void deliverResult() {
		// Every non-401 response reaches the listener, when one is set, here unchanged. There is no
		// separate success branch.
		if (listener != null) {
			MocaaApiResult result = MocaaApiResult.resultFromHttpResult(responseCode, responseBody, responseError);
			listener.onResult(result);
		}
	}

	/**
	 * 알림 Tag 등록 요청을 전송한다.
	 */
	@Override
	protected void sendRequest() {
		try {

			// A JSONException from the body or a connection failure is caught below and, when a
			// listener is set, reported as SDK_INTERNAL_EXCEPTION.
			String url = ApiEndpoints.getFullRestApiAddress(ApiEndpoints.ApiEndpoint.REGIST_TAG);
			String requestBody = buildRequestBody();
			HttpURLConnection connection = ConnectionFactory.createConnectionForMAPIApi(url, getTokenManager().getAccessToken());

			HttpRequester requester = new HttpRequester();
			requester.request(connection, requestBody, new HttpRequester.ResponseCallback() {
                @Override
                public void onRequestResult(int responseCode, String responseBody, Exception e) {
					// On 401 the response is discarded and not reported, and the request returns
					// to STATUS_NEED_ACCESSTOKEN.
					if (HttpURLConnection.HTTP_UNAUTHORIZED == responseCode) {
						getTokenManager().expiredAccessToken();
						changeStatus(AbstractApiRequest.RequestStatus.STATUS_NEED_ACCESSTOKEN);
					} else {
						// The response is stored before STATUS_CALLBACK because deliverResult
						// reads these fields.
						PushTagRegisterRequest.this.responseCode = responseCode;
						PushTagRegisterRequest.this.responseBody = responseBody;
						PushTagRegisterRequest.this.responseError = e;
						changeStatus(AbstractApiRequest.RequestStatus.STATUS_CALLBACK);
					}
				}
            });

		} catch (Exception e) {
			if (listener != null) {
				listener.onResult(MocaaApiResult.resultFromError(MocaaError.SDK_INTERNAL_EXCEPTION, e));
			}
		}
	}
}
