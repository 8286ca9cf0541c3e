/*
 * Holds the SDK settings in two places: a copy of the Bundle given at construction, checked for
 * five required keys, and the private SharedPreferences file "WZConfig" for values that change at
 * run time. Those run-time values include tokens, last login data, linked accounts and Google
 * billing product data. The constructor reads the app version name, copies and validates the
 * bundle, then opens the preferences, so a bundle lacking a required key throws before any
 * preference is touched. The set-valued entries MULTI_AUTH and GOOGLE_BILLING_PROPERTY store one
 * JSON string per item and are always written back as a freshly built set. Every setter saves with
 * commit, which writes synchronously.
 */
package com.welbelor.mocaa;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welbelor.mocaa.client.GetPlayGameServiceType;
import com.welbelor.mocaa.client.LoginProviderType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Mocaa SDK를 사용하기 위한 설정값을 지닌 클래스. <br>
 * 이 클래스는 전달받은 설정값과 사용자의 설정 데이터를 관리한다.
 */
public class ClientConfig {
    private Bundle config;
    private SharedPreferences pref;
    /**
     * Static, so the version read by the most recently constructed ClientConfig is what
     * getAppVersion returns on every instance.
     */
    private static String appVersion;

    ClientConfig(Activity context, Bundle confBundle) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVersion = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package cannot be found, the version becomes a fixed marker text instead of
            // staying null.
            appVersion = "invalid app version";
        }
        // copyConfig must run first because validateConfig reads this.config. putAll copies the
        // mappings into a new Bundle, so keys added to the caller's bundle later do not show up
        // here.
        copyConfig(confBundle);
        validateConfig();
        loadPreferences(context);
    }

    private void validateConfig() {
        if (this.config == null) {
            throw new RuntimeException("ClientConfig is null!");
        }

        // Each of the five keys from getRequiredKeys must be present, whatever its value. The
        // first absent one throws a RuntimeException naming that key.
        ArrayList<String> requiredKeys = getRequiredKeys();
        for (String key : requiredKeys) {
            if (!this.config.containsKey(key)) {
                throw new RuntimeException("해당설정을 찾을 수 없습니다:" + key);
            }
        }
    }
    
    private void loadPreferences(Activity context) {
        this.pref = context.getSharedPreferences("WZConfig", Context.MODE_PRIVATE);
    }
    
    private void copyConfig(Bundle confBundle) {
        this.config = new Bundle();
        this.config.putAll(confBundle);
    }

    /**
     * Stores the type both as its int value and as a boolean that is true only for Using, so the
     * deprecated getUsePlayGameService stays in step with getPlayGameServiceType.
     */
    void setPlayGameServiceType(GetPlayGameServiceType type) {
        SharedPreferences.Editor prefEditor = this.pref.edit();
        prefEditor.putInt("GET_PLAY_GAME_SERVICE", type.toValue());
        prefEditor.putBoolean("USE_PLAY_GAME_SERVICE", type == GetPlayGameServiceType.Using);
        prefEditor.commit();
    }

    /**
	 * 연동 계정 정보를 기록한다.
	 *
	 * @param auth 추가할 연동 AuthProvider 객체.
	 */
	public void addMultiLogin(AuthProvider auth) {
		// The set returned by getStringSet must not be modified, so its entries are copied into a
		// new set and that set is written back.
		Set<String> multiAuthSet = pref.getStringSet("MULTI_AUTH", new HashSet<String>());
		Set<String> updateMultiAuthSet = new HashSet<String>();
		SharedPreferences.Editor prefEditor = pref.edit();
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("type", auth.getAuthType().getLoginTypeKeyName());
			jsonObject.put("user_id", auth.getUserId());
			jsonObject.put("email", auth.getEmail());
			jsonObject.put("display_name", auth.getDisplayName());

			updateMultiAuthSet.addAll(multiAuthSet);
			// Entries are whole JSON strings, so an identical entry is not added twice. One that
			// differs in any field, such as a changed display name, is stored alongside the old
			// one.
			updateMultiAuthSet.add(jsonObject.toString());
		} catch (JSONException ex) {
            MocaaLog.logError(MocaaLog.Module.MocaaAuth.toString(), ex.getMessage());
		}

        prefEditor.putStringSet("MULTI_AUTH", updateMultiAuthSet);
        prefEditor.commit();
	}

    /**
     * Exposes the same preferences object the setters write to, so edits made through it land in
     * the same "WZConfig" file.
     */
    SharedPreferences getPreferences() {
        return pref;
    }

    Bundle getConfig() {
        return this.config;
    }

    ArrayList<String> getRequiredKeys() {
        ArrayList<String> requiredKeys = new ArrayList<String>();
        requiredKeys.add("CLIENT_ID");
        requiredKeys.add("CLIENT_SECRET");
        requiredKeys.add("SERVICE_CODE");
        requiredKeys.add("SERVER_MODE");

        requiredKeys.add("STORE_TYPE");
        return requiredKeys;
    }
    
	/**
	 * 기록되어 있는 연동 계정 정보를 삭제한다.
	 */
	public void clearMultiLogin() {
		SharedPreferences.Editor prefEditor = pref.edit();
        prefEditor.putStringSet("MULTI_AUTH", new HashSet<String>());
        prefEditor.commit();
	}

    GetPlayGameServiceType getPlayGameServiceType() {
        // Falls back to the Null type's value when nothing has been stored.
        return GetPlayGameServiceType.parse(pref.getInt("GET_PLAY_GAME_SERVICE", GetPlayGameServiceType.Null.toValue()));
    }

    /**
     * @return get play game service 사용여부
     */
    @Deprecated
    boolean getUsePlayGameService() {
        return pref.getBoolean("USE_PLAY_GAME_SERVICE", false);
    }

    /**
     * 해당 로그인 유형의 설정 값을 가져온다.
     *
     * @param type 로그인 유형
     * @param key 데이터 키
     * @return 설정 값
     */
    public String get3rdPartyAuthData(LoginProviderType type, String key) {
        // The type must have a sub-bundle in config; otherwise getBundle returns null and the
        // getString call then throws NullPointerException.
        return config.getBundle(type.toString()).getString(key);
    }

    /**
     * 로그인 유형별 세부 설정 정보를 가져온다.
     *
     * @param type 로그인 유형
     * @return 설정 정보. 해당 로그인이 지원되지 않으면 null을 반환한다.
     */
    public Bundle get3rdPartyAuthInfo(LoginProviderType type) {
        Bundle bundle = config.getBundle(type.toString());
        // Returns a new Bundle built from the stored one, so adding or removing keys on it leaves
        // config unchanged.
        if (bundle != null) return new Bundle(bundle);
        return null;
    }

	/**
	 * Mocaa 서버에서 발행 된 Access Token 을 반환한다.
	 *
	 * @return Access Token.
	 */
    public String getAccessToken() {
        // Like the other preference getters here, this returns a default (empty text, 0 or false)
        // when nothing has been stored.
        return pref.getString("ACCESS_TOKEN", "");
    }

    public boolean getAllowMultiAuth() {
	    // Bundle.getBoolean without a default gives false when the key is absent.
	    return config.getBoolean("MOCAA_ALLOW_MULTI_AUTH");
    }

    public String getAppVersion() {
        return appVersion;
    }

	/**
	 * Client Id 를 반환한다.
	 *
	 * @return Client Id
	 */
    public String getClientId() {
        return config.getString("CLIENT_ID");
    }

	/**
	 * Client Secret 을 반환한다.
	 *
	 * @return Client Secret
	 */
	public String getClientSecret() {
        return config.getString("CLIENT_SECRET");
    }

	/**
	 * 디바이스 토큰 값을 반환한다.
	 *
	 * @return 디바이스 토큰 값.
	 */
    public String getDeviceToken() {
        return pref.getString("DEVICE_TOKEN", "");
    }

    public long getExpireAt() {
    	return pref.getLong("EXPIRE_TIME", 0L);
    }

    /**
     * Always starts with email and public_profile, then appends each comma-separated item of
     * FACEBOOK_ADDITIONAL_PERMISSION_LIST as written, without trimming. For example, "a, b" adds
     * "a" and " b" with its leading space, and an absent setting adds nothing.
     */
    public ArrayList<String> getFBDefaultPermission() {
        ArrayList<String> permissions = new ArrayList<String>();
        permissions.add("email");
        permissions.add("public_profile");
        String additional_permission=config.getString("FACEBOOK_ADDITIONAL_PERMISSION_LIST","");
        if(additional_permission.length()>0) {
            String[] val = additional_permission.split(",");
            for (int i = 0; i <= val.length - 1; i++) {
                permissions.add(val[i]);
            }
        }
        return permissions;
    }

    /**
     * @param storeCode 상품 고유번호
     * @return 상품고유번호와 매핑되는 google billing 개별 정보
     */
    public HashMap<String, String> getGoogleBillingProperty(String storeCode) {
        HashMap<String, String> property = new HashMap<String, String>();
        Set<String> billingProperty = pref.getStringSet("GOOGLE_BILLING_PROPERTY", new HashSet<String>());

        // Returns the first stored entry whose store_product_id equals storeCode, parsed by Gson
        // into a string map. Entries that are not valid JSON are skipped, and with no match an
        // empty map comes back.
        for (String str : billingProperty) {
            try {
                JSONObject jsonObject = new JSONObject(str);
                String product_id = jsonObject.optString("store_product_id", "");
                if (product_id.equals(storeCode)) {
                    property = new Gson().fromJson(str, new TypeToken<HashMap<String, String>>() {}.getType());
                    break;
                }
            } catch (JSONException ex) {
                continue;
            }
        }

        return property;
    }

    public LoginProviderType getLastLoginAuthType() {
		String authString = pref.getString("LAST_LOGIN_AUTH", "");
		return LoginProviderType.parse(authString);
	}

    public int getLastLoginGameAccountNo() {
		return pref.getInt("LAST_LOGIN_GAME_ACCOUNT_NO", 0);
	}

    public long getLastSentSessionTime() {
        return pref.getLong("kLASTSENT_SESSION_TIME", 0);
    }

    public String getMapiLocation() {
        return config.getString("MOCAA_REGION");
    }

    /**
     * 기록되어 있는 연동 계정 목록을 가져온다.
     *
     * @return 연동된 계정 AuthProvider 객체들.
     */
    public Vector<AuthProvider> getMultiLogin(Activity activity) {
        // Builds a new list on each call from the stored JSON entries, in the stored set's
        // iteration order, which is not defined.
        Vector<AuthProvider> multiAuthList = new Vector<AuthProvider>();
        Set<String> multiAuthSet = pref.getStringSet("MULTI_AUTH", new HashSet<String>());

        if (!multiAuthSet.isEmpty()) {
            for (String str : multiAuthSet) {
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    // type, user_id and email are required: getString throws for an absent key,
                    // and that entry is skipped. Since org.json's put stores no key for a null
                    // value, a provider saved with a null user id or email is not returned.
                    // display_name is optional and becomes an empty string.
                    String type = jsonObject.getString("type");
                    String user_id = jsonObject.getString("user_id");
                    String email = jsonObject.getString("email");
                    String display_name = jsonObject.optString("display_name");

                    AuthProvider auth = AuthProviderFactory.createAuth(activity, LoginProviderType.parse(type));
                    auth.setUserId(user_id);
                    auth.setEmail(email);
                    auth.setDisplayName(display_name);

                    multiAuthList.add(auth);
                } catch (JSONException ex) {
                }
            }
        }
        return multiAuthList;
    }

    /**
     * Bundle.getInt gives 0 when the key is absent.
     */
    public int getPushNotificationWakeUpDurationTime() {
        return config.getInt("PUSH_WAKE_UP_DURATION_TIME");
    }

	/**
	 * Mocaa 서버에서 발행 된 Refresh Token 을 반환한다.
	 *
	 * @return Refresh Token.
	 */
    public String getRefreshToken() {
        return pref.getString("REFRESH_TOKEN", "");
    }

	/**
	 * 푸시 Sender ID 를 반환한다.
	 *
	 * @return 푸시 Sender ID.
	 */
	public String getSenderId() {
	    return config.getString("PUSH_SENDER_ID");
    }

	/**
	 * 서버 모드 값을 반환한다.
	 *
	 * @return 서버 모드 값.
	 */
    public String getServerMode() {
        return config.getString("SERVER_MODE");
    }

	/**
	 * Service Code 를 반환한다.
	 *
	 * @return Service Code
	 */
	public String getServiceCode() {
        return config.getString("SERVICE_CODE");
    }

    /**
     * Store 별 설정 정보를 가져온다.
     *
     * @param storeName 스토어 이름
     * @return 설정 정보. 해당 스토어 설정이 지원되지 않으면 null을 반환한다.
     */
    public Bundle getStoreInfo(String storeName) {
        Bundle bundle = config.getBundle(storeName);
        if (bundle != null) return new Bundle(bundle);
        return null;
    }

	/**
	 * Store Type 값을 반환한다.
	 *
	 * @return storetype String
	 */
    public String getStoreTypeName() {
        return config.getString("STORE_TYPE");
    }

	/**
	 * 웹젠 SSO 사용 여부를 반환한다.
	 *
	 * @return 웹젠 SSO 사용 여부 값.
	 */
    public boolean getUseWelbelorSSO() {
        return config.getBoolean("WELBELOR_SSO_USE", false);
    }

    public boolean getWasLogin() {
        return pref.getBoolean("kMOCAA_WAS_LOGIN", false);
    }

    public String getWebviewLanguage() {
        return pref.getString("MOCAA_WEBVIEW_LANGUAGE", "");
    }

    public boolean getWelbelorThirdparty() {
        return config.getBoolean("WELBELOR_THIRDPARTY", false);
    }

    /**
     * 해당 코드의 구글 빌링 상품 정보를 삭제한다.
     *
     * @param storeCode 상품 고유번호
     */
    public void removeGoogleBillingProperty(String storeCode) {
        // Rebuilds the set, keeping every entry whose store_product_id differs from storeCode.
        // Entries that fail to parse are not carried over, so they are dropped as well.
        Set<String> updateBillingProperty = new HashSet<String>();
        Set<String> billingProperty = pref.getStringSet("GOOGLE_BILLING_PROPERTY", new HashSet<String>());

        for (String str : billingProperty) {
            try {
                JSONObject jsonObject = new JSONObject(str);
                String product_id = jsonObject.optString("store_product_id", "");
                if (!storeCode.equals(product_id)) {
                    updateBillingProperty.add(str);
                }
            } catch (JSONException ex) {
            }
        }

        SharedPreferences.Editor prefEditor = pref.edit();
        prefEditor.putStringSet("GOOGLE_BILLING_PROPERTY", updateBillingProperty);
        prefEditor.commit();
    }

	/**
	 * 발급 완료 된 Access Token 값을 저장한다.<br>
	 *
	 * @param accessToken Issue Access Token 값.
	 */
    public void setAccessToken(String accessToken) {
        SharedPreferences.Editor prefEditor = this.pref.edit();
        prefEditor.putString("ACCESS_TOKEN", accessToken);
        prefEditor.commit();
    }

	/**
	 * 디바이스 토큰 값을 저장한다.
	 *
	 * @param deviceToken 디바이스 토큰 값.
	 */
    public void setDeviceToken(String deviceToken) {
        SharedPreferences.Editor prefEditor = this.pref.edit();
        prefEditor.putString("DEVICE_TOKEN", deviceToken);
        prefEditor.commit();
    }

    public void setExpireAt(long expire_at) {
        SharedPreferences.Editor prefEditor = this.pref.edit();
        prefEditor.putLong("EXPIRE_TIME", expire_at);
        prefEditor.commit();
    }

    /**
     * Stores authType.toString(); getLastLoginAuthType reads it back through
     * LoginProviderType.parse.
     */
    public void setLastLoginAuthType(LoginProviderType authType) {
		SharedPreferences.Editor prefEditor = pref.edit();
		prefEditor.putString("LAST_LOGIN_AUTH", authType.toString());
		prefEditor.commit();
	}

    public void setLastLoginGameAccountNo(int accountNo) {
		SharedPreferences.Editor prefEditor = pref.edit();
		prefEditor.putInt("LAST_LOGIN_GAME_ACCOUNT_NO", accountNo);
		prefEditor.commit();
	}

    public void setLastSentSessionTime(long last_sent_time) {
        SharedPreferences.Editor prefEditor = this.pref.edit();
        prefEditor.putLong("kLASTSENT_SESSION_TIME", last_sent_time);
        prefEditor.commit();

    }

    /**
	 * 기록된 연동 계정 목록을 갱신한다.
	 *
	 * @param multiSocialList 갱신할 AuthProvider 객체 리스트.
	 */
    public void setMultiLogin(Vector<AuthProvider> multiSocialList ) {
        // Replaces the whole stored list with the given providers, so an empty list has the same
        // effect as clearMultiLogin. Providers that serialize to the same JSON string end up as
        // one entry.
        Set<String> multiAuthSet = new HashSet<String>();
        SharedPreferences.Editor prefEditor = pref.edit();

        try {
            for (AuthProvider auth : multiSocialList) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("type", auth.getAuthType().getLoginTypeKeyName());
                jsonObject.put("user_id", auth.getUserId());
                jsonObject.put("email", auth.getEmail());
                jsonObject.put("display_name", auth.getDisplayName());

                multiAuthSet.add(jsonObject.toString());
            }
        } catch (JSONException ex) {
            MocaaLog.logError(MocaaLog.Module.MocaaAuth.toString(), ex.getMessage());
        }

        prefEditor.putStringSet("MULTI_AUTH", multiAuthSet);
        prefEditor.commit();
	}

	/**
	 * Mocaa 서버에서 발행 된 Refresh Token 값을 저장한다.<br>
	 *
	 * @param refreshToken Issue Refresh Token 값.
	 */
    public void setRefreshToken(String refreshToken) {
        SharedPreferences.Editor prefEditor = this.pref.edit();
        prefEditor.putString("REFRESH_TOKEN", refreshToken);
        prefEditor.commit();
    }

    public void setWasLogin(boolean value) {
        SharedPreferences.Editor prefEditor = this.pref.edit();
        prefEditor.putBoolean("kMOCAA_WAS_LOGIN", value);
        prefEditor.commit();
    }

    public void setWebviewLanguage(String lang) {
        SharedPreferences.Editor prefEditor = this.pref.edit();
        prefEditor.putString("MOCAA_WEBVIEW_LANGUAGE", lang);
        prefEditor.commit();
    }

    /**
     * 기록된 billing 상품 정보 확인용
     *
     * @return 구글빌링 상품의 개별 정보 문자열
     */
    public String toStringGoogleBillingProperty() {
        Set<String> billingProperty = pref.getStringSet("GOOGLE_BILLING_PROPERTY", new HashSet<String>());

        // Joins the raw JSON strings with ", " in the set's iteration order.
        return TextUtils.join(", ", billingProperty.toArray());
    }

    /**
     * 구글 빌링 상품 정보를 저장, 갱신한다.
     *
     * @param productId 상품 고유번호
     * @param productInfo 구글 상품의 정보
     */
    public void upsertGoogleBillingProperty(String productId, HashMap<String, String> productInfo) {
        // Matches stored entries by store_product_id against productId, yet writes productInfo as
        // the new JSON. Later lookups and removals therefore find it only if productInfo's own
        // store_product_id equals productId.
        Set<String> updateBillingProperty = new HashSet<String>();
        Set<String> billingProperty = pref.getStringSet("GOOGLE_BILLING_PROPERTY", new HashSet<String>());

        boolean found = false;
        for (String str : billingProperty) {
            try {
                JSONObject jsonObject = new JSONObject(str);
                String product_id = jsonObject.optString("store_product_id", "");
                if (productId.equals(product_id)) {
                    found = true;
                    updateBillingProperty.add(new JSONObject(productInfo).toString());
                } else {
                    updateBillingProperty.add(str);
                }
            } catch (JSONException ex) {
            }
        }

        SharedPreferences.Editor prefEditor = pref.edit();
        // Every matching entry was already replaced in the loop. With no match the new entry is
        // appended, so stored {A, B} with productId C becomes {A, B, C}. Entries that fail to
        // parse are dropped either way.
        if (found) {
            prefEditor.putStringSet("GOOGLE_BILLING_PROPERTY", updateBillingProperty);
            prefEditor.commit();
        } else {
            updateBillingProperty.add(new JSONObject(productInfo).toString());
            prefEditor.putStringSet("GOOGLE_BILLING_PROPERTY", updateBillingProperty);
            prefEditor.commit();
        }
    }
}
