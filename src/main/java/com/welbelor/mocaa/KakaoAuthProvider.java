/*
 * Wraps the Kakao game SDK as an AuthProvider. Login first starts a Kakao session, then logs in
 * with the Kakao IdP and copies the player id, nickname and access token into this provider.
 * Logout and disconnect both make the same Kakao logout call, and on success they clear the token
 * and user info and return the status to Initialized. The status becomes Authenticated only inside
 * the inner login callback. Pause and resume are forwarded to KGSession with their results only
 * logged.
 */
package com.welbelor.mocaa;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.kakaogame.KGIdpProfile;
import com.kakaogame.KGKakaoProfile;
import com.kakaogame.KGLocalPlayer;
import com.kakaogame.KGResult;
import com.kakaogame.KGResultCallback;
import com.kakaogame.KGSession;
import com.kakaogame.KGSessionForCustomUI;
import com.welbelor.mocaa.client.LoginProviderType;
import com.welbelor.mocaa.result.MocaaAuthResult;
import com.welbelor.mocaa.result.MocaaListener;

public class KakaoAuthProvider extends AuthProvider {
    /**
     * This is the tag for every debug line this class writes with Kakao result details.
     */
    private static String logTag = "WZAuthForKakao";

    /**
     * It is set from KGSession.getAccessToken() after a successful login and nulled by logout and
     * disconnect, and no other method writes it.
     */
    private String accessToken;


    /**
     * The constructor is package-private with no arguments, and initialize() then sets the auth
     * type and status.
     */
    KakaoAuthProvider ()
    {
    }

    @Override
    public void disconnect(final Activity activity, final MocaaListener.DisconnectResultListener listener) {
        // This is the same Kakao call and success handling as logout(), and only the listener type
        // differs.
        KGSessionForCustomUI.logout(activity, new KGResultCallback<Void>() {
            @Override
            public void onResult(KGResult<Void> kgResult) {
                MocaaLog.logDebug(logTag, "KGSessionForCustomUI.logout : " + kgResult.isSuccess() + ", " + kgResult.getCode() + ", " + kgResult.getDescription());
                // On failure the token, user info and status are left unchanged, so the provider
                // keeps reporting the previous login.
                if(kgResult.isSuccess()) {
                    accessToken = null;
                    clearUserInfo();
                    setStatus(AuthStatus.Initialized);
                    listener.onResult(MocaaAuthResult.resultFromSuccess());
                }
                else
                {
                    listener.onResult(MocaaAuthResult.resultFromError(MocaaError.SDK_3RDPARTY_AUTH_FAILED, kgResult));
                }
            }
        });
    }

    @Override
    public String getPartnerCode() {
        return MocaaConst.kPARTNER_CODE_KAKAOTALK;
    }

    /**
     * Returns null until a login has completed successfully, and again after a logout or
     * disconnect.
     */
    @Override
    public String getToken(Context context) {
        return accessToken;
    }

    @Override
    public void initialize(Activity activity) {
        super.initialize(activity);
        // The status is Initialized right after initialize(), whether or not a Kakao session
        // exists from before.
        setAuthType(LoginProviderType.KAKAO);
        setStatus(AuthStatus.Initialized);
    }

    @Override
    public void login(final Activity activity, final MocaaListener.LoginResultListener listener) {
        // Two steps must succeed in order: KGSession.start, then KGSessionForCustomUI.login inside
        // its callback. Each path ends in a single listener call.
        KGSession.start(activity, new KGResultCallback<Void>() {
            @Override
            public void onResult(KGResult<Void> kgResult) {
                MocaaLog.logDebug(logTag, "KGSession.start : " + kgResult.isSuccess() + ", " + kgResult.getCode() + ", " + kgResult.getDescription());
                // Start counts as success only when isSuccess() is true and the code is 200, so a
                // success flag with any other code falls to the else branch.
                if (kgResult.isSuccess() && kgResult.getCode() == 200) {

                    KGIdpProfile.KGIdpCode idpCode = KGIdpProfile.KGIdpCode.Kakao;
                    KGSessionForCustomUI.login(activity, idpCode, new KGResultCallback<Void>() {
                        @Override
                        public void onResult(KGResult<Void> kgResult) {
                            MocaaLog.logDebug(logTag, "KGSessionForCustomUI.login : " + kgResult.isSuccess() + ", " + kgResult.getCode() + ", " + kgResult.getDescription());

                            if ( kgResult.isSuccess()) {
                                setStatus(AuthStatus.Authenticated);
                                // The profile is cast to KGKakaoProfile because the login used the
                                // Kakao IdP code.
                                KGKakaoProfile kakaoProfile = (KGKakaoProfile) KGLocalPlayer.getCurrentPlayer().getIdpProfile();         //로그인 된 유저의 IdP(identity provider) 정보가 있는 프로필 가져오기.
                                String playerId = kakaoProfile.getPlayerId();               //playerId 정보 가져오기
                                String nickname = kakaoProfile.getNickname();               //카카오톡의 별명 가져오기
                                // The token is kept only in this instance for getToken(), until
                                // a logout or disconnect resets it.
                                accessToken = KGSession.getAccessToken();
                                setUserId(playerId);
                                setDisplayName(nickname);
                                // This class never sets an email, so getEmail() passes whatever
                                // the base class holds.
                                listener.onResult(MocaaAuthResult.resultFromSuccess(), getUserId(), getEmail(), getDisplayName());
                            }
                            else
                            {
                                setStatus(AuthStatus.Initialized);
                                // The codes are checked in this order: 1001, 2001 and 2004 give
                                // NOT_AVAILABLE, 9001 gives CANCEL, and every other code gives
                                // FAILED. Each of these passes null for the id, email and name.
                                if ((kgResult.getCode() == 1001) || (kgResult.getCode() == 2001) || (kgResult.getCode() == 2004)) {
                                    listener.onResult(MocaaAuthResult.resultFromError(MocaaError.SDK_3RDPARTY_AUTH_NOT_AVAILABLE, kgResult), null, null, null);
                                } else if (kgResult.getCode() == 9001) {
                                    listener.onResult(MocaaAuthResult.resultFromError(MocaaError.SDK_3RDPARTY_AUTH_CANCEL, kgResult), null, null, null);
                                } else {
                                    listener.onResult(MocaaAuthResult.resultFromError(MocaaError.SDK_3RDPARTY_AUTH_FAILED, kgResult), null, null, null);
                                }
                            }
                        }
                    });
                }
                else
                {
                    // When start fails, the Kakao result code itself is passed as the error code
                    // instead of a MocaaError constant, and the status is left as it was.
                    listener.onResult(MocaaAuthResult.resultFromError(kgResult.getCode(), kgResult), null, null, null);
                }
            }
        });
    }

    @Override
    public void logout(final Activity activity, final MocaaListener.LogoutResultListener listener) {
        KGSessionForCustomUI.logout(activity, new KGResultCallback<Void>() {
            @Override
            public void onResult(KGResult<Void> kgResult) {
                MocaaLog.logDebug(logTag, "KGSessionForCustomUI.logout : " + kgResult.isSuccess() + ", " + kgResult.getCode() + ", " + kgResult.getDescription());
                if(kgResult.isSuccess()) {
                    accessToken = null;
                    clearUserInfo();
                    setStatus(AuthStatus.Initialized);
                    listener.onResult(MocaaAuthResult.resultFromSuccess());
                }
                else
                {
                    listener.onResult(MocaaAuthResult.resultFromError(MocaaError.SDK_3RDPARTY_AUTH_FAILED, kgResult));
                }
            }
        });
    }

    /**
     * This is empty because Kakao login here reports through callbacks, not activity results.
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onPause(final Activity activity) {
        // A failed pause or resume changes no status and reaches no listener.
        KGSession.pause(activity, new KGResultCallback<Void>() {
            @Override
            public void onResult(KGResult<Void> kgResult) {
                MocaaLog.logDebug(logTag, "KGSession.pause : " + kgResult.isSuccess() + ", " + kgResult.getCode() + ", " + kgResult.getDescription());
            }
        });
    }

    @Override
    public void onResume(final Activity activity) {
        KGSession.resume(activity, new KGResultCallback<Void>() {
            @Override
            public void onResult(KGResult<Void> kgResult) {
                MocaaLog.logDebug(logTag, "KGSession.resume : " + kgResult.isSuccess() + ", " + kgResult.getCode() + ", " + kgResult.getDescription());
            }
        });
    }

    @Override
    public void release() {
        // Only the base release runs, so the token and status held here are left as they are.
        super.release();
    }

    @Override
    public void updateStatus(Activity activity) {

    }
}
