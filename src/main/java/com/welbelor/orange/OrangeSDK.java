/*
 * Routes monitoring calls to one chosen provider; New Relic is the only one handled. init stores
 * the provider in static state and starts it. Each later call first checks isInitialized, then
 * switches on curProvider and forwards to NewRelicBridge. Calls made before init, or after init
 * with an unknown provider, are dropped with a debug log.
 */
package com.welbelor.orange;

import android.app.Activity;
import android.util.Log;

public class OrangeSDK {
	static final String TAG = "OrangeSDK";
	/**
	 * Shared by all methods and set only by init, which leaves it true only when the provider
	 * matched a known key.
	 */
	static boolean isInitialized = false;
	static String curProvider = "";
	
	public static void init(Activity activityObj, String providerType)
	{
		Log.i(TAG, "orange init : " + providerType);

		// Set before the switch; the default branch clears it again, so a value such as "abc" ends
		// with isInitialized false.
		isInitialized = true;
		curProvider = providerType;

		// A null providerType throws NullPointerException here, because a switch on a String needs
		// a non-null value. Matching is case-sensitive, so "NewRelic" takes the default branch.
		switch(providerType)
		{
			case OrangeConfig.PROVIDER_TYPE_NEWRELIC:
				NewRelicBridge.startNewRelic(activityObj);
				Utils.debugLog(TAG, "NewRelic start");
				break;
			default:
				Utils.debugLog(TAG, "config value is error");
				isInitialized = false;
				break;
		}

		// The lookup runs on its own thread and ends in setAttribute, so it starts once the
		// provider is up; after an unknown provider the attribute is ignored.
		Utils.advertisingID(activityObj);
	}
	
	/**
	 * Throws whether or not init ran. Nothing here catches it, so an uncaught call ends the
	 * calling thread.
	 */
	public static void forceCrashException()
	{
		throw new OrangeTestCrashException();
	}
	
	public static void setUsername(String username)
	{
		Log.i(TAG, "setUsername : " + username);
		
		if (!isInitialized){
			Utils.debugLog(TAG, "orange isInitialized : " + isInitialized);
			return;
		}

		switch(curProvider)
		{
			case OrangeConfig.PROVIDER_TYPE_NEWRELIC:
				NewRelicBridge.setUsername(username);
				Utils.debugLog(TAG, "NewRelic setUsername : " + username);
				break;
			default:
				Utils.debugLog(TAG, curProvider + " setUsername not support");
				break;
		}
	}
	
	public static void networkReport(String url, String methodType, int statusCode, long start)
	{
		if (!isInitialized){
			Utils.debugLog(TAG, "orange isInitialized : " + isInitialized);
			return;
		}
		
		switch(curProvider)
		{
			case OrangeConfig.PROVIDER_TYPE_NEWRELIC:
				// end is taken at report time, so start must be a System.currentTimeMillis value
				// from when the request began. For example, a start 350 ms before this call
				// records a 350 ms transaction.
				long end = System.currentTimeMillis();
				NewRelicBridge.reportNetworkTransaction(url, methodType, statusCode, start, end);
				Utils.debugLog(TAG, "NewRelic networkReport : " + url + "," + start + "," + end);
				break;
			default:
				Utils.debugLog(TAG, curProvider + " networkReport not support");
				break;
		}
		
	}
	
	public static void setAttribute(String key, String value)
	{
		Log.i(TAG, "setAttribute : " + key + ", " + value);
		
		if (!isInitialized){
			Utils.debugLog(TAG, "orange isInitialized : " + isInitialized);
			return;
		}
		
		switch(curProvider)
		{
			case OrangeConfig.PROVIDER_TYPE_NEWRELIC:
				NewRelicBridge.setAttribute(key, value);
				Utils.debugLog(TAG, "NewRelic setAttribute : " + key + ", " + value);
				break;
			default:
				Utils.debugLog(TAG, curProvider + " setAttribute not support");
				break;
		}
	}
	
	public static void removeAttribute(String key)
	{
		Log.i(TAG, "removeAttribute : " + key);
		
		if (!isInitialized){
			Utils.debugLog(TAG, "orange isInitialized : " + isInitialized);
			return;
		}
		
		switch(curProvider)
		{
			case OrangeConfig.PROVIDER_TYPE_NEWRELIC:
				NewRelicBridge.removeAttribute(key);
				Utils.debugLog(TAG, "NewRelic removeAttribute : " + key);
				break;
			default:
				Utils.debugLog(TAG, curProvider + " removeAttribute not support");
				break;
		}
	}
	
	public static void recordCustomEvent(String eventname, String content)
	{
		Log.i(TAG, "recordCustomEvent : " + eventname);
		
		if (!isInitialized){
			Utils.debugLog(TAG, "orange isInitialized : " + isInitialized);
			return;
		}
		
		switch (curProvider)
		{
		case OrangeConfig.PROVIDER_TYPE_NEWRELIC:
			NewRelicBridge.recordCustomEvent(eventname, content);
			Utils.debugLog(TAG, "NewRelic recordCustomEvent : " + eventname);
			break;
		default:
			Utils.debugLog(TAG, curProvider + " recordCustomEvent not support");
			break;
		}

	}
}
