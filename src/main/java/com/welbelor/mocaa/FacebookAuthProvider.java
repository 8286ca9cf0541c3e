/*
 * Implements Facebook login over the Facebook SDK and exposes some Graph and game-request calls.
 * login either reuses the current unexpired Facebook token or opens the Facebook login UI, and in
 * both cases it then loads the profile and business ids. The result is a user id made of the
 * primary id followed by the other business ids, joined with commas. A static CallbackManager,
 * created in initialize, routes login and dialog results, so initialize must run first and the
 * host must forward onActivityResult. Status comes from the current Facebook AccessToken each time
 * updateStatus runs.
 */
package com.welbelor.mocaa;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;
import com.welbelor.mocaa.client.LoginProviderType;
import com.welbelor.mocaa.result.MocaaApiResult;
import com.welbelor.mocaa.result.MocaaAuthResult;
import com.welbelor.mocaa.result.MocaaListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookAuthProvider extends AuthProvider {
	/**
	 * Static, so every instance shares the manager from the latest initialize; until then it is
	 * null and onActivityResult forwards nothing.
	 */
	private static CallbackManager callbackManager;
	/**
	 * Set while a login started here is waiting, so onSuccess loads the profile only once, and
	 * only for a login this provider started.
	 */
	private boolean loginPending = false;
	/**
	 * Read from the SDK config when the object is built, so the SDK and its config must exist
	 * before this provider is created.
	 */
	private ArrayList<String> readPermissions = MocaaSDK.getSdk().getConfig().getFBDefaultPermission();

	FacebookAuthProvider() {
	}

	@Override
	public boolean canDisconnect() {
		return true;
	}

	/**
	 * Works like logout: it logs out of Facebook, clears user info and recomputes status, or fails
	 * with "Session Already closed" when no token exists.
	 */
	@Override
	public void disconnect(final Activity activity, final MocaaListener.DisconnectResultListener listener) {
		AccessToken accessToken = AccessToken.getCurrentAccessToken();

		if (accessToken != null) {

			LoginManager.getInstance()
					.logOut();

			clearUserInfo();
			updateStatus(activity);

			listener.onResult(MocaaAuthResult.resultFromSuccess());
		} else {
			listener.onResult(MocaaAuthResult.resultFromError(MocaaError.SDK_3RDPARTY_AUTH_FAILED, "Session Already closed"));
		}
	}

	public void getGraphRequest(Activity activity, final String graphPath, final MocaaListener.ApiListener listener) {
		// Uses the current Facebook token; on success the listener gets 200 with the response JSON
		// as text, and any Graph error becomes SDK_3RDPARTY_AUTH_FAILED, with details only in the
		// debug log.
		GraphRequest request = GraphRequest.newGraphPathRequest(AccessToken.getCurrentAccessToken(), graphPath, new GraphRequest.Callback() {
			@Override
			public void onCompleted(GraphResponse response) {
				if (response.getError() == null) {
					MocaaLog.logDebug(TAG, "GraphRequest.newGraphPathRequest graph=" + graphPath);

					listener.onResult(MocaaApiResult.resultFromHttpResult(200, response.getJSONObject().toString(), null));
				} else {
					MocaaLog.logDebug(TAG, "GraphRequest.newGraphPathRequest graph=" + graphPath + " errorCode=" + response.getError().getErrorCode() + " errorMessage=" + response.getError().getErrorMessage());

					listener.onResult(MocaaApiResult.resultFromErrorCode(MocaaError.SDK_3RDPARTY_AUTH_FAILED));
				}
			}
		});

		Bundle params = new Bundle();
		// Asks the Graph API for a JSON reply rather than a redirect.
		params.putBoolean("redirect", false);
		request.setParameters(params);

		request.executeAsync();
	}

	@Override
	public String getPartnerCode() {
		return MocaaConst.kPARTNER_CODE_FACEBOOK;
	}

	@Override
	public String getToken(Context context) {
		AccessToken accessToken = AccessToken.getCurrentAccessToken();

		// Returns an empty string, never null, when no Facebook session exists.
		return (accessToken != null ? accessToken.getToken() : "");
	}

	@Override
	public void initialize(Activity activity) {
		super.initialize(activity);
		setAuthType(LoginProviderType.FACEBOOK);

		List<String> appList = new ArrayList<String>();
		// Package names handed to the base class through setAppList.
		appList.add("com.example.facebook");
		appList.add("com.facebook.katana");
		appList.add("com.facebook.orca");
		appList.add("com.facebook.android");
		setAppList(appList);

		// Each initialize replaces the shared manager, and so the callbacks registered with the
		// old one.
		callbackManager = CallbackManager.Factory.create();

		updateStatus(activity);
	}

	@Override
	public void login(final Activity activity, final MocaaListener.LoginResultListener listener) {
		// Set before the callback is registered and before the login UI opens, so the success that
		// follows is accepted.
		loginPending = true;

		// Registered again on every login against the shared LoginManager; it fires only after
		// onActivityResult passes the result to callbackManager.
		LoginManager.getInstance()
				.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
					@Override
					public void onSuccess(LoginResult loginResult) {
						final boolean wasPending = loginPending;
						loginPending = false;

						if (wasPending) {
							loadUserProfile(activity, loginResult.getAccessToken(), listener);
						}
					}

					@Override
					public void onCancel() {
						loginPending = false;

						listener.onResult(MocaaAuthResult.resultFromErrorCode(MocaaError.SDK_3RDPARTY_AUTH_CANCEL), null, null, null);
					}

					@Override
					public void onError(FacebookException exception) {
						loginPending = false;

						MocaaLog.logError(TAG, exception.getLocalizedMessage());

						// A cancellation that the Facebook SDK reports as an error is still
						// reported as a cancel, not a failure.
						if (exception instanceof FacebookOperationCanceledException)
							listener.onResult(MocaaAuthResult.resultFromError(MocaaError.SDK_3RDPARTY_AUTH_CANCEL, exception), null, null, null);
						else
							listener.onResult(MocaaAuthResult.resultFromError(MocaaError.SDK_3RDPARTY_AUTH_FAILED, exception), null, null, null);
					}
				});

		AccessToken accessToken = AccessToken.getCurrentAccessToken();

		// An expired cached token is logged out so the code below sees null and does not reuse it.
		if ((accessToken != null) && accessToken.isExpired()) {
			LoginManager.getInstance()
					.logOut();
		}

		accessToken = AccessToken.getCurrentAccessToken();

		// There are three cases: a live token loads the profile at once, persist-login mode with
		// no token fails with NOT_AVAILABLE and shows no UI, and otherwise the Facebook login UI
		// opens and its result arrives in the callback above.
		if (accessToken != null) {
			loginPending = false;

			loadUserProfile(activity, accessToken, listener);
		} else if ((getPersistLogin() == true) && (accessToken == null)) {
			loginPending = false;

			listener.onResult(MocaaAuthResult.resultFromErrorCode(MocaaError.SDK_3RDPARTY_AUTH_NOT_AVAILABLE), null, null, null);
		} else {
			LoginManager.getInstance()
					.logInWithReadPermissions(activity, readPermissions);
		}
	}

	private void loadUserProfile(final Activity activity, final AccessToken token, final MocaaListener.LoginResultListener listener) {
		// Fetches id, email and name. optString turns missing fields into empty strings, and a
		// null object logs out and reports a failure.
		GraphRequest request = GraphRequest.newMeRequest(token, new GraphRequest.GraphJSONObjectCallback() {
			@Override
			public void onCompleted(JSONObject object, GraphResponse response) {
				if (object != null) {
					setUserId(object.optString("id"));
					setEmail(object.optString("email"));
					setDisplayName(object.optString("name"));

					loadBusinessIds(activity, token, listener);
				} else {
					LoginManager.getInstance()
							.logOut();

					listener.onResult(MocaaAuthResult.resultFromErrorCode(MocaaError.SDK_3RDPARTY_AUTH_FAILED), null, null, null);
				}
			}
		});

		Bundle params = new Bundle();
		// Limits the /me reply to these fields.
		params.putString("fields", "id, email, name");
		request.setParameters(params);

		request.executeAsync();
	}

	private void loadBusinessIds(final Activity activity, final AccessToken token, final MocaaListener.LoginResultListener listener) {
		// Runs only after the profile request has stored the primary id, which this callback reads
		// back through getUserId.
		GraphRequest request = GraphRequest.newGraphPathRequest(token, "/me/ids_for_business", new GraphRequest.Callback() {
			@Override
			public void onCompleted(GraphResponse response) {
				FacebookRequestError error = response.getError();

				if (error == null) {
					try {
						JSONObject object = new JSONObject(response.getRawResponse());
						JSONArray data = object.getJSONArray("data");

						final String userId = getUserId();

						// An empty primary id fails the login even when business ids were
						// returned.
						if (TextUtils.isEmpty(userId))
							listener.onResult(MocaaAuthResult.resultFromErrorCode(MocaaError.SDK_3RDPARTY_AUTH_FAILED), null, null, null);
						else {
							ArrayList<String> userIdList = new ArrayList<String>();

							final int count = data.length();

							// Entries equal to the primary id are dropped so it appears once. For
							// example, with primary "10" and data ids "10", "22" and "31", the
							// list becomes "22" and "31", and after the insert the result is
							// "10,22,31".
							for (int i = 0; i < count; i++) {
								String id = data.getJSONObject(i)
										.getString("id");

								if (id.equals(userId) == false) {
									userIdList.add(id);
								}
							}

							// the primary user id always comes first
							userIdList.add(0, userId);
							// From here on getUserId returns the comma-joined list, not the single
							// Facebook id.
							setUserId(TextUtils.join(",", userIdList));

							// Status is recomputed before the listener learns of the success, so
							// the listener sees the updated status.
							updateStatus(activity);

							listener.onResult(MocaaAuthResult.resultFromSuccess(), getUserId(), getEmail(), getDisplayName());
						}
					} catch (JSONException e) {
						listener.onResult(MocaaAuthResult.resultFromError(MocaaError.SDK_3RDPARTY_AUTH_FAILED, e), null, null, null);
					}
				} else {
					listener.onResult(MocaaAuthResult.resultFromError(MocaaError.SDK_3RDPARTY_AUTH_FAILED, error), null, null, null);
				}
			}
		});

		request.setHttpMethod(HttpMethod.GET);
		request.executeAsync();
	}

	@Override
	public void logout(Activity activity, final MocaaListener.LogoutResultListener listener) {
		AccessToken accessToken = AccessToken.getCurrentAccessToken();

		if (accessToken != null) {
			LoginManager.getInstance()
					.logOut();

			clearUserInfo();
			updateStatus(activity);

			listener.onResult(MocaaAuthResult.resultFromSuccess());
		} else {
			listener.onResult(MocaaAuthResult.resultFromError(MocaaError.SDK_3RDPARTY_AUTH_FAILED, "Session Already closed"));
		}
	}

	@Override
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		// The same manager serves the login callback and any game-request dialog callback.
		if (callbackManager != null)
			callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void release() {
		super.release();
	}

	@Override
	public void setupParams(JSONObject object) {
	}

	/**
	 * multi picks the recipient filter: 1 is app users, 2 is non-users, and 0 or any other value
	 * sets no filter. On success the listener gets 200 with a JSON body holding "requestid" and
	 * the comma-joined "RequestRecipients".
	 */
	public void showGameRequestDialog(Activity activity, String title, String message, int multi, final MocaaListener.ApiListener listener) {
		GameRequestDialog dialog = new GameRequestDialog(activity);

		dialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() {
			@Override
			public void onCancel() {
				MocaaLog.logDebug(TAG, "GameRequestDialog onCancel");

				listener.onResult(MocaaApiResult.resultFromErrorCode(MocaaError.SDK_3RDPARTY_AUTH_CANCEL));
			}

			@Override
			public void onError(FacebookException error) {
				MocaaLog.logDebug(TAG, "GameRequestDialog onError error=" + error.getMessage());

				listener.onResult(MocaaApiResult.resultFromError(MocaaError.SDK_3RDPARTY_AUTH_NOT_AVAILABLE, error));
			}

			@Override
			public void onSuccess(GameRequestDialog.Result requestResult) {
				final String requestId = requestResult.getRequestId();
				final List<String> recipients = requestResult.getRequestRecipients();

				JSONObject result = new JSONObject();
				try {
					result.put("requestid", requestId);
					// If a put fails, the exception is dropped and the listener still gets the
					// keys that were added.
					result.put("RequestRecipients", TextUtils.join(",", recipients));
				} catch (JSONException e) {
				}

				MocaaLog.logDebug(TAG, "GameRequestDialog onSuccess return=" + result.toString());

				listener.onResult(MocaaApiResult.resultFromHttpResult(200, result.toString(), null));
			}
		});

		GameRequestContent.Builder builder = new GameRequestContent.Builder().setTitle(title)
				.setMessage(message);

		switch (multi) {
			case 0:
				break;
			case 1:
				builder.setFilters(GameRequestContent.Filters.APP_USERS);
				break;
			case 2:
				builder.setFilters(GameRequestContent.Filters.APP_NON_USERS);
				break;
		}

		dialog.show(builder.build());
	}

	@Override
	public void updateStatus(Activity activity) {
		// No token maps to Initialized, an expired token to Expired, and any other token to
		// Authenticated.
		AccessToken accessToken = AccessToken.getCurrentAccessToken();

		if (accessToken == null)
			setStatus(AuthStatus.Initialized);
		else if (accessToken.isExpired() == true)
			setStatus(AuthStatus.Expired);
		else
			setStatus(AuthStatus.Authenticated);
	}
}
