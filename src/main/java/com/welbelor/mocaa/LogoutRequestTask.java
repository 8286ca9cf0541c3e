/*
 * Sends a logout request for one game account and, once the server accepts it, logs out local auth
 * providers before reporting to the listener. sendRequest posts the body from buildLogoutRequest
 * with the current access token. A 401 expires that token and sets the access-token status again;
 * any other reply is kept in httpCode, responseBody and httpException for deliverResult.
 * deliverResult wraps those fields in a MocaaApiResult and, only when both its result code and
 * server return code are 1, takes one of three paths: log out the current auth when multi-auth is
 * off, log out every multi-login provider in turn when no provider was given, or log out just the
 * given provider.
 */
package com.welbelor.mocaa;

import android.app.Activity;

import com.welbelor.mocaa.result.MocaaApiResult;
import com.welbelor.mocaa.result.MocaaAuthResult;
import com.welbelor.mocaa.result.MocaaListener;

import java.net.HttpURLConnection;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

class LogoutRequestTask extends AbstractApiRequest {
	private int gameAccountNo;
	private Activity activity;
	private MocaaListener.ApiListener listener;
	/**
	 * Provider to log out alone in multi-auth mode. The three-argument constructor leaves it null,
	 * which makes deliverResult log out every multi-login provider instead.
	 */
	private AuthProvider authProvider;

	public LogoutRequestTask(Activity activity, int gameAccountNo, AuthProvider authProvider, MocaaListener.ApiListener listener) {
		this.activity = activity;
		this.listener = listener;
		this.gameAccountNo = gameAccountNo;
		this.authProvider = authProvider;
	}

	/**
	 * Leaves authProvider null, so a successful multi-auth logout walks the whole multi-login
	 * list.
	 */
	public LogoutRequestTask(Activity activity, int gameAccountNo, MocaaListener.ApiListener listener) {
		this.activity = activity;
		this.listener = listener;
		this.gameAccountNo = gameAccountNo;
	}
	/**
	 * 목록의 인증 수단을 index부터 차례로 로그아웃한 뒤 listener에 결과를 전달하는 로직
	 */
	private void logoutSequentially(final Activity activity, final Vector<AuthProvider> list, final int index, final MocaaListener.LogoutResultListener listener){
		// Recursion ends once index passes the last element, so an empty list reports success at
		// once. Example: with three providers, the calls for 0, 1 and 2 each log out one provider,
		// and the call for 3 reports success.
		if (index > list.size()-1) {
			listener.onResult(MocaaAuthResult.resultFromSuccess());
		} else {
			AuthProvider provider = list.get(index);
			provider.logout(this.activity, new MocaaListener.LogoutResultListener() {
				int count = index;
				@Override
				public void onResult(MocaaAuthResult result) {
					// Each provider's result, success or failure, is ignored and the next index is
					// tried, so the final listener always gets success. The chain only advances
					// when a provider calls back.
					logoutSequentially(activity, list, ++count, listener);
				}
			});
		}
	}
	/**
	 * 로그아웃 API에 대한 request 스트링을 구성하는 로직
	 * @return JSON 스트링
	 * @throws JSONException
	 */
	private String buildLogoutRequest() throws JSONException {
		ClientConfig config = MocaaSDK.getSdk().getConfig();
		String serviceCode = config.getServiceCode();
		String clientIp = MocaaDevice.getClientIp(activity);
		String storeTypeName = config.getStoreTypeName();

		JSONObject jsonParam = new JSONObject();
		jsonParam.put("service_code", JsonValueEncoder.encode(serviceCode));
		jsonParam.put("store_type", JsonValueEncoder.encode(storeTypeName));
		// game_account_no goes in as a plain number, while the string values pass through
		// JsonValueEncoder.
		jsonParam.put("game_account_no", gameAccountNo);
		jsonParam.put("params", "");
		jsonParam.put("client_ip", JsonValueEncoder.encode(clientIp));
		return jsonParam.toString();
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
		final MocaaSDKImp sdk = MocaaSDK.getSdk();
		final MocaaApiResult result = MocaaApiResult.resultFromHttpResult(httpCode, responseBody, httpException);
		// Any HTTP-level or server-side failure reaches the listener unchanged, and no local
		// logout happens, so local auth state stays as it was.
		if (result.getResultCode() != 1 || result.getServerReturnCode() != 1) {
			if (listener != null) {
				listener.onResult(result);
			}
		} else {
			if (!sdk.getConfig().getAllowMultiAuth()) {
				final AuthProvider auth = sdk.getCurrentAuth();
				auth.logout(activity, new MocaaListener.LogoutResultListener() {
					@Override
					public void onResult(MocaaAuthResult authResult) {
						MocaaLog.logDebug(MocaaLog.Module.MocaaAuth.toString(), "logout resultcode :" + authResult.getAuthResultCode());
						// Local login is reset whatever authResult holds, and the listener then
						// gets the server's result, not the provider's.
						sdk.resetLocalLogin();
						if (listener != null) {
							listener.onResult(result);
						}
					}
				});
			} else {
				final Vector<AuthProvider> multiLogin = sdk.getConfig().getMultiLogin(activity);
				// Multi-auth mode with no stored logins reports SDK_3RDPARTY_AUTH_EXCEPTION even
				// though the server logout already succeeded.
				if (multiLogin.size() < 1) {
					if (listener != null) {
						listener.onResult(MocaaApiResult.resultFromErrorCode(MocaaError.SDK_3RDPARTY_AUTH_EXCEPTION));
					}
				} else {
					if (authProvider == null) {
						logoutSequentially(activity, multiLogin, 0, new MocaaListener.LogoutResultListener() {
							@Override
							public void onResult(MocaaAuthResult authResult) {
								// Runs only after every provider in the list has called back.
								// Multi-login, local login and partner auth are all cleared before
								// the listener hears of it.
								sdk.getConfig().clearMultiLogin();
								sdk.resetLocalLogin();
								sdk.setPartnerAuth(null);
								if (listener != null) {
									listener.onResult(result);
								}
							}
						});

					} else {
						authProvider.logout(activity, new MocaaListener.LogoutResultListener() {
							@Override
							public void onResult(MocaaAuthResult authResult) {
								Vector<AuthProvider> logins = sdk.getConfig().getMultiLogin(activity);
								int index = 0;
								// Finds the first stored login whose auth type matches the given
								// provider, removes the entry at that position from multiLogin and
								// saves multiLogin. The break limits this to one removal.
								for (AuthProvider auth : logins) {
									if (auth.getAuthType() == authProvider.getAuthType()) {
										multiLogin.remove(index);
										sdk.getConfig().setMultiLogin(multiLogin);
										break;
									}
									index++;
								}
								// With no login left, the session is fully reset and
								// is_remain_auth is false. Otherwise the last remaining login
								// becomes current and the last-login type, and is_remain_auth is
								// true. Example: [A, B, C] minus B leaves [A, C], so C becomes
								// current.
								if (multiLogin.size() < 1) {
									sdk.resetLocalLogin();
									sdk.setPartnerAuth(null);
									JSONObject jsonResult;
									try {
										jsonResult = result.getResponse();
										jsonResult.put("is_remain_auth", false);
										result.setResponse(jsonResult);
									} catch (JSONException e) {
									}
									if (listener != null) {
										listener.onResult(result);
									}
								} else {
									AuthProvider auth = multiLogin.get(multiLogin.size() - 1);
									sdk.setCurrentAuth(auth);
									sdk.getConfig().setLastLoginAuthType(auth.getAuthType());

									JSONObject jsonResult;
									try {
										jsonResult = result.getResponse();
										jsonResult.put("is_remain_auth", true);
										result.setResponse(jsonResult);
									} catch (JSONException e) {
									}

									if (listener != null) {
										listener.onResult(result);
									}
								}
							}
						});
					}
				}
			}
		}
	}

	@Override
	protected void requestAccessToken() {
		try {
			// Only sets the access-token status; anything thrown here reaches the listener as
			// SDK_INTERNAL_EXCEPTION.
			changeStatus(RequestStatus.STATUS_NEED_ACCESSTOKEN);
		} catch (Exception e) {
			if (listener != null) {
				listener.onResult(MocaaApiResult.resultFromError(MocaaError.SDK_INTERNAL_EXCEPTION, e));
			}
		}
	}

	@Override
	protected void sendRequest() {
		// An exception while building the URL, body or connection, or while starting the request,
		// is reported as SDK_INTERNAL_EXCEPTION, and no reply fields are stored.
		try {
			String urlString = ApiEndpoints.getFullRestApiAddress(ApiEndpoints.ApiEndpoint.LOGOUT);
			String postParams = buildLogoutRequest();
			HttpURLConnection connection = ConnectionFactory.createConnectionForMAPIApi(urlString, getTokenManager().getAccessToken());
			HttpRequester requester = new HttpRequester();
			requester.request(connection, postParams, new HttpRequester.ResponseCallback() {
				@Override
				public void onRequestResult(int responseCode, String response, Exception e) {
					if (401 == responseCode) {
						getTokenManager().expiredAccessToken();
						changeStatus(RequestStatus.STATUS_NEED_ACCESSTOKEN);
					} else {
						// Every other response is stored for deliverResult, including one that
						// failed with an exception.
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
