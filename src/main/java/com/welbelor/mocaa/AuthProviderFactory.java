/*
 * Turns a LoginProviderType into a ready AuthProvider: createAuth compares the type against each
 * supported constant in turn and hands off to the matching create method. Each create method
 * checks the type again and throws a RuntimeException on a mismatch, so it can be called directly
 * only with its own type. Those that need credentials fetch a per-type Bundle from the SDK's
 * ClientConfig and throw when it is absent. Every path constructs the provider and calls
 * initialize(activity) before returning it, so callers receive an initialized provider or an
 * exception.
 */
package com.welbelor.mocaa;

import android.app.Activity;
import android.os.Bundle;

import com.welbelor.mocaa.client.LoginProviderType;

/**
 * AuthType에 따라 적절한 AuthProvider를 생성해주는 팩토리 클래스.
 */
public class AuthProviderFactory {
	/**
	 * 타입에 맞는 AuthProvider를 생성해준다. <br>
	 * AuthType, {@link com.welbelor.mocaa.client.LoginProviderType}의 값에 따라
	 * 적절한 AuthProvider를 생성해주는 함수.
	 *
	 * @param activity  인증 작업이 진행될 Activity
	 * @param type  생성할 타입
	 * @return AuthProvider를 반환한다.
	 * @see AuthProvider
	 */
	public static AuthProvider createAuth(final Activity activity, final LoginProviderType type){
    	// Stays null only when no branch matches, and that case throws, so the value returned is
    	// never null.
    	AuthProvider auth = null;

    	// The checks compare enum constants by reference; a null type matches none of them and
    	// falls through to the final else.
    	if(LoginProviderType.NAVER == type){
			auth = createNaverAuth(activity, type);
		}
    	else if(LoginProviderType.FACEBOOK == type){
			auth = createFacebookAuth(activity, type);
    	}
    	else if(LoginProviderType.GOOGLE == type){
			auth = createGoogleAuth(activity, type);
    	}
    	else if(LoginProviderType.WELBELOR == type){
			auth = createWelbelorAuth(activity, type);
    	}
    	else  if (LoginProviderType.GUEST == type) {
			auth = createWelbelorGuest(activity, type);
		}
    	else if(LoginProviderType.WELBELOR_GLOBAL == type){
			auth = createWelbelorGlobalAuth(activity, type);
    	}
    	else if(LoginProviderType.GOOGLE_PLAY_GAME_SERVICES == type){
			auth = createGooglePlayGameServicesAuth(activity, type);
    	}
    	else if(LoginProviderType.LINE == type){
			auth = createLineAuth(activity, type);
    	}
    	else if(LoginProviderType.TWITTER == type){
			auth = createTwitterAuth(activity, type);
    	}
    	else if(LoginProviderType.WELBELOR_JP == type){
			auth = createWelbelorJPAuth(activity, type);
	    }
	    else if(LoginProviderType.NINTENDO_DEV == type){
		    auth = createNintendoDev(activity, type);
	    }
	    else if(LoginProviderType.NINTENDO == type){
		    auth = createNintendo(activity, type);
	    }
	    else if(LoginProviderType.APPLE == type){
		    auth = createApple(activity, type);
	    }
	    else if(LoginProviderType.KAKAO == type){
		    auth = createKakao(activity, type);
	    }
    	else{
			// Any type without a branch ends here; for a null type, type.toString() itself throws
			// a NullPointerException before this exception is built.
			throw new RuntimeException("Not support 3rdpaty Login:" + type.toString());
    	}

    	return auth;
    }
	
	public static AuthProvider createWelbelorAuth(final Activity activity, final LoginProviderType type){
    	AuthProvider auth = null;
    	if(LoginProviderType.WELBELOR == type){
    		// Credentials come from the per-type Bundle in the SDK configuration, so MocaaSDK has
    		// to hold a config before any of these logins is created.
    		ClientConfig config = MocaaSDK.getSdk().getConfig();
    		Bundle bundle = config.get3rdPartyAuthInfo(type);
    		if(bundle != null){
        		// WELBELOR, WELBELOR_GLOBAL and WELBELOR_JP read the same key names. The bundle is
        		// looked up by type, so each can carry its own values.
        		String clientId = bundle.getString("WELBELOR_CLIENT_ID");
        		String clientSecret = bundle.getString("WELBELOR_CLIENT_SECRET");
        		String clientCallback = bundle.getString("WELBELOR_CLIENT_CALLBACK_URL");
        		// Missing keys are not rejected here: Bundle.getString yields null for an absent
        		// key, and that null goes straight into the provider.
        		auth = new WelbelorAuthProvider(clientId, clientSecret, clientCallback);
        		auth.initialize(activity);
    		}
    		else{
    			throw new RuntimeException("Welbelor Config is empty");
    		}
    	}
    	else{
    		throw new RuntimeException("AuthType must be Welbelor!");
    	}
    	return auth;
    }

	public static AuthProvider createWelbelorGuest(final Activity activity, final LoginProviderType type){
		if(LoginProviderType.GUEST == type){
		    // Guest login reads no configuration Bundle; the provider is keyed only by the UUID
		    // returned by MocaaDevice.getCachedUUID().
		    String uuid = MocaaDevice.getCachedUUID();
		    AuthProvider auth = new GuestAuthProvider(uuid);
	        auth.initialize(activity);

	        return auth;
		}
		else{
			throw new RuntimeException("AuthType must be Welbelor-Guest!");
		}
	}
	
	public static AuthProvider createWelbelorGlobalAuth(final Activity activity, final LoginProviderType type){
    	AuthProvider auth = null;
    	if(LoginProviderType.WELBELOR_GLOBAL == type){
    		ClientConfig config = MocaaSDK.getSdk().getConfig();
    		Bundle bundle = config.get3rdPartyAuthInfo(type);
    		if(bundle != null){
        		String clientId = bundle.getString("WELBELOR_CLIENT_ID");
        		String clientSecret = bundle.getString("WELBELOR_CLIENT_SECRET");
        		String clientCallback = bundle.getString("WELBELOR_CLIENT_CALLBACK_URL");
        		// Same keys as WELBELOR; only the bundle and the provider class differ.
        		auth = new WelbelorGlobalAuthProvider(clientId, clientSecret, clientCallback);
        		auth.initialize(activity);
    		}
    		else{
    			throw new RuntimeException("Welbelor-Global Config is empty");
    		}
    	}
    	else{
    		throw new RuntimeException("AuthType must be Welbelor-Global!");
    	}
    	return auth;
    }
	
	public static AuthProvider createWelbelorJPAuth(final Activity activity, final LoginProviderType type){
    	AuthProvider auth = null;
    	if(LoginProviderType.WELBELOR_JP == type){
    		ClientConfig config = MocaaSDK.getSdk().getConfig();
    		Bundle bundle = config.get3rdPartyAuthInfo(type);
    		if(bundle != null){
        		String clientId = bundle.getString("WELBELOR_CLIENT_ID");
        		String clientSecret = bundle.getString("WELBELOR_CLIENT_SECRET");
        		String clientCallback = bundle.getString("WELBELOR_CLIENT_CALLBACK_URL");
        		// Same keys as WELBELOR; only the bundle and the provider class differ.
        		auth = new WelbelorJPAuthProvider(clientId, clientSecret, clientCallback);
        		auth.initialize(activity);
    		}
    		else{
    			throw new RuntimeException("WelbelorJP Config is empty");
    		}
    	}
    	else{
    		throw new RuntimeException("AuthType must be WelbelorJP!");
    	}
    	return auth;
    }

	public static AuthProvider createNaverAuth(final Activity activity, final LoginProviderType type){
    	AuthProvider auth = null;
    	if(LoginProviderType.NAVER == type){
    		ClientConfig config = MocaaSDK.getSdk().getConfig();
    		Bundle bundle = config.get3rdPartyAuthInfo(type);
    		if(bundle != null){
        		// Naver is the only provider here that also takes a client name, read from
        		// NAVER_CLIENT_NAME alongside the id, secret and callback URL.
        		String clientId = bundle.getString("NAVER_CLIENT_ID");
        		String clientSecret = bundle.getString("NAVER_CLIENT_SECRET");
        		String clientName = bundle.getString("NAVER_CLIENT_NAME");
        		String clientCallback = bundle.getString("NAVER_CLIENT_CALLBACK_URL");
				auth = new NaverAuthProvider(clientId, clientSecret, clientName, clientCallback);
        		auth.initialize(activity);
    		}
    		else{
    			throw new RuntimeException("Naver Config is empty");
    		}
    	}
    	else{
    		throw new RuntimeException("AuthType must be Naver!");
    	}
    	return auth;
    } 
	
	public static AuthProvider createFacebookAuth(final Activity activity, final LoginProviderType type){
    	AuthProvider auth = null;
    	if(LoginProviderType.FACEBOOK == type){
    		// Facebook, like Google, Apple and Kakao below, takes no values from ClientConfig, so
    		// no config check guards it.
    		auth = new FacebookAuthProvider();
    		auth.initialize(activity);
    	}
    	else{
    		throw new RuntimeException("AuthType must be Facebook!");
    	}
    	return auth;
    }
	
	public static AuthProvider createGoogleAuth(final Activity activity, final LoginProviderType type){
    	AuthProvider auth = null;
    	if(LoginProviderType.GOOGLE == type){
    		auth = new AuthForGoogle();
    		auth.initialize(activity);
    	}
    	else{
    		throw new RuntimeException("AuthType must be Google!");
    	}
    	return auth;
    }
	
	public static AuthProvider createGooglePlayGameServicesAuth(final Activity activity, final LoginProviderType type){
    	AuthProvider auth = null;
    	if(LoginProviderType.GOOGLE_PLAY_GAME_SERVICES == type){
    		ClientConfig config = MocaaSDK.getSdk().getConfig();
    		// Unlike the other providers, this id comes from the general config rather than a
    		// per-type Bundle; the "" default plus the null check mean a missing or empty
    		// GOOGLE_CLIENT_ID fails the same way, e.g. "" has length 0 and throws.
    		String serverClientId = config.getConfig().getString("GOOGLE_CLIENT_ID", "");
    		if(serverClientId == null || serverClientId.length() == 0)
    			throw new RuntimeException("Google Client Id is empty");
    		auth = new AuthForPGS(serverClientId);
    		auth.initialize(activity);
    	}
    	else{
    		throw new RuntimeException("AuthType must be Google Play Game Services!");
    	}
    	return auth;
    }
	
	public static AuthProvider createLineAuth(final Activity activity, final LoginProviderType type){
    	AuthProvider auth = null;
    	if(LoginProviderType.LINE == type){
    		ClientConfig config = MocaaSDK.getSdk().getConfig();
    		Bundle bundle = config.get3rdPartyAuthInfo(type);
    		if(bundle != null){
        		// The LINE channel id is the only value read, and it is passed as the provider's
        		// client id.
        		String clientId = bundle.getString("LINE_CHANNEL_ID");
				auth = new LineAuthProvider(clientId);
        		auth.initialize(activity);
    		}
    		else{
    			throw new RuntimeException("Line Config is empty");
    		}
    	}
    	else{
    		throw new RuntimeException("AuthType must be Line!");
    	}
    	return auth;
    }
	
	public static AuthProvider createTwitterAuth(final Activity activity, final LoginProviderType type){
    	AuthProvider auth = null;
    	if(LoginProviderType.TWITTER == type){
    		ClientConfig config = MocaaSDK.getSdk().getConfig();
    		Bundle bundle = config.get3rdPartyAuthInfo(type);
    		if(bundle != null){
        		// Twitter reads a consumer key and secret from its Bundle instead of the client id
        		// and secret keys used elsewhere.
        		String consumerKey = bundle.getString("CONSUMER_KEY");
        		String consumerSecret = bundle.getString("CONSUMER_SECRET");
				auth = new TwitterAuthProvider(consumerKey, consumerSecret);
        		auth.initialize(activity);
    		}
    		else{
    			throw new RuntimeException("Twitter Config is empty");
    		}
    	}
    	else{
    		throw new RuntimeException("AuthType must be Twitter!");
    	}
    	return auth;
    }

	public static AuthProvider createNintendoDev(final Activity activity, final LoginProviderType type) {
		AuthProvider auth = null;
		if (LoginProviderType.NINTENDO_DEV == type) {
			ClientConfig config = MocaaSDK.getSdk().getConfig();
			// The Bundle only has to exist; none of its values are read, and the provider is given
			// the type itself, which is how NINTENDO_DEV and NINTENDO share AuthForNintendo.
			Bundle bundle = config.get3rdPartyAuthInfo(type);
			if (bundle != null) {
				auth = new AuthForNintendo(type);
				auth.initialize(activity);
			} else {
				throw new RuntimeException("Nintendo Dev Config is empty");
			}
		} else {
			throw new RuntimeException("AuthType must be Nintendo Dev!");
		}
		return auth;
	}

	public static AuthProvider createNintendo(final Activity activity, final LoginProviderType type) {
		AuthProvider auth = null;
		if (LoginProviderType.NINTENDO == type) {
			ClientConfig config = MocaaSDK.getSdk().getConfig();
			Bundle bundle = config.get3rdPartyAuthInfo(type);
			if (bundle != null) {
				// Same construction as createNintendoDev; only the accepted type and the error
				// text differ.
				auth = new AuthForNintendo(type);
				auth.initialize(activity);
			} else {
				throw new RuntimeException("Nintendo Config is empty");
			}
		} else {
			throw new RuntimeException("AuthType must be Nintendo!");
		}
		return auth;
	}

	public static AuthProvider createApple(final Activity activity, final LoginProviderType type) {
		AuthProvider auth = null;
		if (LoginProviderType.APPLE == type) {
			// Apple receives the type and needs no configuration Bundle.
			auth = new AuthForApple(type);
			auth.initialize(activity);
		} else {
			throw new RuntimeException("AuthType must be Apple!");
		}
		return auth;
	}
	
	public static AuthProvider createKakao(final Activity activity, final LoginProviderType type){
    	AuthProvider auth = null;
    	if(LoginProviderType.KAKAO == type){
    		auth = new KakaoAuthProvider();
    		auth.initialize(activity);
    	}
    	else{
    		throw new RuntimeException("AuthType must be Kakao!");
    	}
    	return auth;
    }

}
