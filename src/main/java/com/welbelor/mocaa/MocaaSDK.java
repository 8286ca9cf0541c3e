/*
 * Exposes the SDK as static entry points that forward to one MocaaSDKImp held in a static field.
 * initialize creates that instance, replacing any earlier one, and onDestroy destroys and clears
 * it, so most other calls belong between the two. A typical asynchronous method writes a numbered
 * request log line and checks initialization; when the check fails, the matching isInitialized
 * overload answers the listener at once and the instance is never called. Otherwise the call is
 * forwarded with a wrapper that logs the result under the same number before passing it on. A few
 * methods work locally instead: web view headers, policy URLs before initialization, banner log
 * labels, and push intents that arrive while no instance exists.
 */
package com.welbelor.mocaa;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.achievement.Achievement;
import com.welbelor.mocaa.client.GetPlayGameServiceType;
import com.welbelor.mocaa.client.LoginProviderType;
import com.welbelor.mocaa.result.MocaaApiResult;
import com.welbelor.mocaa.result.MocaaBillingResult;
import com.welbelor.mocaa.result.MocaaCouponResult;
import com.welbelor.mocaa.result.MocaaListener;
import com.welbelor.mocaa.result.MocaaResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MocaaSDK {

    /**
     * Sent as the sdk_version label in banner platform logs; nothing else in this class reads it.
     */
    public static final String SDK_VERSION = "3.7.0";
    private static final String TAG = "MocaaSDK";

    /**
     * Header names used by getWebViewHeader: all but EncMode appear only in its non-SSO mode, and
     * EncMode is added in both modes. Because they are compile-time constants, they can also serve
     * as the case labels of the group-set switch there.
     */
    private static final String kHEADER_KEY_SERVICE_CODE       = "X-WELBELOR-ServiceCode";
    private static final String kHEADER_KEY_PIN_ID             = "X-WELBELOR-PinId";
    private static final String kHEADER_KEY_UUID               = "X-WELBELOR-UUID";
    private static final String kHEADER_KEY_AUTHORIZATION      = "X-WELBELOR-Authorization";
    private static final String kHEADER_KEY_GAME_ACCOUNT_NO    = "X-WELBELOR-GameAccountNo";
    private static final String kHEADER_KEY_STORE_TYPE         = "X-WELBELOR-StoreType";
    private static final String kHEADER_KEY_PROVIDER_CODE      = "X-WELBELOR-ProviderCode";
    private static final String kHEADER_KEY_PROVIDER_ID        = "X-WELBELOR-ProviderId";
    private static final String kHEADER_KEY_GROUP_SET          = "X-WELBELOR-GroupSet";
    private static final String kHEADER_KEY_ENC_MODE           = "X-WELBELOR-EncMode";


    /**
     * The one live implementation instance. It is null before initialize and after removeSdk, and
     * every forwarding method reads it through getSdk, so replacing it redirects all later calls.
     */
    private static MocaaSDKImp sSdkInstance;
    /**
     * Counter behind the request ids. addAndGet makes each id unique even across threads, the
     * first request gets 1, and past Integer.MAX_VALUE the numbers wrap to negative values.
     */
    private static AtomicInteger logId = new AtomicInteger(0);

    /**
     * Returns the field without any check, so the result is null before initialize or after
     * onDestroy. Methods that dereference it directly, such as the deep link, config getters and
     * Play Games calls, therefore need initialize to have run first.
     */
    public static MocaaSDKImp getSdk() {
        return sSdkInstance;
    }

    /**
     * Reads the field into a local once, so the null check and both calls act on the same object.
     * stopSessionMonitoring runs before the reference is dropped, because nothing in this class
     * can reach the old instance after the field is cleared.
     */
    static void removeSdk() {
        MocaaSDKImp sdk = sSdkInstance;
        if (sdk != null) {
            sdk.stopSessionMonitoring();
            sSdkInstance = null;
        }
    }

    static boolean isServerAlphaMode() {
        final MocaaSDKImp sdk = getSdk();
        return sdk.getConfig().getServerMode() == "SERVER_ALPHA";
    }

    /**
     * Needs both an existing instance and that instance's own isInitialized to return true, so an
     * instance that is only created does not pass.
     */
    private static boolean isInitialized() {
        final MocaaSDKImp sdk = getSdk();
        if (sdk != null && sdk.isInitialized()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Each listener-typed overload follows this pattern. On failure it calls the listener once,
     * synchronously, with an SDK_NOT_INITIALIZED result shaped for that listener type, then
     * returns false so the public method stops before touching the instance. A null listener is
     * skipped rather than reported. The return value re-reads the state instead of reusing isInit.
     */
    private static boolean isInitialized(MocaaListener.ApiListener listener) {
        boolean isInit = isInitialized();
        if (!isInit && listener != null) {
            listener.onResult(MocaaApiResult.resultFromErrorCode(MocaaError.SDK_NOT_INITIALIZED));
        }

        return isInitialized();
    }

    private static boolean isInitialized(MocaaListener.AMSListener listener) {
        boolean isInit = isInitialized();
        if (!isInit && listener != null) {
            listener.onResult(MocaaApiResult.resultFromErrorCode(MocaaError.SDK_NOT_INITIALIZED));
        }

        return isInitialized();
    }

    /**
     * Login listeners also take a partner user id and email; both are null on this path.
     */
    private static boolean isInitialized(MocaaListener.LoginApiListener listener) {
        boolean isInit = isInitialized();
        if (!isInit && listener != null) {
            listener.onResult(MocaaApiResult.resultFromErrorCode(MocaaError.SDK_NOT_INITIALIZED), null, null);
        }

        return isInitialized();
    }

    private static boolean isInitialized(MocaaListener.CouponListener listener) {
        boolean isInit = isInitialized();
        if (!isInit && listener != null) {
            listener.onResult(MocaaCouponResult.resultFromErrorCode(MocaaError.SDK_NOT_INITIALIZED));
        }

        return isInitialized();
    }

    private static boolean isInitialized(MocaaListener.CancelPartnerListener listener) {
        boolean isInit = isInitialized();
        if (!isInit && listener != null) {
            listener.onResult(MocaaResult.resultFromErrorCode(MocaaError.SDK_NOT_INITIALIZED));
        }

        return isInitialized();
    }

    /**
     * Billing results carry a product id, a transaction id and a payload; all three are null here,
     * with only the error code set.
     */
    private static boolean isInitialized(MocaaListener.PurchaseListener listener) {
        boolean isInit = isInitialized();
        if (!isInit && listener != null) {
            listener.onResult(MocaaBillingResult.resultFromErrorCode(null, null, null, MocaaError.SDK_NOT_INITIALIZED));
        }

        return isInitialized();
    }

    /**
     * The unconsumed list is null next to the error, so callers need a null check before iterating
     * it on this path.
     */
    private static boolean isInitialized(MocaaListener.UnconsumedListener listener) {
        boolean isInit = isInitialized();
        if (!isInit && listener != null) {
            listener.onResult(MocaaResult.resultFromErrorCode(MocaaError.SDK_NOT_INITIALIZED), null);
        }

        return isInitialized();
    }

    private static boolean isInitialized(MocaaListener.ForceConsumeAllProductsListener listener) {
        boolean isInit = isInitialized();
        if (!isInit && listener != null) {
            listener.onResult(MocaaResult.resultFromErrorCode(MocaaError.SDK_NOT_INITIALIZED));
        }

        return isInitialized();
    }

    /**
     * Unlike the other overloads, this one can call the listener even when the SDK is ready. A
     * PopupResultListener always gets onResult, built from code 1 when initialized or from
     * SDK_NOT_INITIALIZED when not. Any other popup listener gets onClosed, and only when not
     * initialized.
     */
    private static boolean isInitialized(MocaaListener.PopupListener listener) {
        if (listener != null && (listener instanceof MocaaListener.PopupResultListener)) {
            ((MocaaListener.PopupResultListener)listener).onResult(MocaaResult.resultFromErrorCode(isInitialized() ? 1 : MocaaError.SDK_NOT_INITIALIZED));
        } else if (listener != null && !isInitialized()) {
            listener.onClosed();
        }
        return isInitialized();
    }

    /**
     * The achievement listener gets an empty, non-null list alongside the error, so it can iterate
     * without a null check.
     */
    private static boolean isInitialized(MocaaListener.LoadAchievementsListener listener) {
        boolean isInit = isInitialized();
        if (!isInit && listener != null) {
            listener.onResult(MocaaResult.resultFromErrorCode(MocaaError.SDK_NOT_INITIALIZED), new ArrayList<>());
        }

        return isInitialized();
    }

    private static boolean isInitialized(MocaaListener.LoadPartnerListener listener) {
        boolean isInit = isInitialized();
        if (!isInit && listener != null) {
            listener.onResult(MocaaResult.resultFromErrorCode(MocaaError.SDK_NOT_INITIALIZED));
        }

        return isInitialized();
    }

    private static boolean isInitialized(MocaaListener.SetBillingStoreListener listener) {
        boolean isInit = isInitialized();
        if (!isInit && listener != null) {
            listener.onResult(MocaaResult.resultFromErrorCode(MocaaError.SDK_NOT_INITIALIZED));
        }

        return isInitialized();
    }

    private static boolean isInitialized(MocaaListener.IdentificationListener listener) {
        boolean isInit = isInitialized();
        if (!isInit && listener != null) {
            listener.onResult(MocaaResult.resultFromErrorCode(MocaaError.SDK_NOT_INITIALIZED));
        }

        return isInitialized();
    }

    /**
     * Takes the next id, logs the call with it and returns it. The caller captures the id in its
     * wrapped listener so resultLog can tag the answer with the same number; for example, the
     * third request logs [MOCAA][REQ][3] and its answer [MOCAA][RES][3].
     */
    private static int requestLog(String msg) {
        int log = logId.addAndGet(1);
        MocaaLog.logInfo(TAG, "[MOCAA][REQ][" + log + "] " + msg);
        return log;
    }

    private static void resultLog(int log, String msg) {
        MocaaLog.logInfo(TAG, "[MOCAA][RES][" + log + "] " + msg);
    }

    /**
     * Lifecycle calls and getters have no paired answer, so they are logged as events without an
     * id.
     */
    private static void eventLog(String msg) {
        MocaaLog.logInfo(TAG, "[MOCAA][EVT] " + msg);
    }

    /**
     * 초기화
     */
    public static void initialize(
            final Activity activity,
            final Bundle options,
            final MocaaListener.InitializeListener listener) {

        // MocaaLog.initialize receives true for every SERVER_MODE except exactly SERVER_LIVE, and
        // a missing key reads as null and so also gives true. options must not be null, since
        // getString is called on it directly.
        MocaaLog.initialize(!"SERVER_LIVE".equals(options.getString("SERVER_MODE")));
        // The Bundle is copied into a map only so it can be printed as JSON in the request log;
        // the instance still receives the original Bundle.
        Map<String, Object> optionsMap = new HashMap<>();
        for (final String key : options.keySet()) {
            optionsMap.put(key, options.get(key));
        }
        final int log = requestLog("initialize(" + new JSONObject(optionsMap).toString() + ")");

        // A second initialize replaces the instance: the old one has session monitoring stopped
        // and is dropped before the new one exists, and its destroy is not called on this path.
        if (getSdk() != null) {
            removeSdk();
        }

        // The field is set before the instance's initialize runs, so getSdk already returns it
        // while initialization is under way; isInitialized still depends on what the instance
        // reports.
        sSdkInstance = new MocaaSDKImp();
        sSdkInstance.initialize(
                activity,
                options,
                new MocaaListener.InitializeListener() {
                    @Override
                    public void onResult(final MocaaResult result, boolean isOpen, String maintenance) {
                        // The wrapper logs isOpen and the maintenance string with the result, then
                        // hands all three values on unchanged.
                        resultLog(log, "initialize(result: " + result.toString() +
                                ", isOpen: " + isOpen +
                                ", mtnc: " + maintenance);
                        listener.onResult(result, isOpen, maintenance);
                    }
                }
        );
    }

    /**
     * Google Play Game Service 사용 여부
     */
    @Deprecated
    public static boolean usePlayGameService(final Activity activity) {
        // The activity argument is unused. The flag comes from the instance's config with no
        // check, so an instance must exist.
        return getSdk().getConfig().getUsePlayGameService();
    }

    /**
     * Google Play Game Service 연결 타입 조회
     */
    public static GetPlayGameServiceType getPlayGameService(final Activity activity) {
        // Reads the connection type from config, ignoring the activity, and records it as an event
        // rather than a numbered request.
        final GetPlayGameServiceType result = getSdk().getConfig().getPlayGameServiceType();
        eventLog("getPlayGameServiceType -> " + result);
        return result;
    }

    /**
     * Google Play Game Service 연결 여부
     */
    public static boolean isConnectedPlayGameService() {
        // The Boolean from the instance is logged and then unboxed on return.
        final Boolean connected = getSdk().isGooglePlayConnected();
        eventLog("isConnectedPlayGameService -> " + connected);
        return connected;
    }

    /**
     * Google Play Game Service 연결 시도
     */
    public static void connectPlayGameService(
            final Activity activity,
            final MocaaListener.ApiListener listener) {
        // Connect and disconnect go through the initialization check. The display, score and
        // achievement calls further down do not, except loadAchievements.
        final int log = requestLog("connectPlayGameService");
        if (!isInitialized(listener)) {
            resultLog(log, "connectPlayGameService(" + MocaaApiResult.resultFromErrorCode(MocaaError.SDK_NOT_INITIALIZED) + ")");
            return;
        }

        getSdk().signInPlayGames(activity, new MocaaListener.ApiListener() {
            @Override
            public void onResult(MocaaApiResult result) {
                resultLog(log, "connectPlayGameService(" + result + ")");
                listener.onResult(result);
            }
        });
    }

    /**
     * Google Play Game Service 연결 해제
     */
    public static void disconnectPlayGameService(
            final Activity activity,
            final MocaaListener.ApiListener listener) {
        final int log = requestLog("disconnectPlayGameService");
        if (!isInitialized(listener)) {
            resultLog(log, "disconnectPlayGameService(" + MocaaApiResult.resultFromErrorCode(MocaaError.SDK_NOT_INITIALIZED) + ")");
            return;
        }
        getSdk().signOutPlayGames(activity, new MocaaListener.ApiListener() {
            @Override
            public void onResult(MocaaApiResult result) {
                resultLog(log, "disconnectPlayGameService(" + result + ")");
                listener.onResult(result);
            }
        });
    }

    /**
     * The call is always logged as an event, but it reaches the instance only when one exists;
     * otherwise nothing more happens.
     */
    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        eventLog("onActivityResult(activity: " + activity  + ", requestCode: " + requestCode + ", resultCode" + resultCode + ")");
        final MocaaSDKImp sdk = getSdk();
        if (sdk != null) {
            sdk.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    /**
     * onStart, onResume, onPause and onStop share this shape: log the event and forward it only if
     * an instance exists. Called before initialize or after onDestroy, they just log.
     */
    public static void onStart(final Activity activity) {
        eventLog("onStart(activity: " + activity + ")");
        final MocaaSDKImp sdk = getSdk();
        if (sdk != null) {
            sdk.onStart(activity);
        }
    }

    public static void onResume(final Activity activity) {
        eventLog("onResume(activity: " + activity + ")");
        final MocaaSDKImp sdk = getSdk();
        if (sdk != null) {
            sdk.onResume(activity);
        }
    }

    public static void onPause(final Activity activity) {
        eventLog("onPause(activity: " + activity + ")");
        final MocaaSDKImp sdk = getSdk();
        if (sdk != null) {
            sdk.onPause(activity);
        }
    }

    public static void onStop(final Activity activity) {
        eventLog("onStop(activity: " + activity + ")");
        final MocaaSDKImp sdk = getSdk();
        if (sdk != null) {
            sdk.onStop(activity);
        }
    }

    /**
     * Unlike the other lifecycle calls, this one ends the instance. destroy runs first with the
     * activity, then removeSdk stops session monitoring and clears the field, so every later call
     * sees no instance until initialize runs again.
     */
    public static void onDestroy(final Activity activity) {
        eventLog("onDestroy(activity: " + activity + ")");
        final MocaaSDKImp sdk = getSdk();
        if (sdk != null) {
            sdk.destroy(activity);
            removeSdk();
        }
    }

    /**
     * 백키 이벤트 호출
     */
    public static boolean onBackPressed() {
        // Returns the instance's answer from closeWebViewIfOpen, and false when no instance
        // exists.
        eventLog("onBackPressed");
        final MocaaSDKImp sdk = getSdk();
        if (sdk != null) {
            return sdk.closeWebViewIfOpen();
        } else {
            return false;
        }
    }

    /**
     * 푸시 알림으로 전달된 Intent 처리
     */
    public static void onNewIntent(
            final Activity activity,
            final Intent intent,
            final MocaaListener.ApiListener listener) {

        // When an instance exists, all push handling goes to it together with the listener. The
        // else branch handles the intent itself when no instance exists.
        eventLog("onNewIntent(" + activity + ", intent: " + intent);
        final MocaaSDKImp sdk = getSdk();
        if (sdk != null) {
            sdk.handlePushIntent(activity, intent, listener);
        } else {
            // Push data travels as a Bundle extra under this key; an intent without it is answered
            // with SDK_PUSH_NO_PUSHINFO.
            final Bundle bundle = intent.getBundleExtra("WelbelorSDK_kPUSH_NOTIFICATION_EXTRA_BUNDLE");
            if (bundle == null) {
                if (listener != null) {
                    listener.onResult(MocaaApiResult.resultFromErrorCode(MocaaError.SDK_PUSH_NO_PUSHINFO));
                }
            } else {
                // Missing keys fall back to defaults: push_no and game_account_no to 0, push_id to
                // the empty string and deep_link to null. These defaults drive the branches below.
                final int pushNo = bundle.getInt("push_no");
                final String pushId = bundle.getString("push_id", "");
                final String deepLink = bundle.getString("deep_link", null);
                final int gameAccountNo = bundle.getInt("game_account_no", 0);

                // With an empty push_id, the choice rests on push_no. For example, push_no 0 is
                // answered with SDK_PUSH_NO_PUSHINFO, while push_no 7 is stored. A non-empty
                // push_id goes to the local push id set instead.
                if (pushId.isEmpty() ) {
                    if (pushNo == 0) {
                        if (listener != null) {
                            listener.onResult(MocaaApiResult.resultFromErrorCode(MocaaError.SDK_PUSH_NO_PUSHINFO));
                        }
                    } else {
                        // Stores the push number, plus the deep link and game account number when
                        // present, in the activity's private preferences. commit writes
                        // synchronously, so the values are saved before this method returns. The
                        // listener is not called on this path.
                        SharedPreferences.Editor editor = activity.getPreferences(0).edit();
                        editor.putInt("push_no", pushNo);
                        if (deepLink != null) {
                            editor.putString("deep_link", deepLink);
                        }
                        if (gameAccountNo != 0) {
                            editor.putInt("game_account_no", gameAccountNo);
                        }
                        editor.commit();
                    }
                } else {
                    // Removes the pushed id from the local_push_ids set in the WZLocalPush
                    // preferences. A missing set, or an id not in it, leaves storage untouched.
                    // The listener is not called either way.
                    final SharedPreferences prefs = activity.getSharedPreferences("WZLocalPush", 0);
                    final Set<String> idSet = prefs.getStringSet("local_push_ids", null);
                    if (idSet != null && idSet.contains(pushId)) {
                        // The stored set must not be changed in place, so a copy is written back.
                        Set<String> ids = new HashSet<String>(idSet);
                        ids.remove(pushId);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putStringSet("local_push_ids", ids);
                        editor.commit();
                    }
                }
            }
        }
    }

    /**
     ### 딥링크 전달 받은 경우
     */
    public static void notifyDeepLink(Map<String, Object> deepLinkParam) {
        // Logged as JSON, then handed to the instance without an initialization check, so an
        // instance must already exist.
        eventLog("notiftyDeepLink(" + new JSONObject(deepLinkParam).toString() + ")");
        getSdk().handleDeepLink(deepLinkParam);
    }

    /**
     ### 딥링크 수신 관리자 등록
     */
    public static void registerDeepLinkHandler(Activity activity, MocaaListener.DeepLinkListener listener) {
        eventLog("registerDeepLinkHandler");
        // Stores the activity and listener on the instance; like notifyDeepLink, this needs an
        // existing instance.
        getSdk().setDeepLinkListener(activity, listener);
    }

    /**
     ### 세션 ID 조회
     */
    public static String getSESSIONID() {
        // Read straight from the instance with no check.
        return getSdk().getSessionId();
    }

    /**
     ### UUID 조회
     */
    public static String getUUID() {
        // The UUID, advertising id, country and language getters read from MocaaDevice rather than
        // from the instance.
        return MocaaDevice.getCachedUUID();
    }

    /**
     ### ADID 조회
     */
    public static String getADID() {
        return MocaaDevice.getAdvertisingId();
    }

    /**
     ### Locale Country 코드 조회
     */
    public static String getCountryCode() {
        return MocaaDevice.getCountryCode();
    }

    /**
     ### Locale Language 코드 조회
     */
    public static String getLanguageCode() {
        return MocaaDevice.getLanguageCode();
    }

    /**
     ### 웹뷰 언어 코드 조회
     */
    public static String getWebviewLanguageCode() {
        // The web view language getter and setter work on the instance's config, so both need an
        // instance; the setter passes the code on without validating it.
        final String result = getSdk().getConfig().getWebviewLanguage();
        eventLog("getWebviewLanguageCode -> " + result);
        return result;
    }

    /**
     ### 웹뷰 언어 코드 설정
     */
    public static void setWebviewLanguageCode(final String languageCode) {
        eventLog("setWebviewLanguageCode -> " + languageCode);
        getSdk().getConfig().setWebviewLanguage(languageCode);
    }

    /**
     ### 결제 스토어 설정
     */
    public static void setBillingStore(
            final Activity activity,
            final String storeType,
            final MocaaListener.SetBillingStoreListener listener) {
        final int log = requestLog("setBillingStore(type: " + storeType + ")");

        if (!isInitialized(listener)) {
            resultLog(log, "setBillingStore(" + MocaaResult.resultFromErrorCode(MocaaError.SDK_NOT_INITIALIZED) + ")");
            return;
        }

        // A null or empty store type is rejected synchronously with SDK_PARAMETER_ERROR, and the
        // instance is not called; only a non-empty value reaches setBillingStore.
        if (TextUtils.isEmpty(storeType)) {
            MocaaResult result = MocaaResult.resultFromErrorCode(MocaaError.SDK_PARAMETER_ERROR);
            resultLog(log, "setBillingStore(" + result.toString() + ")");
            listener.onResult(result);
        } else {
            getSdk().setBillingStore(activity, storeType, new MocaaListener.SetBillingStoreListener() {
                @Override
                public void onResult(MocaaResult result) {
                    resultLog(log, "setBillingStore(" + result.toString() + ")");
                    listener.onResult(result);
                }
            });
        }
    }

    /**
     ### 마지막 로그인 제공자 조회
     */
    public static LoginProviderType getLastLoginProvider() {
        // Reads the last login provider from config. There is no initialization check, so an
        // instance must exist.
        final MocaaSDKImp sdk = getSdk();
        final LoginProviderType result = sdk.getConfig().getLastLoginAuthType();
        eventLog("getLastLoginProvider -> type: " + result);
        return result;
    }

    /**
     ### 이용약관, 개인정보 이용처리 방침 URL 스트링 json 조회
     */
    public static JSONObject getPolicyUrl(final String environment) {
        // Before initialization the caller still gets an object with servicePolicy and
        // privacyPolicy present as empty strings, so both keys can be read without checking. After
        // it, the instance builds the object for the given environment.
        final JSONObject result;
        if (!isInitialized()) {
            result = new JSONObject();
            // JSONObject.put throws only for a null name or a non-finite number, and neither can
            // occur with these literals; the catch is needed because JSONException is a checked
            // exception.
            try {
                result.put("servicePolicy", "");
                result.put("privacyPolicy", "");
            } catch (JSONException e) {
                // Empty
            }
        } else {
            result = getSdk().getPolicyJson(environment);
        }

        return result;
    }

    /**
     ### 웹뷰 URL 헤더 조회
     */
    public static Map<String, String> getWebViewHeader() {
        // Builds request headers for web views in one of two modes, chosen by config. No
        // initialization check is made, so an instance with a config must exist.
        Map<String, String> headers = new HashMap<>();
        final MocaaSDKImp sdk = getSdk();
        final ClientConfig config = sdk.getConfig();

        if (config.getUseWelbelorSSO()) {
            // use cookie of WELBELOR member oauth.
            final String welbelorMemberUrl = sdk.getWelbelorSSOUrl();
            final String serverCookie = CookieManager.getInstance().getCookie(welbelorMemberUrl);
            if (serverCookie != null) {
                headers.put("Cookie", serverCookie);
            } else {
                MocaaLog.logError(MocaaLog.Module.MocaaAuth.toString(), "can't find WELBELOR member oauth cookie.");
            }
        } else {
            // The token goes through string concatenation, so any type becomes text and a null one
            // becomes the text null rather than a missing header.
            headers.put(kHEADER_KEY_SERVICE_CODE, config.getServiceCode());
            headers.put(kHEADER_KEY_PIN_ID, "" + sdk.getToken());
            headers.put(kHEADER_KEY_UUID, MocaaDevice.getCachedUUID());

            headers.put(kHEADER_KEY_AUTHORIZATION, "Bearer " + config.getAccessToken());

            // An account number of 0 becomes the empty string before encryption; for example, 0
            // sends the encoded cipher of an empty string and 1234 sends that of 1234. The plain
            // string is kept in a local for the group set.
            final String gameAccountNo = sdk.getGameAccountNo() != 0 ? Integer.toString(sdk.getGameAccountNo()) : "";
            headers.put(kHEADER_KEY_GAME_ACCOUNT_NO, CryptoUtil.urlEncode(CryptoUtil.encryptPayload(gameAccountNo)));
            headers.put(kHEADER_KEY_STORE_TYPE, "" + config.getStoreTypeName());

            // Without a current auth, provider code and provider id are empty strings before
            // encryption; getCurrentAuth is read separately for each.
            final String providerCode = sdk.getCurrentAuth() != null ? sdk.getCurrentAuth().getPartnerCode() : "";
            headers.put(kHEADER_KEY_PROVIDER_CODE, CryptoUtil.urlEncode(CryptoUtil.encryptPayload(providerCode)));

            final String providerId = sdk.getCurrentAuth() != null ? sdk.getCurrentAuth().getUserId() : "";
            headers.put(kHEADER_KEY_PROVIDER_ID, CryptoUtil.urlEncode(CryptoUtil.encryptPayload(providerId)));

            // group set holds the plain values of the encrypted headers
            JSONObject groupSetOrigin = new JSONObject();
            // The loop sees the eight headers put so far, so the group set covers every non-SSO
            // header but not itself or EncMode, which are added later. For the three encrypted
            // headers it records the plain values kept in locals, and for the others the value as
            // sent.
            try {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    switch (entry.getKey()) {
                    case kHEADER_KEY_GAME_ACCOUNT_NO:
                        groupSetOrigin.put(entry.getKey(), gameAccountNo);
                        break;
                    case kHEADER_KEY_PROVIDER_CODE:
                        groupSetOrigin.put(entry.getKey(), providerCode);
                        break;
                    case kHEADER_KEY_PROVIDER_ID:
                        groupSetOrigin.put(entry.getKey(), providerId);
                        break;
                    default:
                        groupSetOrigin.put(entry.getKey(), entry.getValue());
                    }
                }
            } catch (JSONException e) {
                // EMPTY
            }
            // The JSON text is encrypted and URL-encoded like the single headers. It has to be
            // built after the loop so its own entry is not part of it.
            headers.put(kHEADER_KEY_GROUP_SET, CryptoUtil.urlEncode(CryptoUtil.encryptPayload(groupSetOrigin.toString())));
        }
        // Added in both modes after the group set is built, so it is never part of the group set;
        // the value is URL-encoded like the others.
        headers.put(kHEADER_KEY_ENC_MODE, CryptoUtil.urlEncode("AESGCM"));
        return headers;
    }

    /**
     * Calls the instance's login without a provider type, unlike login below, which names one. The
     * wrapped listener passes the partner user id and email through unchanged.
     */
    public static void persistLogin(
            final Activity activity,
            final MocaaListener.LoginApiListener listener) {

        final int log = requestLog("persistLogin");
        if (!isInitialized(listener)) {
            resultLog(log, "persistLogin(" + MocaaResult.resultFromErrorCode(MocaaError.SDK_NOT_INITIALIZED) + ")");
            return;
        }

        getSdk().login(activity, new MocaaListener.LoginApiListener() {
            @Override
            public void onResult(MocaaApiResult result, String partnerUserId, String partnerEmail) {
                resultLog(log, "persistLogin(" + result + ")");
                listener.onResult(result, partnerUserId, partnerEmail);
            }
        });
    }

    /**
     ### 제공자 로그인
     */
    public static void login(
            final Activity activity,
            final LoginProviderType type,
            final MocaaListener.LoginApiListener listener) {

        // The provider type is only logged and forwarded; a null type is not checked here and
        // reaches loginWithProvider as given.
        final int log = requestLog("login(type: " + type + ")");
        if (!isInitialized(listener)) {
            resultLog(log, "login(" + MocaaResult.resultFromErrorCode(MocaaError.SDK_NOT_INITIALIZED) + ")");
            return;
        }

        getSdk().loginWithProvider(activity, type, new MocaaListener.LoginApiListener() {
            @Override
            public void onResult(MocaaApiResult result, String partnerUserId, String partnerEmail) {
                resultLog(log, "login(" + result + ")");
                listener.onResult(result, partnerUserId, partnerEmail);
            }
        });
    }

    /**
     * A CancelPartnerListener receives a plain MocaaResult rather than an API result, both from
     * the initialization check and from the wrapper.
     */
    public static void cancelPartner(
            final Activity activity,
            final MocaaListener.CancelPartnerListener listener) {

        final int log = requestLog("cancelPartner");
        if (!isInitialized(listener)) {
            resultLog(log, "cancelPartner(" + MocaaApiResult.resultFromErrorCode(MocaaError.SDK_NOT_INITIALIZED) + ")");
            return;
        }

        getSdk().cancelPartner(activity, new MocaaListener.CancelPartnerListener() {
            @Override
            public void onResult(MocaaResult result) {
                resultLog(log, "cancelPartner(" + result + ")");
                listener.onResult(result);
            }
        });
    }

    /**
     * ### 추가 계정 제공자 연결
     */
    public static void addPartner(
            final Activity activity,
            final LoginProviderType type,
            final MocaaListener.ApiListener listener) {

        // Links one more provider of the given type through the instance's addPartner. The type is
        // forwarded without validation.
        final int log = requestLog("addPartner(type: " + type + ")");
        if (!isInitialized(listener)) {
            resultLog(log, "addPartner(" + MocaaApiResult.resultFromErrorCode(MocaaError.SDK_NOT_INITIALIZED) + ")");
            return;
        }

        getSdk().addPartner(activity, type, new MocaaListener.ApiListener() {
            @Override
            public void onResult(MocaaApiResult result) {
                resultLog(log, "addPartner(" + result + ")");
                listener.onResult(result);
            }
        });
    }

    /**
     * Lists the providers already linked; the answer arrives as an API result through the wrapped
     * listener.
     */
    public static void getAddedPartners(
            final Activity activity,
            final MocaaListener.ApiListener listener) {

        final int log = requestLog("getAddedPartners()");
        if (!isInitialized(listener)) {
            resultLog(log, "getAddedPartners(" + MocaaResult.resultFromErrorCode(MocaaError.SDK_NOT_INITIALIZED) + ")");
            return;
        }

        getSdk().getAddedPartners(activity, new MocaaListener.ApiListener() {
            @Override
            public void onResult(MocaaApiResult result) {
                resultLog(log, "getAddedPartners(" + result + ")");
                listener.onResult(result);
            }
        });
    }

    /**
     * The game account number is only logged and forwarded. It is not range-checked, so 0 or
     * negative values reach the instance as given.
     */
    public static void loadPartner(
            final Activity activity,
            final int gameAccountNo,
            final MocaaListener.LoadPartnerListener listener) {

        final int log = requestLog("loadPartner(gameAccountNo: " + gameAccountNo + ")");
        if (!isInitialized(listener)) {
            resultLog(log, "loadPartner(" + MocaaResult.resultFromErrorCode(MocaaError.SDK_NOT_INITIALIZED) + ")");
            return;
        }

        getSdk().loadPartner(activity, gameAccountNo, new MocaaListener.LoadPartnerListener() {
            @Override
            public void onResult(MocaaResult result) {
                resultLog(log, "loadPartner(" + result + ")");
                listener.onResult(result);
            }
        });

    }

    /**
     * Maps to the instance's getMe for the given account number. The whole result is written to
     * the result log through toString.
     */
    public static void getAccountInfo(
            final Activity activity,
            final int gameAccountNo,
            final MocaaListener.ApiListener listener) {

        final int log = requestLog("getAccountInfo(gameAccountNo: " + gameAccountNo + ")");
        if (!isInitialized(listener)) {
            resultLog(log, "getAccountInfo(" + MocaaResult.resultFromErrorCode(MocaaError.SDK_NOT_INITIALIZED) + ")");
            return;
        }

        getSdk().getMe(activity, gameAccountNo, new MocaaListener.ApiListener() {
            @Override
            public void onResult(MocaaApiResult result) {
                resultLog(log, "getAccountInfo(" + result.toString() + ")");
                listener.onResult(result);
            }
        });
    }

    public static void overwritePartner(
            final Activity activity,
            final MocaaListener.ApiListener listener) {

        // Forwards to the instance's overwritePartner; unlike changePartner, it takes no provider
        // type and answers with a plain API result.
        final int log = requestLog("overwritePartner");
        if (!isInitialized(listener)) {
            resultLog(log, "overwritePartner(" + MocaaApiResult.resultFromErrorCode(MocaaError.SDK_NOT_INITIALIZED) + ")");
            return;
        }

        getSdk().overwritePartner(activity, new MocaaListener.ApiListener() {
            @Override
            public void onResult(MocaaApiResult result) {
                resultLog(log, "overwritePartner(" + result + ")");
                listener.onResult(result);
            }
        });
    }

    /**
     ### 계정 제공자 변경
     */
    public static void changePartner(
            final Activity activity,
            final LoginProviderType type,
            final MocaaListener.LoginApiListener listener) {

        // Switches to a provider of the given type. Like the login calls, the answer carries the
        // partner user id and email, which the wrapper passes through.
        final int log = requestLog("changePartner(type: " + type + ")");
        if (!isInitialized(listener)) {
            resultLog(log, "changePartner(" + MocaaResult.resultFromErrorCode(MocaaError.SDK_NOT_INITIALIZED) + ")");
            return;
        }

        getSdk().changePartner(activity, type, new MocaaListener.LoginApiListener() {
            @Override
            public void onResult(MocaaApiResult result, String partnerUserId, String partnerEmail) {
                resultLog(log, "changePartner(" + result.toString() + ")");
                listener.onResult(result, partnerUserId, partnerEmail);
            }
        });
    }

    /**
     ### 제공자 로그아웃
     */
    public static void logout(
            final Activity activity,
            final int gameAccountNo,
            final LoginProviderType type,
            final MocaaListener.ApiListener listener) {

        // This overload names a provider and goes to logoutAuth. The overload below takes no type
        // and goes to the instance's logout instead.
        final int log = requestLog("logout(gameAccountNo: " + gameAccountNo + ", type: " + type + ")");
        if (!isInitialized(listener)) {
            resultLog(log, "logout(" + MocaaApiResult.resultFromErrorCode(MocaaError.SDK_NOT_INITIALIZED) + ")");
            return;
        }

        getSdk().logoutAuth(activity, gameAccountNo, type, new MocaaListener.ApiListener() {
            @Override
            public void onResult(MocaaApiResult result) {
                resultLog(log, "logout(" + result + ")");
                listener.onResult(result);
            }
        });
    }

    public static void logout(
            final Activity activity,
            final int gameAccountNo,
            final MocaaListener.ApiListener listener) {

        final int log = requestLog("logout(gameAccountNo: " + gameAccountNo + ")");
        if (!isInitialized(listener)) {
            resultLog(log, "logout(" + MocaaResult.resultFromErrorCode(MocaaError.SDK_NOT_INITIALIZED) + ")");
            return;
        }

        getSdk().logout(activity, gameAccountNo, new MocaaListener.ApiListener() {
            @Override
            public void onResult(MocaaApiResult result) {
                resultLog(log, "logout(" + result.toString() + ")");
                listener.onResult(result);
            }
        });
    }

    /**
     ### 회원 탈퇴(Disconnect) 요청
     */
    public static void disconnect(
            final Activity activity,
            final int gameAccountNo,
            final MocaaListener.ApiListener listener) {

        // The account number is logged and forwarded unchecked to the instance's disconnect.
        final int log = requestLog("disconnect(gameAccountNo: " + gameAccountNo + ")");
        if (!isInitialized(listener)) {
            resultLog(log, "disconnect(" + MocaaResult.resultFromErrorCode(MocaaError.SDK_NOT_INITIALIZED) + ")");
            return;
        }

        getSdk().disconnect(activity, gameAccountNo, new MocaaListener.ApiListener() {
            @Override
            public void onResult(MocaaApiResult result) {
                resultLog(log, "disconnect(" + result.toString() + ")");
                listener.onResult(result);
            }
        });
    }

    public static void checkIdentification(
            final Activity activity,
            final MocaaListener.ApiListener listener) {
        // Forwards to requestIdentification with an API listener. showIdentification below uses an
        // IdentificationListener, whose result is a plain MocaaResult.
        final int log = requestLog("checkIdentification");

        if (!isInitialized(listener)) {
            resultLog(log, "checkIdentification(" + MocaaApiResult.resultFromErrorCode(MocaaError.SDK_NOT_INITIALIZED) + ")");
            return;
        }

        getSdk().requestIdentification(activity, new MocaaListener.ApiListener() {
            @Override
            public void onResult(MocaaApiResult result) {
                resultLog(log, "checkIdentification(" + result.toString() + ")");
                listener.onResult(result);
            }
        });
    }

    public static void checkMaintenance(
            final Activity activity,
            final MocaaListener.ApiListener listener) {
        // The maintenance state comes back only through the listener. initialize reports
        // maintenance separately, through its own listener.
        final int log = requestLog("checkMaintenance");

        if (!isInitialized(listener)) {
            resultLog(log, "checkMaintenance(" + MocaaApiResult.resultFromErrorCode(MocaaError.SDK_NOT_INITIALIZED) + ")");
            return;
        }

        getSdk().checkMaintenance(activity, new MocaaListener.ApiListener() {
            @Override
            public void onResult(MocaaApiResult result) {
                resultLog(log, "checkMaintenance(" + result.toString() + ")");
                listener.onResult(result);
            }
        });
    }

    public static void showIdentification(Activity activity, MocaaListener.IdentificationListener listener) {
        // Opens the identification flow through the instance; the not-initialized answer comes
        // from the IdentificationListener overload.
        final int log = requestLog("showIdentification");
        if (!isInitialized(listener)) {
            resultLog(log, "showIdentification(" + MocaaApiResult.resultFromErrorCode(MocaaError.SDK_NOT_INITIALIZED) + ")");
            return;
        }

        getSdk().showIdentification(activity, new MocaaListener.IdentificationListener() {
            @Override
            public void onResult(MocaaResult result) {
                resultLog(log, "showIdentification(" + result.toString() + ")");
                listener.onResult(result);
            }
        });
    }

    /**
     * 미소비 결제 내역 조회
     */
    public static void unconsumedProducts(
            final Activity activity,
            final MocaaListener.UnconsumedListener listener) {
        final int log = requestLog("unconsumedProducts");

        if (!isInitialized(listener)) {
            resultLog(log, "unconsumedProducts(" + MocaaResult.resultFromErrorCode(MocaaError.SDK_NOT_INITIALIZED) + ")");
            return;
        }

        getSdk().showUnconsumedItems(activity, new MocaaListener.UnconsumedListener() {
            @Override
            public void onResult(MocaaResult result, List<MocaaBillingResult> unconsumedProducts) {
                // Transaction ids are collected only for the result log. If building the array
                // throws, for example because the list is null, the log shows [] and the listener
                // still gets the original list unchanged.
                String ids = "[]";
                try {
                    JSONArray transactionIds = new JSONArray();
                    for (final MocaaBillingResult item : unconsumedProducts) {
                        transactionIds.put(item.getTransactionId());
                    }
                    ids = transactionIds.toString();
                } catch (Exception ex) {
                    ids = "[]";
                }
                resultLog(log, "unconsumedProducts(result: " + result + ", list: " + ids + ")");
                listener.onResult(result, unconsumedProducts);
            }
        });
    }

    /**
     * 모든 미소비 상품 강제 소비
     */
    public static void forceConsumeAllProducts(
            final Activity activity,
            final MocaaListener.ForceConsumeAllProductsListener listener) {

        // All unconsumed products are consumed through the instance. The result is a plain
        // MocaaResult, with no per-product details.
        final int log = requestLog("forceConsumeAllProduct");
        if (!isInitialized(listener)) {
            resultLog(log, "forceConsumeAllProduct(" + MocaaResult.resultFromErrorCode(MocaaError.SDK_NOT_INITIALIZED) + ")");
            return;
        }

        getSdk().forceConsumeAllProducts(activity, new MocaaListener.ForceConsumeAllProductsListener() {
            @Override
            public void onResult(MocaaResult result) {
                resultLog(log, "forceConsumeAllProduct(" + result + ")");
                listener.onResult(result);
            }
        });
    }

    /**
     ### 상품 조회
     */
    public static void getBillingProducts(
            final Activity activity,
            final MocaaListener.ApiListener listener) {

        final int log = requestLog("getBillingProducts");
        if (!isInitialized(listener)) {
            resultLog(log, "getBillingProducts(" + MocaaResult.resultFromErrorCode(MocaaError.SDK_NOT_INITIALIZED) + ")");
            return;
        }

        getSdk().getProductList(activity, new MocaaListener.ApiListener() {
            @Override
            public void onResult(MocaaApiResult result) {
                // The product list is written to the log through toJSON, then the same result
                // object is handed on.
                JSONObject productsJson = result.toJSON();
                resultLog(log, "getBillingProducts(" + productsJson.toString() + ")");
                listener.onResult(result);
            }
        });
    }

    /**
     ### 상품 소비 요청
     */
    public static void consumedProduct(
            final Activity activity,
            final MocaaBillingResult billingResult,
            final MocaaListener.PurchaseListener listener) {

        // billingResult.toString runs in the log line before any check, so billingResult must be
        // non-null. The listener's not-initialized answer comes from the PurchaseListener
        // overload, not from the literal code used in the log line.
        final int log = requestLog("consumedProduct(" + billingResult.toString() + ")");
        if (!isInitialized(listener)) {
            resultLog(log, "consumedProduct(" + MocaaBillingResult.resultFromErrorCode(null, null, null, 100109) + ")");
            return;
        }

        getSdk().consumeItem(activity, billingResult, new MocaaListener.PurchaseListener() {
            @Override
            public void onResult(MocaaBillingResult result) {
                resultLog(log, "consumeProduct(" + result + ")");
                listener.onResult(result);
            }
        });
    }

    /**
     ### 상품 구매 요청
     */
    public static void purchaseProduct(
            final Activity activity,
            final String productId,
            final String transactionId,
            final String developerPayload,
            final MocaaListener.PurchaseListener listener) {
        // Checks run in a fixed order: initialization, then a non-empty product id, then a
        // transaction id. Each failure calls the listener synchronously and returns. For example,
        // productId gem_100 with an empty transactionId fails the third check unless the current
        // store type is thirdparty; in that case purchaseItem is called with the empty id.
        final int log = requestLog("purchaseProduct(pid: " + productId + ", tid: " + transactionId + ", devPayload: " + developerPayload + ")");
        if (!isInitialized(listener)) {
            resultLog(log, "purchaseProduct(" + MocaaBillingResult.resultFromErrorCode(null, null, null, 100109) + ")");
            return;
        } else if (TextUtils.isEmpty(productId)) {
            MocaaBillingResult result = MocaaBillingResult.resultFromError(productId, transactionId, developerPayload, 100108, "ProductId can not be null or empty.");
            resultLog(log, "purchaseProduct(" + result.toString() + ")");
            listener.onResult(result);
            return;
        } else if (TextUtils.isEmpty(transactionId) && !getSdk().getBillingManager().getCurrentStore().getStoreType().equals("thirdparty")) {
            MocaaBillingResult result = MocaaBillingResult.resultFromError(productId, transactionId, developerPayload, 100108, "TransactionId can not be null or empty.");
            resultLog(log, "purchaseProduct(" + result.toString() + ")");
            listener.onResult(result);
            return;
        }

        getSdk().purchaseItem(activity, productId, transactionId, developerPayload, new MocaaListener.PurchaseListener() {
            @Override
            public void onResult(MocaaBillingResult result) {
                resultLog(log, "purchaseProduct(" + result.toString() + ")");
                listener.onResult(result);
            }
        });
    }

    /**
     ### 푸시 알림 설정 변경
     */
    public static void setPushNotification(
            final Activity activity,
            final boolean pushNotification,
            final boolean gameNotification,
            final boolean nightNotification,
            final boolean customNotification,
            final MocaaListener.ApiListener listener) {

        // The four flags are logged and passed to the instance in the same order: push, game,
        // night, custom.
        final int log = requestLog("setPushNotification(push: " + pushNotification +
                ", game:"    + gameNotification +
                ", night: "  + nightNotification +
                ", custom: " + customNotification +
                ")");
        if (!isInitialized(listener)) {
            resultLog(log, "setPushNotification(" + MocaaResult.resultFromErrorCode(MocaaError.SDK_NOT_INITIALIZED) + ")");
            return;
        }

        getSdk().setPushNotification(activity, pushNotification, gameNotification, nightNotification, customNotification, new MocaaListener.ApiListener() {
            @Override
            public void onResult(MocaaApiResult result) {
                resultLog(log, "setPushNotification(" + result.toString() + ")");
                listener.onResult(result);
            }
        });
    }

    /**
     ### 푸시 알림 wake-up 지속 시간 설정
     */
    public static void setPushNotificationWakeUpDurationTime(int durationTime) {
        // Forwarded with no log and no initialization check, and the duration goes on without a
        // range check, so an instance must exist.
        getSdk().setPushWakeUpDuration(durationTime);
    }

    /**
     ### 푸시 디바이스 등록
     */
    public static void registDevice(
            final Activity activity,
            final MocaaListener.ApiListener listener) {

        // Registers the device for push through the instance; no token is passed here, unlike
        // updatePushDevice.
        final int log = requestLog("registDevice");
        if (!isInitialized(listener)) {
            resultLog(log, "registDevice(" + MocaaResult.resultFromErrorCode(MocaaError.SDK_NOT_INITIALIZED) + ")");
            return;
        }

        getSdk().registDevice(activity, new MocaaListener.ApiListener() {
            @Override
            public void onResult(MocaaApiResult result) {
                resultLog(log, "registDevice(" + result.toString() + ")");
                listener.onResult(result);
            }
        });
    }

    /**
     ### 푸시 디바이스 정보 갱신
     */
    static void updatePushDevice(
            final Activity activity,
            final int gameAccountNo,
            final String deviceToken,
            final MocaaListener.ApiListener listener) {
        // Package-private, so only code in this package can send a device token for an account. It
        // logs and checks initialization like the public methods.
        final int log = requestLog("updatePushDevice");

        if (!isInitialized(listener)) {
            resultLog(log, "updatePushDevice(" + MocaaResult.resultFromErrorCode(MocaaError.SDK_NOT_INITIALIZED) + ")");
            return;
        }

        getSdk().updateDevice(activity, gameAccountNo, deviceToken, new MocaaListener.ApiListener() {
            @Override
            public void onResult(MocaaApiResult result) {
                resultLog(log, "updatePushDevice(" + result.toString() + ")");
                listener.onResult(result);
            }
        });
    }

    /**
     ### 푸시 디바이스 삭제
     */
    public static void deleteDevice(
            final Activity activity,
            final MocaaListener.ApiListener listener) {
        // Removes the push registration through the instance's deleteDevice; the wrapper logs and
        // relays the answer.
        final int log = requestLog("deleteDevice");

        if (!isInitialized(listener)) {
            resultLog(log, "deleteDevice(" + MocaaResult.resultFromErrorCode(MocaaError.SDK_NOT_INITIALIZED) + ")");
            return;
        }

        getSdk().deleteDevice(activity, new MocaaListener.ApiListener() {
            @Override
            public void onResult(MocaaApiResult result) {
                resultLog(log, "deleteDevice(" + result.toString() + ")");
                listener.onResult(result);
            }
        });
    }

    /**
     ### 푸시 태그 등록
     */
    public static void registTag(
            final Activity activity,
            final String bindName,
            final MocaaListener.ApiListener listener) {

        // The tag name is logged but not validated, so a null or empty name goes to the instance
        // as given; deleteTag below has the same shape.
        final int log = requestLog("registTag(tag: " + bindName + ")");
        if (!isInitialized(listener)) {
            resultLog(log, "registTag(" + MocaaResult.resultFromErrorCode(MocaaError.SDK_NOT_INITIALIZED) + ")");
            return;
        }

        getSdk().registTag(activity, bindName, new MocaaListener.ApiListener() {
            @Override
            public void onResult(MocaaApiResult result) {
                resultLog(log, "registTag(" + result.toString() + ")");
                listener.onResult(result);
            }
        });
    }

    /**
     * 푸시 태그 삭제
     */
    public static void deleteTag(
            final Activity activity,
            final String bindName,
            final MocaaListener.ApiListener listener) {

        final int log = requestLog("deleteTag(tag: " + bindName + ")");
        if (!isInitialized(listener)) {
            resultLog(log, "deleteTag(" + MocaaResult.resultFromErrorCode(MocaaError.SDK_NOT_INITIALIZED) + ")");
            return;
        }

        getSdk().deleteTag(activity, bindName, new MocaaListener.ApiListener() {
            @Override
            public void onResult(MocaaApiResult result) {
                resultLog(log, "deleteTag(" + result.toString() + ")");
                listener.onResult(result);
            }
        });
    }

    /**
     ### 푸시 알림 설정 조회
     */
    public static void getPushNotification(
            final Activity activity,
            final String pushKey,
            final MocaaListener.ApiListener listener) {

        // pushKey is logged as idKey and forwarded unchecked. updatePushNotification below takes
        // the same key.
        final int log = requestLog("getPushNotification(idKey: " + pushKey + ")");
        if (!isInitialized(listener)) {
            resultLog(log, "getPushNotification(" + MocaaResult.resultFromErrorCode(MocaaError.SDK_NOT_INITIALIZED) + ")");
            return;
        }

        getSdk().getPushNotification(activity, pushKey, new MocaaListener.ApiListener() {
            @Override
            public void onResult(MocaaApiResult result) {
                resultLog(log, "getPushNotification(" + result.toString() + ")");
                listener.onResult(result);
            }
        });
    }

    /**
     ### 푸시 알림 설정 갱신
     */
    public static void updatePushNotification(
            final Activity activity,
            final String pushKey,
            final MocaaListener.ApiListener listener) {

        final int log = requestLog("updatePushNotification(idKey: " + pushKey + ")");
        if (!isInitialized(listener)) {
            resultLog(log, "updatePushNotification(" + MocaaResult.resultFromErrorCode(MocaaError.SDK_NOT_INITIALIZED) + ")");
            return;
        }

        getSdk().updatePushNotification(activity, pushKey, new MocaaListener.ApiListener() {
            @Override
            public void onResult(MocaaApiResult result) {
                // The result log line carries the key rather than the result.
                resultLog(log, "updatePushNotification(" + pushKey + ")");
                listener.onResult(result);
            }
        });
    }

    /**
     ### 로컬 푸시 등록
     */
    public static void setLocalPushNotification(
            final Activity activity,
            final String pushId,
            final String title,
            final String message,
            final int fireAtSec,
            final String soundName,
            final MocaaListener.ApiListener listener) {

        // Every argument is logged and passed on unvalidated, including fireAtSec and soundName;
        // the id given here is what cancelLocalPushNotification takes later.
        final int log = requestLog("setLocalPushNotification(id: " + pushId + ", title: " + title + ", content: " + message + ", fas:" + fireAtSec + ", soundName: " + soundName + ")");
        if (!isInitialized(listener)) {
            resultLog(log, "setLocalPushNotification(" + MocaaResult.resultFromErrorCode(MocaaError.SDK_NOT_INITIALIZED) + ")");
            return;
        }

        getSdk().setLocalPush(activity, pushId, title, message, fireAtSec, soundName, new MocaaListener.ApiListener() {
            @Override
            public void onResult(MocaaApiResult result) {
                resultLog(log, "setLocalPushNotification(" + result.toString() + ")");
                listener.onResult(result);
            }
        });
    }

    /**
     ### 로컬 푸시 등록시 생성한 pushId 값 조회
     */
    public static void localPushIDList(
            final Activity activity,
            final MocaaListener.ApiListener listener) {

        // Lists the ids of scheduled local pushes, while localPushList below returns the push
        // entries themselves.
        final int log = requestLog("localPushIDList");
        if (!isInitialized(listener)) {
            resultLog(log, "localPushIDList(" + MocaaResult.resultFromErrorCode(MocaaError.SDK_NOT_INITIALIZED) + ")");
            return;
        }

        getSdk().getLocalPushIdList(activity, new MocaaListener.ApiListener() {
            @Override
            public void onResult(MocaaApiResult result) {
                resultLog(log, "localPushIDList(" + result.toString() + ")");
                listener.onResult(result);
            }
        });
    }

    /**
     ### 로컬 푸시 목록 조회
     */
    public static void localPushList(
            final Activity activity,
            final MocaaListener.ApiListener listener) {

        final int log = requestLog("localPushList");
        if (!isInitialized(listener)) {
            resultLog(log, "localPushList(" + MocaaResult.resultFromErrorCode(MocaaError.SDK_NOT_INITIALIZED) + ")");
            return;
        }

        getSdk().getLocalPushList(activity, new MocaaListener.ApiListener() {
            @Override
            public void onResult(MocaaApiResult result) {
                resultLog(log, "localPushList(" + result.toString() + ")");
                listener.onResult(result);
            }
        });
    }

    /**
     ### 로컬 푸시 등록 취소
     */
    public static void cancelLocalPushNotification(
            final Activity activity,
            final String pushId,
            final MocaaListener.ApiListener listener) {

        // The id is forwarded unchecked; the answer for an unknown id depends on the instance's
        // cancelLocalPush.
        final int log = requestLog("cancelLocalPushNotification(id: " + pushId + ")");
        if (!isInitialized(listener)) {
            resultLog(log, "cancelLocalPushNotification(" + MocaaResult.resultFromErrorCode(MocaaError.SDK_NOT_INITIALIZED) + ")");
            return;
        }

        getSdk().cancelLocalPush(activity, pushId, new MocaaListener.ApiListener() {
            @Override
            public void onResult(MocaaApiResult result) {
                resultLog(log, "cancelLocalPushNotification(" + result.toString() + ")");
                listener.onResult(result);
            }
        });
    }

    /**
     * Package-private. It writes no request or result log, and the listener is handed over
     * unwrapped. As its callers (MocaaLog.logException) pass them, the three strings are the
     * content, category and action, in that order.
     */
    static void writePlatformLog(
            final Activity activity,
            final String content,
            final String category,
            final String action,
            final MocaaListener.ApiListener listener) {

        if (!isInitialized(listener)) {
            return;
        }

        final MocaaSDKImp sdk = getSdk();
        if (sdk != null) {
            sdk.sendPlatformLog(activity, content, category, action, listener);
        }
    }

    /**
     * Sends a banner event to the platform log under the BANNER category and INFO action, with
     * labels describing the device, app and session. No request log is written. Apart from the
     * not-initialized answer, a null instance, a null config or any exception ends the call
     * quietly, with no callback.
     */
    public static void writePlatformLogByBannerInfo(
            final Activity activity,
            final int bannerId,
            final String bannerCode,
            final String eventType,
            final MocaaListener.ApiListener listener) {
        try {
            if (!isInitialized(listener)) {
                return;
            }

            final MocaaSDKImp sdk = getSdk();
            if (sdk == null) {
                return;
            }

            final ClientConfig config = sdk.getConfig();
            if (config == null) {
                return;
            }

            // String values go through JsonValueEncoder.encode before they are stored, while
            // banner_id and game_account_no are stored as plain ints.
            final JSONObject labels = new JSONObject();
            labels.put("store_type", JsonValueEncoder.encode(config.getStoreTypeName()));
            labels.put("banner_id", bannerId);
            labels.put("banner_code", JsonValueEncoder.encode(bannerCode));
            labels.put("event_type", JsonValueEncoder.encode(eventType));
            labels.put("country", JsonValueEncoder.encode(MocaaDevice.getCountryCode()));
            labels.put("language", JsonValueEncoder.encode(MocaaDevice.getLanguageCode()));
            labels.put("os_type", JsonValueEncoder.encode(MocaaDevice.getOSType()));
            labels.put("device_model", JsonValueEncoder.encode(MocaaDevice.getModelName()));
            labels.put("local_time", JsonValueEncoder.encode(MocaaDevice.getLocalTime()));
            labels.put("time_zone", JsonValueEncoder.encode(MocaaDevice.getTimezone()));
            labels.put("os_version", JsonValueEncoder.encode(MocaaDevice.getOSVersion()));
            labels.put("app_version", JsonValueEncoder.encode(MocaaDevice.getAppVersion(activity)));
            labels.put("sdk_version", JsonValueEncoder.encode(SDK_VERSION));
            labels.put("uuid", JsonValueEncoder.encode(MocaaDevice.getCachedUUID()));
            labels.put("pin_id", JsonValueEncoder.encode(sdk.getToken()));
            labels.put("game_account_no", sdk.getGameAccountNo());

            // The labels go as a JSONObject, whereas writePlatformLog passes a plain string as its
            // content.
            sdk.sendPlatformLog(activity, labels, MocaaLog.LogCategory.BANNER.toString(), MocaaLog.LogAction.INFO.toString(), listener);
        } catch (JSONException ex) {
            // EMPTY
        } catch (Exception ex) {
            // EMPTY
        }
    }

    /**
     ### 웹뷰 항목 출력(고객센터)
     */
    public static void showCS(
            final Activity activity,
            final MocaaListener.PopupListener listener) {

        // The popup methods follow the usual pattern, but their wrapper is a plain PopupListener
        // that logs and relays only onClosed. So a caller's PopupResultListener hears onResult
        // only from the initialization check.
        final int log = requestLog("showCS");
        if (!isInitialized(listener)) {
            resultLog(log, "showCS(" + MocaaResult.resultFromErrorCode(MocaaError.SDK_NOT_INITIALIZED) + ")");
            return;
        }

        // PopupType.CS selects the page. null means no extra properties, as in showNotice,
        // showEvent, showFAQ, showPostBox and showBanner.
        getSdk().showPopup(PopupType.CS, activity, null, new MocaaListener.PopupListener() {
            @Override
            public void onClosed() {
                resultLog(log, "showCS");
                listener.onClosed();
            }
        });
    }

    /**
     ### 웹뷰 항목 출력(공지사항)
     */
    public static void showNotice(
            final Activity activity,
            final MocaaListener.PopupListener listener) {
        final int log = requestLog("showNotice");
        if (!isInitialized(listener)) {
            resultLog(log, "showNotice(" + MocaaResult.resultFromErrorCode(MocaaError.SDK_NOT_INITIALIZED) + ")");
            return;
        }

        getSdk().showPopup(PopupType.NOTICE, activity, null, new MocaaListener.PopupListener() {
            @Override
            public void onClosed() {
                resultLog(log, "showNotice");
                listener.onClosed();
            }
        });
    }

    /**
     ### 웹뷰 항목 출력(이벤트)
     */
    public static void showEvent(
            final Activity activity,
            final MocaaListener.PopupListener listener) {
        final int log = requestLog("showEvent");
        if (!isInitialized(listener)) {
            resultLog(log, "showEvent(" + MocaaResult.resultFromErrorCode(MocaaError.SDK_NOT_INITIALIZED) + ")");
            return;
        }

        getSdk().showPopup(PopupType.EVENT, activity, null, new MocaaListener.PopupListener() {
            @Override
            public void onClosed() {
                resultLog(log, "showEvent");
                listener.onClosed();
            }
        });
    }

    /**
     ### 웹뷰 항목 출력(이벤트, 열기 옵션 지정)
     */
    public static void showEventWithOpenOptions(
            final Activity activity,
            final boolean always,
            final boolean today,
            final MocaaListener.PopupListener listener) {

        final int log = requestLog("showEventWithOpenOptions(always: " + always + ", today: " + today + ")");
        if (!isInitialized(listener)) {
            resultLog(log, "showEventWithOpenOptions(" + MocaaResult.resultFromErrorCode(MocaaError.SDK_NOT_INITIALIZED) + ")");
            return;
        }

        // always and today go to showPopupByType as given; plain showEvent calls showPopup without
        // them.
        getSdk().showPopupByType(PopupType.EVENT, activity, always, today, null, new MocaaListener.PopupListener() {
            @Override
            public void onClosed() {
                resultLog(log, "showEventWithOpenOptions");
                listener.onClosed();
            }
        });
    }

    /**
     ### 웹뷰 항목 출력(FAQ)
     */
    public static void showFAQ(
            final Activity activity,
            final MocaaListener.PopupListener listener) {
        final int log = requestLog("showFAQ");
        if (!isInitialized(listener)) {
            resultLog(log, "showFAQ(" + MocaaResult.resultFromErrorCode(MocaaError.SDK_NOT_INITIALIZED) + ")");
            return;
        }

        getSdk().showPopup(PopupType.FAQ, activity, null, new MocaaListener.PopupListener() {
            @Override
            public void onClosed() {
                resultLog(log, "showCS");
                listener.onClosed();
            }
        });
    }

    /**
     ### 웹뷰 항목 출력(위젠멤버 커뮤니티)
     */
    public static void showCommunity(
            final Activity activity,
            final HashMap<String, String> propertiesMap,
            final MocaaListener.PopupListener listener) {

        // The property map is logged as JSON and passed to the popup as given.
        // showOverlayCommunity differs only in using PopupType.OVERLAY_COMMUNITY.
        final int log = requestLog("showCommunity(property: " + new JSONObject(propertiesMap).toString() + ")");
        if (!isInitialized(listener)) {
            resultLog(log, "showCommunity(" + MocaaResult.resultFromErrorCode(MocaaError.SDK_NOT_INITIALIZED) + ")");
            return;
        }

        getSdk().showPopup(PopupType.COMMUNITY, activity, propertiesMap, new MocaaListener.PopupListener() {
            @Override
            public void onClosed() {
                resultLog(log, "showCommunity");
                listener.onClosed();
            }
        });
    }

    /**
     ### 웹뷰 항목 출력(위젠멤버 커뮤니티 오버레이 팝업)
     */
    public static void showOverlayCommunity(
            final Activity activity,
            final HashMap<String, String> propertiesMap,
            final MocaaListener.PopupListener listener) {

        final int log = requestLog("showOverlayCommunity(property: " + new JSONObject(propertiesMap).toString() + ")");
        if (!isInitialized(listener)) {
            resultLog(log, "showOverlayCommunity(" + MocaaResult.resultFromErrorCode(MocaaError.SDK_NOT_INITIALIZED) + ")");
            return;
        }

        getSdk().showPopup(PopupType.OVERLAY_COMMUNITY, activity, propertiesMap, new MocaaListener.PopupListener() {
            @Override
            public void onClosed() {
                resultLog(log, "showOverlayCommunity");
                listener.onClosed();
            }
        });
    }

    /**
     ### 웹뷰 항목 출력(우편함)
     */
    public static void showPostBox(
            final Activity activity,
            final MocaaListener.PopupListener listener) {

        final int log = requestLog("showPostBox");
        if (!isInitialized(listener)) {
            resultLog(log, "showPostBox(" + MocaaResult.resultFromErrorCode(MocaaError.SDK_NOT_INITIALIZED) + ")");
            return;
        }

        getSdk().showPopup(PopupType.POSTBOX, activity, null, new MocaaListener.PopupListener() {
            @Override
            public void onClosed() {
                resultLog(log, "showPostBox");
                listener.onClosed();
            }
        });
    }

    public static void showBanner(
            final Activity activity,
            final MocaaListener.PopupListener listener) {

        // Opens the banner popup with no properties; its closing is logged and relayed like the
        // other popups.
        final int log = requestLog("showBanner");
        if (!isInitialized(listener)) {
            resultLog(log, "showBanner(" + MocaaResult.resultFromErrorCode(MocaaError.SDK_NOT_INITIALIZED) + ")");
            return;
        }

        getSdk().showPopup(PopupType.BANNER, activity, null, new MocaaListener.PopupListener() {
            @Override
            public void onClosed() {
                resultLog(log, "showBanner");
                listener.onClosed();
            }
        });
    }

    public static void showCoupon(
            Activity activity,
            int nonce,
            final MocaaListener.CouponListener listener) {

        // The nonce is logged and forwarded with no properties; the overload below adds a property
        // map. Coupon listeners have two callbacks, onClosed and onResult, and the wrapper logs
        // each under the same request id.
        final int log = requestLog("showCoupon(nonce: " + nonce + ")");
        if (!isInitialized(listener)) {
            resultLog(log, "showCoupon(" + MocaaResult.resultFromErrorCode(MocaaError.SDK_NOT_INITIALIZED) + ")");
            return;
        }

        getSdk().showCoupon(activity, nonce, null, new MocaaListener.CouponListener() {
            @Override
            public void onClosed() {
                resultLog(log, "showCoupon");
                listener.onClosed();
            }

            @Override
            public void onResult(MocaaCouponResult result) {
                resultLog(log, "showCoupon.onResult(" + result + ")");
                listener.onResult(result);
            }
        });
    }

    public static void showCoupon(
            final Activity activity,
            final int nonce,
            final HashMap<String, String> propertiesMap,
            final MocaaListener.CouponListener listener) {

        final int log = requestLog("showCoupon(nonce: " + nonce + ", property: " + new JSONObject(propertiesMap).toString() + ")");
        if (!isInitialized(listener)) {
            resultLog(log, "showCoupon(" + MocaaResult.resultFromErrorCode(MocaaError.SDK_NOT_INITIALIZED) + ")");
            return;
        }

        getSdk().showCoupon(activity, nonce, propertiesMap, new MocaaListener.CouponListener() {
            @Override
            public void onClosed() {
                resultLog(log, "showCoupon");
                listener.onClosed();
            }

            @Override
            public void onResult(MocaaCouponResult result) {
                resultLog(log, "showCoupon.onResult(" + result + ")");
                listener.onResult(result);
            }
        });
    }

    /**
     ### 동영상 캡처
     */
    public static void captureVideos(
            final Activity activity,
            final MocaaListener.ApiListener listener) {

        // Maps to the instance's showVideos; the answer is a plain API result that the wrapper
        // logs and relays.
        final int log = requestLog("captureVideos");
        if (!isInitialized(listener)) {
            resultLog(log, "captureVideos(" + MocaaResult.resultFromErrorCode(MocaaError.SDK_NOT_INITIALIZED) + ")");
            return;
        }

        getSdk().showVideos(activity, new MocaaListener.ApiListener() {
            @Override
            public void onResult(MocaaApiResult result) {
                resultLog(log, "captureVideos(result: " + result.toString() + ")");
                listener.onResult(result);
            }
        });
    }

    public static void executeCaptcha(
            final Activity activity,
            final HashMap<String, String> propertiesMap,
            final MocaaListener.AMSListener listener) {

        // Uses an AMSListener, whose overload answers SDK_NOT_INITIALIZED as an API result. The
        // property map goes to initAndExecuteCaptcha as given.
        final int log = requestLog("executeCaptcha");
        if (!isInitialized(listener)) {
            resultLog(log, "executeCaptcha(" + MocaaApiResult.resultFromErrorCode(MocaaError.SDK_NOT_INITIALIZED) + ")");
            return;
        }

        getSdk().initAndExecuteCaptcha(activity, propertiesMap, new MocaaListener.AMSListener() {
            @Override
            public void onResult(MocaaApiResult result) {
                resultLog(log, "showCaptcha(" + result.toString() + ")");
                listener.onResult(result);
            }
        });
    }

    /**
     ### WEB URL 팝업 요청
     */
    public static void showWebView(
            final Activity activity,
            final String resId,
            final HashMap<String, String> propertiesMap,
            final MocaaListener.PopupListener listener) {

        // resId and the property map are logged and forwarded as given; neither is validated here.
        final int log = requestLog("showWebView(resId: " + resId + ", property: " + new JSONObject(propertiesMap).toString() + ")");
        if (!isInitialized(listener)) {
            resultLog(log, "showWebView(" + MocaaResult.resultFromErrorCode(MocaaError.SDK_NOT_INITIALIZED) + ")");
            return;
        }

        final MocaaSDKImp sdk = getSdk();
        // The wrapper type follows the caller's listener. A PopupBillingResultListener gets a
        // wrapper that relays onBillingResult as well as onClosed; any other listener gets one
        // that relays only onClosed. Both wrappers log under the same request id.
        if (listener instanceof MocaaListener.PopupBillingResultListener) {
            sdk.showUrlPopup(activity, resId, propertiesMap, new MocaaListener.PopupBillingResultListener() {
                @Override
                public void onBillingResult(MocaaBillingResult billingResult) {
                    resultLog(log, "showWebView");
                    ((MocaaListener.PopupBillingResultListener)listener).onBillingResult(billingResult);
                }

                @Override
                public void onClosed() {
                    resultLog(log, "showWebView");
                    listener.onClosed();
                }
            });
        } else {
            sdk.showUrlPopup(activity, resId, propertiesMap, new MocaaListener.PopupListener() {
                @Override
                public void onClosed() {
                    resultLog(log, "showWebView");
                    listener.onClosed();
                }
            });
        }
    }

    /**
     * Google Play Game Service 리더보드 표시
     */
    public static void displayLeaderboard(
            final Activity activity,
            final String leaderboardId) {
        // From here on, the Play Games calls other than loadAchievements skip the initialization
        // check and call getSdk directly, so they need an instance. The overloads without a
        // listener also write no result log.
        requestLog("setAchievement(id: " + leaderboardId + ")");
        getSdk().showLeaderboard(activity, leaderboardId);
    }

    public static void displayLeaderboard(
            final Activity activity,
            final String leaderboardId,
            final MocaaListener.ApiListener listener) {

        // The listener overload wraps the answer the same way the checked methods do, but still
        // without an initialization check.
        final int log = requestLog("displayLeaderboard.async(id: " + leaderboardId + ")");
        getSdk().showLeaderboard(activity, leaderboardId, new MocaaListener.ApiListener() {
            @Override
            public void onResult(MocaaApiResult result) {
                resultLog(log, "displayLeaderboard.async(" + result.toString() + ")");
                listener.onResult(result);
            }
        });
    }

    public static void submitLeaderboardScore(
            final String leaderboardId,
            final long score) {
        // The score is a long passed as given; the overload below calls submitScoreWithListener
        // and reports the outcome.
        requestLog("setAchievement(id: " + leaderboardId + ", score: " + score + ")");
        getSdk().submitScore(leaderboardId, score);
    }

    public static void submitLeaderboardScore(
            final String leaderboardId,
            final long score,
            final MocaaListener.ApiListener listener) {
        final int log = requestLog("submitLeaderboardScore.async(id: " + leaderboardId + ", score: " + score + ")");
        getSdk().submitScoreWithListener(leaderboardId, score, new MocaaListener.ApiListener() {
            @Override
            public void onResult(MocaaApiResult result) {
                resultLog(log, "submitLeaderboardScore.async(" + result.toString() + ")");
                listener.onResult(result);
            }
        });
    }

    public static void loadAchievements(
            final Activity activity,
            final MocaaListener.LoadAchievementsListener listener) {
        // The only achievement call with an initialization check; on failure the listener gets an
        // empty list. The result log prints achievements.size(), so the instance must pass a
        // non-null list.
        final int log = requestLog("loadAchievements");
        if (!isInitialized(listener)) {
            resultLog(log, "loadAchievements(" + MocaaResult.resultFromErrorCode(MocaaError.SDK_NOT_INITIALIZED) + ")");
            return;
        }

        getSdk().loadAchievements(activity, new MocaaListener.LoadAchievementsListener() {
            @Override
            public void onResult(MocaaResult result, List<Achievement> achievements) {
                resultLog(log, "loadAchievements(result: " + result.toString() + ", achcnt: " + achievements.size() + ")");
                listener.onResult(result, achievements);
            }
        });
    }

    /**
     * Google Play Game Service 업적 표시
     */
    public static void displayAchievements(final Activity activity) {
        // Fire-and-forget: a request log and a call to showAchievements, with no answer to the
        // caller.
        requestLog("displayAchievements");
        getSdk().showAchievements(activity);
    }

    public static void displayAchievements(
            final Activity activity,
            final MocaaListener.ApiListener listener) {

        final int log = requestLog("displayAchievements.async");
        getSdk().showAchievements(activity, new MocaaListener.ApiListener() {
            @Override
            public void onResult(MocaaApiResult result) {
                resultLog(log, "displayAchievements.async(" + result.toString() + ")");
                listener.onResult(result);
            }
        });
    }

    /**
     * Google Play Game Service 업적 잠금 해제
     */
    public static void unlockAchievement(
            final String achievementId) {
        requestLog("unlockAchievement");
        // This overload calls unlockAchievementSilently; the listener overload below calls
        // unlockAchievement instead.
        getSdk().unlockAchievementSilently(achievementId);
    }

    public static void unlockAchievement(
            final String achievementId,
            final MocaaListener.ApiListener listener) {
        final int log = requestLog("unlockAchievement.async(id: " + achievementId + ")");
        getSdk().unlockAchievement(achievementId, new MocaaListener.ApiListener() {
            @Override
            public void onResult(MocaaApiResult result) {
                resultLog(log, "unlockAchievement.async(" + result.toString() + ")");
                listener.onResult(result);
            }
        });
    }

    /**
     * Google Play Game Service 업적 단계 설정
     */
    public static void setAchievement(
            final String achievementId,
            final int steps) {
        requestLog("setAchievement(id: " + achievementId + ", steps: " + steps + ")");
        // Forwards steps as given to setAchievementSteps; the listener overload calls
        // setAchievementStepsWithListener.
        getSdk().setAchievementSteps(achievementId, steps);
    }

    public static void setAchievement(
            final String achievementId,
            final int steps,
            final MocaaListener.ApiListener listener) {
        final int log = requestLog("setAchievement.async(id: " + achievementId + ", steps: " + steps + ")");
        getSdk().setAchievementStepsWithListener(achievementId, steps, new MocaaListener.ApiListener() {
            @Override
            public void onResult(MocaaApiResult result) {
                resultLog(log, "setAchievement.async(" + result.toString() + ")");
                listener.onResult(result);
            }
        });
    }

    public static void incrementAchievement(
            final String achievementId,
            final int steps) {
        // Forwards steps as given to incrementAchievement; no range check is made here.
        requestLog("incrementAchievement(id: " + achievementId + ", steps: " + steps + ")");
        getSdk().incrementAchievement(achievementId, steps);
    }

    public static void incrementAchievement(
            final String achievementId,
            final int steps,
            final MocaaListener.ApiListener listener) {
        final int log = requestLog("incrementAchievement.async(id: " + achievementId + ", steps: " + steps + ")");
        getSdk().incrementAchievementWithListener(achievementId, steps, new MocaaListener.ApiListener() {
            @Override
            public void onResult(MocaaApiResult result) {
                resultLog(log, "incrementAchievement.async(" + result.toString() + ")");
                listener.onResult(result);
            }
        });
    }

    /**
     * Google API Client 취득
     */
    @Deprecated
    public static GoogleApiClient getGoogleApiClient() {
        // Returns the instance's client with no check, so an instance must exist.
        return getSdk().getGoogleApiClient();
    }

    /**
     ### 바이너리 업로드
     */
    public static void uploadBinary(
            final Activity activity,
            final String srcPath,
            final String fileNames,
            final MocaaListener.ApiListener listener) {
        // No request or result log is written, and the listener goes to the instance unwrapped, so
        // its answer is not logged here.
        if (!isInitialized(listener)) {
            return;
        }
        getSdk().uploadBinary(activity, srcPath, fileNames, listener);
    }

    /**
     ### 페이스북 GraphRequest 요청
     */
    public static void getFBGraphRequest(
            final Activity activity,
            final String graphPath,
            final MocaaListener.ApiListener listener) {

        // graphPath is logged and forwarded unchecked to getFacebookGraph.
        final int log = requestLog("getFBGraphRequest(graphPath: " + graphPath + ")");
        if (!isInitialized(listener)) {
            resultLog(log, "getFBGraphRequest(" + MocaaResult.resultFromErrorCode(MocaaError.SDK_NOT_INITIALIZED) + ")");
            return;
        }

        getSdk().getFacebookGraph(activity, graphPath, new MocaaListener.ApiListener() {
            @Override
            public void onResult(MocaaApiResult result) {
                resultLog(log, "getFBGraphRequest(result: " + result.toString() + ")");
                listener.onResult(result);
            }
        });
    }

    /**
     ### 페이스북 GameRequest 팝업 실행
     */
    public static void showFBGameRequestDialog(
            final Activity activity,
            final String title,
            final String message,
            final int audienceType,
            final MocaaListener.ApiListener listener) {

        // audienceType is logged as filterType and forwarded as an int without a range check.
        final int log = requestLog("showFBGameRequestDialog(title: " + title + ", message: " + message + ", filterType: " + audienceType + ")");
        if (!isInitialized(listener)) {
            resultLog(log, "showFBGameRequestDialog(" + MocaaResult.resultFromErrorCode(MocaaError.SDK_NOT_INITIALIZED) + ")");
            return;
        }

        getSdk().sendGameRequest(activity, title, message, audienceType, new MocaaListener.ApiListener() {
            @Override
            public void onResult(MocaaApiResult result) {
                resultLog(log, "showFBGameRequestDialog(result: " + result.toString() + ")");
                listener.onResult(result);
            }
        });
    }

    /**
     ### 게임 로그 전송
     */
    public static void writeGameLog(
            final Activity activity,
            final String category,
            final String action,
            final String labels,
            final MocaaListener.ApiListener listener){
        // As with writePlatformLog, there are no logs and the listener goes through unwrapped;
        // labels here is a string, not the JSONObject built for banner logs.
        if (!isInitialized(listener)) {
            return;
        }

        final MocaaSDKImp sdk = getSdk();
        if (sdk != null) {
            sdk.sendGameLog(activity, category, action, labels, listener);
        }
    }

    /**
     * Chooses the page that showPopup and showPopupByType open. The enum is package-private, so
     * callers outside the package reach these pages through the show methods.
     */
    enum PopupType {
        NOTICE,         // 공지사항
        EVENT,          // 이벤트
        CS,             // 고객센터
        FAQ,            // 자주하는질문
        COUPON,         // 쿠폰
        BANNER,         // 배너
        POSTBOX,        // 우편함
        COMMUNITY,      // 위젠 커뮤니티 페이지
        OVERLAY_COMMUNITY // 위젠 커뮤니티 오버레이
    }
}
