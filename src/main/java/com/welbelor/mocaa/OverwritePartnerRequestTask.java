/*
 * Asks the server to replace existingProvider's partner login with newProvider's for the current
 * game account, then brings local login state in line with the reply. sendRequest posts the body
 * from buildOverwriteRequest with the current access token. A 401 expires the token and sets the
 * access-token status; other replies are stored for deliverResult. deliverResult disconnects
 * newProvider when the HTTP result code or the server return code is not 1. On full success it
 * records newProvider as the last login, stores the returned game account number and any pin_id
 * token, and adds newProvider to the multi-login list.
 */
package com.welbelor.mocaa;

import android.app.Activity;
import android.text.TextUtils;

import com.welbelor.mocaa.result.MocaaApiResult;
import com.welbelor.mocaa.result.MocaaAuthResult;
import com.welbelor.mocaa.result.MocaaListener;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

class OverwritePartnerRequestTask extends AbstractApiRequest {

	private Activity activity;
	/**
	 * existingProvider supplies the partner code and user id being replaced; newProvider supplies
	 * the overwrite_ fields, the token and the email.
	 */
	private AuthProvider existingProvider;
	private AuthProvider newProvider;
	/**
	 * Must be non-null: deliverResult and the catch in sendRequest call it unchecked; only
	 * onHttpResult checks.
	 */
	private MocaaListener.ApiListener listener;

	public OverwritePartnerRequestTask(Activity activity, AuthProvider existingProvider, AuthProvider newProvider, MocaaListener.ApiListener listener) {
		this.activity = activity;
		this.existingProvider = existingProvider;
		this.newProvider = newProvider;
		this.listener = listener;
	}

	/**
	 * 멀티로그인시 인증 서버에 전달할 request 스트링을 구성하는 로직
	 * @return JSON 객체
	 * @throws JSONException
	 */
	private JSONObject buildOverwriteRequest() throws JSONException {
		MocaaSDKImp sdk = MocaaSDK.getSdk();
		String serviceCode = sdk.getConfig().getServiceCode();
		String partnerCode = existingProvider.getPartnerCode();
		String partnerUserId = existingProvider.getUserId();
		String overwritePartnerCode = newProvider.getPartnerCode();
		String overwritePartnerUserId = newProvider.getUserId();
		String overwritePartnerUserToken = newProvider.getToken(activity);
		// The game account number is turned into a string and encoded like the other values,
		// whereas the logout body sends it as a number.
		String gameAccountNo= String.valueOf(sdk.getGameAccountNo());
		String clientIp = MocaaDevice.getClientIp(activity);
		String email = newProvider.getEmail();

		JSONObject jsonParams = new JSONObject();
		// Email is nested inside params as its own object, where the other tasks send an empty
		// string.
		jsonParams.put("email", JsonValueEncoder.encode(email));

		JSONObject bodyParam = new JSONObject();
		bodyParam.put("service_code", JsonValueEncoder.encode(serviceCode));
		bodyParam.put("partner_code", JsonValueEncoder.encode(partnerCode));
		bodyParam.put("partner_user_id", JsonValueEncoder.encode(partnerUserId));
		bodyParam.put("overwrite_partner_code", JsonValueEncoder.encode(overwritePartnerCode));
		bodyParam.put("overwrite_partner_user_id", JsonValueEncoder.encode(overwritePartnerUserId));
		bodyParam.put("overwrite_partner_user_token", JsonValueEncoder.encode(overwritePartnerUserToken));
		bodyParam.put("game_account_no", JsonValueEncoder.encode(gameAccountNo));
		bodyParam.put("params", jsonParams);
		bodyParam.put("client_ip", JsonValueEncoder.encode(clientIp));

		return bodyParam;
	}
	@Override
	protected void onHttpResult(int responseCode, String body, Exception e) {
		if (listener != null) {
			listener.onResult(MocaaApiResult.resultFromHttpResult(responseCode, body, e));
		}
	}
	private int httpCode;
	private String responseBody;
	private Exception httpException;
	@Override
	protected void deliverResult() {
		MocaaApiResult result = MocaaApiResult.resultFromHttpResult(httpCode, responseBody, httpException);
		final MocaaSDKImp sdk = MocaaSDK.getSdk();
		// On an HTTP-level failure, newProvider is disconnected and the listener is called at
		// once, without waiting for the disconnect; the disconnect outcome is ignored.
		if (result.getResultCode() != 1) {
			newProvider.disconnect(activity, new MocaaListener.DisconnectResultListener() {
				@Override
				public void onResult(MocaaAuthResult result) {
					//newprovider를 연결해제 한다. 실시간 연동하여 오류가 발생하면 클라에서 계정연결해제
				}
			});
			listener.onResult(result);
		} else {
			if (result.getServerReturnCode() == 1) {
				// optInt and optString give 0 and an empty string for absent keys. A missing
				// game_account_no therefore stores 0, and a missing pin_id leaves the SDK token as
				// it was.
				int gameAccountNo = result.getResponse().optInt("game_account_no");
				String accountToken = result.getResponse().optString("pin_id");
				sdk.getConfig().setLastLoginAuthType(newProvider.getAuthType());
				sdk.getConfig().setLastLoginGameAccountNo(gameAccountNo);
				sdk.setGameAccountNo(gameAccountNo);
				if (!TextUtils.isEmpty(accountToken))
					sdk.setToken(accountToken);
				// newProvider joins the multi-login list only on this full-success path.
				sdk.getConfig().addMultiLogin(newProvider);
				listener.onResult(result);
			} else {
				// A server-side refusal also disconnects newProvider. releasePartnerAuth runs only
				// when that disconnect reports back, which may be after the listener below has
				// been called.
				newProvider.disconnect(activity, new MocaaListener.DisconnectResultListener() {
					@Override
					public void onResult(MocaaAuthResult authResult) {
						sdk.releasePartnerAuth();
						//newprovider를 연결해제 한다. 실시간 연동하여 오류가 발생하면 클라에서 계정연결해제
					}
				});
				listener.onResult(result);
			}
		}
	}
	@Override
	protected void requestAccessToken() {
		// Sets the access-token status with no error handling of its own, unlike the logout task.
		changeStatus(RequestStatus.STATUS_NEED_ACCESSTOKEN);
	}

	@Override
	protected void sendRequest() {
		// Exceptions while building the body or connection reach the listener as
		// SDK_INTERNAL_EXCEPTION.
		try {
			String urlString = ApiEndpoints.getFullRestApiAddress(ApiEndpoints.ApiEndpoint.OVERWRITE_PARTNER);
			JSONObject jsonObject = buildOverwriteRequest();
			String postParams = jsonObject.toString();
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
						httpException = e;
						responseBody = response;
						changeStatus(RequestStatus.STATUS_CALLBACK);
					}
				}
			});
		} catch (Exception e) {
			listener.onResult(MocaaApiResult.resultFromError(MocaaError.SDK_INTERNAL_EXCEPTION, e));
		}
	}
}
