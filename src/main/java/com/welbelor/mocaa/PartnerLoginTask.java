/*
 * Moves the SDK's login to a partner provider for a given game account. requestAccessToken decides
 * the path. If that account is already the last login, the new provider is logged out and the task
 * succeeds. A missing provider or a mismatched account releases the partner auth and fails. A
 * guest current provider goes through the server request in sendRequest, and any other provider
 * switches locally. A switch stores the account number and pin token, logs out every multi-login
 * provider in turn, replaces that list with newProvider and promotes the partner auth. The server
 * path only does this in deliverResult, when both result codes are 1.
 */
package com.welbelor.mocaa;

import android.app.Activity;
import android.text.TextUtils;

import com.welbelor.mocaa.client.LoginProviderType;
import com.welbelor.mocaa.result.MocaaApiResult;
import com.welbelor.mocaa.result.MocaaAuthResult;
import com.welbelor.mocaa.result.MocaaListener;
import com.welbelor.mocaa.result.MocaaResult;

import java.net.HttpURLConnection;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

class PartnerLoginTask extends AbstractApiRequest {
	private Activity activity;
	private AuthProvider currentProvider;
	private int gameAccountNo;
	private AuthProvider newProvider;
	private MocaaListener.LoadPartnerListener listener;
	/**
	 * httpStatus, responseBody and error are written by the sendRequest callback and read by
	 * deliverResult; they hold defaults until a non-401 reply arrives.
	 */
	private int httpStatus;
	private String responseBody;
	private Exception error;

	public PartnerLoginTask(Activity activity, int gameAccountNo, AuthProvider currentProvider, AuthProvider newProvider, MocaaListener.LoadPartnerListener listener) {
		this.activity = activity;
		this.gameAccountNo = gameAccountNo;
		this.currentProvider = currentProvider;
		this.newProvider = newProvider;
		this.listener = listener;
	}
	
	// logs out each provider in turn, then reports success
	private void logoutChain(final Activity activity, final Vector<AuthProvider> providers, final int index,
			final MocaaListener.LogoutResultListener listener) {
		// Each next step starts inside the previous provider's callback, and every result is
		// ignored, so one failed logout does not stop the chain. An empty vector reports success
		// at once.
		if (index > (providers.size() - 1)) {
			listener.onResult(MocaaAuthResult.resultFromSuccess());
		} else {
			providers.get(index)
					.logout(this.activity, new MocaaListener.LogoutResultListener() {
						// Copies index through an instance initializer, so ++position moves on to
						// index + 1.
						int position;

						{
							position = index;
						}

						@Override
						public void onResult(MocaaAuthResult result) {
							logoutChain(activity, providers, ++position, listener);
						}
					});
		}
	}

	/**
	 * Fields come from the SDK's current auth and the config's last login account number, not from
	 * this task's providers or gameAccountNo. A null current auth throws, and sendRequest then
	 * passes the exception to the listener.
	 */
	private String buildRequestJson() throws JSONException {
		MocaaSDKImp sdk = MocaaSDK.getSdk();

		ClientConfig config = sdk.getConfig();
		AuthProvider currentAuth = sdk.getCurrentAuth();

		String serviceCode = config.getServiceCode();
		int gameAccountNo = sdk.getConfig()
				.getLastLoginGameAccountNo();
		String clientIP = MocaaDevice.getClientIp(activity);
		String storeType = config.getStoreTypeName();

		String partnerCode = currentAuth.getPartnerCode();
		String userId = currentAuth.getUserId();

		JSONObject request = new JSONObject();

		request.put("service_code", JsonValueEncoder.encode(serviceCode));
		request.put("store_type", JsonValueEncoder.encode(storeType));
		request.put("game_account_no", gameAccountNo);
		request.put("partner_code", partnerCode);
		request.put("partner_user_id", userId);
		request.put("params", "");
		request.put("client_ip", JsonValueEncoder.encode(clientIP));

		return request.toString();
	}

	@Override
	protected void onHttpResult(int requestStatus, String responseBody, Exception error) {
		// Reports requestStatus as an error code together with the exception.
		if (listener != null)
			listener.onResult(MocaaResult.resultFromError(requestStatus, error));
	}

	@Override
	protected void deliverResult() {
		final MocaaSDKImp sdk = MocaaSDK.getSdk();

		MocaaApiResult result = MocaaApiResult.resultFromHttpResult(httpStatus, responseBody, error);

		// Both the result code and the server return code must be 1 for the switch to run.
		if ((result.getResultCode() == 1)
				&& (result.getServerReturnCode() == 1)) {
			sdk.getConfig()
					.setLastLoginGameAccountNo(gameAccountNo);

			sdk.setGameAccountNo(gameAccountNo);

			// The pin id replaces the SDK token only when it is non-empty.
			if (TextUtils.isEmpty(newProvider.getLoadPinId()) == false)
				sdk.setToken(newProvider.getLoadPinId());

			Vector<AuthProvider> logoutList = sdk.getConfig()
					.getMultiLogin(activity);

			logoutChain(activity, logoutList, 0, new MocaaListener.LogoutResultListener() {
				@Override
				public void onResult(MocaaAuthResult result) {
					sdk.getConfig()
							.clearMultiLogin();

					sdk.getConfig()
							.addMultiLogin(newProvider);

					sdk.promotePartnerAuth();

					listener.onResult(MocaaResult.Success);
				}
			});
		} else {
			// Any other outcome releases the partner auth and reports SDK_3RDPARTY_AUTH_EXCEPTION
			// with the stored error.
			sdk.releasePartnerAuth();

			listener.onResult(MocaaResult.resultFromError(MocaaError.SDK_3RDPARTY_AUTH_EXCEPTION, error));
		}
	}

	@Override
	protected void requestAccessToken() {
		final MocaaSDKImp sdk = MocaaSDK.getSdk();
		
		// If the config already names this account as the last login, no switch is needed: the new
		// provider is logged out and the listener gets Success.
		if (newProvider != null && sdk.getConfig().getLastLoginGameAccountNo() == gameAccountNo) {
			newProvider.logout(activity, new MocaaListener.LogoutResultListener() {
				@Override
				public void onResult(MocaaAuthResult result) {
					sdk.releasePartnerAuth();
					listener.onResult(MocaaResult.Success);
				}
			});
			return;
		}
		
		if (newProvider == null) {
			sdk.releasePartnerAuth();
			listener.onResult(MocaaResult.resultFromErrorCode(MocaaError.SDK_3RDPARTY_AUTH_NOT_AVAILABLE));
		} else if (newProvider.getLoadAccountNo() != gameAccountNo) {
			sdk.releasePartnerAuth();
			listener.onResult(MocaaResult.resultFromErrorCode(MocaaError.SDK_3RDPARTY_AUTH_INVALID_USERINFO));
		} else if (currentProvider.getAuthType() == LoginProviderType.GUEST) {
			// A guest session returns control to the base request flow through this status instead
			// of switching locally.
			changeStatus(ApiRequestTask.RequestStatus.STATUS_NEED_ACCESSTOKEN);
		} else {
			// A non-guest switch applies the success steps of deliverResult directly, with no
			// server call.
			sdk.getConfig()
					.setLastLoginGameAccountNo(gameAccountNo);

			sdk.setGameAccountNo(gameAccountNo);

			if (TextUtils.isEmpty(newProvider.getLoadPinId()) == false)
				sdk.setToken(newProvider.getLoadPinId());

			Vector<AuthProvider> logoutList = sdk.getConfig()
					.getMultiLogin(activity);

			logoutChain(activity, logoutList, 0, new MocaaListener.LogoutResultListener() {
				@Override
				public void onResult(MocaaAuthResult result) {
					sdk.getConfig()
							.clearMultiLogin();

					sdk.getConfig()
							.addMultiLogin(newProvider);

					sdk.promotePartnerAuth();

					listener.onResult(MocaaResult.Success);
				}
			});
		}
	}

	@Override
	protected void sendRequest() {
		try {
			// Uses the plain REST address rather than the SSL variant that AccessTokenManager
			// uses.
			String requestUrl = ApiEndpoints.getFullRestApiAddress(ApiEndpoints.ApiEndpoint.DISCONNECT_BY_LOAD);

			String requestJson = buildRequestJson();

			HttpURLConnection conn = ConnectionFactory.createConnectionForMAPIApi(requestUrl, getTokenManager()
					.getAccessToken());

			HttpRequester httpRequest = new HttpRequester();

			httpRequest.request(conn, requestJson, new HttpRequester.ResponseCallback() {
				@Override
				public void onRequestResult(int status, String body, Exception exception) {
					// A 401 clears the stored access token and asks for a new one instead of
					// failing. Other statuses are kept for deliverResult.
					if (401 == status) {
						getTokenManager().expiredAccessToken();
						changeStatus(ApiRequestTask.RequestStatus.STATUS_NEED_ACCESSTOKEN);
					} else {
						httpStatus = status;
						responseBody = body;
						error = exception;

						changeStatus(ApiRequestTask.RequestStatus.STATUS_CALLBACK);
					}
				}
			});
		} catch (Exception e) {
			// Failures while building the request go straight to the listener, not through
			// onHttpResult.
			listener.onResult(MocaaResult.resultFromException(e));
		}
	}
}
