package com.welbelor.mocaa;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.games.Games;
import com.welbelor.mocaa.client.GetPlayGameServiceType;
import com.welbelor.mocaa.result.MocaaApiResult;
import com.welbelor.mocaa.result.MocaaListener;

/**
 * 외부 클라이언트 계정 연동.<br>
 * Google Play 구글 게임 서비스
 */
public class MocaaGooglePlayGameConnection implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener
{
    /** 액션 결과 */
    private static final int REQUEST_CODE_RESOLVE_ERR = 2141;
    /**
     * These codes must differ from REQUEST_CODE_RESOLVE_ERR so onActivityResult can route each
     * result.
     */
    private static final int REQUEST_ACHIEVEMENTS = 2142;
    private static final int REQUEST_LEADERBOARD = 2143;

    private static String TAG = MocaaGooglePlayGameConnection.class.getSimpleName();

    /**
     * True while a resolution intent is showing. It is reset on each signIn and after every
     * result.
     */
    private boolean mResolvingError;

    /** 접속 관련 변수 */
    private GoogleApiClient mGoogleApiClient;
    private String mOAuthClientId;

    /** 콜백 파라미터 변수 */
    private Activity mActivity;
    private MocaaListener.ApiListener mListener;

    /** 접속 정보 */
    private String mAppId;
    private String mPartnerId;
    private String mPartnerToken;
    private String mPlayerId;
    private String mAuthCode;

    MocaaGooglePlayGameConnection(String oAuthClientId)
    {
        mOAuthClientId = oAuthClientId;
    }

    /** PGS 서비스 업데이트 팝업 */
    private void alertGooglePlusService(int errorCode, Activity activity)
    {
        GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
        // A cancelled dialog reports nothing, so the app continues without Play services being
        // updated.
        Dialog dialog = availability.getErrorDialog(activity, errorCode, 0
                , new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
                        // none
                    }
                }
        );
        dialog.show();
    }

    private void clearConnectionInfo()
    {
        mAppId = "";
        mPartnerId = "";
        mPartnerToken = "";
        mPlayerId = "";
        mAuthCode = "";
    }

    private void clearReferenceInfo()
    {
        mActivity = null;
        mListener = null;
        mResolvingError = false;
    }

    private void createApiClient(Context context)
    {
        // The client is built once and reused. release() nulls it, so the next signIn builds a
        // fresh one.
        if (mGoogleApiClient == null) 
        {
            mGoogleApiClient = new GoogleApiClient.Builder(context, this, this)
                    .addApi(Games.API).addScope(Games.SCOPE_GAMES).build();
        }
    }

    /**
     * Requires mListener to be set by signIn, signOut or onActivityResult. After this call the
     * listener and activity are dropped, so each request gets one result at most.
     */
    private void notifyResultListener(int requestAction, Object resultValue)
    {
        mListener.onResult(MocaaApiResult.resultFromError(requestAction, resultValue));
        clearReferenceInfo();
    }

    private void notifyResultListener(MocaaApiResult result)
    {
        mListener.onResult(result);
        clearReferenceInfo();
    }

    private void removeLoginToConfig()
    {
        MocaaSDK.getSdk().a().a(GetPlayGameServiceType.NotUsing);
    }

    /** 외부연동 인증코드 요청 */
    private void requestGameAuthCode()
    {
        // Games.getGamesServerAuthCode(...).await() blocks, so it runs in doInBackground, and
        // sign-in continues in onPostExecute on the UI thread. If the status fails, the code stays
        // "" and sign-in still goes ahead with an empty auth code.
        new AsyncTask<Void, Void, String>()
        {
            @Override
            protected String doInBackground(Void... params)
            {
                String authCode = "";
                PendingResult<Games.GetServerAuthCodeResult> pendingResult = 
                        Games.getGamesServerAuthCode(mGoogleApiClient, mOAuthClientId);
                
                Games.GetServerAuthCodeResult result = pendingResult.await();
                if (result.getStatus().isSuccess()) 
                {
                    authCode = result.getCode();
                }
                return authCode;
            }

            @Override
            protected void onPostExecute(String result)
            {
                mAuthCode = result;
                requestSignInApi();
            }
        }.execute();
    }

    /** 로그인 연동 */
    private void requestSignInApi()
    {
        aj.a(mActivity, mAppId, mPartnerId, mPartnerToken, mPlayerId, mAuthCode,
                new MocaaListener.ApiListener()
                {
                    @Override
                    public void onResult(MocaaApiResult result)
                    {
                        // The caller is notified first. The use flag is saved only when the call
                        // succeeds and the server also returns 1.
                        notifyResultListener(result);

                        if (result.isSuccess() && result.getServerReturnCode() == 1)
                        {
                            saveLoginToConfig();
                        }
                    }
                }).f();
    }

    private void requestSignOutApi()
    {
        aj.a(mActivity, mAppId, mPartnerId, mPlayerId, new MocaaListener.ApiListener()
        {
            @Override
            public void onResult(MocaaApiResult result)
            {
                notifyResultListener(result);

                if (result.isSuccess() && result.getServerReturnCode() == 1)
                {
                    removeLoginToConfig();
                }
                // Runs whatever the outcome, so every sign-out path ends with the client
                // disconnected and all fields reset.
                release();
            }
        }).f();
    }

    /** Config에 사용유무 저장 */
    private void saveLoginToConfig()
    {
        MocaaSDK.getSdk().a().a(GetPlayGameServiceType.Using);
    }

    /** Config에 구글 로그인 취소한 상태 저장 */
    private void saveUserCanceledToConfig()
    {
        MocaaSDK.getSdk().a().a(GetPlayGameServiceType.UserCanceled);
    }

    void displayAchievements(Activity activity) 
    {
        // Without a connected client, the screen is not opened and the call is only logged.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) 
        {
            activity.startActivityForResult(Games.Achievements.getAchievementsIntent(mGoogleApiClient)
                    , REQUEST_ACHIEVEMENTS);
        } 
        else if (mGoogleApiClient == null) 
        {
            Log.d("MocaaSDK", "displayAchievements: GoogleApiClient is null");
        } 
        else if (!mGoogleApiClient.isConnected()) 
        {
            Log.d("MocaaSDK", "displayAchievements: GoogleApiClient is not connected");
        }
    }

    void displayLeaderboard(Activity activity, String leaderboardId) 
    {
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) 
        {
            activity.startActivityForResult(Games.Leaderboards.getLeaderboardIntent(mGoogleApiClient, leaderboardId)
                    , REQUEST_LEADERBOARD);
        } 
        else if (mGoogleApiClient == null) 
        {
            Log.d("MocaaSDK", "displayLeaderboard: GoogleApiClient is null");
        } 
        else if (!mGoogleApiClient.isConnected()) 
        {
            Log.d("MocaaSDK", "displayLeaderboard: GoogleApiClient is not connected");
        }
    }


    /** 구글 api client 반환 */
    GoogleApiClient getGoogleApiClient()
    {
        return mGoogleApiClient;
    }

    void incrementAchievement(String achievementId, int numSteps)
    {
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected())
        {
            Games.Achievements.increment(mGoogleApiClient, achievementId, numSteps);
            Log.d("MocaaSDK", "incrementAchievement: achievementId:" + achievementId + ", numSteps:" + numSteps);
        }
        else if (mGoogleApiClient == null)
        {
            Log.d("MocaaSDK", "incrementAchievement: GoogleApiClient is null");
        }
        else if (!mGoogleApiClient.isConnected())
        {
            Log.d("MocaaSDK", "incrementAchievement: GoogleApiClient is not connected");
        }
    }

    /** 초기화 */
    public void initialize(Activity activity)
    {
        // Only shows the update or enable dialog. Nothing is blocked, and no listener is called.
        int result = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);
        if (result != ConnectionResult.SUCCESS)
        {
            alertGooglePlusService(result, activity);
        }
    }


    /** 접속 유무 */
    public boolean isConnected()
    {
        return mGoogleApiClient != null ? mGoogleApiClient.isConnected() : false;
    }

    /** Activity.startActivityForResult 결과 처리 */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data)
    {
        if (REQUEST_CODE_RESOLVE_ERR == requestCode)
        {
            mResolvingError = false;
            if (resultCode == Activity.RESULT_OK)
            {
                // Reconnects only when the client is idle, so a second connect() is not started
                // while one is in progress.
                if (mGoogleApiClient != null && !mGoogleApiClient.isConnecting() && !mGoogleApiClient.isConnected())
                {
                    mGoogleApiClient.connect();
                }
            }
            else if (resultCode == Activity.RESULT_CANCELED)
            {
                // The cancel is written to config before the listener hears 100601.
                saveUserCanceledToConfig();
                notifyResultListener(100601, "Activity.RESULT_CANCELED");
            }
            else
            {
                notifyResultListener(100602, "PGS Client connect fail");
            }
        }
        else if ((REQUEST_ACHIEVEMENTS == requestCode || REQUEST_LEADERBOARD == requestCode) && resultCode == 10001)
        {
            // 10001: reconnect required, the player signed out from the Games UI
            if (mGoogleApiClient != null)
            {
                mGoogleApiClient.disconnect();
            }
            mGoogleApiClient = null;
            mListener = new MocaaListener.ApiListener()
            {
                @Override
                public void onResult(MocaaApiResult result)
                {
                    Log.d("MocaaSDK", result.toResultDescription());
                }
            };
            mActivity = activity;
            requestSignOutApi();
        }
    }


    //************************************************************ GoogleApiClient.ConnectionCallbacks

    @Override
    public void onConnected(Bundle connectionHint)
    {
        // An automatic reconnect after the sign-in result was delivered has no caller to answer.
        if (mListener == null)
        {
            return;
        }
        try
        {
            String appId = Games.getAppId(mGoogleApiClient);
            // This connection type sends an empty partner id and partner token.
            String partnerId = "";
            String partnerToken = "";
            String playerId = Games.Players.getCurrentPlayerId(mGoogleApiClient);

            mAppId = appId;
            mPartnerId = partnerId;
            mPartnerToken = partnerToken;
            mPlayerId = playerId;

            requestGameAuthCode();
        }
        catch (Exception e)
        {
            // Any failure while reading the app or player id is reported as 100103, and no auth
            // code is requested.
            notifyResultListener(100103, e);
        }
    }

    @Override
    public void onConnectionSuspended(int cause)
    {
        // none
    }

    //************************************************************ GoogleApiClient.OnConnectionFailedListener

    @Override
    public void onConnectionFailed(ConnectionResult result)
    {
        // While a resolution screen is open, further failures are ignored. onActivityResult clears
        // the flag when that screen returns. A failed automatic reconnect after the sign-in result
        // was delivered has no caller to answer.
        if (!mResolvingError && mListener != null)
        {
            if (result.hasResolution())
            {
                try
                {
                    mResolvingError = true;
                    // Uses the activity stored by signIn, so this callback depends on signIn
                    // having run first.
                    result.startResolutionForResult(mActivity, REQUEST_CODE_RESOLVE_ERR);
                }
                catch (IntentSender.SendIntentException e)
                {
                    // There was an error with the resolution intent. Try again.
                    mGoogleApiClient.connect();
                }
            }
            else
            {
                notifyResultListener(-1
                        , "Game Service Client can not connect" + String.format(" / ErrorCode:%d", result.getErrorCode()));
            }
        }
    }

    //---------------------------------------------------------------------------------------------
    void onStart(Activity activity) 
    {
    }
    
    @SuppressWarnings("UnusedParameters")
    void onStop(Activity activity) 
    {
    }
    
    /** 객체 해제 */
    public void release()
    {
        // Disconnects only a connected client, then always drops it.
        if (mGoogleApiClient != null)
        {
            if (mGoogleApiClient.isConnected())
            {
                mGoogleApiClient.disconnect();
            }
            mGoogleApiClient = null;
        }
        clearConnectionInfo();
        clearReferenceInfo();
    }

    /** 로그인 */
    public void signIn(Activity activity, MocaaListener.ApiListener listener)
    {
        // The listener and activity are stored before connect() because every connection callback
        // reads them.
        mListener = listener;
        mActivity = activity;
        mResolvingError = false;
        createApiClient(activity);
        // Connecting is asynchronous. The result arrives through onConnected or
        // onConnectionFailed, which in turn ends in requestSignInApi or a listener error.
        mGoogleApiClient.connect();
    }

    /** 로그아웃 */
    public void signOut(Activity activity, MocaaListener.ApiListener listener)
    {
        mListener = listener;
        mActivity = activity;
        if (isConnected())
        {
            try
            {
                // A SecurityException here is swallowed so that the server-side sign-out below
                // still runs.
                Games.signOut(mGoogleApiClient);
                mGoogleApiClient.disconnect();
            }
            catch (SecurityException e)
            {
            }

            requestSignOutApi();
        }
        else
        {
            // Already disconnected: reports -1 at once without any server call.
            notifyResultListener(-1, "GoogleApiClient was already disconnected.");
        }
    }

    void submitLeaderboardScore(String leaderboardId, long score)
    {
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected())
        {
            // The score is submitted without waiting for the result. The log line means the call
            // was made, not that it succeeded.
            Games.Leaderboards.submitScore(mGoogleApiClient, leaderboardId, score);
            Log.d("MocaaSDK", "submitLeaderboardScore: leaderboardId:" + leaderboardId + ", score:" + score);
        }
        else if (mGoogleApiClient == null)
        {
            Log.d("MocaaSDK", "submitLeaderboardScore: GoogleApiClient is null");
        }
        else if (!mGoogleApiClient.isConnected())
        {
            Log.d("MocaaSDK", "submitLeaderboardScore: GoogleApiClient is not connected");
        }
    }

    void unlockAchievement(String achievementId)
    {
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected())
        {
            Games.Achievements.unlock(mGoogleApiClient, achievementId);
            Log.d("MocaaSDK", "unlockAchievement: achievementId:" + achievementId);
        }
        else if (mGoogleApiClient == null)
        {
            Log.d("MocaaSDK", "unlockAchievement: GoogleApiClient is null");
        }
        else if (!mGoogleApiClient.isConnected())
        {
            Log.d("MocaaSDK", "unlockAchievement: GoogleApiClient is not connected");
        }
    }
}
