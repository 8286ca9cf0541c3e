package com.welbelor.mocaa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by PlayStoreBilling for com.android.vending.billing.PURCHASES_UPDATED, which the
 * Play Store sends when purchases change outside the app (for example a redeemed promo code).
 * Such purchases come back through PlayStoreBilling.unconsumedItems; here they are only logged.
 */
public class IabBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        MocaaLog.logDebug(MocaaLog.Module.MocaaBilling.toString(), "received " + intent.getAction());
    }
}
