/*
 * Supplies the Orange logging hooks and the advertising-id lookup that OrangeSDK.init starts.
 * debugLog has an empty body, so the debug messages the other classes pass to it produce no
 * output.
 */
package com.welbelor.orange;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.IOException;

public class Utils {
	private static String TAG = "Orange";

	protected static String debugLogLongText(String longText)
	{
		return "";
    }

	protected static void debugLog(String tag, String str) {
	}

	protected static void advertisingID(final Context context) {
		// The id is fetched only when Play Services reports SUCCESS. Any other status goes to the
		// else branch along with its code.
		if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) {
        // getAdvertisingIdInfo blocks and may not run on the main thread, so the lookup runs on a
        // new thread and init returns without waiting.
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    try {
                        // Its own catch keeps a failure in setting the attribute separate from
                        // lookup failures; every error on this thread is only printed.
                        OrangeSDK.setAttribute("adid", adInfo.getId());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                }
            }
        }).start();
        } else {
        debugLog(TAG, "Error: Google Play Services are not available, error: "
                + GooglePlayServicesUtil.isGooglePlayServicesAvailable(context));
    }
    }
}
