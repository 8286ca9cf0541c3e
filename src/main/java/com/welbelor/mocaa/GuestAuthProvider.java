/*
 * Provides a guest login that uses a fixed id given at construction, with no network call. That id
 * serves as both the user id and the provider token. Login, logout and disconnect set the status
 * directly, because updateStatus does nothing here.
 */
package com.welbelor.mocaa;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.welbelor.mocaa.client.LoginProviderType;
import com.welbelor.mocaa.result.MocaaAuthResult;
import com.welbelor.mocaa.result.MocaaListener;

import org.json.JSONObject;

public class GuestAuthProvider extends AuthProvider {
	/**
	 * Private to this class, so clearing user info leaves it intact and getToken keeps returning
	 * it after logout.
	 */
	private String guestId;

	GuestAuthProvider(final String guestId) {
		this.guestId = guestId;
	}

	@Override
	public boolean canDisconnect() {
		return true;
	}

	@Override
	public void disconnect(Activity activity, MocaaListener.DisconnectResultListener listener) {
		// Works like logout: status becomes Expired, not Initialized.
		clearUserInfo();

		setStatus(AuthStatus.Expired);

		listener.onResult(MocaaAuthResult.resultFromSuccess());
	}

	@Override
	public String getPartnerCode() {
		return MocaaConst.kPARTNER_CODE_WELBELOR_GUEST;
	}

	@Override
	public String getToken(Context context) {
		return guestId;
	}

	@Override
	public void initialize(Activity activity) {
		super.initialize(activity);
		setAuthType(LoginProviderType.GUEST);

		// updateStatus is empty here, so after initialize the status stays as super.initialize
		// left it until login runs.
		updateStatus(activity);
	}

	@Override
	public void login(Activity activity, MocaaListener.LoginResultListener listener) {
		// A null or empty guest id fails the login without changing status or user info.
		if (TextUtils.isEmpty(guestId)) {
			MocaaLog.logError(TAG, "DeviceID is NULL");

			listener.onResult(MocaaAuthResult.resultFromErrorCode(MocaaError.SDK_3RDPARTY_AUTH_FAILED), null, null, null);
			return;
		}

		// The guest id becomes the user id, and email and display name are set to empty strings.
		setUserId(guestId);
		setEmail("");
		setDisplayName("");

		setStatus(AuthStatus.Authenticated);

		listener.onResult(MocaaAuthResult.resultFromSuccess(), getUserId(), getEmail(), getDisplayName());
	}

	@Override
	public void logout(Activity activity, MocaaListener.LogoutResultListener listener) {
		clearUserInfo();
		setStatus(AuthStatus.Expired);

		listener.onResult(MocaaAuthResult.resultFromSuccess());
	}

	@Override
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void release() {
		super.release();
	}

	@Override
	public void setupParams(JSONObject object) {
	}

	@Override
	public void updateStatus(Activity activity) {
	}
}
