/*
 * Connects a Unity game to the MocaaSDK on Android: static entry points take plain strings, run
 * SDK calls on the UI thread of UnityPlayer.currentActivity, and report back through
 * UnityPlayer.UnitySendMessage to the object named in _BackUnityObject. Init must run first,
 * because it reads the store type and server mode from manifest metadata, builds the SDK config
 * and, on success, selects the billing store. Login stores the game account number in
 * _currentUserId, and Pay later joins it with a server id to form the purchase payload. A purchase
 * passes from Pay to the PurchaseListener, then PayVerfy, then Paycallback, which posts the
 * receipt to _VerifyServerURL on a worker thread and consumes the purchase only after a non-empty
 * reply; ReCommitOrder replays the same path for unconsumed purchases. Other groups cover popups,
 * push settings, Facebook app events and Play Games achievements, which are gated on
 * _googleApiClient.
 */
package com.welbelor.muorigin.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.tianmashikong.tool.TMUtils;
import com.unity3d.player.UnityPlayer;
import com.welbelor.mocaa.MocaaDevice;
import com.welbelor.mocaa.MocaaSDK;
import com.welbelor.mocaa.client.LoginProviderType;
import com.welbelor.mocaa.result.MocaaApiResult;
import com.welbelor.mocaa.result.MocaaBillingResult;
import com.welbelor.mocaa.result.MocaaCouponResult;
import com.welbelor.mocaa.result.MocaaListener;
import com.welbelor.mocaa.result.MocaaListener.ApiListener;
import com.welbelor.mocaa.result.MocaaListener.CouponListener;
import com.welbelor.mocaa.result.MocaaListener.InitializeListener;
import com.welbelor.mocaa.result.MocaaListener.LoginApiListener;
import com.welbelor.mocaa.result.MocaaListener.PopupListener;
import com.welbelor.mocaa.result.MocaaListener.PurchaseListener;
import com.welbelor.mocaa.result.MocaaListener.SetBillingStoreListener;
import com.welbelor.mocaa.result.MocaaResult;
import com.welbelor.orange.OrangeSDK;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.Currency;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state is held in static fields, so every entry point shares one session: the account number
 * from login, the purchase context from Pay or SetRoleName, the verify URL, and the Play Games
 * client.
 */
public class MocaaSDKPlugin{
	/**
	 * Name of the Unity GameObject that receives every UnitySendMessage call; the fields below
	 * name its callback methods.
	 */
	public static String _BackUnityObject = "SdkPluginLayer";
	public static String _unityLoginFunc = "LoginCallback";
	public static String _unityLoginOutFunc = "LoginOutCallback";
	/**
	 * Receives "-1|<productId>" from PayVerfy when the store reports a failed purchase; success
	 * goes to _unityAndroidPaybackFunc.
	 */
	public static String _unityPaybackFunc = "PayCallback";
	/**
	 * Receives "1|productId|currency_code|price" from Paycallback after the verify server accepts
	 * a purchase.
	 */
	public static String _unityAndroidPaybackFunc = "AndroidPayCallback";
	public static String _unityCDKeyCallback = "CDKeyCallback";
	public static String _unityCommonCallback = "CommonCallback";
	/**
	 * Replaced in Init by the "tmsk_storetype" metadata value; PayVerfy only builds store fields
	 * for "playstore" and "onestore".
	 */
	public static String _storeType = "playstore";
	/**
	 * Replaced in Init by the "server_mode" metadata value and passed to the SDK as SERVER_MODE in
	 * clientConfig.
	 */
	public static String _serverMode = "SERVER_LIVE";
	/**
	 * Set by Pay from the "callbackurl" argument and by ReCommitOrder; Paycallback posts every
	 * verification to whatever value it holds at that moment.
	 */
	public static String _VerifyServerURL = "";
    static String _recordfilename = "orderrecord";
    public static String TAG = "韩国sdk";
    /**
     * Set only after MocaaSDK.initialize reports success.
     */
    static Boolean _hasInit = false;
    /**
     * Holds "-1" until a login succeeds, then the game account number as a string; PayVerfy
     * rejects a payload whose uid part is "-1" or "0".
     */
    static String _currentUserId = "-1";
    /**
     * Billing result of the most recent purchase from Pay, consumed by Paycallback when it
     * verifies with isPay true.
     */
    public static MocaaBillingResult _lastBillingResult = null;
    /**
     * Non-null only after ConnectPlayGameService succeeds, and reset to null on failure or
     * disconnect; the achievement methods and IsConnectedPlayGameService test this field rather
     * than asking the SDK.
     */
    public static GoogleApiClient _googleApiClient = null;
    /**
     * Request code passed to startActivityForResult when the achievements screen is opened.
     */
    public static int _achievementResultcode = 110;
    /**
     * Set by Pay, and _rid also by SetRoleName; PayVerfy copies both into the verification post,
     * so they describe the latest purchase context, not a specific transaction.
     */
    static String _zhigouId = "0";
    static String _rid = "0";
    static String _rolename = "";
	/**
	 * Filled asynchronously after a successful Init; it stays empty if that lookup fails or has
	 * not finished when Login builds its payload.
	 */
	static String advertisingId = "";
    /**
     * Last list from unconsumedProducts, kept so that GetBillingByTid can match the verify
     * server's reply to a transaction.
     */
    static List<MocaaBillingResult> _unconsumedlist = null;
	/**
	 * Starts SDK initialization; the metadata is read synchronously so that _storeType and
	 * _serverMode are set before clientConfig reads them on the UI thread.
	 */
	public static void Init(){
		final Activity act = UnityPlayer.currentActivity;
		try {
			ApplicationInfo appInfo = act.getPackageManager().getApplicationInfo(act.getPackageName(), PackageManager.GET_META_DATA);
			// Bundle.getString returns null for a missing key, so an absent metadata entry
			// replaces the default with null.
			_storeType = appInfo.metaData.getString("tmsk_storetype");
			_serverMode = appInfo.metaData.getString("server_mode");
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		act.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				MocaaSDK.initialize(act, clientConfig(),
						new InitializeListener() {
							@Override
							public void onResult(MocaaResult result,
									boolean isOpenServer,
									String maintenanceMessage) {
								// Both non-success branches only log; no message is sent to Unity
								// when initialization fails.
								SDKUtils.stopWaitingIndicator();
								if(result.isSuccess()){
									// Runs before _hasInit is set; SetBillingStore posts its own
									// UI-thread task, so the store is selected after this callback
									// returns.
									SetBillingStore();
									_hasInit = true;
									// AdvertisingIdClient.getAdvertisingIdInfo blocks and must not
									// run on the main thread, so it is fetched on a separate
									// thread.
									new Thread(new Runnable() {
										
										@Override
										public void run() {
											try {
												advertisingId = AdvertisingIdClient
														.getAdvertisingIdInfo(
																UnityPlayer.currentActivity).getId();
											} catch (Exception e) {
												Log.d("KLP", "AdvertisingId异常信息:" + Log.getStackTraceString(e));
											}
										}
									}).start();
								}else if (result.getResultCode() == 100107){
									Log.d(TAG, "初始化失败 error=" + result.getResultCode());
								}else{
									Log.d(TAG, "初始化失败 2error=" + result.getResultCode());
								}
							}
						});
			}
		});
	}

	/**
	 * Builds a new bundle on every call, so it reflects the current _storeType and _serverMode;
	 * SetBillingStore relies on this to read StoreType.
	 */
	private static Bundle clientConfig() {
		Bundle bundle = new Bundle();
		bundle.putString("SERVER_MODE", _serverMode);
		
		bundle.putString(
				"CLIENT_ID", "YOUR_CLIENT_ID");
		bundle.putString("CLIENT_SECRET",
				"YOUR_CLIENT_SECRET");
		bundle.putString("SERVICE_CODE",
				"SVC005");
		bundle.putString("APP_VERSION",
				"1.0.4");
		bundle.putString("PUSH_SENDER_ID",
				"YOUR_PROJECT_NUMBER");
		Bundle inner = new Bundle();
		inner.putString("NAVER_CLIENT_ID",
				ClientSetting.NAVER_CLIENT_ID);
		inner.putString("NAVER_CLIENT_SECRET",
				ClientSetting.NAVER_CLIENT_SECRET);
		inner.putString("NAVER_CLIENT_NAME",
				ClientSetting.NAVER_CLIENT_NAME);
		inner.putString("NAVER_CLIENT_CALLBACK_URL",
				ClientSetting.NAVER_CALLBACK_URL);
		// Provider settings are nested bundles keyed by the LoginProviderType name, one per
		// provider, plus a "onestore" bundle for that store.
		bundle.putBundle(LoginProviderType.NAVER.toString(), inner);
		inner = new Bundle();
		inner.putString("WELBELOR_CLIENT_ID",
				ClientSetting.WELBELOR_CLIENT_ID);
		inner.putString("WELBELOR_CLIENT_SECRET",
				ClientSetting.WELBELOR_CLIENT_SECRET);
		inner.putString("WELBELOR_CLIENT_CALLBACK_URL",
				ClientSetting.WELBELOR_CALLBACK_URL);
		bundle.putBundle(LoginProviderType.WELBELOR.toString(), inner);

		inner = new Bundle();
		inner.putString("ONESTORE_APP_ID",
				"YOUR_ONESTORE_APP_ID");
		bundle.putBundle("onestore", inner);


		inner = new Bundle();
		inner.putString("WELBELOR_CLIENT_ID",
				ClientSetting.WELBELOR_GLOBAL_CLIENT_ID);
		inner.putString("WELBELOR_CLIENT_SECRET",
				ClientSetting.WELBELOR_GLOBAL_CLIENT_SECRET);
		inner.putString("WELBELOR_CLIENT_CALLBACK_URL",
				ClientSetting.WELBELOR_GLOBAL_CALLBACK_URL);
		bundle.putBundle(
				LoginProviderType.WELBELOR_GLOBAL.toString(),
				inner);
		bundle.putString("MOCAA_REGION", "GLOBAL");
		// The store type is written under both "StoreType" and "STORE_TYPE"; SetBillingStore reads
		// the "StoreType" copy.
		bundle.putString("StoreType", _storeType);
		
		bundle.putString("STORE_TYPE", _storeType);
		bundle.putString("GOOGLE_CLIENT_ID", "YOUR_PROJECT_NUMBER");
		return bundle;
	}
	
	/**
	 * Restores a saved session; unlike Login it calls the SDK directly on the calling thread and
	 * sends a smaller payload without pin_id, block flags or device fields.
	 */
	public static void PersistLogin(){
		final Activity activity = UnityPlayer.currentActivity;
		MocaaSDK.persistLogin(activity, new LoginApiListener() {
			
			@Override
			public void onResult(MocaaApiResult result, String thirdPartyUserId,
					String thirdPartyEmail) {
				// Success needs both an SDK success and a server return code of 1; anything else
				// is treated as a failed login.
				if (result.isSuccess() && result.getServerReturnCode()==1) {
					int gameAccountNo = result.getResponse().optInt("game_account_no");
					GameUser.currentUser().setGameAccountNo(gameAccountNo);
					// An account number of 0 (optInt's default when the key is missing) leaves the
					// user marked as not logged on, yet the payload is still sent.
					GameUser.currentUser().setIsLogon(gameAccountNo != 0);
					GameUser.currentUser().setUserId(thirdPartyUserId);
					GameUser.currentUser().setEmail(thirdPartyEmail);
					
					String login_token = result.getResponse().optString("login_token");
					_currentUserId = "" + gameAccountNo;
					try{
						JSONObject info = new JSONObject();
						info.put("game_account_no", ""+gameAccountNo);
						info.put("uid", ""+gameAccountNo);
						info.put("login_token", login_token);
						info.put("country", Locale.getDefault().getCountry());
						info.put("language", Locale.getDefault().getLanguage());
						UnityPlayer.UnitySendMessage(_BackUnityObject, _unityLoginFunc, info.toString());
					}catch(Exception ex){
						SDKUtils.showApiResult(activity, result);
					}
				} else {
					Log.d(TAG, "自动登录回调2--getErrorDescription-----"+result.getErrorDescription()+"--------------result.getServerReturnCode()="+result.getServerReturnCode());
					SDKUtils.showApiResult(activity, result);
					// An empty string tells the LoginCallback method that login failed, the same
					// convention Login uses.
					UnityPlayer.UnitySendMessage(_BackUnityObject, _unityLoginFunc, "");
				}				
			}
		});
	}
	/**
	 * Maps the plat string case-insensitively to a provider; for example, "Guest" selects GUEST
	 * and sets "guest":"1" in the payload, while an unrecognised value such as "steam" falls back
	 * to WELBELOR_GLOBAL.
	 */
	public static void Login(final String plat)
    {
		final Activity act = UnityPlayer.currentActivity;
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Every path of the listener below calls stopWaitingIndicator first, which keeps
				// this indicator balanced.
				SDKUtils.startWaitingIndicator(act);
				LoginProviderType tp = null;
				if(plat.equalsIgnoreCase("google")){
					tp = LoginProviderType.GOOGLE;
				}else if(plat.equalsIgnoreCase("welbelor")){
					tp = LoginProviderType.WELBELOR_GLOBAL;
				}else if(plat.equalsIgnoreCase("facebook")){
					tp = LoginProviderType.FACEBOOK;
				}else if(plat.equalsIgnoreCase("naver")){
					tp = LoginProviderType.NAVER;
				}else if(plat.equalsIgnoreCase("guest")){
					tp = LoginProviderType.GUEST;
				}else if(plat.equalsIgnoreCase("apple")){
					tp = LoginProviderType.APPLE;
				}
				if (tp == null) {
					tp = LoginProviderType.WELBELOR_GLOBAL;
				}
				MocaaSDK.login(act,tp, new LoginApiListener() {

					@Override
					public void onResult(MocaaApiResult result, String thirdPartyUserId, String thirdPartyEmail) {
						SDKUtils.stopWaitingIndicator();
						try{
							SDKUtils.showApiResult(act, result);
							if (result.isSuccess() && result.getServerReturnCode() == 1) {
								int gameAccountNo = result.getResponse().optInt("game_account_no");
								// Unlike optInt and optString, getString and getBoolean throw when
								// "pin_id", "auth_block" or "billing_block" is missing; the outer
								// catch then only shows the API result and sends nothing to
								// LoginCallback.
								String pinid = result.getResponse().getString("pin_id");
								GameUser.currentUser().setGameAccountNo(gameAccountNo);
								_currentUserId = "" + gameAccountNo;
								GameUser.currentUser().setIsLogon(gameAccountNo != 0);
								GameUser.currentUser().setUserId(thirdPartyUserId);
								GameUser.currentUser().setEmail(thirdPartyEmail);

								String login_token = result.getResponse().optString("login_token");
								String imei = "";
								try{
								// A failure to read the IMEI is logged and leaves imei empty
								// instead of aborting the login.
								imei = TMUtils.IMEI();
								}catch(Exception e){
									Log.d("KLP", "IMEI异常信息:" + Log.getStackTraceString(e));
								}
								JSONObject info = new JSONObject();
								info.put("game_account_no", "" + gameAccountNo);
								info.put("uid", "" + gameAccountNo);
								info.put("pin_id", pinid);
								info.put("login_token", login_token);
								info.put("country", Locale.getDefault().getCountry());
								info.put("language", Locale.getDefault().getLanguage());
								info.put("auth_block", result.getResponse().getBoolean("auth_block"));
								info.put("billing_block", result.getResponse().getBoolean("billing_block"));
								info.put("guest", plat.equalsIgnoreCase("guest") ? "1" : "0");
								// Sends whatever advertisingId holds now, which is empty if the
								// lookup started by Init has not finished.
								info.put("deviceID", advertisingId);
								info.put("deviceOS", "Android");
								info.put("imei", imei);
								UnityPlayer.UnitySendMessage(_BackUnityObject,
										_unityLoginFunc, info.toString());

								SDKUtils.Loginresunt(act);

								// These follow-up calls only run after the login message has been
								// sent: all push flags are enabled and push is bound to the
								// account number, which is also passed to OrangeSDK.
								SetPushNotification(true, true, true, true);

								UpdatePushnotification(_currentUserId);
								OrangeSDK.setUsername(_currentUserId);
							} else {
								Toast.makeText(act, "Login Fail:" + result.getErrorDescription(), Toast.LENGTH_SHORT).show();
								SDKUtils.showApiResult(act, result);
								Log.d(TAG, "登陆回调3--getErrorDescription-----"+result.getErrorDescription()+"--------------result.getServerReturnCode()="+result.getServerReturnCode());
								UnityPlayer.UnitySendMessage(_BackUnityObject,
										_unityLoginFunc, "");
							}
						}catch(Exception ex){
							SDKUtils.showApiResult(act, result);
						}
					}
				});
			}
		});
    }
	
	public static void ShowUserCenter(){
	}
	
	
	public static void ShowFAQ(){
		final Activity act = UnityPlayer.currentActivity;
		act.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				MocaaSDK.showFAQ(act, new PopupListener() {
					
					@Override
					public void onClosed() {
					}
				});
			}
		});
	}
	
	public static void ShowCoupon(int code)
	{
		final Activity act = UnityPlayer.currentActivity;
		act.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				MocaaSDK.showCoupon(act, code, new CouponListener() {
					@Override
					public void onResult(MocaaCouponResult couponResult) {
					}
					@Override
					public void onClosed() {
					}
				});
			}
		});
	}
	
	public static void ShowCS(){
		final Activity act = UnityPlayer.currentActivity;
		act.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				MocaaSDK.showCS(act, new PopupListener() {
					@Override
					public void onClosed() {
					}
				});
			}
		});
	}
	
	/**
	 * Shows the banner popup and then, once it is closed, the notice popup, so the two always
	 * appear in that order.
	 */
	public static void ShowBanner(){
		final Activity act = UnityPlayer.currentActivity;
		act.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				MocaaSDK.showBanner(act, new PopupListener() {
					@Override
					public void onClosed() {
						ShowNotice();
					}
				});
			}
		});
	}
	
	public static void ShowNotice(){
		final Activity act = UnityPlayer.currentActivity;
		act.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				MocaaSDK.showNotice(act, new PopupListener() {
					@Override
					public void onClosed() {
					}
				});
			}
		});
		
	}
	
	public void registDevice(){
    }

	public static void Push(String id)
	{
	}

	
	/**
	 * The user is released only when the result code is exactly 1; no message is sent to Unity
	 * here, whereas DeleteAccount sends LoginOutCallback.
	 */
	public static void LoginOut(){
		
		final Activity act = UnityPlayer.currentActivity;
		
		act.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				SDKUtils.startWaitingIndicator(act);
				GameUser user = GameUser.currentUser();
				int gameAccountNo = user.getGameAccountNo();
				MocaaSDK.logout(act, gameAccountNo, new MocaaListener.ApiListener() {
					@Override
					public void onResult(MocaaApiResult result) {
						SDKUtils.stopWaitingIndicator();
						if (result.getResultCode() == 1) {
							GameUser.releaseUser();
						}
					}
				});
			}
		});
	}
	/**
	 * Takes an explicit Activity rather than UnityPlayer.currentActivity and forwards the intent
	 * to the SDK, only logging the result.
	 */
	public static void onNewIntent(Activity act, Intent intent)
    {
		MocaaSDK.onNewIntent(act, intent, new MocaaListener.ApiListener() {
            @Override
            public void onResult(MocaaApiResult result) {
				Log.d(TAG, "MocaaSDKPlugin onNewIntent result.toJSON()="+result.toJSON());
            }
        });
    }
	
	/**
	 * Fetches the store's product catalogue; a missing field in any item throws JSONException,
	 * which stops the loop and is shown as an alert, and showApiResult runs on every path.
	 */
	public static void getBillingProducts(){
		
		final Activity act = UnityPlayer.currentActivity;
		act.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				MocaaSDK.getBillingProducts(act, new MocaaListener.ApiListener() {
					@Override
					public void onResult(MocaaApiResult result) {
						if (result.isSuccess() && result.getServerReturnCode() == 1) {
							try {
								JSONObject json = result.getResponse();
								int totalCount = json.getInt("total_count");
								
								if (totalCount > 0) {
									JSONArray items = json.getJSONArray("items");
									
									Log.d(TAG, "productId="+json.toString());
									int countItems = items.length();
									for (int i = 0; i < countItems; i++) {
										JSONObject item = items.getJSONObject(i);
										int productNo = item.getInt("ProductNo");
										String productId = item.getString("StoreProductID");
										String productName = item.getString("ProductName");
										String currency = item.getString("Currency");
										String productType = item.getString("ProductType");
										int price = (int) item.getDouble("Price");
										
									}
								}
							} catch (JSONException e) {
								SDKUtils.showAlertMessage(act, e.getLocalizedMessage());
							}
						}
						SDKUtils.showApiResult(act, result);
					}
				});
			}
		});
		
	}
	
	
	 /**
	  * Expects args as JSON with goodId, userInfo, serverId, zhigouId, rid and callbackurl; any
	  * missing key throws, which is caught and logged, and nothing is sent to Unity.
	  */
	 public static void Pay(final String args) {
		Log.d(TAG,"Pay 支付参数:"+args);
		final Activity act = UnityPlayer.currentActivity;
		act.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try{
					JSONObject js = new JSONObject(args);
					final String productId = js.getString("goodId");
					final String tid = js.getString("userInfo");
					String serverId = js.getString("serverId");
					// developer payload: "<game account no>@<server id>"
					final String param = _currentUserId+"@"+serverId;
					// These are stored before the account check, so they are overwritten even when
					// the purchase is refused below.
					_zhigouId = js.getString("zhigouId");
					_rid = js.getString("rid");
					// The check reads GameUser's account number, while the payload uses
					// _currentUserId; both are set together by a successful login.
					if(GameUser.currentUser().getGameAccountNo() == 0){
						SDKUtils.showAlertMessage(act, "Pay getGameAccountNo error param="+param);
					}else{
						// The verify URL is only updated once the purchase will actually start.
						_VerifyServerURL = js.getString("callbackurl");
						MocaaSDK.purchaseProduct(act, productId, tid, param, new PurchaseListener() {
							@Override
							public void onResult(MocaaBillingResult result) {
								// Stored so that Paycallback can consume this exact purchase after
								// the server verifies it.
								_lastBillingResult = result;
								PayVerfy(result,param,tid,true,productId);
							}
						});
					}
				}catch(Exception e){
					Log.d(TAG,"支付异常2=="+e.getMessage());
				}
			}
		});
	}
	
	 /**
	  * Linear search of the cached unconsumed list by transaction id; returns null when no list
	  * has been fetched or nothing matches, and tid must not be null.
	  */
	 static MocaaBillingResult GetBillingByTid(String tid){
		 if(_unconsumedlist!=null){
			 Iterator<MocaaBillingResult> times = _unconsumedlist.iterator();
			 while(times.hasNext()){
				 MocaaBillingResult result = times.next();
				if(tid.equals(result.getTransactionId())){
					return result;
				}
			 }
		 }
		 return null;
	 }
	 /**
	  * Consumes one purchase on the UI thread; a null argument is ignored, and the outcome is only
	  * logged.
	  */
	 public static void ConsumeProduct(final MocaaBillingResult ret){
		 
		 final Activity act = UnityPlayer.currentActivity;
		 act.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if(ret!=null){
					try {
						MocaaSDK.consumedProduct(act, ret, new MocaaListener.PurchaseListener() {	
							@Override
							public void onResult(MocaaBillingResult result) {
								if(result.isSuccess()){
									Log.d(TAG,"消耗成功---------id="+result.getTransactionId());
								}else{
									Log.d(TAG,"消耗失败---------");
								}
							}
						});
					} catch (Exception e) {
						Log.d(TAG,"consumeproductError =" +e.toString());
					}
				}
			}
		 });	
	 }
	 /**
	  * Fetches all unconsumed purchases and consumes each one without contacting the verify
	  * server.
	  */
	 public static void ClearAllRecords(){
			UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					try {
						MocaaSDK.unconsumedProducts(UnityPlayer.currentActivity, new MocaaListener.UnconsumedListener() {
			            @Override
			            public void onResult(MocaaResult result, List<MocaaBillingResult> unconsumedList) {
			           	SDKUtils.stopWaitingIndicator();
			           	// The list is cached even when the call fails, replacing what
			           	// GetBillingByTid will search.
			           	_unconsumedlist = unconsumedList;
			            if(result.isSuccess()){
			            	if (unconsumedList.size() > 0) {
			            		try {
			            			int len = unconsumedList.size();
			            			for (int i = 0; i < len; i++) {
			            			MocaaBillingResult billResult = unconsumedList.get(i);
			            			String ProductId = billResult.getProductId();
			            			String tranID = billResult.getTransactionId();
			            			String uid = billResult.getDeveloperPayload();
			            			ConsumeProduct(billResult);
			            			}
			            		} catch (Exception e) {
			            		}
			            	}
			            }
			            if (!result.isSuccess()) {
			            }
					}});
					} catch (Exception e) {
						Log.d(TAG,"unconsumeproductlist except=" +e.getMessage());
					}
				}
		}) ;
	 }
	 
	/**
	 * Replays verification for every unconsumed purchase, using its developer payload (the
	 * "uid@serverId" string set in Pay) as the param and a null tid, so the post carries the store
	 * transaction id.
	 */
	public static void ReCommitOrder(String url) {
		_VerifyServerURL = url;
		final Activity act = UnityPlayer.currentActivity;
		act.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {	
				try {
					MocaaSDK.unconsumedProducts(act, new MocaaListener.UnconsumedListener() {
            @Override
            public void onResult(MocaaResult result, List<MocaaBillingResult> unconsumedList) {
            	SDKUtils.stopWaitingIndicator();
            	// Caching here lets Paycallback match the server's reply against these purchases
            	// with GetBillingByTid.
            	_unconsumedlist = unconsumedList;
            	if(result.isSuccess()){
	            	if (unconsumedList.size() > 0) {
	            		try {
	            			int len = unconsumedList.size();
	            			for (int i = 0; i < len; i++) {
	            			MocaaBillingResult billResult = unconsumedList.get(i);
	            			String ProductId = billResult.getProductId();
	            			String tranID = billResult.getTransactionId();
	            			String uid = billResult.getDeveloperPayload();
	            			// IsPay is false, so no waiting indicator is started and Paycallback
	            			// looks up the purchase by the server's reply rather than using
	            			// _lastBillingResult.
	            			PayVerfy(billResult,uid,null,false,"");
	            			}
	            		} catch (Exception e) {
	            		}
	            	}
            	}
            	if (!result.isSuccess()) {
            	}
		}});
				} catch (Exception e) {
					Log.d(TAG,"unconsumeproductlist except=" +e.getMessage());
				}
			}
		});
	}
	 
	/**
	 * Turns a billing result into the payinfo fields the verify server needs; param must have the
	 * form "uid@serverId", and tid is null when the call comes from ReCommitOrder.
	 */
	public static void PayVerfy( final MocaaBillingResult result,final String param,final String tid,final Boolean IsPay,final String productid) {
		
		 final Activity act = UnityPlayer.currentActivity;
		 
		if (result.isSuccess()) {
			try{
				if(IsPay){
					SDKUtils.startWaitingIndicator(act);
				}	
				JSONObject purchaseData = result.getPurchaseData();
				String currency_code = purchaseData.getString("CURRENCY_CODE");
				String product = "";
				String signature = "";
				String receipt = "";
				// For example, "12345@7" splits into uid "12345" and serverId "7"; a param without
				// "@" would make index 1 out of range.
				String serverId = param.split("@")[1];
				String uid = param.split("@")[0];
				String price = purchaseData.getString("PRICE");
				// "-1" is the value _currentUserId holds before any login, and "0" is an unset
				// account number, so neither is sent for verification.
				if(uid.equals("0") || uid.equals("-1")){
					SDKUtils.stopWaitingIndicator();
					SDKUtils.showAlertMessage(act, "MocaaBillingResult getGameAccountNo error param="+param+"ispay="+IsPay+"productid="+productid);
				}else{
					JSONObject payinfo = new JSONObject();
					payinfo.put("storeType", _storeType);
					payinfo.put("uid", uid);
					payinfo.put("currency_code", currency_code);
					payinfo.put("price", price);
					payinfo.put("zhigouId", _zhigouId);
					payinfo.put("rid", _rid);
					// A tid from the caller wins; otherwise the store transaction id is used
					// instead.
					if(tid!=null)
						payinfo.put("tid", tid);
					else
						payinfo.put("tid", result.getTransactionId());
					payinfo.put("serverId", serverId);
					if(_storeType.equals("playstore")){
						// For the Play store, INAPP_PURCHASE_DATA is itself a JSON string: it is
						// sent raw as the receipt and also parsed for productId and orderId, where
						// orderId defaults to "".
						product = purchaseData.getString("INAPP_PURCHASE_DATA");
						signature = purchaseData.getString("INAPP_DATA_SIGNATURE");
						JSONObject recjs = new JSONObject(product);
						receipt = product;
						payinfo.put("productId", recjs.get("productId"));
						payinfo.put("order_id", recjs.optString("orderId", ""));
						payinfo.put("signature", signature);
					}else if(_storeType.equals("onestore")){
						// For onestore, the order id is txid, the receipt is sent as given, and
						// the product id comes from the first element of the "product" array; the
						// signature is sent empty.
						String order_id = purchaseData.getString("txid");
						receipt = purchaseData.getString("receipt");
						payinfo.put("order_id", order_id);
						JSONArray prodarray = purchaseData.getJSONArray("product");
						JSONObject productjs = prodarray.getJSONObject(0);
						payinfo.put("productId", productjs.getString("id"));	
						payinfo.put("signature", "");
					}
					Paycallback(act,payinfo,receipt,IsPay);
				}
			}catch(JSONException e){
				SDKUtils.stopWaitingIndicator();
				Log.d(TAG,"支付异常=="+e.getMessage());
			}
		} else {
			// A failed purchase is reported to Unity as "-1|" followed by the product id, which is
			// "" when the call comes from ReCommitOrder.
			UnityPlayer.UnitySendMessage(_BackUnityObject, _unityPaybackFunc,"-1|"+productid);
			Log.d(TAG,"支付错误=="+result.getResultCode());
			SDKUtils.showApiResult(act, result);
		}
	}
	
	/**
	 * Sets the role name used in the verification post and overwrites _rid, which Pay also sets.
	 */
	public static void SetRoleName(String name,String id)
	{
		_rolename = name;
		_rid = id;
	}
	
    /**
     * Posts the verification on a new thread so that the blocking HTTP call stays off the UI
     * thread, then consumes the purchase and notifies Unity only if the server replied with a
     * non-empty body.
     */
    public static void Paycallback(Activity act ,final JSONObject payinfo,final String receipt, final Boolean isPay)
    {
    	try{
            Thread tp = new Thread(new Runnable() {

			@Override
			public void run() {
				try{
					String postdata = "";
	                // The body is form-encoded by hand: only the signature, receipt and role name
	                // pass through URLEncoder, so the other values are sent as they are. The
	                // server id is sent twice, as "params" and as "serverId".
	                postdata = "params="+payinfo.getString("serverId")+"&";
	                postdata += "signature="+URLEncoder.encode(payinfo.getString("signature"),"utf-8")+"&";
	                postdata += "order_Id="+payinfo.getString("order_id")+"&";
	                postdata += "game_acoount_no="+payinfo.getString("uid")+"&";                
	                postdata += "amount="+payinfo.getString("price")+"&";
	                postdata += "transaction_id="+payinfo.getString("tid")+"&";
	                postdata += "store_type="+payinfo.getString("storeType")+"&";
	                postdata += "store_product_id="+payinfo.getString("productId")+"&";
	                postdata += "receipt_data="+URLEncoder.encode(receipt,"utf-8")+"&";
	                postdata += "serverId="+payinfo.getString("serverId")+"&";
	                postdata += "rolename="+URLEncoder.encode(_rolename,"utf-8")+"&";
	                postdata += "rid="+payinfo.getString("rid")+"&";
	                postdata += "zhigouId="+payinfo.getString("zhigouId")+"&";
	                postdata += "country="+Locale.getDefault().getCountry() +"&";
	                postdata += "language="+Locale.getDefault().getLanguage() +"&";
	                postdata += "currency_code="+payinfo.getString("currency_code");
	                // UrlPost returns null on any failure; in that case nothing is consumed and
	                // Unity is not told, so the purchase is left unconsumed here.
	                String result = UrlPost(_VerifyServerURL,postdata);
	                SDKUtils.stopWaitingIndicator();
	                if(result!=null && !result.equals("")){
	                	MocaaBillingResult ret = _lastBillingResult;
	                	if(isPay == true)
	                	{
	                		ret = _lastBillingResult;
	                	}
	                	else
	                	{
	                		// the verify server answers with the transaction id to consume
	                		ret = GetBillingByTid(result);
	                	}
	                	if(ret!=null){
	                		// Consumption comes before the Unity message, and both happen only
	                		// after a matching billing result has been found.
	                		ConsumeProduct(ret);
	                		try{
								UnityPlayer.UnitySendMessage(_BackUnityObject, _unityAndroidPaybackFunc,"1|"+payinfo.getString("productId")+"|"+payinfo.getString("currency_code")+"|"+payinfo.getString("price"));
			                }catch(Exception ex){
			                	Log.d(TAG, "adjust exception="+ex.getMessage());
			                }
	                	}
	                }
				}catch(Exception e){
					Log.d(TAG, "exception = "+e.getMessage());
				}
			}});
            tp.start();
            }catch(Exception e){
            	Log.d(TAG,"充值返回异常："+e.getMessage());
            }
    }
    
    /**
     * Sends the string as the request body and returns the response lines joined without
     * separators (for example, a body "abc\ndef" returns "abcdef"); any exception is logged and
     * yields null, while an empty body yields "".
     */
    public static String UrlPost(String url, String jsonmsg)
	{			
		String result = null;
		BufferedReader br = null;
		try{
	            HttpClient client = new DefaultHttpClient();
	            HttpPost request = new HttpPost(url);
	            StringEntity se = new StringEntity (jsonmsg);
	            request.setEntity(se);
	            HttpResponse response = client.execute(request);
	            
	            br = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
	            StringBuffer strBuff = new StringBuffer("");
	            
	            for(String line = br.readLine(); line != null; line = br.readLine())
	            	strBuff.append(line);
	            
	            result = strBuff.toString();
		}catch(Exception e)	{ 
			e.printStackTrace();
			Log.d(TAG, "error post:"+e);
		}finally{
			// The reader is closed in finally, so it is released whether reading succeeded or
			// threw.
			if(br!=null)
			{
				try{
					br.close();
				}catch(IOException e){
					e.printStackTrace();
					Log.d(TAG, "error2 post:"+e);
				}
			}
		}
		
		return result;
	}
	
    /**
     * Reads the store type from a freshly built clientConfig, so it follows the value Init loaded
     * from metadata.
     */
    public static void SetBillingStore()
    {
		final Activity act = UnityPlayer.currentActivity;
		act.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				String store = clientConfig().getString("StoreType");
				MocaaSDK.setBillingStore(act, store, new SetBillingStoreListener() {

					@Override
					public void onResult(MocaaResult result) {
						
					}});
			}
		});
    }

    /**
     * Does nothing unless GameUser reports a logged-on user; unlike LoginOut it shows no waiting
     * indicator.
     */
    public static void ReLogin(){
    	if(GameUser.currentUser().getIsLogon())
    	{
    		final Activity act = UnityPlayer.currentActivity;
    		act.runOnUiThread(new Runnable() {
    			
    			@Override
    			public void run() {
    				GameUser user = GameUser.currentUser();
    				int gameAccountNo = user.getGameAccountNo();
    				MocaaSDK.logout(act, gameAccountNo, new MocaaListener.ApiListener() {
    					@Override
    					public void onResult(MocaaApiResult result) {

    						if (result.getResultCode() == 1) {
    							GameUser.releaseUser();
    						}
    					}
    				});
    			}
    		});
    	}
    }
    /**
     * Always returns "-1" at once; the coupon id arrives later, through CDKeyCallback, and only
     * when the coupon response has return_code 1.
     */
    public static String CheckCDkey(int cdkey,String accountno) {
		
		final Activity act = UnityPlayer.currentActivity;
		act.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// nextInt(Short.MAX_VALUE) gives a value from 0 to 32766, which is passed to
				// showCoupon as its code.
				int nonce = new SecureRandom().nextInt(Short.MAX_VALUE);
				MocaaSDK.showCoupon(act,nonce ,new CouponListener() {
					@Override
					public void onResult(MocaaCouponResult couponResult) {									
						try{
							JSONObject coupon = couponResult.getResponse();
							int return_code = coupon.getInt("return_code");
							if(return_code==1)
							{
								String key = coupon.getString("coupon_id");

								UnityPlayer.UnitySendMessage(_BackUnityObject, _unityCDKeyCallback, key);
							}
						}catch(Exception e){
							// A missing or non-integer return_code or coupon_id is caught here and
							// only logged, so Unity gets no callback.
							Log.d(TAG,"getcdkey=null");
						}
					}
					@Override
					public void onClosed() {
					}
				});
			}
		});
		return "-1";
	}
    
	/**
	 * These lifecycle hooks take the Activity explicitly and only forward it to the matching
	 * MocaaSDK method.
	 */
	public static void onStart(Activity act) {
		MocaaSDK.onStart(act);
	}
	
	public static void onStop(Activity act) {
		MocaaSDK.onStop(act);
	}
	
	public static void onDestroy(Activity act)
	{
		MocaaSDK.onDestroy(act);
	}
	
	
	public static void OnAppQuit(){
		
	}
	
	/**
	 * The UUID string is built before the delete request, but only deleteDevice is called, and its
	 * result is ignored.
	 */
	public static void DeleteDevice(){
		final Activity act = UnityPlayer.currentActivity;
		act.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				String uuid = MocaaDevice.getUUID(act);
				String txt = "uuid:" + uuid;
				MocaaSDK.deleteDevice(act, new ApiListener() {
					@Override
					public void onResult(MocaaApiResult apiResult) {

					}
				});
			}
		});
	}
	
	/**
	 * Unlinks the account; on success the local user is released and Unity receives an empty
	 * LoginOutCallback.
	 */
	public static void DeleteAccount(){
		final Activity act = UnityPlayer.currentActivity;
		act.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				GameUser user = GameUser.currentUser();
				int gameAccountNo = user.getGameAccountNo();
				SDKUtils.startWaitingIndicator(act);
				MocaaSDK.disconnect(act, gameAccountNo, new MocaaListener.ApiListener() {
					@Override
					public void onResult(MocaaApiResult result) {
						SDKUtils.stopWaitingIndicator();
						if (result.isSuccess()) {
							GameUser.releaseUser();
							UnityPlayer.UnitySendMessage(_BackUnityObject,
									_unityLoginOutFunc, "");
						}
					}
				});
			}
		});
	}
	
	public static void ShowEvent() {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				MocaaSDK.showEventWithOpenOptions(UnityPlayer.currentActivity,
						false, false, new PopupListener() {
							@Override
							public void onClosed() {
							}
						});
			}
		});
	}
	
	/**
	 * Uses the same mapping as Login but has no "apple" case and no fallback, so any other string
	 * passes a null provider to the overload.
	 */
	public static void ChangeAccountToFormal(final String plat){
		LoginProviderType tp = null;
		if(plat.equalsIgnoreCase("google")){
			tp = LoginProviderType.GOOGLE;
		}else if(plat.equalsIgnoreCase("welbelor")){
			tp = LoginProviderType.WELBELOR_GLOBAL;
		}else if(plat.equalsIgnoreCase("facebook")){
			tp = LoginProviderType.FACEBOOK;
		}else if(plat.equalsIgnoreCase("naver")){
			tp = LoginProviderType.NAVER;
		}else if(plat.equalsIgnoreCase("guest")){
			tp = LoginProviderType.GUEST;
		}
		ChangeAccountToFormal(tp);
	}
	
	/**
	 * On success LoginCallback receives "tof"; any failure only shows the fixed toast and sends
	 * nothing to Unity.
	 */
	public static void ChangeAccountToFormal(LoginProviderType authType){
		
		final Activity act = UnityPlayer.currentActivity;
		act.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				MocaaSDK.changePartner(act, authType,new LoginApiListener() {
					@Override
					public void onResult(MocaaApiResult result,	String thirdPartyUserId, String thirdPartyEmail){
						
						if (result.isSuccess() && result.getServerReturnCode() == 1) {
							try{
								Log.d(TAG,"ChangeAccountToFormal-tof");
								UnityPlayer.UnitySendMessage(_BackUnityObject,_unityLoginFunc, "tof");
								
							}catch(Exception e){
								Log.d(TAG,"getMessage=" +e.getMessage());
							}
						} else {
							Log.d(TAG,"getServerReturnCode="+result.getServerReturnCode());
							Toast.makeText(
									act,
									"Character already exists on this account.Please try again with a different account.",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		});
	}
	
	/**
	 * Logs the activated-app event each time it is called.
	 */
	public static void OnFacebookResume(Activity act){
		AppEventsLogger.newLogger(act).logEvent(AppEventsConstants.EVENT_NAME_ACTIVATED_APP);
	}
	
	/**
	 * Logs an initiated-checkout event with the currency, product name and product id.
	 */
	public static void FbPrePayEvent(String goodid,String currency,String goodname)
	{
		Bundle para = new Bundle();
		para.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currency);
		para.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, goodname);
		para.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, goodid);
		AppEventsLogger.newLogger(UnityPlayer.currentActivity).logEvent(AppEventsConstants.EVENT_NAME_INITIATED_CHECKOUT,para);
	}
	
	public static void FbEventGuest(String type) {
		Bundle para = new Bundle();
		para.putString("Registration Method", type);
		AppEventsLogger.newLogger(UnityPlayer.currentActivity).logEvent(
				"Guest Conversion", para);
	}

	/**
	 * BigDecimal needs a plain decimal string such as "4.99", and Currency.getInstance needs an
	 * ISO 4217 code such as "USD"; either call throws on other input and nothing is logged.
	 */
	public static void FbPayEvent(String goodid, String currency, String price) {
		Bundle para = new Bundle();
		para.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, goodid);
		para.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, goodid);
		para.putString(AppEventsConstants.EVENT_PARAM_NUM_ITEMS, "1");
		AppEventsLogger.newLogger(UnityPlayer.currentActivity).logPurchase(new BigDecimal(price),
				Currency.getInstance(currency), para);
	}
	
	/**
	 * The cancel, role-creation, login and level events use custom event names rather than
	 * AppEventsConstants names.
	 */
	public static void FbCancelPayEvent(String goodid,String currency,String goodname)
	{
		Bundle para = new Bundle();
		para.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currency);
		para.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, goodname);
		para.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, goodid);
		AppEventsLogger.newLogger(UnityPlayer.currentActivity).logEvent("Purchase Cancel", para);
	}
	
	public static void FbCreateRoleEvent(String uid,String rname, String job){
		Bundle para = new Bundle();
		para.putString("job" ,job);
		AppEventsLogger.newLogger(UnityPlayer.currentActivity).logEvent("Character Creation", para);	
	}
	
	public static void FbLoginEvent(String uid,String rname, String serverId){
		Bundle para = new Bundle();
		para.putString("uid", uid);
		AppEventsLogger.newLogger(UnityPlayer.currentActivity).logEvent("Completed Login" , para);
	}
	
	public static void FbRoleLevelEvent(String uid,String rname,int level){
		Bundle para = new Bundle();
		para.putString("uid", uid);
		para.putString("roleName", rname);
		para.putInt("level", level);
		AppEventsLogger.newLogger(UnityPlayer.currentActivity).logEvent("Level Achieved" , para);
	}
	
    /**
     * The "pgs" preference records the player's choice: "1" (the default) shows the prompt, "2"
     * connects without asking, "3" does nothing, and so does any other value.
     */
    public static void ShowConnectPlayGameServiceDialog()
    {
        SharedPreferences pref = UnityPlayer.currentActivity.getSharedPreferences("pgs_sign", UnityPlayer.currentActivity.MODE_PRIVATE);
        if(pref.getString("pgs","1").equals("1")) {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

                @Override
                public void run()
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(UnityPlayer.currentActivity);
                    builder.setMessage("Would you like to sync your device with Google Play Game Services?");
                    builder.setPositiveButton("Accept", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            ConnectPlayGameService();
                        }
                    });
                    builder.setNegativeButton("Deny", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            SharedPreferences pref = UnityPlayer.currentActivity.getSharedPreferences("pgs_sign", UnityPlayer.currentActivity.MODE_PRIVATE);
                            // Storing "3" stops the prompt from ever appearing again for this
                            // install.
                            pref.edit().putString("pgs", "3").commit();
                        }
                    });
                    builder.create().show();
                }
            });
        } else if(pref.getString("pgs","1").equals("2")) {
            ConnectPlayGameService();
        }
    }
	/**
	 * Connects only while _googleApiClient is null, so repeated calls after a success do nothing.
	 */
	public static void ConnectPlayGameService() {		
		final Activity act = UnityPlayer.currentActivity;
		act.runOnUiThread(new Runnable() {

				@Override
				public void run() {	
					if(_googleApiClient==null){
						try {
							MocaaSDK.connectPlayGameService(act, new ApiListener() {
								@Override
								public void onResult(MocaaApiResult result) {
									if (result.isSuccess() && result.getServerReturnCode() == 1) {
										Log.d(TAG,"ConnectPlayGameService success!!!!");
										_googleApiClient = MocaaSDK.getGoogleApiClient();
										if(_googleApiClient!=null){
											UnityPlayer.UnitySendMessage(_BackUnityObject, _unityCommonCallback, "PGS_on");
											SharedPreferences pref = UnityPlayer.currentActivity.getSharedPreferences("pgs_sign", UnityPlayer.currentActivity.MODE_PRIVATE);
											// Storing "2" makes later calls to
											// ShowConnectPlayGameServiceDialog connect without
											// showing the prompt.
											pref.edit().putString("pgs", "2").commit();
										}
									} else {
										UnityPlayer.UnitySendMessage(_BackUnityObject, _unityCommonCallback, "PGS_off");
										_googleApiClient = null;
										Log.d(TAG,"ConnectPlayGameService fail!!!!"+" errorcode="+result.getResultCode()+" getErrorDescription="+result.getErrorDescription());

									}
								}
							});
						} catch (Exception e) {
							Log.d(TAG,"ConnectPlayGameService Exception!!!!"+" e="+e.toString());
						}
					}
				}
			});
	}
	
	/**
	 * Clears _googleApiClient only on a successful disconnect; if the SDK reports no connection,
	 * the field is left unchanged.
	 */
	public static void DisconnectPlayGameService() {	
			final Activity act = UnityPlayer.currentActivity;
			act.runOnUiThread(new Runnable() {

				@Override
				public void run() {	
					if(MocaaSDK.isConnectedPlayGameService()){
						MocaaSDK.disconnectPlayGameService(act, new ApiListener() {		
							@Override
							public void onResult(MocaaApiResult result) {
								if (result.isSuccess() && result.getServerReturnCode() == 1) {
									Log.d(TAG, "DisconnectPlayGameService finish!!!!");
									_googleApiClient = null;
								}
							}
						});
					}
				}
			});
	}
	
	/**
	 * Returns 0 without asking the SDK when no client is held; otherwise 1 only if
	 * MocaaSDK.usePlayGameService returns true.
	 */
	public static int UsePlayGameService(Activity act) {
		int result = 0;
		if(_googleApiClient==null){
			result = 0;
			Log.d(TAG, "UsePlayGameService = false");
			return result;
		}else{
			if (MocaaSDK.usePlayGameService(act)) {
				result = 1;
			}
		}
		return result;
	}
	
	/**
	 * Returns 1 whenever a client is held, based on the field alone.
	 */
	public static int IsConnectedPlayGameService() {
		int result = 1;
		if(_googleApiClient==null){
			result = 0;
			Log.d(TAG, "IsConnectedPlayGameService = false");
		}
		return result;
	}
	
	/**
	 * The achievements screen opens with _achievementResultcode as its request code, so its result
	 * returns to the activity's onActivityResult under 110.
	 */
	public static void ShowAchievement() {		
		final Activity act = UnityPlayer.currentActivity;
		act.runOnUiThread(new Runnable() {
				@Override
				public void run() {	
					if(_googleApiClient!=null){
						Intent intent = Games.Achievements.getAchievementsIntent(_googleApiClient);
						act.startActivityForResult(intent, _achievementResultcode);
					}
			}
		});
	}
	
	/**
	 * The null check runs on the calling thread before the unlock is posted to the UI thread.
	 */
	public static void UnlockAchievement(final String id) {
		if(_googleApiClient==null){
			Log.d(TAG, "IsConnectedPlayGameService = false");
		}else{
			final Activity act = UnityPlayer.currentActivity;
			act.runOnUiThread(new Runnable() {
				@Override
				public void run() {	
					Games.Achievements.unlock(_googleApiClient, id);
				}
			});
		}
	}
	
	public static void UnlockImmediate(final String id) {
		if(_googleApiClient==null){
			Log.d(TAG, "IsConnectedPlayGameService = false");
		}else{
			final Activity act = UnityPlayer.currentActivity;
			act.runOnUiThread(new Runnable() {
				@Override
				public void run() {	
					Games.Achievements.unlockImmediate(_googleApiClient, id);
				}
			});
		}
}
	
	/**
	 * Adds num steps to an incremental achievement; like the two unlock methods, it only logs when
	 * no client is held.
	 */
	public static void UnlockIncrement(final String id,final int num) {
		if(_googleApiClient==null){
			Log.d(TAG, "IsConnectedPlayGameService = false");
		}else{
			final Activity act = UnityPlayer.currentActivity;
			act.runOnUiThread(new Runnable() {
				@Override
				public void run() {	
					Games.Achievements.increment(_googleApiClient, id, num);
				}
			});
		}
	}

    /**
     * Binds push notifications to the given uid; Login passes the game account number, and the
     * result is only logged.
     */
    public static void UpdatePushnotification(String uid){
  		MocaaSDK.updatePushNotification(UnityPlayer.currentActivity, uid, new ApiListener() {

  			@Override
  			public void onResult(MocaaApiResult result) {
  				Log.d(TAG, "UpdatePushnotification 推送的结果"+result.toJSON());
  			}
  		});
      }
      
      /**
       * Requests the push settings with an empty string argument and ignores the result.
       */
      public static void getPushNotification(){
  		MocaaSDK.getPushNotification(UnityPlayer.currentActivity, "",
  		new ApiListener() {
  			@Override
  			public void onResult(MocaaApiResult result) {
  			}
  		});
      }
  	
      /**
       * The four flags are passed to the SDK in the order shown; Login enables all four after each
       * successful login.
       */
      public static void SetPushNotification(boolean pushallow,boolean gamepushallow,boolean nightAllow,boolean customAllow) {
  		MocaaSDK.setPushNotification(UnityPlayer.currentActivity, pushallow, gamepushallow, nightAllow, customAllow, new ApiListener() {

  			@Override
  			public void onResult(MocaaApiResult result) {
  				Log.d(TAG, "SetPushNotification 推送的结果"+result.toJSON());  				
  			}
  		});
      }
}
