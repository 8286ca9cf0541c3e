/*
 * Wraps the LINE SDK as an AuthProvider. If the shared LineApiClient holds a token, login reuses
 * it and fetches the profile on a background task. Otherwise it starts the LINE login activity
 * with request code 1, whose outcome returns through onActivityResult. Both paths end in
 * notifyLoginResult, which reports once to the stored listener and then clears it. Logout and
 * disconnect run the same client logout in the background and drop the client, token and user
 * info, and the status tracks only whether the static client exists.
 */
package com.welbelor.mocaa;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.linecorp.linesdk.LineApiResponse;
import com.linecorp.linesdk.LineProfile;
import com.linecorp.linesdk.Scope;
import com.linecorp.linesdk.api.LineApiClient;
import com.linecorp.linesdk.api.LineApiClientBuilder;
import com.linecorp.linesdk.auth.LineAuthenticationParams;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;
import com.welbelor.mocaa.client.LoginProviderType;
import com.welbelor.mocaa.result.MocaaAuthResult;
import com.welbelor.mocaa.result.MocaaListener;

import java.util.Arrays;

public class LineAuthProvider extends AuthProvider {
    private static String logTag = "WZAuthForLine";

    /**
     * The channel id goes to the client builder and to every login intent.
     */
    private final String channelId;
    /**
     * The client is static, so all instances share one client, and a logout, disconnect or release
     * on any instance clears it for the rest.
     */
    private static LineApiClient lineApiClient;
    /**
     * Stays empty until the first successful login or token reuse, and is emptied again by a
     * logout or disconnect.
     */
    private String accessToken = "";

    /**
     * Each login() call sets this and replaces any earlier listener, and it is cleared after the
     * first report, so a later result with no login pending is dropped.
     */
    private MocaaListener.LoginResultListener loginListener;


    LineAuthProvider (String channelId)
    {
        this.channelId = channelId;
    }

    /**
     * Although this returns false, disconnect() below still performs the same logout when called.
     */
    @Override
    public boolean canDisconnect()
    {
        return false;
    }

    @Override
    public void disconnect(final Activity activity, final MocaaListener.DisconnectResultListener listener) {
        new AsyncTask<Void, Void, Boolean>() {
            Exception exception;

            @Override
            protected Boolean doInBackground(Void... voids) {
                // The result stays false unless every step in the try block completes, and
                // onPostExecute reports from that flag.
                boolean result = false;
                try {
                    // If no login ran since the last logout, the client is null. The resulting
                    // exception is caught and reported as 100201.
                    lineApiClient.logout();
                    lineApiClient = null;
                    accessToken = "";
                    clearUserInfo();
                    // updateStatus runs after the client is set to null, so the status drops to
                    // Initialized.
                    updateStatus(activity);
                    result = true;
                }
                catch (Exception e) {
                    MocaaLog.logException(logTag, "Line disconnect Exception:" + e.getMessage());
                    this.exception = e;
                }

                return result;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                MocaaLog.logDebug(logTag, "Line disconnect onPostExecute:" + result);

                // AsyncTask runs onPostExecute on the main thread, so the listener is called there
                // even though the logout ran in the background.
                if (result) {
                    listener.onResult(MocaaAuthResult.resultFromSuccess());
                } else {
                    listener.onResult(MocaaAuthResult.resultFromError(MocaaError.SDK_3RDPARTY_AUTH_FAILED, exception));
                }

            }

        }.execute();
    }

    @Override
    public String getPartnerCode() {
        return MocaaConst.kPARTNER_CODE_LINE;
    }

    @Override
    public String getToken(Context context) {
        // When no token is held this returns the empty string, not null.
        return accessToken;
    }

    @Override
    public void initialize(Activity activity) {
        super.initialize(activity);
        setAuthType(LoginProviderType.LINE);
        // The status here depends on the static client, so a client left by an earlier instance
        // makes a new provider start as Authenticated.
        updateStatus(activity);
    }

    @Override
    public void login(final Activity activity, MocaaListener.LoginResultListener listener) {

        loginListener = listener;

        try {
            // The client is built once and reused by later logins until logout, disconnect or
            // release clears it.
            if (lineApiClient == null) {
                lineApiClient = new LineApiClientBuilder(activity, channelId).build();
            }
            // A stored token is reused without any UI: it is copied to accessToken and only the
            // profile is fetched, while a failed lookup or a null token string both fall back to
            // the login activity.
            if (lineApiClient.getCurrentAccessToken().isSuccess()) {
                String token = lineApiClient.getCurrentAccessToken().getResponseData().getTokenString();
                if (token != null) {
                    accessToken = token;
                    fetchProfile();
                } else {
                    // Request code 1 must match the check in onActivityResult, or the login result
                    // is ignored.
                    activity.startActivityForResult(LineLoginApi.getLoginIntent(activity, channelId, new LineAuthenticationParams.Builder()
                            .scopes(Arrays.asList(Scope.PROFILE))
                            .build()), 1);
                }
            } else {
                activity.startActivityForResult(LineLoginApi.getLoginIntent(activity, channelId, new LineAuthenticationParams.Builder()
                        .scopes(Arrays.asList(Scope.PROFILE))
                        .build()), 1);
            }
        } catch (Exception e) {
            // Errors while building the client or starting the activity go to the listener stored
            // above, which is then cleared.
            notifyLoginResult(false, MocaaError.SDK_3RDPARTY_AUTH_FAILED, e);
        }
    }

    @Override
    public void logout(final Activity activity, final MocaaListener.LogoutResultListener listener) {
        new AsyncTask<Void, Void, Boolean>() {
            Exception exception;

            @Override
            protected Boolean doInBackground(Void... voids) {
                boolean result = false;
                try {
                    lineApiClient.logout();
                    lineApiClient = null;
                    accessToken = "";
                    clearUserInfo();
                    updateStatus(activity);
                    result = true;

                } catch (Exception e) {
                    MocaaLog.logException(logTag, "Line Logout Exception:" + e.getMessage());
                    this.exception = e;
                }

                return result;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                MocaaLog.logDebug(logTag, "Line Logout onPostExecute:" + result);

                if (result) {
                    listener.onResult(MocaaAuthResult.resultFromSuccess());
                } else {
                    listener.onResult(MocaaAuthResult.resultFromError(MocaaError.SDK_3RDPARTY_AUTH_FAILED, exception));
                }

            }

        }.execute();
    }

    @Override
    public void onActivityResult(final Activity activity, final int requestCode, final int resultCode, final Intent data) {
        // Any other request code is ignored, and the login completes only if the host passes this
        // activity result on to the provider.
        if (requestCode == 1) {
            LineLoginResult result = LineLoginApi.getLoginResultFromIntent(data);
            switch (result.getResponseCode()) {
            case SUCCESS:
                setDisplayName(result.getLineProfile().getDisplayName());
                setUserId(result.getLineProfile().getUserId());

                // The status is not changed here, because the client built in login() already
                // makes updateStatus report Authenticated.
                accessToken = result.getLineCredential().getAccessToken().getTokenString();

                // On success the code 1 is unused, since notifyLoginResult reads the error code
                // only on failure.
                notifyLoginResult(true, 1, null);
                break;

            case CANCEL:
                notifyLoginResult(false, MocaaError.SDK_3RDPARTY_AUTH_CANCEL, "LINE Login Canceled by user!!");
                break;

            default:
                // Every response code other than SUCCESS and CANCEL lands here, with the error
                // data text as the error object.
                notifyLoginResult(false, MocaaError.SDK_3RDPARTY_AUTH_FAILED, "Login FAILED! : " + result.getErrorData().toString());
                break;
            }
        }
    }

    @Override
    public void release() {
        super.release();

        // This clears the shared client, so after any instance's release the next login rebuilds
        // it.
        if (lineApiClient != null) {
            lineApiClient = null;
        }
    }

    /**
     * Status reflects only whether the shared client has been built, not whether a token is held.
     * A successful logout or disconnect clears the client, as release() does.
     */
    @Override
    public void updateStatus(final Activity activity) {
        if ( lineApiClient != null) {
            setStatus(AuthStatus.Authenticated);
        }
        else {
            setStatus(AuthStatus.Initialized);
        }
    }

    /*
     * local methods.
     */
    private void notifyLoginResult(boolean isSuccess, int errorCode, Object obj) {
        // With no pending listener the result is dropped but the listener is still cleared, so
        // each login gets at most one report.
        if( loginListener != null ) {
            if (isSuccess) {
                loginListener.onResult(MocaaAuthResult.resultFromSuccess(), getUserId(), getEmail(), getDisplayName());
            } else {
                loginListener.onResult(MocaaAuthResult.resultFromError(errorCode, obj), null, null, null);
            }
        }
        clearLoginListener();
    }

    private void clearLoginListener(){
        loginListener = null;
    }

    private void fetchProfile() {
        new AsyncTask<Void, Void, Boolean>(){
            Exception exception;

            @Override
            protected Boolean doInBackground(Void... voids) {
                boolean result = false;
                try {
                    // This uses the shared client on the background thread, and if the client was
                    // cleared in the meantime the exception is caught and reported as a failed
                    // login.
                    LineApiResponse<LineProfile> lineProfileResponse = lineApiClient.getProfile();
                    String displayName = lineProfileResponse.getResponseData().getDisplayName();
                    String userId = lineProfileResponse.getResponseData().getUserId().toString();

                    // The user id and display name are set on the worker thread, before
                    // onPostExecute reports them through the listener.
                    setUserId(userId);
                    setDisplayName(displayName);
                    result = true;
                }
                catch (Exception e) {
                    MocaaLog.logException(logTag, "Line getProfile Exception:" + e.getMessage());
                    this.exception = e;
                }

                return result;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                MocaaLog.logDebug(logTag, "Line getProfile onPostExecute:" + result);
                // onPostExecute runs on the main thread, so the login listener is called there on
                // both outcomes.
                if (result) {
                    notifyLoginResult(true, 1, null);
                } else {
                    notifyLoginResult(false, MocaaError.SDK_3RDPARTY_AUTH_FAILED, this.exception);
                }

            }

        }.execute();
    }

}
