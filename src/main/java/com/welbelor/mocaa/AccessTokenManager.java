/*
 * Gets and refreshes the OAuth access token the SDK's other API calls send, keeping the token,
 * refresh token and expiry in ClientConfig. requestNewAccessToken posts a client_credentials form
 * built from the config's client id and secret, and on a 200 reply stores the parsed tokens before
 * the caller's callback runs. requestUpdateAccessToken sends the current provider's token, service
 * code and last game account number to the update-token endpoint, signed with the stored access
 * token. Both request methods report through a ResponseCallback, and local failures are reported
 * as status 500.
 */
package com.welbelor.mocaa;

import android.app.Activity;
import android.text.TextUtils;

import java.net.HttpURLConnection;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the service OAuth token in ClientConfig. Validity is recomputed from config on each check,
 * so config stays the single source of truth.
 */
public class AccessTokenManager {
	/**
	 * The tag comes from MocaaSDKImp, not this class, so these log lines share the SDK's tag.
	 */
	private static final String TAG = MocaaSDKImp.class.getName();

	private Activity activity;
	private final MocaaSDKImp sdk;
	
	/**
	 * Holds only the result of the last refreshTokenState call, so a direct read can be stale
	 * until isValidAccessToken runs again.
	 */
	TokenState tokenState = TokenState.Empty;
	
	AccessTokenManager(Activity activity, MocaaSDKImp sdk) {
		this.activity = activity;
		this.sdk = sdk;
		
		refreshTokenState();
	}
	
	public enum TokenState {
		Empty,
		Valid,
		Expired	
	}
	
	/**
	 * The form carries the config's client id and secret, and field order follows HashMap
	 * iteration, so it is not fixed.
	 */
	private String buildAuthBody() {
		ClientConfig config = getSdk().getConfig();

		HashMap<String, String> urlParameters = new HashMap<String, String>();

		urlParameters.put("grant_type", "client_credentials");
		urlParameters.put("client_id", config.getClientId());
		urlParameters.put("client_secret", config.getClientSecret());

		return ConnectionFactory.createUrlEncodeFormData(urlParameters);
	}
	
	private MocaaSDKImp getSdk() {
		return sdk;
	}
	
	/**
	 * An empty token wins over the expiry check, so a cleared token reads as Empty even while its
	 * expiry time is still in the future.
	 */
	private void refreshTokenState() {
		ClientConfig config = getSdk().getConfig();

		String accessToken = config.getAccessToken();
		long expireTime = config.getExpireAt();

		if (TextUtils.isEmpty(accessToken)) {
			tokenState = TokenState.Empty;
		} else	if (TimeUtil.isExpired(expireTime) == true) {
			tokenState = TokenState.Expired;
		} else {
			tokenState = TokenState.Valid;
		}
	}
	
	/**
	 * Only the access token is blanked; the refresh token and expiry stay, and the next
	 * isValidAccessToken call reports Empty.
	 */
	public void expiredAccessToken() {
		getSdk().getConfig().setAccessToken("");
	}
	
	public String getAccessToken() {
		return getSdk().getConfig().getAccessToken();
	}
	
	public boolean isValidAccessToken() {
		refreshTokenState();
	
		return tokenState == TokenState.Valid;
	}
	
	public void requestNewAccessToken(final HttpRequester.ResponseCallback callback) {
		String requestUrl = ApiEndpoints.getFullRestApiSSLAddress(ApiEndpoints.ApiEndpoint.OAUTH);
		String requestBody = buildAuthBody();

		try {
			HttpURLConnection conn = ConnectionFactory.createConnectionForOAuth(requestUrl);
			
			HttpRequester httpRequest = new HttpRequester();
			httpRequest.setIgnoreBodyCrypto(true);
			httpRequest.request(conn, requestBody, new HttpRequester.ResponseCallback() {
				@Override
				public void onRequestResult(int status, String body, Exception exception) {
					// Any status other than 200 reaches the caller unchanged, with the raw body
					// and exception.
					if (200 != status) {
						MocaaLog.logError(TAG, "NewAccessToken HttpStatus :" + status);
						callback.onRequestResult(status, body, exception);
					} else {
						try {
							JSONObject res = new JSONObject(body);

							String accessToken = res.getString("access_token");
							String refreshToken = res.getString("refresh_token");
							// All three keys are required; a missing one throws JSONException and
							// the caller gets 500 with the server's body.
							long expiresIn = res.getLong("expires_in");
							
							// Saving before the callback means the caller sees the new token in
							// config as soon as it is notified.
							updateTokenData(accessToken, refreshToken, expiresIn);

							callback.onRequestResult(200, body, exception);
						} catch (JSONException e) {
							MocaaLog.logError(TAG, "NewAccessToken jsonException:" + e.getMessage());
							callback.onRequestResult(500, body, e);
						}
					}
				}
			});
		} catch (Exception e) {
			MocaaLog.logError(TAG, "NewAccessToken exception:" + e.getMessage());
			
			// Errors from building the connection arrive as status 500, with the exception message
			// as the body.
			callback.onRequestResult(500, e.getMessage(), e);
		}
	}
	
	public void requestUpdateAccessToken(final HttpRequester.ResponseCallback callback) {
		try {
			ClientConfig config = getSdk().getConfig();
			AuthProvider provider = getSdk().getCurrentAuth();

			String serviceCode = config.getServiceCode();
			Integer gameAccountNo = config.getLastLoginGameAccountNo();

			// With no current provider or an account number below 1, no request is sent and the
			// callback gets 200 with the body "empty Auth".
			if ((provider == null) || (gameAccountNo < 1)) {
				callback.onRequestResult(200, "empty Auth", null);
			} else {
				String providerToken = provider.getToken(activity);

				JSONObject requestJson = new JSONObject();

				requestJson.put("service_code", JsonValueEncoder.encode(serviceCode));
				requestJson.put("game_account_no", gameAccountNo);
				requestJson.put("partner_user_token", JsonValueEncoder.encode(providerToken));

				String requestUrl = ApiEndpoints.getFullRestApiSSLAddress(ApiEndpoints.ApiEndpoint.UPDATE_TOKEN);
				String requestBody = requestJson.toString();

				// The stored access token is sent as is; its validity is not checked first.
				HttpURLConnection conn = ConnectionFactory.createConnectionForMAPIApi(requestUrl, getAccessToken());

				HttpRequester httpRequest = new HttpRequester();
				// Body crypto stays on here, unlike the OAuth request, which sends its form
				// unencrypted.
				httpRequest.setIgnoreBodyCrypto(false);
				httpRequest.request(conn, requestBody, new HttpRequester.ResponseCallback() {
					@Override
					public void onRequestResult(int status, String body, Exception exception) {
						MocaaLog.logDebug(TAG, "UpdateAccessToken HttpStatus :" + status);

						callback.onRequestResult(status, body, exception);
					}
				});
			}
		} catch (Exception e) {
			MocaaLog.logError(TAG, "UpdateAccessToken exception:" + e.getMessage());

			callback.onRequestResult(500, e.getMessage(), e);
		}
	}
	
	public void updateTokenData(String accessToken, String refreshToken, long expiresIn) {
		ClientConfig config = getSdk().getConfig();
				
		config.setAccessToken(accessToken);
		config.setRefreshToken(refreshToken);
		// expiresIn is a relative lifetime; it goes through TimeUtil.calcExpireAtTime before being
		// stored as the expiry that refreshTokenState tests with TimeUtil.isExpired.
		config.setExpireAt(TimeUtil.calcExpireAtTime(expiresIn));
		
	}		
}
