/*
 * Requests the banner contents: sendRequest builds a JSON body from the client config and device,
 * posts it to the BANNER address with the current access token, and turns the reply into a
 * MocaaApiResult. A 401 reply expires the token and moves the request to STATUS_NEED_ACCESSTOKEN.
 * Any other reply is stored in the fields and delivered by deliverResult after the status becomes
 * STATUS_CALLBACK.
 */
package com.welbelor.mocaa;

import android.app.Activity;

import com.welbelor.mocaa.result.MocaaApiResult;
import com.welbelor.mocaa.result.MocaaListener;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

class BannerRequest extends AbstractApiRequest {
	private Activity activity;
	private MocaaListener.ApiListener listener;
	private int httpStatus;
	private String responseBody;
	private Exception exception;
	
	public BannerRequest(Activity activity, MocaaListener.ApiListener listener) {
		this.activity = activity;
		this.listener = listener;
	}
	
	/**
	 * String values go through JsonValueEncoder, while params is sent as an empty string and
	 * game_account_no is sent as the SDK returns it.
	 */
	private String buildRequestBody() throws JSONException {
		MocaaSDKImp mocaaSdk = MocaaSDK.getSdk();
		ClientConfig config = mocaaSdk.getConfig();
		String serviceCode = config.getServiceCode();
		String clientIp = MocaaDevice.getClientIp(activity);
		String storeTypeName = config.getStoreTypeName();
		
		JSONObject json = new JSONObject();
		json.put("service_code", JsonValueEncoder.encode(serviceCode));
		json.put("store_type", JsonValueEncoder.encode(storeTypeName));
		json.put("country", JsonValueEncoder.encode(MocaaDevice.getCountryCode()));
		json.put("language", JsonValueEncoder.encode(MocaaDevice.getLanguageCode()));
		json.put("params", "");
		json.put("client_ip", JsonValueEncoder.encode(clientIp));
		json.put("game_account_no", mocaaSdk.getGameAccountNo());
		
		return json.toString();
	}

	@Override
	protected void onHttpResult(int httpStatus, String responseString, Exception e) {
		if (listener != null) {
			listener.onResult(MocaaApiResult.resultFromHttpResult(httpStatus, responseString, e));
		}
	}
	
	@Override
	protected void deliverResult() {
		MocaaApiResult result = MocaaApiResult.resultFromHttpResult(httpStatus, responseBody, exception);
		
		listener.onResult(result);
	}
	
	@Override
	protected void sendRequest() {
		try {
			String address = ApiEndpoints.getFullRestApiAddress(ApiEndpoints.ApiEndpoint.BANNER);
			String requestBody = buildRequestBody();
			// The access token is read once, when the connection is created, and goes out with
			// this request only.
			HttpURLConnection connection = ConnectionFactory.createConnectionForMAPIApi(address, getTokenManager().getAccessToken());
			HttpRequester httpRequester = new HttpRequester();

			HttpRequester.ResponseCallback callback = new HttpRequester.ResponseCallback() {
				@Override
				public void onRequestResult(int httpStatus, String responseString, Exception e) {

					// For a 401 the reply is not stored and no result reaches the listener; the
					// token is marked expired before the status change.
					if (HttpURLConnection.HTTP_UNAUTHORIZED == httpStatus) {
						getTokenManager().expiredAccessToken();
						changeStatus(RequestStatus.STATUS_NEED_ACCESSTOKEN);
					} else {
						// These are kept for deliverResult, which reads them once the status is
						// STATUS_CALLBACK.
						BannerRequest.this.httpStatus = httpStatus;
						responseBody = responseString;
						exception = e;

						changeStatus(RequestStatus.STATUS_CALLBACK);
					}					
				}
			};

			httpRequester.request(connection, requestBody, callback);			
		} catch (Exception e) {
			listener.onResult(MocaaApiResult.resultFromError(MocaaError.SDK_INTERNAL_EXCEPTION, e));
		}
	}
}
