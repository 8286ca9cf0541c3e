/*
 * Unchecked exception with a fixed message, thrown by OrangeSDK.forceCrashException.
 */
package com.welbelor.orange;

public class OrangeTestCrashException extends RuntimeException{
	
	public OrangeTestCrashException()
	{
		super("Orange test crash exception");
	}
}
