/*
 * Gives activity code optional debug feedback and one blocking progress dialog. The three
 * showApiResult overloads turn each result type into text with toResultDescription and pass it to
 * showAlertMessage. The progress dialog lives in one static field shared by all callers.
 */
package com.welbelor.muorigin.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.widget.Toast;

import com.welbelor.mocaa.result.MocaaApiResult;
import com.welbelor.mocaa.result.MocaaAuthResult;
import com.welbelor.mocaa.result.MocaaBillingResult;

public class SDKUtils {

	private static ProgressDialog sDialog;
	/**
	 * Package-private and false by default, so the alert and toast helpers show nothing unless
	 * code in this package sets it.
	 */
	static boolean bdebug = false;
	
	public static void showAlertMessage(Activity context, final String message) {
		if (bdebug){
			AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(context);
			dlgAlert.setMessage(message);
			dlgAlert.setTitle("Api Result");
			dlgAlert.setPositiveButton("Close", null);
            dlgAlert.create().show();
             }
	}

	public static void showApiResult(Activity context, final MocaaApiResult result) {
		SDKUtils.showAlertMessage(context, result.toResultDescription());
	}

	public static void showApiResult(Activity context, final MocaaAuthResult authResult) {
		SDKUtils.showAlertMessage(context, authResult.toResultDescription());
	}
	
	public static void showApiResult(Activity context, final MocaaBillingResult mocaapayResult) {
		SDKUtils.showAlertMessage(context, mocaapayResult.toResultDescription());
	}

	public static void startWaitingIndicator(Activity context)
	{
		// Cancelling the earlier dialog first keeps at most one on screen; without this the old
		// dialog would stay up with no reference left to close it.
		if ( sDialog != null )
		{
			sDialog.cancel();
			sDialog = null;
		}

		sDialog = new ProgressDialog(context);
		sDialog.setMessage("Please wait...");
		sDialog.setCancelable(false);
		sDialog.show();
	}

	public static void stopWaitingIndicator()
	{
		if(sDialog != null)
		{
			sDialog.cancel();
			sDialog = null;
		}
	}

	public static void Loginresunt(Activity context){

		if (bdebug){
			Toast.makeText(context, "login success!!!", Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Matching is exact and case-sensitive. "playstore" gives 0 and "onestore" gives 1.
	 * "PlayStore" throws IllegalArgumentException, and null throws NullPointerException from
	 * equals.
	 */
	public static int getStoreImageResourceByStoreType(String storeTypeValue) {
		if (storeTypeValue.equals("playstore")) {
			return 0;
		} else if (storeTypeValue.equals("onestore")) {
			return 1;
		} else {
			throw new IllegalArgumentException();
		}
	}
}
