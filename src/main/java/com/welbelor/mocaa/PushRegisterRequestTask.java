/*
 * Posts a request to the OPEN endpoint carrying the service code, device UUID, time zone, local
 * time, push number, client IP and the Android push type. sendRequest builds this body, opens a
 * connection with the current access token and sends it. A 401 expires the token and sets the
 * access-token status again; any other reply is stored for deliverResult. deliverResult wraps the
 * stored reply in a MocaaApiResult for the listener, if one was given.
 */
package com.welbelor.mocaa;

import android.app.Activity;

import com.welbelor.mocaa.result.MocaaApiResult;
import com.welbelor.mocaa.result.MocaaListener;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

class PushRegisterRequestTask extends AbstractApiRequest {
	/**
	 * Fixed at construction and sent unchanged as push_no.
	 */
	private final int pushNo;
	private Activity activity;
	private MocaaListener.ApiListener listener;

	public PushRegisterRequestTask(Activity activity, int pushNo, MocaaListener.ApiListener listener) {
		this.activity = activity;
		this.listener = listener;
		this.pushNo = pushNo;
	}

	/**
	 * 오픈 API에 대한 request 스트링을 구성하는 로직
	 * @return JSON 스트링
	 * @throws JSONException
	 */
	private String buildOpenRequest() throws JSONException {
		String serviceCode = MocaaSDK.getSdk().getConfig().getServiceCode();
		String uuid = MocaaDevice.getUUID(activity);
		String timezone = MocaaDevice.getTimezone();
		String localtime = MocaaDevice.getLocalTime();
		String clientIp = MocaaDevice.getClientIp(activity);

		JSONObject jsonParam = new JSONObject();
		// Values go in raw here, without the JsonValueEncoder step the other request tasks use.
		jsonParam.put("service_code", serviceCode);
		jsonParam.put("uuid", uuid);
		jsonParam.put("time_zone", timezone);
		jsonParam.put("local_time", localtime);
		jsonParam.put("push_no", pushNo);
		jsonParam.put("params", "");
		jsonParam.put("client_ip", clientIp);
		jsonParam.put("pns_type", MocaaConst.kPNS_TYPE_ANDROID);
		return jsonParam.toString();
	}
	@Override
	protected void onHttpResult(int responseCode, String body, Exception e) {
		if (listener != null) {
			listener.onResult(MocaaApiResult.resultFromHttpResult(responseCode, body, e));
		}
	}
	/**
	 * Filled by the request callback and read by deliverResult; they stay at their defaults until
	 * a non-401 reply arrives.
	 */
	private int httpCode;
	private String responseBody;
	private Exception httpException;
	@Override
	protected void deliverResult() {
		// With no listener, no result is even built, so the reply is simply dropped.
		if (listener != null) {
			MocaaApiResult result = MocaaApiResult.resultFromHttpResult(httpCode, responseBody, httpException);
			listener.onResult(result);
		}
	}
	@Override
	protected void sendRequest() {
		// Exceptions while building the URL, body or connection reach the listener, if set, as
		// SDK_INTERNAL_EXCEPTION.
		try {
			String urlString = ApiEndpoints.getFullRestApiAddress(ApiEndpoints.ApiEndpoint.OPEN);
			String postParams = buildOpenRequest();
			HttpURLConnection connection = ConnectionFactory.createConnectionForMAPIApi(urlString, getTokenManager().getAccessToken());
			HttpRequester requester = new HttpRequester();
			requester.request(connection, postParams, new HttpRequester.ResponseCallback() {
				@Override
				public void onRequestResult(int responseCode, String response, Exception e) {
					// A 401 expires the token and returns to the access-token step; anything else
					// is stored for deliverResult.
					if (401 == responseCode) {
						getTokenManager().expiredAccessToken();
						changeStatus(RequestStatus.STATUS_NEED_ACCESSTOKEN);
					} else {
						httpCode = responseCode;
						responseBody = response;
						httpException = e;
						changeStatus(RequestStatus.STATUS_CALLBACK);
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
