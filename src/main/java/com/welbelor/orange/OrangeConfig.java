/*
 * Holds the Orange version string and the provider key that OrangeSDK.init matches.
 */
package com.welbelor.orange;

public class OrangeConfig {
	
	public static	final		String		ORANGE_VERSION = "1.8";

	public static	final		String		PROVIDER_TYPE_NEWRELIC = "newrelic";
	
}
