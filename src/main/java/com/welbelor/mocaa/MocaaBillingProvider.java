/*
 * Abstract store billing contract. A store implements initialization, purchase, consume,
 * force-consume and unconsumed-item queries, and each one reports through the listener it is
 * given.
 */
package com.welbelor.mocaa;

import android.app.Activity;
import android.content.Intent;

import com.welbelor.mocaa.result.MocaaBillingResult;
import com.welbelor.mocaa.result.MocaaListener;

/**
 * One store's billing, driven by BillingManager. The lifecycle calls are optional for a store and
 * do nothing unless it overrides them.
 */
public abstract class MocaaBillingProvider {

    public abstract String getStoreType();

    /**
     * There are two initialize forms, and only the second takes a listener for the store setup
     * result.
     */
    public abstract void initialize(Activity activity);

    public abstract void initialize(Activity activity, MocaaListener.SetBillingStoreListener listener);

    public abstract void onDestroy(Activity activity);

    /**
     * transactionId and developerPayload are handed to the store implementation as given.
     */
    public abstract void purchaseItem(Activity activity, String productId, String transactionId,
                                      String developerPayload, MocaaListener.PurchaseListener listener);

    /**
     * Consumes the purchase described by purchased, and the outcome goes to the listener.
     */
    public abstract void consumedItem(Activity activity, MocaaBillingResult purchased,
                                      MocaaListener.PurchaseListener listener);

    public abstract void forceConsumeAllItems(Activity activity, MocaaListener.ForceConsumeAllProductsListener listener);

    public abstract void unconsumedItems(Activity activity, MocaaListener.UnconsumedListener listener);

    public void onStart(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    /**
     * Unless a store overrides this, activity results are ignored.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }
}
