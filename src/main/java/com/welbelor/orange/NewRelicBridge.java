/*
 * Wraps the New Relic agent calls the Orange layer uses: starting the agent, user id, attributes,
 * custom events and network timing. Each method catches every exception and only passes it to
 * Utils.debugLog, so agent failures never reach the caller. OrangeSDK calls these methods once the
 * newrelic provider is chosen.
 */
package com.welbelor.orange;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.newrelic.agent.android.FeatureFlag;
import com.newrelic.agent.android.NewRelic;
import com.newrelic.agent.android.util.NetworkFailure;

import java.util.HashMap;
import java.util.Map;

public class NewRelicBridge {
	
	public static void startNewRelic(Activity activityObj) {
		try {
			// The token is read from the manifest meta-data entry com.newrelic.AppToken. If the
			// app declares no meta-data at all, ai.metaData is null and the NullPointerException
			// branch handles it.
			ApplicationInfo ai = activityObj.getPackageManager().getApplicationInfo(activityObj.getPackageName(), PackageManager.GET_META_DATA);
			String nrToken = ai.metaData.getString("com.newrelic.AppToken");		
			// Enabled before start, so network-request tracking is switched on when the agent
			// starts.
			NewRelic.enableFeature(FeatureFlag.NetworkRequests);
			NewRelic.withApplicationToken(nrToken)
					.withDefaultInteractions(true)
					.start(activityObj.getApplication());
			
			// Tags the session with the Orange version, 1.8 from OrangeConfig.
			setAttribute("Orange Version", OrangeConfig.ORANGE_VERSION);
					
			Utils.debugLog("NewRelic", "NewRelic initialize : " +	nrToken);
			
		} catch (PackageManager.NameNotFoundException e) {
			Utils.debugLog("NewRelic", "NewRelic Failed to load meta-data, NameNotFound: "
					+ e.getMessage());
		} catch (NullPointerException e) {
			Utils.debugLog("NewRelic", "NewRelic Failed to load meta-data, NullPointer: "
					+ e.getMessage());
		} catch (Exception e) {
			Utils.debugLog("NewRelic", "NewRelic Failed to load meta-data, Exception: "
					+ e.getMessage());
		}
	}
	
	public static void setUsername(String username)
	{
		try {
			NewRelic.setUserId(username);
			Utils.debugLog("NewRelic", "NewRelic setUsername : " + username);
		} catch (Exception e) {
			Utils.debugLog("NewRelic", "NewRelic setUsername : " + e.getMessage());
		}
	}
	
	public static void reportNetworkTransaction(String url, String methodType, int statusCode,
			long start, long end) {
		try {
			// Only status 200 counts as a success, and its byte counts are passed as 0. Other 2xx
			// codes such as 201 fall to the default branch and are reported as failures.
			if (statusCode == 200) {
				NewRelic.noticeHttpTransaction(url, methodType, statusCode, start, end, 0L, 0L);
			} else {
				// 404 maps to BadURL, and 500, 502, 503 and 504 map to BadServerResponse. A 400 or
				// 301, for example, becomes Unknown.
				switch (statusCode) {
				case 404:
					NewRelic.noticeNetworkFailure(url, methodType, start, end, NetworkFailure.BadURL);
					break;
				case 500:
				case 502:
				case 503:
				case 504:
					NewRelic.noticeNetworkFailure(url, methodType, start, end, NetworkFailure.BadServerResponse);
					break;
				default:
					NewRelic.noticeNetworkFailure(url, methodType, start, end, NetworkFailure.Unknown);
				}
			}
			Utils.debugLog("NewRelic", "NewRelic networkReport : " + url);
		} catch (Exception e) {
			Utils.debugLog("NewRelic", "NewRelic networkReport : " + e.getMessage());
		}
	}

	public static void setAttribute(String name, String value) {
		try {
			NewRelic.setAttribute(name, value);
			Utils.debugLog("NewRelic", "NewRelic setAttribute : " + name + "," + value);
		} catch (Exception e) {
			Utils.debugLog("NewRelic", "NewRelic setAttribute : " + e.getMessage());
		}
	}
	
	public static void removeAttribute(String name) {
		try {
			NewRelic.removeAttribute(name);
			Utils.debugLog("NewRelic", "NewRelic removeAttribute : " + name);
		} catch (Exception e) {
			Utils.debugLog("NewRelic", "NewRelic removeAttribute : " + e.getMessage());
		}
	}
	
	public static void recordCustomEvent(String eventName, String contents){
		// Each event carries one attribute, contents. It is recorded under the event type
		// OrangeEvent with eventName as its name.
		Map<String, Object> eventinfo = new HashMap<String, Object>();
		eventinfo.put("contents", contents);
		
		try {
			boolean result = NewRelic.recordCustomEvent("OrangeEvent", eventName, eventinfo);
			Utils.debugLog("NewRelic", "NewRelic recordCustomEvent : " + result);
		} catch (Exception e) {
			Utils.debugLog("NewRelic", "NewRelic recordCustomEvent : " + e.getMessage());
		}
	}
}
