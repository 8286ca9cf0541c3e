/*
 * Holds the SDK's runtime state and routes each SDK call to a manager, an ApiRequest, a
 * HostActivity popup or the AMS Sdk. initialize builds the config and managers and runs a
 * maintenance check. It then loads server settings and URLs into the ClientConfig bundle and
 * UrlConfig before registering the device, so most other methods expect initialize to have
 * finished. Login state lives in three provider fields: the current provider, a partner used by
 * the multi-login calls, and a pending partner that only receives the next activity result.
 * Push-open data flows from handlePushIntent into handleDeepLink, which holds a deep link until a
 * listener is set. Lifecycle callbacks are forwarded to whichever providers and managers exist,
 * and destroy releases and clears most of them.
 */
package com.welbelor.mocaa;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.google.android.gms.common.api.GoogleApiClient;
import com.welbelor.ams.Sdk;
import com.welbelor.ams.common.constant.ErrorCode;
import com.welbelor.ams.common.constant.ServerMode;
import com.welbelor.ams.common.constant.ServerRegion;
import com.welbelor.ams.interfaces.listener.OnExecuteCaptchaListener;
import com.welbelor.ams.interfaces.listener.OnInitListener;
import com.welbelor.ams.interfaces.listener.OnLoginListener;
import com.welbelor.ams.interfaces.model.RequestExecuteCaptcha;
import com.welbelor.ams.interfaces.model.RequestInit;
import com.welbelor.ams.interfaces.model.RequestOnLogin;
import com.welbelor.ams.interfaces.model.ResultCaptcha;
import com.welbelor.ams.interfaces.model.ResultInit;
import com.welbelor.mocaa.client.GetPlayGameServiceType;
import com.welbelor.mocaa.client.LoginProviderType;
import com.welbelor.mocaa.result.MocaaApiResult;
import com.welbelor.mocaa.result.MocaaBannerInfo;
import com.welbelor.mocaa.result.MocaaBillingResult;
import com.welbelor.mocaa.result.MocaaCouponResult;
import com.welbelor.mocaa.result.MocaaListener;
import com.welbelor.mocaa.result.MocaaResult;
import com.welbelor.mocaa.ui.HostActivity;
import com.welbelor.mocaa.ui.WebViewManager;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances are created inside the package. The initialized flag and sessionId are static, so
 * every instance shares them and destroy does not reset them.
 */
public class MocaaSDKImp {
	private static final String logTag = MocaaSDKImp.class.getName();

	static {
		MocaaLog.Module.MocaaPGS.toString();
		MocaaLog.Module.MocaaAPI.toString();
	}

	/**
	 * Only used as the declared type of sessionMonitorTask, which stopSessionMonitoring cancels.
	 */
	static private class StubAsyncTask extends AsyncTask<Void, Void, Integer> {
		@Override
		protected Integer doInBackground(Void... params) {
			throw new AbstractMethodError();
		}
	}

	/**
	 * Web page URLs and policy maps taken from the "url" object of the notice response in
	 * loadNoticeAndUrls. Each string starts as "", so before that load succeeds the popup helpers
	 * see an empty URL and answer with an immediate onClosed. Both policy objects can become null
	 * after a load in which the server omits them, which is why getPolicyJson checks them.
	 */
	private static class UrlConfig {
		String noticeUrl = "";
		String eventUrl = "";
		String csUrl = "";
		String faqUrl = "";
		String couponUrl = "";
		String postboxUrl = "";
		String communityUrl = "";
		String agreementUrl = "";
		String identificationUrl = "";
		/**
		 * Maps a language code to a URL. getPolicyJson falls back to the entry under languageCode
		 * when the requested language has none.
		 */
		JSONObject servicePolicy = new JSONObject();
		JSONObject privacyPolicy = new JSONObject();
		/**
		 * The server's default language; it is the fallback key into both policy maps.
		 */
		String languageCode = "";
	}

	/**
	 * Set by initialize. It is used for runOnUiThread in handleDeepLink and on the non-continuing
	 * init path, and for getMultiLogin in login and addPartner. It is null until initialize runs.
	 */
	private Activity activity = null;

	private ClientConfig config;
	private PushManager pushManager;
	private BillingManager billingManager;
	private AccessTokenManager sessionManager;
	private PGSManager pgsManager;
	
	/**
	 * Provider behind the signed-in account. Every login attempt replaces it, and it receives the
	 * lifecycle callbacks.
	 */
	private AuthProvider currentAuth;
	/**
	 * Second provider used by the add, change, load, cancel and overwrite partner requests. While
	 * it is set it takes activity results instead of currentAuth.
	 */
	private AuthProvider partnerAuth;
	/**
	 * Provider handed over by setPartnerAuth. It receives one activity result and is then cleared,
	 * and only when multi-auth is allowed and no partnerAuth exists.
	 */
	private AuthProvider pendingAuth;
	/**
	 * Most recent failed result seen by loginWithNextAuth. It is reported when every provider in
	 * the chain fails and no earlier login is recorded.
	 */
	private MocaaApiResult lastResult;
	private String token = "";
	private int gameAccountNo = 0;
	
	private UrlConfig urlConfig = new UrlConfig();
	
	private MocaaListener.DeepLinkListener deepLinkListener = null;
	/**
	 * Deep link waiting for a listener. handleDeepLink keeps it until deepLinkListener is set and
	 * clears it just before delivery, so it is delivered once.
	 */
	private Map<String, Object> deepLinkParams = null;

	/**
	 * Created lazily by showWebPopup or showUrlPopup and then reused. init is called again on
	 * every show.
	 */
	private WebViewManager webViewManager = null;
	
	/**
	 * Appends each element of params to url in list order, with no separator. Example: "a?x=1"
	 * with ["#overlay", "#rate"] gives "a?x=1#overlay#rate".
	 */
	private String appendAll(String url, List<String> params){
		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append(url);
		for (String param : params) {
			urlBuilder.append(param);
		}
		return urlBuilder.toString();
	}
	
	/**
	 * Runs each section parser against the notice response and returns the first JSONException, or
	 * null when every parser succeeds. Parsers before the failing one have already written into
	 * the ClientConfig bundle, so a failure can leave the bundle partly updated. The
	 * do-while(false) only gives the catch a break target; its body runs once.
	 */
	private JSONException parseServerConfig(JSONObject config) {
		JSONException error = null;
		do {
			try {
				parseGooglePlayAuth(config);
				parsePushConfig(config);
				parseWelbelorGlobalAuth(config);
				parseNaverAuth(config);
				parseWelbelorKrAuth(config);
				parsePlayStoreConfig(config);
				parseOneStoreAuth(config);
				// log_level is read with getInt. A response without it therefore fails the whole
				// parse, and loadNoticeAndUrls reports SDK_PARSE_ERROR.
				parseLogSettings(config);
				parseLineAuth(config);
				parseTwitterAuth(config);
				parseWelbelorJpAuth(config);
				parseNintendoDevAuth(config);
				parseNintendoAuth(config);
			} catch (JSONException ex) {
				error = ex;
				break;
			}
		} while(false);
		return error;
	}

	/**
	 * Shows url in the in-activity web view rather than in HostActivity. An empty or null url
	 * skips the view and calls onClosed at once. When property is present, the QueryStringBuilder
	 * query is added after "?", or after "&" when url already has a query. When property is null,
	 * the url loads unchanged.
	 */
	private void showWebPopup(Activity activity, MocaaListener.PopupListener listener, String url, HashMap<String, String> property){
		if (!TextUtils.isEmpty(url)) {
			if (webViewManager == null) {
				webViewManager = new WebViewManager();
			}
			// init runs on every call, so a reused manager is bound again to this activity and
			// listener. The third argument is true here and false in showUrlPopup.
			webViewManager.init(activity, listener, true);

			String mergedUrl = String.format("%s%s%s", url, (url.contains("?") ? "&": "?"),  QueryStringBuilder.getQueryParameter(property));
			if (property!=null) {
				webViewManager.loadUrl(mergedUrl);
			}else{
				webViewManager.loadUrl(url);
			}
		} else {
			if (listener != null) listener.onClosed();
		}
	}
	
	/**
	 * Works like startHostPopup but also passes property under kKEY_PROPERTY so HostActivity
	 * receives it. The listener is registered on HostActivity before the activity starts, because
	 * the popup is a separate activity that reports back through that static registration.
	 */
	private void startHostPopupWithProperty(Activity activity, MocaaListener.PopupListener listener, String url, HashMap<String, String> property, boolean useTopFrame, boolean useBottomFrame, boolean useDoNotOpenAgain, boolean useDoNotOpenToday, boolean useScrollTop) {
		if (!TextUtils.isEmpty(url)) {
			HostActivity.setPopupListener(listener);
			Intent intent = new Intent(activity, HostActivity.class);
			intent.putExtra("kKEY_VIEWTYPE", HostActivity.kTYPE_POPUP);
			intent.putExtra("kKEY_URL", url);
			intent.putExtra("kKEY_PROPERTY", property);
			intent.putExtra("kKEY_USE_TOP_FRAME", useTopFrame);
			intent.putExtra("kKEY_USE_BOTTOM_FRAME", useBottomFrame);
			intent.putExtra("kKEY_USE_DO_NOT_OPEN_AGAIN", useDoNotOpenAgain);
			intent.putExtra("kKEY_USE_DO_NOT_OPEN_TODAY", useDoNotOpenToday);
			intent.putExtra("kKEY_USE_USE_SCROLL_TOP", useScrollTop);
			// Orientation comes from the config bundle and defaults to WEBVIEW_ORIENTATION_ALL
			// when the key is unset. config must therefore be non-null.
			intent.putExtra("WEBVIEW_ORIENTATION", config.getConfig().getString("WEBVIEW_ORIENTATION", "WEBVIEW_ORIENTATION_ALL"));
			activity.startActivity(intent);
		} else {
			if (listener != null) listener.onClosed();
		}
	}
	
	/**
	 * Opens url in HostActivity as a popup and passes the five flags through as extras. An empty
	 * or null url starts nothing and calls onClosed on a non-null listener. config must be set,
	 * since the orientation is read from it.
	 */
	private void startHostPopup(Activity activity, MocaaListener.PopupListener listener, String url, boolean useTopFrame, boolean useBottomFrame, boolean useDoNotOpenAgain, boolean useDoNotOpenToday, boolean useScrollTop) {
		if (!TextUtils.isEmpty(url)) {
			HostActivity.setPopupListener(listener);
			Intent intent = new Intent(activity, HostActivity.class);
			intent.putExtra("kKEY_VIEWTYPE", HostActivity.kTYPE_POPUP);
			intent.putExtra("kKEY_URL", url);
			intent.putExtra("kKEY_USE_TOP_FRAME", useTopFrame);
			intent.putExtra("kKEY_USE_BOTTOM_FRAME", useBottomFrame);
			intent.putExtra("kKEY_USE_DO_NOT_OPEN_AGAIN", useDoNotOpenAgain);
			intent.putExtra("kKEY_USE_DO_NOT_OPEN_TODAY", useDoNotOpenToday);
			intent.putExtra("kKEY_USE_USE_SCROLL_TOP", useScrollTop);
			intent.putExtra("WEBVIEW_ORIENTATION", config.getConfig().getString("WEBVIEW_ORIENTATION", "WEBVIEW_ORIENTATION_ALL"));
			activity.startActivity(intent);
		} else {
			if (listener != null) listener.onClosed();
		}
	}
	
	/**
	 * Puts each banner's Bundle into the intent under the banner's name and sends the names, in
	 * list order, as kKEY_BANNERNAMES, so the receiver gets the sorted order. Two banners with the
	 * same name leave only the later Bundle under that key, while the name is listed twice.
	 */
	private void showBannerPopup(Activity activity, List<MocaaBannerInfo> infoList, MocaaListener.PopupListener listener) {
		HostActivity.setPopupListener(listener);
		Intent intent = new Intent(activity, HostActivity.class);
		intent.putExtra("kKEY_VIEWTYPE", HostActivity.kTYPE_BANNER);
		List<String> nameList = new ArrayList<String>();
		for (MocaaBannerInfo info : infoList) {
			Bundle bundle = info.toBundle();
			nameList.add(info.getBannerName());
			intent.putExtra(info.getBannerName(), bundle);
		}
		intent.putExtra("kKEY_BANNERNAMES", nameList.toArray(new String[nameList.size()]));
		intent.putExtra("WEBVIEW_ORIENTATION", config.getConfig().getString("WEBVIEW_ORIENTATION", "WEBVIEW_ORIENTATION_ALL"));
		activity.startActivity(intent);
	}
	
	/**
	 * Tries the providers in authList one at a time from index, each through loginWithPersist, and
	 * stops at the first result code 1. Past the end of the list it reports only when no attempt
	 * succeeded: NEED_LOGIN_POPUP if the config records an earlier login, else the last failure,
	 * else NO_AUTOLOGIN. Example: with [A, B, C], A fails and B succeeds. A's result goes to
	 * lastResult, B's success goes to the listener, and the follow-up call with index 3 finds
	 * loginSucceeded true and returns silently. Callers reset loginSucceeded and lastResult first.
	 */
	private void loginWithNextAuth(final Activity activity, final Vector<AuthProvider> authList, final int index, final MocaaListener.LoginApiListener listener) {
		// An index past the last element ends the chain; a success also jumps here by passing
		// authList.size().
		if (index > authList.size() -1) {
			if (!loginSucceeded) {
				if (getConfig().getWasLogin()) {
					listener.onResult(MocaaApiResult.resultFromErrorCode(MocaaError.SDK_3RDPARTY_AUTH_NEED_LOGIN_POPUP), null, null);
				} else {
					if (lastResult != null) {
						listener.onResult(lastResult, null, null);
					} else {
						listener.onResult(MocaaApiResult.resultFromErrorCode(MocaaError.SDK_3RDPARTY_AUTH_NO_AUTOLOGIN), null, null);
					}
				}
			}
			return;
		}
		
		loginWithPersist(activity, authList.get(index).getAuthType(), new MocaaListener.LoginApiListener() {
			// Copy of index for this attempt, so ++nextIndex moves to the next provider without
			// touching the captured value.
			int nextIndex = index;
			@Override
			public void onResult(MocaaApiResult result, String partnerUserId, String partnerEmail) {
				if (result.getResultCode() != 1) {
					lastResult = result;
					loginWithNextAuth(activity, authList, ++nextIndex, listener);
				} else {
					loginSucceeded = true;
					listener.onResult(result, partnerUserId, partnerEmail);
					// Ending call. Because loginSucceeded is already true, it adds no second
					// result.
					loginWithNextAuth(activity, authList, authList.size(), listener);
				}
			}
		});
	}
	
	/**
	 * SSO requires a WELBELOR current auth and a config. Any failure, including an exception thrown
	 * while connecting, ends with onClosed and no popup.
	 */
	private void loginWelbelorSso(final Activity activity, final MocaaListener.PopupListener listener, final String url, final boolean useTopFrame, final boolean useBottomFrame, final boolean useDoNotOpenAgain, final boolean useDoNotOpenToday, final boolean useScrollTop) {
		if (currentAuth == null || config == null) {
			MocaaLog.logError(logTag, "invalid auth or not allocated config.");
			if (listener != null) listener.onClosed();
			return;
		}
		if (currentAuth.getAuthType() != LoginProviderType.WELBELOR) {
			MocaaLog.logError(logTag, "Login provider type is not WELBELOR.");
			if (listener != null) listener.onClosed();
			return;
		}

		// The URL depends on server mode. The current provider's token is sent as the
		// Authorization header.
		final String ssoUrl = getWelbelorSSOUrl();
		final String token = currentAuth.getToken(activity);

		MocaaLog.logDebug(logTag, "reqeust MEMBER SSO");

		try {
			final HttpURLConnection connection = ConnectionFactory.createConnectionNonAuthApi(ssoUrl);
			connection.setRequestProperty("Authorization", token);

			HttpRequester requester = new HttpRequester();
			// The form body is sent as written, without the requester's body encryption.
			requester.setIgnoreBodyCrypto(true);
			String userBody = "providerCode=PRC001";
			requester.request(connection, userBody, new HttpRequester.ResponseCallback() {
				
				@Override
				public void onRequestResult(int responseCode, String response, Exception ex) {
					if (HttpURLConnection.HTTP_OK == responseCode) {
						// The response's Set-Cookie value is stored for ssoUrl in the WebView
						// CookieManager, so the popup's web view carries that session cookie when
						// it opens url.
						String cookie = connection.getHeaderField("Set-Cookie");
						CookieManager cookieManager = CookieManager.getInstance();
						cookieManager.setCookie(ssoUrl, cookie);
						startHostPopup(activity, listener, url, useTopFrame, useBottomFrame, useDoNotOpenAgain, useDoNotOpenToday, useScrollTop);
					} else {	//실패시
						MocaaLog.logError(logTag, "failed to request MEMBER SSO.");
						if (listener != null) listener.onClosed();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			if (listener != null) listener.onClosed();
		}
	}
	
	/**
	 * Copies push_notification.gcm into PUSH_SENDER_ID. A missing section writes nothing; a
	 * section without gcm throws and stops parseServerConfig.
	 */
	private void parsePushConfig(JSONObject rootJson) throws JSONException {
		JSONObject push_notificationObj = rootJson.optJSONObject("push_notification");
		if (push_notificationObj != null) {
			String sender_id = push_notificationObj.getString("gcm");
			getConfig().getConfig().putString("PUSH_SENDER_ID", sender_id);
		}
	}
	
	/**
	 * Stores client_id as LINE_CHANNEL_ID in a Bundle keyed by the LINE provider name. A present
	 * section without client_id throws.
	 */
	private void parseLineAuth(JSONObject rootJson) throws JSONException {
		JSONObject lineAuthObject = rootJson.optJSONObject("line_auth");
		if (lineAuthObject != null) {
			String client_id = lineAuthObject.getString("client_id");
			
			Bundle bundle = new Bundle();
			bundle.putString("LINE_CHANNEL_ID", client_id);
			getConfig().getConfig().putBundle(LoginProviderType.LINE.toString(), bundle);
		}
	}
	
	/**
	 * Returns false when no web view manager exists yet; otherwise returns whatever remove
	 * reports.
	 */
	private boolean removeWebView(){
		return webViewManager != null ? webViewManager.remove() : false;
	}
	
	/**
	 * Logout, disconnect, logoutAuth and the add and change partner calls run this first, so any
	 * web view is removed before their request starts.
	 */
	boolean closeWebViewIfOpen(){
		return removeWebView();
	}
	
	/**
	 * Looks up "<url>_url" in the server's url object and loads it in the in-activity web view;
	 * for example, url "notice" reads the "notice_url" entry. Before the notice load succeeds, or
	 * when the entry is empty, the listener gets onClosed at once. The listener must be non-null,
	 * because these calls are not guarded.
	 */
	void showUrlPopup(Activity activity, String url, HashMap<String, String> sessionDict, MocaaListener.PopupListener listener){
		if (mUrls == null) {
			MocaaLog.logDebug(logTag, "mUrls is null");
			listener.onClosed();
			return;
		}

		String resourceUrl = mUrls.optString(url.concat("_url"), "");
		if (resourceUrl.length() < 1) {
			MocaaLog.logDebug(logTag, "resourceUrl is empty");
			listener.onClosed();
			return;
		}

		if (webViewManager == null) {
			webViewManager = new WebViewManager();
		}

		webViewManager.init(activity, listener, false);

		// Tags are matched regardless of case; the rest of the url is loaded as configured.
		String transformedUrl = resourceUrl;
		List<String> optionList = new ArrayList<String>();
		
		// option tags are moved from the url to its end
		if (transformedUrl.toLowerCase().contains("#overlay")) {
			optionList.add("#overlay");
			transformedUrl = transformedUrl.replaceAll("(?i)#overlay", "");
		}

		if (transformedUrl.toLowerCase().contains("#fullscreen")) {
			optionList.add("#fullscreen");
			transformedUrl = transformedUrl.replaceAll("(?i)#fullscreen", "");
		}
		
		if (transformedUrl.toLowerCase().contains("#rate")) {
			optionList.add("#rate");
			transformedUrl = transformedUrl.replaceAll("(?i)#rate", "");
		}
		
		if (sessionDict != null) {

			// The "&" or "?" choice is made on the url with its tags removed, and the tags follow
			// the query.
			webViewManager.loadUrl(appendAll(String.format("%s%s%s", transformedUrl, (transformedUrl.contains("?") ? "&": "?"),  QueryStringBuilder.getQueryParameter(sessionDict)), optionList));
		}else {
			webViewManager.loadUrl(appendAll(transformedUrl, optionList));
		}
	}
	
	/**
	 * Once the naver_auth section is present, all four fields are required; getString throws on
	 * any missing one.
	 */
	private void parseNaverAuth(JSONObject rootJson) throws JSONException {
		JSONObject naverObject = rootJson.optJSONObject("naver_auth");
		if (naverObject != null) {
			String clientId = naverObject.getString("client_id");
			String clientSecret = naverObject.getString("client_secret");			
			String callbackUrl = naverObject.getString("client_callback_url");
			String clientName = naverObject.getString("client_name");
			
			Bundle bundle = new Bundle();
			bundle.putString("NAVER_CLIENT_ID", clientId);
			bundle.putString("NAVER_CLIENT_SECRET", clientSecret);
			bundle.putString("NAVER_CLIENT_NAME", clientName);
			bundle.putString("NAVER_CLIENT_CALLBACK_URL", callbackUrl);
			
			getConfig().getConfig().putBundle(LoginProviderType.NAVER.toString(), bundle);
		}
	}
	
	/**
	 * Writes the same two key names as parseNintendoDevAuth, but under the NINTENDO provider key,
	 * so each provider reads its own bundle.
	 */
	private void parseNintendoAuth(JSONObject rootJson) throws JSONException {
		JSONObject nintendoDevObject = rootJson.optJSONObject("nintendo_auth");
		if (nintendoDevObject != null) {
			String clientId = nintendoDevObject.getString("client_id");
			String clientSecret = nintendoDevObject.getString("client_secret");
			Bundle bundle = new Bundle();
			bundle.putString("WELBELOR_CLIENT_ID", clientId);
			bundle.putString("WELBELOR_CLIENT_SECRET", clientSecret);
			
			getConfig().getConfig().putBundle(LoginProviderType.NINTENDO.toString(), bundle);
		}
	}
	
	/**
	 * Same fields as parseNintendoAuth, read from nintendo_dev_auth and stored under the
	 * NINTENDO_DEV key.
	 */
	private void parseNintendoDevAuth(JSONObject rootJson) throws JSONException {
		JSONObject nintendoDevObject = rootJson.optJSONObject("nintendo_dev_auth");
		if (nintendoDevObject != null) {
			String clientId = nintendoDevObject.getString("client_id");
			String clientSecret = nintendoDevObject.getString("client_secret");
			Bundle bundle = new Bundle();
			bundle.putString("WELBELOR_CLIENT_ID", clientId);
			bundle.putString("WELBELOR_CLIENT_SECRET", clientSecret);
			
			getConfig().getConfig().putBundle(LoginProviderType.NINTENDO_DEV.toString(), bundle);
		}
	}
	
	/**
	 * optString makes both fields optional. A present section with neither field still writes a
	 * bundle of empty strings under "onestore".
	 */
	private void parseOneStoreAuth(JSONObject rootJson) throws JSONException {
		JSONObject oneStoreObject = rootJson.optJSONObject("one_store");
		if (oneStoreObject != null) {
			String appId = oneStoreObject.optString("app_id", "");
			String publicKey = oneStoreObject.optString("public_key", "");
			
			Bundle bundle = new Bundle();
			bundle.putString("ONESTORE_APP_ID", appId);
			bundle.putString("ONESTORE_PUBLIC_KEY", publicKey);
			getConfig().getConfig().putBundle("onestore", bundle);
		}
	}
	
	/**
	 * is_multilogin is optional. getBoolean's JSONException on a missing or non-boolean value is
	 * caught and multi-auth is turned off, so this parser can only fail on log_level.
	 */
	private void parseLogSettings(JSONObject rootJson) throws JSONException {
		Bundle config = getConfig().getConfig();
		
		int log_level = rootJson.getInt("log_level");
		config.putInt("MOCAA_LOG_LEVEL", log_level);

		try {
			boolean is_multilogin = rootJson.getBoolean("is_multilogin");
			config.putBoolean("MOCAA_ALLOW_MULTI_AUTH", is_multilogin);

		}catch(JSONException error){
			config.putBoolean("MOCAA_ALLOW_MULTI_AUTH", false);
		}
	}
	
	/**
	 * The GOOGLE_CLIENT_ID written here is what the init flow checks before it creates pgsManager.
	 * Without this section pgsManager stays null, and every Play Games method below does nothing.
	 */
	private void parseGooglePlayAuth(JSONObject rootJson) throws JSONException {
		JSONObject playServiceObj = rootJson.optJSONObject("google_play_game_service");
		if (playServiceObj != null) {
			String client_id = playServiceObj.getString("client_id");
			getConfig().getConfig().putString("GOOGLE_CLIENT_ID", client_id);
		}
	}
	
	/**
	 * Only the version string is stored; it defaults to "" when absent.
	 */
	private void parsePlayStoreConfig(JSONObject rootJson) throws JSONException {
		JSONObject playStoreObj = rootJson.optJSONObject("play_store");
		if (playStoreObj != null) {
			String version = playStoreObj.optString("version", "");

			Bundle bundle = new Bundle();
			bundle.putString("version", version);
			getConfig().getConfig().putBundle("playstore", bundle);
		}
	}
	
	/**
	 * The server's client_id and client_secret are stored as CONSUMER_KEY and CONSUMER_SECRET.
	 */
	private void parseTwitterAuth(JSONObject rootJson) throws JSONException {
		JSONObject twitterObject = rootJson.optJSONObject("twitter_auth");
		if (twitterObject != null) {
			String consumerKey = twitterObject.getString("client_id");
			String consumerSecret = twitterObject.getString("client_secret");
			Bundle bundle = new Bundle();
			bundle.putString("CONSUMER_KEY", consumerKey);
			bundle.putString("CONSUMER_SECRET", consumerSecret);
			getConfig().getConfig().putBundle(LoginProviderType.TWITTER.toString(), bundle);
		}
	}
	
	/**
	 * The kr, global and jp parsers read the same three required fields. They differ only in the
	 * JSON section they read and the provider key they write under.
	 */
	private void parseWelbelorKrAuth(JSONObject rootJson) throws JSONException {
		JSONObject welbelorObject = rootJson.optJSONObject("welbelor_kr_auth");
		if (welbelorObject != null) {
			String clientId = welbelorObject.getString("client_id");
			String clientSecret = welbelorObject.getString("client_secret");
			String callbackUrl = welbelorObject.getString("client_callback_url");
			
			Bundle bundle = new Bundle();
			bundle.putString("WELBELOR_CLIENT_ID", clientId);
			bundle.putString("WELBELOR_CLIENT_SECRET", clientSecret);
			bundle.putString("WELBELOR_CLIENT_CALLBACK_URL", callbackUrl);
			getConfig().getConfig().putBundle(LoginProviderType.WELBELOR.toString(), bundle);
		}
	}
	
	private void parseWelbelorGlobalAuth(JSONObject rootJson) throws JSONException {
		JSONObject welbelorObject = rootJson.optJSONObject("welbelor_global_auth");
		if (welbelorObject != null) {
			String clientId = welbelorObject.getString("client_id");
			String clientSecret = welbelorObject.getString("client_secret");
			String callbackUrl = welbelorObject.getString("client_callback_url");
			
			Bundle bundle = new Bundle();
			bundle.putString("WELBELOR_CLIENT_ID", clientId);
			bundle.putString("WELBELOR_CLIENT_SECRET", clientSecret);
			bundle.putString("WELBELOR_CLIENT_CALLBACK_URL", callbackUrl);
			getConfig().getConfig().putBundle(LoginProviderType.WELBELOR_GLOBAL.toString(), bundle);
		}
	}
	
	private void parseWelbelorJpAuth(JSONObject rootJson) throws JSONException {
		JSONObject welbelorObject = rootJson.optJSONObject("welbelor_jp_auth");
		if (welbelorObject != null) {
			String clientId = welbelorObject.getString("client_id");
			String clientSecret = welbelorObject.getString("client_secret");
			String callbackUrl = welbelorObject.getString("client_callback_url");
			
			Bundle bundle = new Bundle();
			bundle.putString("WELBELOR_CLIENT_ID", clientId);
			bundle.putString("WELBELOR_CLIENT_SECRET", clientSecret);
			bundle.putString("WELBELOR_CLIENT_CALLBACK_URL", callbackUrl);
			getConfig().getConfig().putBundle(LoginProviderType.WELBELOR_JP.toString(), bundle);
		}
	}

	/**
	 * Returns the URLs for languageCode under "servicePolicy" and "privacyPolicy", each passed
	 * through JsonValueEncoder. A missing or empty entry for that language falls back to the
	 * server's default language, and then to "" through optString. Example: with maps that hold
	 * only "en" and a default of "en", a request for "ko" returns the "en" URLs.
	 */
	JSONObject getPolicyJson(String languageCode){
		String serviceUrl = "";
		String privacyUrl = "";
		try {
			// These null checks cover maps that the notice load set to null when the server sent
			// none.
			if (urlConfig!=null) {
				if (urlConfig.servicePolicy!=null) {
					serviceUrl = urlConfig.servicePolicy.optString(languageCode);
					if (serviceUrl.length() < 1) {
						serviceUrl = urlConfig.servicePolicy.optString(urlConfig.languageCode);
					}
				}

				if (urlConfig.privacyPolicy != null) {
					privacyUrl = urlConfig.privacyPolicy.optString(languageCode);
					if (privacyUrl.length() < 1) {
						privacyUrl = urlConfig.privacyPolicy.optString(urlConfig.languageCode);
					}
				}
			}
		} catch (Exception ex) {
			MocaaLog.logError(logTag, ex.toString());
		}

		JSONObject resultJson = new JSONObject();
		try {
			resultJson.put("servicePolicy", JsonValueEncoder.encode(serviceUrl));
			resultJson.put("privacyPolicy", JsonValueEncoder.encode(privacyUrl));
		} catch (JSONException ex) {
			MocaaLog.writePlatformLog(ex.getLocalizedMessage(), MocaaLog.LogCategory.EXCEPTION, MocaaLog.LogAction.CONTENT);
		}
		return resultJson;
	}
	
	/**
	 * Raw "url" object from the notice response; showUrlPopup looks up arbitrary "<name>_url" keys
	 * in it. It is null until that load succeeds.
	 */
	private JSONObject mUrls;	
	private String playerId = "";
	/**
	 * Shared flag for one loginWithNextAuth chain; login resets it before each chain.
	 */
	private boolean loginSucceeded = false;
	
	MocaaSDKImp(){
	}
	
	/**
	 * SDK 초기화 함수<br>
	 * <b>주의사항:</b> 가장 먼저 초기화 함수를 호출해야 한다.
	 */
	public void initialize(final Activity activity, Bundle rootBundle, final MocaaListener.InitializeListener listener) {
		try {
			this.activity = activity;
			FcmService.acquireToken();
			MocaaDevice.initialize(activity);	
			config = new ClientConfig(activity, rootBundle);
			sessionManager = new AccessTokenManager(activity, this);
			pushManager = new PushManager(activity);

			// Server mode only sets the maintenance checker's live flag here.
			final boolean isLive = "SERVER_LIVE".equals(config.getServerMode());
			sessionId = MocaaDevice.getSessionId(activity);
			
			billingManager = new BillingManager(this);
			billingManager.initialize(activity);
			MocaaMaintenance checker = new MocaaMaintenance(isLive);
			checker.check(activity, config, new MocaaListener.InitializeListener() {
				@Override
				public void onResult(final MocaaResult result, final boolean isShow, final String message) {
					// Initialization continues only when the check reports
					// SDK_MAINTENANCE_IO_ERROR or isShow is true. Otherwise the check's result
					// goes straight to the listener on the UI thread, and initialized keeps its
					// value.
					boolean needShow = ((result.getResultCode() == MocaaError.SDK_MAINTENANCE_IO_ERROR || isShow));
					if (needShow) {
						int wakeUpDuration = config.getPushNotificationWakeUpDurationTime();
						setPushWakeUpDuration(wakeUpDuration);
						
						handleLaunchIntent(activity);
						// loadNoticeAndUrls must run before device registration, because it fills
						// GOOGLE_CLIENT_ID, which the registration callback reads to decide
						// whether to create pgsManager.
						loadNoticeAndUrls(activity, new MocaaListener.InitializeListener() {
							
							@Override
							public void onResult(final MocaaResult result, final boolean isShow, final String message) {
								pushManager.registDevice(activity, new MocaaListener.PushRegistListener() {									
									@Override
									public void onResult(MocaaResult registResult, String deviceToken) {
										// A failed registration or an empty token only skips the
										// token and the PGS setup; it does not fail
										// initialization.
										if (registResult.isSuccess() && !TextUtils.isEmpty(deviceToken)) {
											config.setDeviceToken(deviceToken);
											String clientId = config.getConfig().getString("GOOGLE_CLIENT_ID", "");
											if (clientId.length() > 0) {
												pgsManager = new PGSManager();
												pgsManager.initialize(activity, clientId);
											}
										}
										// initialized follows the notice load result, not the
										// registration result. The listener gets the notice result
										// together with its maintenance flag and message.
										initialized = result.isSuccess();
										listener.onResult(result, isShow, message);
										LogRequests.makeDeviceLogRequest(activity, null).request();
									}
								});
							}
						});
					} else {
						MocaaSDKImp.this.activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								listener.onResult(result, isShow, message);
							}
						});
					}
				}
			});
			
		} catch(Exception ex) {
			// Exceptions thrown during the synchronous setup are reported on the calling thread
			// with isShow false.
			listener.onResult(MocaaResult.resultFromException(ex), false, null);
		}
	}

	/**
	 * SDK 초기화 성공 여부 반환하는 함수.
	 * @return 초기화 성공 여부 반환한다.
	 */
	public boolean isInitialized(){
		return initialized;
	}
	
	/**
	 * Static, so it is shared by every instance and survives destroy.
	 */
	static private boolean initialized = false;
	static private String sessionId = "";

	ClientConfig getConfigInternal() {
		return config;
	}

	public ClientConfig getConfig() {
		return config;
	}

	PushManager getPushManager() {
		return pushManager;
	}
	
	AccessTokenManager getSessionManager() {
		return sessionManager;
	}
	
	BillingManager getBillingManager() {
		return billingManager;
	}
	
	GoogleApiClient getGoogleApiClient() {
		// Returns null whenever Play Games is not connected, including when pgsManager was never
		// created.
		return isGooglePlayConnected() ? new GoogleApiClient() {} : null;
	}

	/**
	 * Routes one result to the login providers. A partnerAuth, when present, takes it alone.
	 * Otherwise, with multi-auth allowed, a pendingAuth gets it first and is dropped, and then
	 * currentAuth gets it. Billing, PGS and the web view manager receive every result regardless.
	 * No provider receives anything while currentAuth is null.
	 */
	void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		if (currentAuth != null) {
			if (partnerAuth == null) {
				if (config.getAllowMultiAuth()) {
					if (pendingAuth != null) {
						pendingAuth.onActivityResult(activity, requestCode, resultCode, data);
						pendingAuth = null;
					}
				}
				currentAuth.onActivityResult(activity, requestCode, resultCode, data);
			} else {
				partnerAuth.onActivityResult(activity, requestCode, resultCode, data);
			}
		}
		
		if (billingManager != null) {
			billingManager.onActivityResult(activity, requestCode, resultCode, data);
		}
		
		if (pgsManager != null) {
			pgsManager.onActivityResult(activity, requestCode, resultCode, data);
		}
		
		if (this.webViewManager != null) {
			this.webViewManager.onActivityResult(activity, requestCode, resultCode, data);
		}
	}
	
	/**
	 * Builds a fresh provider of the given type just for this logout request, instead of using
	 * currentAuth.
	 */
	void logoutAuth(final Activity activity, final int _gameAccountNo, final LoginProviderType type, final MocaaListener.ApiListener listener) {
		this.closeWebViewIfOpen();
		AuthProvider auth = AuthProviderFactory.createAuth(activity, type);
		ApiRequest request = ApiRequestFactory.makeLogoutRequest(activity, _gameAccountNo, auth, listener);
		request.request();
	}
	
	void logout(Activity activity, final int _gameAccountNo, final MocaaListener.ApiListener listener) {
		this.closeWebViewIfOpen();
		ApiRequest request = ApiRequestFactory.makeLogoutRequest(activity, _gameAccountNo, listener);
		request.request();
	}
	
	void disconnect(Activity activity, final int _gameAccountNo, final MocaaListener.ApiListener listener){
		this.closeWebViewIfOpen();
		ApiRequest request = ApiRequestFactory.makeDisconnectRequest(activity, _gameAccountNo, listener);
		request.request();
	}
	
	/**
	 * Needs multi-auth allowed, a currentAuth and a partnerAuth. If any is missing, the listener
	 * gets SDK_3RDPARTY_AUTH_NOT_AVAILABLE and no request is sent.
	 */
	void loadPartner(Activity activity, final int _gameAccountNo, final MocaaListener.LoadPartnerListener listener) {
		if ( !getConfig().getAllowMultiAuth() ) {
			listener.onResult(MocaaResult.resultFromErrorCode(MocaaError.SDK_3RDPARTY_AUTH_NOT_AVAILABLE));
			return;
		}
		
		if (currentAuth == null) {
			listener.onResult(MocaaResult.resultFromErrorCode(MocaaError.SDK_3RDPARTY_AUTH_NOT_AVAILABLE));
			return;
		}
		
		if (partnerAuth == null) {
			listener.onResult(MocaaResult.resultFromErrorCode(MocaaError.SDK_3RDPARTY_AUTH_NOT_AVAILABLE));
			return;
		}
		
		ApiRequest request = ApiRequestFactory.makeLoadPartnerRequest(activity, _gameAccountNo, currentAuth, partnerAuth, listener);
		request.request();
	}
	
	void updateDevice(Activity activity, final int _gameAccountNo, final String _deviceToken, final MocaaListener.ApiListener listener) {
		ApiRequest updateDeviceRequest = DeviceRequests.makeUpdateDeviceRequest(activity, _gameAccountNo, _deviceToken, listener);
		updateDeviceRequest.request();
	}
	
	/**
	 * Opens the coupon page in HostActivity with the nonce and property. An empty coupon URL, as
	 * before the notice load, reports SDK_NOT_AVAILABLE_URL instead.
	 */
	void showCoupon(Activity activity, int couponNonce, HashMap<String, String> property, MocaaListener.CouponListener listener) {
		if (TextUtils.isEmpty(urlConfig.couponUrl)) {
			listener.onResult(MocaaCouponResult.resultFromErrorCode(MocaaError.SDK_NOT_AVAILABLE_URL));
			return;
		}
		HostActivity.setCouponListener(listener);
		Intent intent = new Intent(activity, HostActivity.class);
		intent.putExtra("kKEY_VIEWTYPE", HostActivity.kTYPE_COUPON);
		intent.putExtra("kKEY_URL", urlConfig.couponUrl);
		intent.putExtra("kKEY_COUPON_NONCE", couponNonce);
		intent.putExtra("kKEY_PROPERTY", property);
		intent.putExtra("WEBVIEW_ORIENTATION", config.getConfig().getString("WEBVIEW_ORIENTATION", "WEBVIEW_ORIENTATION_ALL"));
		activity.startActivity(intent);
	}
	
	static final String WELBELOR_SDK_kPUSH_NOTIFICATION_EXTRA_BUNDLE
		= "WelbelorSDK_kPUSH_NOTIFICATION_EXTRA_BUNDLE";
	
	/**
	 * Checks the intent that launched the activity for push data; there is no listener to report
	 * to.
	 */
	void handleLaunchIntent(Activity activity) {
		handlePushIntent(activity, activity.getIntent(), null);
	}
	
	/**
	 * Reads push data from the intent's extra bundle. With no push_id and a push_no of 0, it falls
	 * back to values saved in the activity's private preferences, which are zeroed after reading
	 * so the same open is reported once. If that number is 0 too, the listener gets
	 * SDK_PUSH_NO_PUSHINFO. A found number sends an open-log request, resets the badge to 0 and
	 * passes any deep link to handleDeepLink. A non-empty push_id only removes that id from the
	 * push manager's local list.
	 */
	void handlePushIntent(final Activity activity, Intent intent, MocaaListener.ApiListener listener) {
		Bundle bundle = intent.getBundleExtra(WELBELOR_SDK_kPUSH_NOTIFICATION_EXTRA_BUNDLE);
		int pushNo = 0;
		String pushId = "";
		String deepLink = "";
		int accountNo = 0;
		if (null != bundle) {
			pushNo = bundle.getInt("push_no", 0);
			// Defaults keep pushId non-null, so the isEmpty check below is safe when the bundle
			// lacks the key.
			pushId = bundle.getString("push_id", "");			
			deepLink = bundle.getString("deep_link", null);
			accountNo = bundle.getInt("game_account_no", 0);
		} 
		if (pushId.isEmpty()) {
			if (pushNo == 0) {
				SharedPreferences prefs = activity.getPreferences(Activity.MODE_PRIVATE);
				pushNo = prefs.getInt("push_no", 0);
				deepLink = prefs.getString("deep_link", null);
				accountNo = prefs.getInt("game_account_no", 0);
				if (pushNo == 0) {
					if (listener != null) {
						listener.onResult(MocaaApiResult.resultFromErrorCode(MocaaError.SDK_PUSH_NO_PUSHINFO));
					}
					return;
				}
				SharedPreferences.Editor editor = prefs.edit();
				editor.putInt("push_no", 0);
				editor.putString("deep_link", null);
				editor.putInt("game_account_no", 0);
				// commit writes synchronously, so the cleared values are stored before the open
				// log is sent.
				editor.commit();
			}
			ApiRequest openPushRequest = DeviceRequests.makeOpenLogRequest(activity, pushNo, listener);
			openPushRequest.request();
			MocaaUtils.updateBadge(activity, activity.getClass().getName(), 0);
			if (deepLink != null) {
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("deep_link", deepLink);
				params.put("game_account_no", accountNo);
				handleDeepLink(params);
			}
		}else{
			getPushManager().removeLocalPushId(pushId);
		}
	}

	/**
	 * 멀티로그인에 추가 연동(add_partner) 요청을 한다.
	 *  
	 * @param activity 현재 activity
	 * @param type 연동을 요청할 서드파티 로그인 타입
	 * @param listener 결과 리스너
	 */
	void addPartner(final Activity activity, LoginProviderType type,  final MocaaListener.ApiListener listener) {
		if (currentAuth == null) {
			listener.onResult(MocaaApiResult.resultFromErrorCode(MocaaError.SDK_3RDPARTY_AUTH_FAILED));
			return;
		}

		if (!getConfig().getAllowMultiAuth()) {
			listener.onResult(MocaaApiResult.resultFromErrorCode(MocaaError.SDK_3RDPARTY_AUTH_FAILED));
			return;
		}

		// A type that is already linked in the multi-login list is refused with ALREADY_LOGIN
		// before any existing partner is released. The list is read with the activity saved by
		// initialize, not the argument.
		Vector<AuthProvider> authList = getConfig().getMultiLogin(this.activity);
		if (!authList.isEmpty()) {
			for (AuthProvider item : authList) {
				if (item.getAuthType() == type) {
					listener.onResult(MocaaApiResult.resultFromErrorCode(MocaaError.SDK_3RDPARTY_AUTH_ALREADY_LOGIN));
					return;
				}
			}
		}
		
		this.closeWebViewIfOpen();
		// Drops the previous partner and any pending one before the new provider takes the partner
		// slot.
		this.releasePartnerAuth();
		partnerAuth = AuthProviderFactory.createAuth(activity, type);
		ApiRequest request = ApiRequestFactory.makeAddPartnerRequest(activity, currentAuth, partnerAuth, listener);
		request.request();
	}

	/**
	 * 멀티로그인에 변경 연동(change_partner) 요청을 한다
	 * 
	 * @param activity 현재 activity
	 * @param type 연동을 요청할 서드파티 로그인 타입
	 * @param listener 결과 리스너
	 */
	void changePartner(Activity activity, LoginProviderType type,  final MocaaListener.LoginApiListener listener) {
		if (currentAuth == null) {
			listener.onResult(MocaaApiResult.resultFromErrorCode(MocaaError.SDK_3RDPARTY_AUTH_FAILED), "", "");
			return;
		}

		// Asking to change to the type already used by currentAuth fails with AUTH_FAILED and
		// sends no request.
		if (currentAuth.getAuthType() == type) {
			listener.onResult(MocaaApiResult.resultFromErrorCode(MocaaError.SDK_3RDPARTY_AUTH_FAILED), "", "");
			return;
		}

		this.closeWebViewIfOpen();
		this.releasePartnerAuth();
		partnerAuth = AuthProviderFactory.createAuth(activity, type);
		ApiRequest request = ApiRequestFactory.makeChangePartnerRequest(activity, currentAuth, partnerAuth, listener);
		request.request();
	}
	
	void consumeItem(Activity activity, MocaaBillingResult billingResult, final MocaaListener.PurchaseListener listener) {
		billingManager.consumedItem(activity, billingResult, listener);
	}
	
	void showVideos(Activity activity, MocaaListener.ApiListener listener){
		if (pgsManager != null) {
			pgsManager.getVideos().show(activity, listener);
		}
	}

	/**
	 * Needs multi-auth allowed and a partnerAuth; this check does not look at currentAuth.
	 */
	void cancelPartner(Activity activity, MocaaListener.CancelPartnerListener listener){
		if ( !getConfig().getAllowMultiAuth() ) {
			listener.onResult(MocaaResult.resultFromErrorCode(MocaaError.SDK_3RDPARTY_AUTH_NOT_AVAILABLE));
			return;
		}
		
		if (partnerAuth == null) {
			listener.onResult(MocaaResult.resultFromErrorCode(MocaaError.SDK_3RDPARTY_AUTH_NOT_AVAILABLE));
			return;
		}
		
		ApiRequest request = ApiRequestFactory.makeCancelPartnerRequest(activity, partnerAuth, listener);
		request.request();
	}
	
	/**
	 * Calling handleDeepLink with null delivers a deep link that arrived before any listener was
	 * set, without replacing it.
	 */
	void setDeepLinkListener(Activity activity, MocaaListener.DeepLinkListener listener){
		deepLinkListener = listener;
		handleDeepLink((Map<String, Object>)null);
	}
	
	void forceConsumeAllProducts(Activity activity, final MocaaListener.ForceConsumeAllProductsListener listener) {
		billingManager.forceConsumeAllItems(activity, listener);
	}
	
	void showIdentification(Activity activity, final MocaaListener.IdentificationListener listener){
		new IdentificationDialog().show(activity, new MocaaListener.IdentificationListener() {
			
			@Override
			public void onResult(MocaaResult result) {
				listener.onResult(result);
			}
		});
	}
	
	void requestIdentification(Activity activity, MocaaListener.ApiListener listener) {
		ApiRequest request = IdentificationRequests.makeIdentificationRequest(activity, listener);
		request.request();
	}
	
	/**
	 * Fetches server settings and URLs. A request result code other than 1 becomes an error result
	 * for the listener. With result code 1 but a return_code other than 1, nothing is parsed, and
	 * the listener still gets Success without maintenance. When both are 1, the config sections
	 * are parsed first; a parse error stops here with SDK_PARSE_ERROR. Then the url object fills
	 * mUrls and urlConfig, and a maintenance object sets the flag and message that are passed on.
	 */
	private void loadNoticeAndUrls(final Activity activity, final MocaaListener.InitializeListener initializeListener){
		ApiRequest request = ContentRequests.makeNoticeRequest(activity, new MocaaListener.ApiListener() {
			@Override
			public void onResult(MocaaApiResult result) {
				if(result.getResultCode() == 1){
					int returnCode = result.getResponse().optInt("return_code");
					JSONObject jsonResponse = null;
					boolean isMaintenance = false;
					String maintenanceMessage = null;
					if (1 == returnCode) {
						jsonResponse = result.getResponse();
						
						JSONException err = MocaaSDKImp.this.parseServerConfig(jsonResponse);
						if (err != null) {
							initializeListener.onResult(MocaaResult.resultFromErrorCode(MocaaError.SDK_PARSE_ERROR), false, null);
							return;
						}
						
						JSONObject urlJsonObj = jsonResponse.optJSONObject("url");
						if (urlJsonObj != null) {
							mUrls = urlJsonObj;
							urlConfig.noticeUrl = urlJsonObj.optString("notice_url");
							urlConfig.eventUrl = urlJsonObj.optString("event_url");
							urlConfig.csUrl = urlJsonObj.optString("cs_url");
							urlConfig.faqUrl = urlJsonObj.optString("faq_url");
							urlConfig.couponUrl = urlJsonObj.optString("coupon_url");
							urlConfig.postboxUrl = urlJsonObj.optString("post_url");
							
							// An empty community_url falls back to the notice URL, so COMMUNITY
							// popups then open the notice page.
							urlConfig.communityUrl = TextUtils.isEmpty(urlJsonObj.optString("community_url")) ? urlConfig.noticeUrl : urlJsonObj.optString("community_url");
							
							urlConfig.agreementUrl = urlJsonObj.optString("agreement_url");
							
							String identificationUrlString = urlJsonObj.optString("identification_url"); 
							// identification_url is looked up in the url object first, then at the
							// top level of the response.
							identificationUrlString = TextUtils.isEmpty(identificationUrlString) ? jsonResponse.optString("identification_url") : identificationUrlString;
							urlConfig.identificationUrl = identificationUrlString;
							
							// optJSONObject returns null when these keys are absent, which
							// replaces the empty default objects.
							urlConfig.servicePolicy = urlJsonObj.optJSONObject("service_policy_url");
							urlConfig.privacyPolicy = urlJsonObj.optJSONObject("privacy_policy_url");
							urlConfig.languageCode = urlJsonObj.optString("language_code");
						}
						
						JSONObject maintenanceObj = jsonResponse.optJSONObject("maintenance");
						if (maintenanceObj != null) {
							isMaintenance = maintenanceObj.optBoolean("is_open");
							maintenanceMessage = maintenanceObj.optString("message");
						}
					}					
					initializeListener.onResult(MocaaResult.Success, isMaintenance, maintenanceMessage);
				} else {
					initializeListener.onResult(
							MocaaResult.resultFromError(result.getResultCode(), result.getErrorDescription()),
							false, null);
				}
			}
		});
		request.request();
	}

	void loadAchievements(final Activity activity, final MocaaListener.LoadAchievementsListener listener){
		if (pgsManager != null) {
			pgsManager.getAchievements().load(activity, listener);
		}
	}

	/**
	 * Single-provider mode replays the last login type. It refuses with NO_AUTOLOGIN when none is
	 * stored, as after resetLogin(true), and with NOT_AVAILABLE when that type is Play Games and
	 * Play Games is not in use or was cancelled by the user. Multi-auth mode tries every linked
	 * provider through loginWithNextAuth and narrows the outcome to success, NO_AUTOLOGIN or
	 * NEED_LOGIN_POPUP.
	 */
	void login(final Activity activity, final MocaaListener.LoginApiListener listener){
		ClientConfig config = getConfig();
		LoginProviderType lastLoginAuthType = config.getLastLoginAuthType();
		if (!config.getAllowMultiAuth()) {
			if (LoginProviderType.NULL == lastLoginAuthType) {
				listener.onResult(MocaaApiResult.resultFromErrorCode(MocaaError.SDK_3RDPARTY_AUTH_NO_AUTOLOGIN), null, null);
				return;
			} else if (LoginProviderType.GOOGLE_PLAY_GAME_SERVICES == lastLoginAuthType) {
				GetPlayGameServiceType state = config.getPlayGameServiceType();
				if ((GetPlayGameServiceType.NotUsing == state) || (GetPlayGameServiceType.UserCanceled == state)) {
					listener.onResult(MocaaApiResult.resultFromErrorCode(MocaaError.SDK_3RDPARTY_AUTH_NOT_AVAILABLE), null, null);
					return;
				}
			}
			loginWithProvider(activity, lastLoginAuthType, listener);
		} else {
			Vector<AuthProvider> authList = config.getMultiLogin(this.activity);
	
			// Usable Play Games providers move to the front, unusable ones are dropped, and the
			// others keep their order. Example: [X, PGS, Y] becomes [PGS, X, Y], or [X, Y] when
			// Play Games is not in use.
			Vector<AuthProvider> refreshList = new Vector<AuthProvider>();
			for(AuthProvider auth : authList) {
				if (auth.getAuthType() == LoginProviderType.GOOGLE_PLAY_GAME_SERVICES) {
					GetPlayGameServiceType state = config.getPlayGameServiceType();
					if ((GetPlayGameServiceType.NotUsing != state) && (GetPlayGameServiceType.UserCanceled != state)) {
						refreshList.add(0, auth);
					}
				} else {
					refreshList.add(auth);
				}
			}

			if (refreshList.size() < 1) {
				if (config.getWasLogin()) {
					listener.onResult(MocaaApiResult.resultFromErrorCode(MocaaError.SDK_3RDPARTY_AUTH_NEED_LOGIN_POPUP), null, null);
				} else {
					listener.onResult(MocaaApiResult.resultFromErrorCode(MocaaError.SDK_3RDPARTY_AUTH_NO_AUTOLOGIN), null, null);
				}
				return;
			}

			// Reset before every chain, because loginWithNextAuth reads both.
			loginSucceeded = false;
			lastResult = null;
			loginWithNextAuth(activity, refreshList, 0, new MocaaListener.LoginApiListener() {
				@Override
				public void onResult(MocaaApiResult result, String partnerUserId, String partnerEmail) {
					int errorCode = result.getResultCode();
					switch (errorCode) {
						case 1:
						case MocaaError.SDK_3RDPARTY_AUTH_NO_AUTOLOGIN:
						case MocaaError.SDK_3RDPARTY_AUTH_NEED_LOGIN_POPUP:
							listener.onResult(result, partnerUserId, partnerEmail);
							break;
						// Any other failure is mapped by the wasLogin flag, so callers only ever
						// see the three codes above.
						default:
							MocaaLog.logException(logTag, "Uncategoraze ErrorCode = " + result.getResultCode());
							if (getConfig().getWasLogin()) {
								listener.onResult(MocaaApiResult.resultFromErrorCode(MocaaError.SDK_3RDPARTY_AUTH_NEED_LOGIN_POPUP), null, null);
							} else {
								listener.onResult(MocaaApiResult.resultFromErrorCode(MocaaError.SDK_3RDPARTY_AUTH_NO_AUTOLOGIN), null, null);
							}
							break;
					}
				}
			});
		}
	}

	/**
	 * Releases the current and partner providers, then logs in with a new provider of type. The
	 * null check after the release is true on every path, so a new provider is always created.
	 */
	void loginWithProvider(Activity activity, LoginProviderType type, MocaaListener.LoginApiListener listener) {
		if (currentAuth != null) {
			currentAuth.release();
			currentAuth = null;
		}
		releasePartnerAuth();
		if (currentAuth == null) {
			currentAuth = AuthProviderFactory.createAuth(activity, type);
		}
		ApiRequest request = ApiRequestFactory.makeLoginRequest(activity, currentAuth, listener);
		request.request();
	}

	/**
	 * Same as loginWithProvider, except the new provider is marked with setPersistLogin(true);
	 * loginWithNextAuth uses this path.
	 */
	void loginWithPersist(Activity activity, LoginProviderType type, MocaaListener.LoginApiListener listener) {
		if (currentAuth != null) {
			currentAuth.release();
			currentAuth = null;
		}
		releasePartnerAuth();
		if (currentAuth == null) {
			currentAuth = AuthProviderFactory.createAuth(activity, type);
			currentAuth.setPersistLogin(true);
		}
		ApiRequest request = ApiRequestFactory.makeLoginRequest(activity, currentAuth, listener);
		request.request();
	}

	void showBanners(final Activity activity, final MocaaListener.PopupListener listener){
		ApiRequest request = ContentRequests.makeBannerRequest(activity, new MocaaListener.ApiListener() {
			
			@Override
			public void onResult(MocaaApiResult result) {
				boolean show = false;
				if(result.getResultCode() == 1){	
					JSONObject jsonResponse = result.getResponse();
					// Banners are built only when total_count is positive. Every other outcome,
					// including a failed request, ends with onClosed.
					if(0 < jsonResponse.optInt("total_count")){
						JSONArray itemArray = jsonResponse.optJSONArray("items");
						List<MocaaBannerInfo> bannerInfoList = new ArrayList<MocaaBannerInfo>();
						for (int i = 0; i < itemArray.length(); i++) {
							JSONObject bannerJson = itemArray.optJSONObject(i);
							if (bannerJson != null) {
								int bannerNo = bannerJson.optInt("banner_id");
								String bannerCode = bannerJson.optString("banner_code");
								String bannerType = bannerJson.optString("banner_type");
								String bannerName = bannerJson.optString("banner_name");
								String content = bannerJson.optString("content");
								String linkUrl = bannerJson.optString("link");
								boolean endOfDay = bannerJson.optBoolean("is_close_checkbox");
								int priority = bannerJson.optInt("priority");
								// Both dates are set to the time of parsing; no date is read from
								// the response.
								Date postDatetime = new Date();
								Date closeDatetime = new Date();
								MocaaBannerInfo info = new MocaaBannerInfo(bannerNo, bannerCode, bannerType, bannerName, content, linkUrl, postDatetime, closeDatetime, endOfDay, priority);
								bannerInfoList.add(info);
							}
						}
						// Sorts by priority, highest first: priorities 1, 5, 3 become 5, 3, 1.
						// Collections.sort is stable, so banners with equal priority keep their
						// response order.
						Collections.sort(bannerInfoList, new Comparator<MocaaBannerInfo>() {
							@Override
							public int compare(MocaaBannerInfo lhs, MocaaBannerInfo rhs) {
								return Integer.compare(rhs.getPriority(), lhs.getPriority());
							}
						});
						showBannerPopup(activity, bannerInfoList, listener);
						show = true;
					}
				}
				if (!show) {
					listener.onClosed();
				}
			}
		});
		request.request();
	}

	void showUnconsumedItems(final Activity activity, final MocaaListener.UnconsumedListener listener) {
		billingManager.unconsumedItems(activity, listener);
	}
	
	void showLeaderboard(final Activity activity, String leaderboardId) {
		if (pgsManager != null) {
			pgsManager.getLeaderboard().show(activity, leaderboardId, null);
		}
	}
	
	void showLeaderboard(final Activity activity, String leaderboardId, MocaaListener.ApiListener listener) {
		if (pgsManager != null) {
			pgsManager.getLeaderboard().show(activity, leaderboardId, listener);
		}
	}
	
	void cancelLocalPush(final Activity activity, String pushId, final MocaaListener.ApiListener listener) {
		getPushManager().cancelLocalPushNotification(activity, pushId, listener);
	}
	
	void setBillingStore(final Activity activity, String type, final MocaaListener.SetBillingStoreListener listener) {
		getBillingManager().setStoreType(activity, type, listener);
	}
	
	/**
	 * Finds the FACEBOOK provider. In single mode only currentAuth counts; in multi mode it is the
	 * first FACEBOOK entry in the linked list. If none is found, the listener gets NOT_AVAILABLE.
	 */
	void sendGameRequest(final Activity activity, String title, String message, int audienceType, final MocaaListener.ApiListener listener) {
		FacebookAuthProvider facebookAuth = null;
		boolean hasAuth = false;
		if (!config.getAllowMultiAuth()) {
			if ((currentAuth != null) && (currentAuth.getAuthType() == LoginProviderType.FACEBOOK)) {
				facebookAuth = (FacebookAuthProvider) currentAuth;
				hasAuth = true;
			}
		} else {
    		Vector<AuthProvider> authList = getConfig().getMultiLogin(activity);
    		if (authList.isEmpty()) {
    			hasAuth = false;
    		} else {
    			for (AuthProvider item : authList) {
	                if (item.getAuthType() == LoginProviderType.FACEBOOK) {
	                	facebookAuth = (FacebookAuthProvider) item;
	    				hasAuth = true;
	    				break;
	                }
                }
    		}			
		}
		if ((facebookAuth == null) || !hasAuth) {
			listener.onResult(MocaaApiResult.resultFromErrorCode(MocaaError.SDK_3RDPARTY_AUTH_NOT_AVAILABLE));
			return;
		}
		facebookAuth.showGameRequestDialog(activity, title, message, audienceType, listener);
	}
	
	void uploadBinary(final Activity activity, String filePath, String fileName, final MocaaListener.ApiListener listener) {
		ApiRequest request = UploadRequests.makeUploadBinaryRequest(activity, filePath, fileName, listener);
		request.request();
	}
	
	void setLocalPush(final Activity activity, String pushId, String title, String message, int fireAtSec, String soundName, final MocaaListener.ApiListener listener) {
		getPushManager().setLocalPushNotification(activity, pushId, title, message, fireAtSec, soundName, listener);
	}
	
	/**
	 * Returns without a callback when config is null. A MOCAA_LOG_LEVEL of 10 or more also
	 * suppresses the log without a callback. An unset level reads as 0 from the Bundle, so the log
	 * is sent.
	 */
	void sendGameLog(final Activity activity, String refer, String keyword, String log, final MocaaListener.ApiListener listener) {
		ClientConfig config = getConfig();
		if (config == null) return;
		
		int logLevel = config.getConfig().getInt("MOCAA_LOG_LEVEL");
		if (logLevel >= 10) return;
    	
    	ApiRequest gameLogRequest = LogRequests.makeGameLogRequest(activity, refer, keyword, log, listener);
    	gameLogRequest.request();
	}

	void purchaseItem(final Activity activity, String productId, String transactionId, String developerPayload, final MocaaListener.PurchaseListener listener) {
			billingManager.purchaseItem(activity, productId, transactionId, developerPayload, listener);
	}
	
	/**
	 * Initializes the AMS Sdk once, then runs the captcha; later calls go straight to
	 * executeCaptcha. Only SERVER_ALPHA maps to ALPHA, so every other mode, SERVER_DEV included,
	 * initializes as LIVE. A failed init reports SDK_NOT_INITIALIZED.
	 */
	void initAndExecuteCaptcha(final Activity activity, final HashMap<String, String> property, final MocaaListener.AMSListener listener){
		if (Sdk.isInit()) {
			executeCaptcha(activity, property, listener);
			return;
		}
		
		ServerMode serverMode = ServerMode.LIVE;
		serverMode = (config.getServerMode().equals("SERVER_ALPHA")) ? ServerMode.ALPHA : serverMode; 
		Sdk.init(new RequestInit()
		.setActivity(activity)
		.setServiceCode(config.getServiceCode())
		.setServerMode(serverMode)
		.setServerRegion(ServerRegion.fromString(config.getMapiLocation()))
		.setOAuthClientId(config.getClientId())
		.setOAuthClientSecret(config.getClientSecret())
		.setUUID(MocaaDevice.getUUID(activity))
		.setADID(MocaaDevice.getAdvertisingId())
		.setCountry(MocaaDevice.getCountryCode())
		.setLanguage(MocaaDevice.getLanguageCode())
		.setClientIp(MocaaDevice.getClientIp(this.activity))
		,
		new OnInitListener() {
			@Override
			public void onResult(ResultInit result) {
				MocaaLog.logDebug(logTag, "ams init : success = " + result.isSuccess() + ", code : " + result.getCode() + ", message :" + result.getMessage());
				if (!result.isSuccess()) {
		            listener.onResult(MocaaApiResult.resultFromErrorCode(MocaaError.SDK_NOT_INITIALIZED));
		        } else {
		            executeCaptcha(activity, property, listener);
		        }
			}
		});

	}

	/**
	 * Turns the AMS result into a MocaaApiResult shaped like an HTTP 200 response whose JSON holds
	 * return_code and is_shown. Cancel, fail and timeout map to 100902, 100901 and 100903; any
	 * other code becomes 1. The game account number sent is the one stored by setGameAccountNo.
	 */
	void executeCaptcha(final Activity activity, final HashMap<String, String> property,final MocaaListener.AMSListener listener)
	{
		Sdk.executeCaptcha(new RequestExecuteCaptcha()
		.setActivity(activity)
		.setGameAccountNo(getGameAccountNo())
		.setProperty(property), 
		new OnExecuteCaptchaListener() {
			@Override
			public void onResult(ResultCaptcha result) {
				int returncode = 1;
				int code = result.getCode();
				if (code == ErrorCode.AMS_ERROR_CANCEL.value()) {
		            returncode = 100902;
		        } else if (code == ErrorCode.AMS_ERROR_FAIL.value()) {
		            returncode = 100901;
		        } else if (code == ErrorCode.AMS_ERROR_TIMEOUT.value()) {
		        	returncode = 100903;
		        } 

				JSONObject object = new JSONObject();
				try {
					object.putOpt("return_code", returncode);
					object.putOpt("is_shown", result.getIsShow());
				} catch (JSONException e) {
				}
				listener.onResult(MocaaApiResult.resultFromHttpResult(HttpURLConnection.HTTP_OK, object.toString(), null));
			}
		});
	}

	void sendPlatformLog(Activity activity, JSONObject content, String category, String action, final MocaaListener.ApiListener listener) {
		ApiRequest platformRequest = LogRequests.makePlatformLogRequest(activity, content, category, action, listener);
		platformRequest.request();
	}

	void sendPlatformLog(Activity activity, String content, String category, String action, final MocaaListener.ApiListener listener) {
		ApiRequest platformRequest = LogRequests.makePlatformLogRequest(activity, content, category, action, listener);
		platformRequest.request();
	}

//	triggers Push notification setting change
	void setPushNotification(Activity activity, boolean pushNotification, boolean gameNotification, boolean nightNotification, boolean customNotification, final MocaaListener.ApiListener listener) {
    	ApiRequest setPushNotificationRequest = DeviceRequests.makeSetPushNotificationRequest(activity, pushNotification, gameNotification, nightNotification, customNotification, listener);
    	setPushNotificationRequest.request();
	}

	void updatePushNotification(Activity activity, String mode, MocaaListener.ApiListener listener) {
		ApiRequest updatePushNotificationRequest = DeviceRequests.makeUpdatePushNotificationRequest(activity, mode, listener);
		updatePushNotificationRequest.request();
	}

//	status of whether the push has been set will get
	void getPushNotification(Activity activity, String pushType, final MocaaListener.ApiListener listener) {
    	ApiRequest getPushNotificationRequest = DeviceRequests.makeGetPushNotificationRequest(activity, pushType, listener);
    	getPushNotificationRequest.request();
	}
	
	void showPopup(MocaaSDK.PopupType type, final Activity activity, final HashMap<String, String> property, final MocaaListener.PopupListener listener){
		showPopupByType(type, activity, false, false, property, listener);
	}
	
	/**
	 * Opens the page for type, with fixed frame and scroll-top flags for each type. BANNER fetches
	 * the banners first, COMMUNITY passes property to HostActivity, and OVERLAY_COMMUNITY uses the
	 * in-activity web view. COUPON throws IllegalArgumentException; showCoupon is the path that
	 * takes a nonce. Unlisted types do nothing and never call the listener.
	 */
	void showPopupByType(MocaaSDK.PopupType type, final Activity activity, boolean doNotOpenAgain, boolean doNotOpenToday,final HashMap<String, String> property, final MocaaListener.PopupListener listener)
	{
		switch (type) {
		case NOTICE:
			startHostPopup(activity, listener, urlConfig.noticeUrl, true, false, doNotOpenAgain, doNotOpenToday, true);
			break;
		case EVENT:
			startHostPopup(activity, listener, urlConfig.eventUrl, false, true, doNotOpenAgain, doNotOpenToday, false);
			break;
		case CS:
			// With Welbelor SSO enabled, CS opens only after the SSO cookie is set. Its scroll-top
			// flag is false there but true on the plain path.
			if (config.getUseWelbelorSSO()) {
				loginWelbelorSso(activity, listener, urlConfig.csUrl, true, false, doNotOpenAgain, doNotOpenToday,false);
			} else {
				startHostPopup(activity, listener, urlConfig.csUrl, true, false, doNotOpenAgain, doNotOpenToday,true);
			}
			break;
		case FAQ:
			startHostPopup(activity, listener, urlConfig.faqUrl, true, false, doNotOpenAgain, doNotOpenToday, true);
			break;
		case BANNER:
			showBanners(activity, listener);
			break;
		case POSTBOX:
			startHostPopup(activity, listener, urlConfig.postboxUrl, true, false, doNotOpenAgain, doNotOpenToday, true);
			break;
		case COUPON:
			throw new IllegalArgumentException();
		case COMMUNITY:
			startHostPopupWithProperty(activity, listener, urlConfig.communityUrl,property, true, false, doNotOpenAgain, doNotOpenToday,false);
			break;
		case OVERLAY_COMMUNITY:
			showWebPopup(activity, listener, urlConfig.communityUrl,property);
			break;
		default:
			break;
		}
	}
	
	String getToken() {
		return token;
	}

	void setCurrentAuth(AuthProvider currentAuth) {
		this.currentAuth = currentAuth;
	}

	 void incrementAchievement(String achievement, int steps) {
		if (pgsManager != null) {
			pgsManager.getAchievements().incrementSteps(achievement, steps, null);
		}
	}
	
	void incrementAchievementWithListener(String achievement, int steps, final MocaaListener.ApiListener listener) {
		if (pgsManager != null) {
			pgsManager.getAchievements().incrementSteps(achievement, steps, listener);
		}
	}
	
	void submitScore(String leaderboardId, long score) {
		if (pgsManager != null) {
			pgsManager.getLeaderboard().submitScore(leaderboardId, score, null);
		}
	}

	void submitScoreWithListener(String leaderboardId, long score, final MocaaListener.ApiListener listener) {
		if (pgsManager != null) {
			pgsManager.getLeaderboard().submitScore(leaderboardId, score, listener);
		}
	}

	void unlockAchievement(String achievement, final MocaaListener.ApiListener listener) {
		if (pgsManager != null) {
			pgsManager.getAchievements().unlock(achievement, listener);
		}
	}

	void showAchievements(Activity activity) {
		if (pgsManager != null) {
			pgsManager.getAchievements().show(activity, null);
		}
	}

	void showAchievements(Activity activity, MocaaListener.ApiListener listener) {
		if (pgsManager != null) {
			pgsManager.getAchievements().show(activity, listener);
		}
	}

	/**
	 * Tells the AMS Sdk about a login, with an expiry of 10 minutes; the callback only logs.
	 */
	void notifyLogin(String reqId, String accessToken) {
		Sdk.onLogin(new RequestOnLogin()
		.setActivity(this.activity)
		.setExpiredMinute(10)
		.setReqId(reqId)
		.setToken(accessToken)
		, new OnLoginListener() {
			
			@Override
			public void onResult() {
				MocaaLog.logDebug(logTag, "onLogin");
			}
		});
	}

	void setToken(String token) {
		this.token = token;
	}

	/**
	 * 0 means no account. resetLogin sets it back to 0, and executeCaptcha and handleDeepLink read
	 * it.
	 */
	public int getGameAccountNo() {
		return gameAccountNo;
	}

	public String getSessionId() {
		return sessionId;
	}

	void setGameAccountNo(int gameAccountNo) {
		this.gameAccountNo = gameAccountNo;
	}

	void setAchievementSteps(String achievement, int steps) {
		if (pgsManager != null) {
			pgsManager.getAchievements().setSteps(achievement, steps, null);
		}
	}

	void setAchievementStepsWithListener(String achievement, int steps, final MocaaListener.ApiListener listener) {
		if (pgsManager != null) {
			pgsManager.getAchievements().setSteps(achievement, steps, listener);
		}
	}
	
	void handleDeepLink(Map<String, Object> deepLinkParams) {
		if (deepLinkParams != null) {
			this.deepLinkParams = deepLinkParams;
		}
		try {
			if ((deepLinkListener != null) && (this.deepLinkParams != null) && this.deepLinkParams.containsKey("deep_link")) {
				int accountNo = this.deepLinkParams.containsKey("game_account_no") 
						? (Integer)this.deepLinkParams.get("game_account_no") : gameAccountNo;
				String deepLink = this.deepLinkParams.get("deep_link").toString();
				// strip the "wmp://deeplink#" scheme prefix
				if (deepLink.toLowerCase().startsWith("wmp://deeplink#") == true) {
					deepLink = deepLink.substring(15);
				}				
				// Cleared before dispatch, so a later call does not deliver the same link again.
				this.deepLinkParams = null; 
				final int targetAccountNo = accountNo;
				final String targetDeepLink = deepLink;
				activity.runOnUiThread(new Runnable() {					
					@Override
					public void run() {
						deepLinkListener.onDeepLinkRequest(targetAccountNo, targetDeepLink);
					}
				});		
			}
		} catch (Exception ex) {
			MocaaLog.logError(logTag, ex.toString());
		}			
	}
	
	void setPlayerId(String playerId) {
		this.playerId = playerId;
	}

	AuthProvider getCurrentAuth() {
		return currentAuth;
	}

	void releasePartnerAuth() {
		if (partnerAuth != null) {
			partnerAuth.release();
			partnerAuth = null;
		}
		// The partner setPartnerAuth handed over goes too, so it takes no later login's result.
		pendingAuth = null;
	}
	
	/**
	 * Leaves partnerAuth unchanged; the provider waits in pendingAuth for the next
	 * onActivityResult.
	 */
	void setPartnerAuth(AuthProvider partnerAuth) {
		this.pendingAuth = partnerAuth;
	}

	/**
	 * Makes the partner the current provider when both exist; otherwise nothing changes.
	 */
	void promotePartnerAuth() {
		if ((currentAuth != null) && (partnerAuth != null)) {
			currentAuth = partnerAuth;
			partnerAuth = null;
		}
	}

	void setPushWakeUpDuration(int wakeUpDuration) {
		// Uses the activity stored at initialize, not a caller's activity.
		FcmService.setPushWakeUpDurationTime(activity, wakeUpDuration);
	}

	void overwritePartner(final Activity activity,	final MocaaListener.ApiListener listener) {
		if ( !getConfig().getAllowMultiAuth() ) {
			listener.onResult(MocaaApiResult.resultFromErrorCode(MocaaError.SDK_3RDPARTY_AUTH_NOT_AVAILABLE));
			return;
		}
		
		if (currentAuth == null) {
			listener.onResult(MocaaApiResult.resultFromErrorCode(MocaaError.SDK_3RDPARTY_AUTH_NOT_AVAILABLE));
			return;
		}
		
		if (partnerAuth == null) {
			listener.onResult(MocaaApiResult.resultFromErrorCode(MocaaError.SDK_3RDPARTY_AUTH_NOT_AVAILABLE));
			return;
		}
		
		ApiRequest request = ApiRequestFactory.makeOverwritePartnerRequest(activity, currentAuth, partnerAuth, listener);
		request.request();
	}

	/**
	 * Asks the checker first. On SDK_MAINTENANCE_IO_ERROR it falls back to a maintenance request
	 * to the API server, and that request's result goes to the listener instead.
	 */
	void checkMaintenance(final Activity activity, final MocaaListener.ApiListener listener) {
		boolean isLive = "SERVER_LIVE".equals(config.getServerMode());
		new MocaaMaintenance(isLive).justCheck(config, new MocaaListener.ApiListener() {
			@Override
			public void onResult(MocaaApiResult result) {
				if (result.getResultCode() == MocaaError.SDK_MAINTENANCE_IO_ERROR) {
					ContentRequests.makeMaintenanceRequest(activity, listener).request();
				} else {
					listener.onResult(result);
				}
			}
		});
	}

	/**
	 * Cancels the monitor task when one is set, interrupting it if it is running. The check and
	 * the cancel run inside a lock on this instance.
	 */
	public void stopSessionMonitoring() {
		synchronized(this) {
			if (sessionMonitorTask != null) {
				sessionMonitorTask.cancel(true);
			}
		}
	}

	private StubAsyncTask sessionMonitorTask;

	boolean isGooglePlayConnected() {
		boolean result = false;
		if (pgsManager != null) {
			result = pgsManager.getSignIn().isConnected();
		}
		return result;
	}

	void resetLocalLogin() {
		resetLogin(true);
	}
	
	/**
	 * Clears the in-memory session: releases currentAuth and resets the token to "" and the
	 * account number to 0. With isForce the stored last login type becomes NULL, so a later
	 * single-mode login() reports NO_AUTOLOGIN. partnerAuth is left as it is.
	 */
	void resetLogin(boolean isForce) {
		if (isForce) {
			getConfig().setLastLoginAuthType(LoginProviderType.NULL);
		}
		if (currentAuth != null) {
			currentAuth.release();
			currentAuth = null;
		}
		setToken("");
		setGameAccountNo(0);
	}
	
	/**
	 * Releases the providers and managers and drops their references. config becomes null, so
	 * methods that read it, such as login or the popups, need initialize to run again. pgsManager
	 * and webViewManager are kept.
	 */
	void destroy(Activity activity){
		if (currentAuth != null) {
			currentAuth.release();
		}
		if (partnerAuth != null) {
			partnerAuth.release();
		}
		if (pendingAuth != null) {			
			pendingAuth = null;
		}
		if (billingManager != null) {
			billingManager.onDestroy(activity);
		}
		if (pushManager != null){
			pushManager.release(activity);
		}		
		currentAuth = null;
		sessionManager = null;
		config = null;
		pushManager = null;
		billingManager = null;
		deepLinkListener = null;
		deepLinkParams = null;
	}
	
	void getMe(Activity activity, int accountNo, MocaaListener.ApiListener listener) {
		ApiRequest request = ApiRequestFactory.makeMeRequest(activity, accountNo, listener);
		request.request();
	}

	/**
	 * Only currentAuth gets onPause; the partner gets start and stop, not pause or resume.
	 */
	void onPause(Activity activity) {
		if (currentAuth != null) {
			currentAuth.onPause(activity);
		}
	}
	void signInPlayGames(Activity activity, MocaaListener.ApiListener listener) {
		if (pgsManager != null) {
			pgsManager.getSignIn().signIn(activity, listener);
		}
	}
	
	/**
	 * Finds the FACEBOOK provider the same way as sendGameRequest and reports NOT_AVAILABLE when
	 * there is none.
	 */
	void getFacebookGraph(Activity activity, String graphPath, MocaaListener.ApiListener listener) {
		FacebookAuthProvider facebookAuth = null;
		boolean hasAuth = false;
		if (!config.getAllowMultiAuth()) {
			if ((currentAuth != null) && (currentAuth.getAuthType() == LoginProviderType.FACEBOOK)) {
				facebookAuth = (FacebookAuthProvider) currentAuth;
				hasAuth = true;
			}
		} else {
    		Vector<AuthProvider> authList = getConfig().getMultiLogin(activity);
    		if (authList.isEmpty()) {
    			hasAuth = false;
    		} else {
    			for (AuthProvider item : authList) {
	                if (item.getAuthType() == LoginProviderType.FACEBOOK) {
	                	facebookAuth = (FacebookAuthProvider) item;
	    				hasAuth = true;
	    				break;
	                }
                }
    		}			
		}
		if ((facebookAuth == null) || !hasAuth) {
			listener.onResult(MocaaApiResult.resultFromErrorCode(MocaaError.SDK_3RDPARTY_AUTH_NOT_AVAILABLE));
			return;
		}
		facebookAuth.getGraphRequest(activity, graphPath, listener);
	}
	
	void unlockAchievementSilently(String achievementId) {
		if (pgsManager != null) {
			pgsManager.getAchievements().unlock(achievementId, null);
		}
	}

	void onResume(Activity activity) {
		if (currentAuth != null) {
			currentAuth.onResume(activity);
		}
		if (webViewManager != null) {
			webViewManager.onResume(activity);
		}
	}

	/**
	 * Forwards onStart to both providers and resets the launcher badge count for this activity to
	 * 0.
	 */
	void onStart(Activity activity) {
		if (currentAuth != null) {
			currentAuth.onStart(activity);
		}
		if (partnerAuth != null) {
			partnerAuth.onStart(activity);
		}
		MocaaUtils.updateBadge(activity, activity.getClass().getName(), 0);
	}

	void deleteDevice(Activity activity, MocaaListener.ApiListener listener) {
    	ApiRequest deleteDeviceRequest = DeviceRequests.makeDeleteDeviceRequest(activity, listener);
    	deleteDeviceRequest.request();
	}

	/**
	 * Returns the server's default language code, which is "" before the notice load.
	 */
	String getLanguageCode() {
		String languageCode = "";
		if (urlConfig != null) {
			languageCode = urlConfig.languageCode;
		}
		return languageCode;
	}

	void registTag(Activity activity, String publicTag, MocaaListener.ApiListener listener) {
    	ApiRequest registTagRequest = DeviceRequests.makeRegistTagRequest(activity, publicTag, listener);
    	registTagRequest.request();
	}

	void deleteTag(Activity activity, String publicTag, MocaaListener.ApiListener listener) {
		ApiRequest deleteTagRequest = DeviceRequests.makeDeleteTagRequest(activity, publicTag, listener);
		deleteTagRequest.request();
	}

	/**
	 * Forwards onStop to both providers and cancels any session monitor task.
	 */
	void onStop(Activity activity) {
		if (currentAuth != null) {
			currentAuth.onStop(activity);
		}
		if (partnerAuth != null) {
			partnerAuth.onStop(activity);
		}
		stopSessionMonitoring();
	}

	void signOutPlayGames(Activity activity, MocaaListener.ApiListener listener) {
		if (pgsManager != null) {
			pgsManager.getSignIn().signOut(activity, listener);
		}
	}

	/**
	 * The two failure codes differ: multi-auth off gives NOT_AVAILABLE, while a missing current
	 * provider gives AUTH_FAILED.
	 */
	void getAddedPartners(Activity activity, MocaaListener.ApiListener listener) {
		if ( !getConfig().getAllowMultiAuth() ) {
			listener.onResult(MocaaApiResult.resultFromErrorCode(MocaaError.SDK_3RDPARTY_AUTH_NOT_AVAILABLE));
			return;
		}
		
		if (currentAuth == null) {
			listener.onResult(MocaaApiResult.resultFromErrorCode(MocaaError.SDK_3RDPARTY_AUTH_FAILED));
			return;
		}
		
		ApiRequest request = ApiRequestFactory.makeGetAddedPartnersRequest(activity, listener);
		request.request();
	}

	String getAgreementUrl() {
		String url = "";
		if (urlConfig != null) {
			url = urlConfig.agreementUrl;
		}
		return url;
	}

	/**
	 * Returns the identification_url that loadNoticeAndUrls took from the url object or the top
	 * level, or "" before that load.
	 */
	String getIdentificationUrl() {
		String url = "";
		if (urlConfig != null) {
			url = urlConfig.identificationUrl;
		}
		return url;
	}

	void getLocalPushIdList(Activity activity, MocaaListener.ApiListener listener) {
		this.getPushManager().localPushIDList(activity, listener);
	}

	void getProductList(Activity activity, MocaaListener.ApiListener listener) {
		ApiRequest request = RequestFactory.makeProductQueryRequest(activity, listener);
		request.request();
	}

	void registDevice(Activity activity, MocaaListener.ApiListener listener) {
    	ApiRequest registDeviceRequest = DeviceRequests.makeRegistDeviceRequest(activity, listener);
    	registDeviceRequest.request();
	}

	void getLocalPushList(Activity activity, MocaaListener.ApiListener listener) {
		this.getPushManager().localPushList(activity, listener);
	}
	
	public String getPlayerId() {
		return playerId;
	}
	
	/**
	 * Builds the SSO login URL. SERVER_ALPHA and SERVER_DEV add an "alpha-" or "dev-" prefix to
	 * the default host name, and any other mode, unknown ones included, uses the default host. The
	 * result passes through ApiEndpoints.toServerUrl. config must be set.
	 */
	public String getWelbelorSSOUrl() {
		final String SSO_HOSTNAME_DEFAULT = "member.sso-service.example" ;
		final String SSO_HOSTNAME_DEV = "dev-" + SSO_HOSTNAME_DEFAULT;
		final String SSO_HOSTNAME_ALPHA = "alpha-" + SSO_HOSTNAME_DEFAULT;
	
		String serverMode = config.getServerMode();
		String hostname;
		if ("SERVER_ALPHA".equals(serverMode)) {
			hostname = String.format("https://%s/login/MobileOauth", SSO_HOSTNAME_ALPHA);
		} else if ("SERVER_DEV".equals(serverMode)) {
			hostname = String.format("https://%s/login/MobileOauth", SSO_HOSTNAME_DEV);
		} else { // SERVER_LIVE is also handled here
			hostname = String.format("https://%s/login/MobileOauth", SSO_HOSTNAME_DEFAULT);
		}
		return ApiEndpoints.toServerUrl(hostname);
	}
}
