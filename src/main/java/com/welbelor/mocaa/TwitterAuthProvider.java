/*
 * Adapts the Twitter Android SDK to the AuthProvider contract. initialize sets up the SDK with the
 * consumer key and secret and creates a TwitterLoginButton. login reuses an active Twitter session
 * or starts the button's login flow, and logout and disconnect clear the session. A successful
 * login stores the session's token and secret, joined into one string, for getToken. loadUserInfo
 * then fills the display name and user id and requests the email, and notifyLoginResult reports
 * once to the saved listener and drops it. initialize must run before login, since login relies on
 * the button it creates.
 */
package com.welbelor.mocaa;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.DefaultLogger;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.SessionManager;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterConfig;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;
import com.welbelor.mocaa.client.LoginProviderType;
import com.welbelor.mocaa.result.MocaaAuthResult;
import com.welbelor.mocaa.result.MocaaListener;

public class TwitterAuthProvider extends AuthProvider {
	private final String consumerKey;
	private final String consumerSecret;
	/**
	 * Empty until a login succeeds; then holds the auth token and secret joined by a separator
	 * character.
	 */
	private String token = "";
	private TwitterLoginButton loginButton;
	/**
	 * Set on each login and cleared by notifyLoginResult, so each login call's listener gets at
	 * most one result.
	 */
	private MocaaListener.LoginResultListener loginListener;

	/**
	 * 생성자, 각 인증 토큰을 초기화할 파라미터를 설정한다
	 * @param consumerKey Consumer Key
	 * @param consumerSecret Consumer Secret Key
	 */
	TwitterAuthProvider(String consumerKey, String consumerSecret) {
		this.consumerKey = consumerKey;
		this.consumerSecret = consumerSecret;
	}

	@Override
	public String getPartnerCode() {
		return MocaaConst.kPARTNER_CODE_TWITTER;
	}

	@Override
	public void initialize(Activity activity) {
		super.initialize(activity);
		setAuthType(LoginProviderType.TWITTER);
		// Sets up the Twitter SDK with the consumer key and secret, debug logging and debug mode
		// before any session lookup below.
		Twitter.initialize(new TwitterConfig.Builder(activity)
				.logger(new DefaultLogger(Log.DEBUG))
				.twitterAuthConfig(new TwitterAuthConfig(consumerKey, consumerSecret))
				.debug(true)
				.build());

		updateStatus(activity);
		// login and onActivityResult depend on this button. Without an active session, calling
		// login before initialize ends in the catch with SDK_3RDPARTY_AUTH_FAILED.
		loginButton = new TwitterLoginButton(activity);
	}

	@Override
	public boolean canDisconnect() {
		// Reports disconnect as not offered, though disconnect below clears the session the same
		// way logout does.
		return false;
	}

	@Override
	public void disconnect(Activity activity, MocaaListener.DisconnectResultListener listener) {
		try {
            // With no active session, session is null and getUserId throws, so the catch reports
            // SDK_3RDPARTY_AUTH_FAILED without clearing user info or status.
            TwitterSession session = TwitterCore.getInstance().getSessionManager().getActiveSession();
            SessionManager<TwitterSession> sessionManager = TwitterCore.getInstance().getSessionManager();
            sessionManager.clearActiveSession();
            sessionManager.clearSession(session.getUserId());

			clearUserInfo();
			updateStatus(activity);
			listener.onResult(MocaaAuthResult.resultFromSuccess());
		} catch (Exception e) {
			listener.onResult(MocaaAuthResult.resultFromError(MocaaError.SDK_3RDPARTY_AUTH_FAILED, e));
		}
	}

	@Override
	public String getToken(Context context) {
		return token;
	}

	@Override
	public void login(Activity activity, MocaaListener.LoginResultListener listener) {
		loginListener = listener;
		try{
			// An existing session is reused with no login screen; only the user info and email
			// still have to load before the result is reported.
			if(TwitterCore.getInstance().getSessionManager().getActiveSession() !=null) {
				String twitteToken = String.format("%s∧%s", TwitterCore.getInstance().getSessionManager().getActiveSession().getAuthToken().token, TwitterCore.getInstance().getSessionManager().getActiveSession().getAuthToken().secret);
				if (twitteToken != null) {
					this.token = twitteToken;
					loadUserInfo();
					return;
				}
			}

			loginButton.setCallback(new Callback<TwitterSession>() {
				@Override
				public void success(Result<TwitterSession> result) {

					String authToken = result.data.getAuthToken().token;
					String authTokenSecret = result.data.getAuthToken().secret;
					token = String.format("%s∧%s", authToken, authTokenSecret);
					loadUserInfo();
				}
				@Override
				public void failure(TwitterException e) {
					// Any Twitter login failure is reported as SDK_3RDPARTY_AUTH_CANCEL, with the
					// exception text as the parameter.
					notifyLoginResult(false, MocaaError.SDK_3RDPARTY_AUTH_CANCEL, "TWITTER Login Exception : " + e);
				}
			});
			// The flow's outcome reaches the callback above after onActivityResult forwards the
			// activity result to the button.
			loginButton.callOnClick();
		} catch (Exception e) {
			notifyLoginResult(false, MocaaError.SDK_3RDPARTY_AUTH_FAILED, e);
		}
	}

	@Override
	public void logout(final Activity activity, final MocaaListener.LogoutResultListener listener) {
		try {
            TwitterSession session = TwitterCore.getInstance().getSessionManager().getActiveSession();
            SessionManager<TwitterSession> sessionManager = TwitterCore.getInstance().getSessionManager();
            sessionManager.clearActiveSession();
            sessionManager.clearSession(session.getUserId());

			clearUserInfo();
			updateStatus(activity);
			listener.onResult(MocaaAuthResult.resultFromSuccess());
		} catch (Exception e) {
			listener.onResult(MocaaAuthResult.resultFromError(MocaaError.SDK_3RDPARTY_AUTH_FAILED, e));
		}
	}

	@Override
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		try{
			// Exceptions from the button are swallowed, so a broken login flow may never call the
			// listener.
			if (loginButton != null)
				loginButton.onActivityResult(requestCode, resultCode, data);
		} catch (Exception e) {
		}
	}

	@Override
	public void release() {
		super.release();
	}

	@Override
	public void updateStatus(Activity activity) {
		// Status follows only whether the SDK holds an active session: Authenticated if so,
		// Initialized otherwise.
		TwitterSession session = TwitterCore.getInstance().getSessionManager().getActiveSession();
		if (session != null) {
			setStatus(AuthStatus.Authenticated);
		} else {
			setStatus(AuthStatus.Initialized);
		}
	}

	/**
	 * listener 변수를 null로 초기화하는 로직
	 */
	private void clearLoginListener() {
		loginListener = null;
	}
	/**
	 * 로그인 과정 처리의 결과를 전송하고 listener 변수를 null로 초기화하는 로직(성공/실패 구분 및 에러 처리)
	 * @param isSuccess 성공/실패 여부
	 * @param errorCode 에러 코드
	 * @param param 에러 매개변수
	 */
	private void notifyLoginResult(boolean isSuccess, int errorCode, Object param) {
		// Success passes the user id, email and display name that loadUserInfo set; failure passes
		// nulls for all three.
		if (loginListener != null) {
			if (isSuccess) {
				loginListener.onResult(MocaaAuthResult.resultFromSuccess(), getUserId(), getEmail(), getDisplayName());
			} else {
				loginListener.onResult(
						MocaaAuthResult.resultFromError(errorCode, param),
						null, null, null);
			}
		}
		clearLoginListener();
	}
	private void loadUserInfo() {

		// Assumes an active session exists; both callers reach here only after one was found or a
		// login succeeded.
		TwitterSession session = TwitterCore.getInstance().getSessionManager().getActiveSession();
		setDisplayName(session.getUserName());
		setUserId(String.valueOf(session.getUserId()));

		TwitterAuthClient authClient = new TwitterAuthClient();
		// Login is reported only after the email request ends. Success stores the email and
		// reports code 1. Failure reports SDK_3RDPARTY_AUTH_FAILED, even though the session and
		// token are already set.
		authClient.requestEmail(session, new Callback<String>() {
			@Override
			public void success(Result<String> result) {
				setEmail(result.data);
				notifyLoginResult(true, 1, null);
			}

			@Override
			public void failure(TwitterException exception) {
				notifyLoginResult(false, MocaaError.SDK_3RDPARTY_AUTH_FAILED, exception);
			}
		});
	}
}
