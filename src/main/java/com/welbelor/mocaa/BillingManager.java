/*
 * Holds at most one active billing store and forwards lifecycle and purchase calls to it.
 * setStoreType picks the store from a type string, destroying any previous store first.
 * createProvider builds a Play Store provider chosen by the configured version, a OneStore
 * provider loaded by reflection from configuration values, or the in-game third-party provider.
 * Lifecycle callbacks are skipped while no store is set, and forceConsumeAllItems reports an error
 * instead. purchaseItem, consumedItem and unconsumedItems call the store directly, so setStoreType
 * must complete first.
 */
package com.welbelor.mocaa;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.welbelor.mocaa.result.MocaaBillingResult;
import com.welbelor.mocaa.result.MocaaListener;
import com.welbelor.mocaa.result.MocaaResult;

import java.lang.reflect.Constructor;

public class BillingManager {

    /**
     * Source of the ClientConfig that supplies the Play Store version, the OneStore app id and
     * key, and the server mode.
     */
    private final MocaaSDKImp sdk;

    /**
     * Null until setStoreType builds a provider; replaced on each later call.
     */
    private MocaaBillingProvider currentStore;

    public BillingManager(MocaaSDKImp sdk) {
        this.sdk = sdk;
    }

    public MocaaBillingProvider getCurrentStore() {
        return currentStore;
    }

    public void initialize(Activity activity) {
    }

    public void onStart(Activity activity) {
        if (currentStore != null)
            currentStore.onStart(activity);
    }

    public void onResume(Activity activity) {
        if (currentStore != null)
            currentStore.onResume(activity);
    }

    public void onPause(Activity activity) {
        if (currentStore != null)
            currentStore.onPause(activity);
    }

    public void onStop(Activity activity) {
        if (currentStore != null)
            currentStore.onStop(activity);
    }

    public void onDestroy(Activity activity) {
        if (currentStore != null)
            currentStore.onDestroy(activity);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (currentStore != null) {
            // Pass on the activity result to the current store for handling
            currentStore.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    /**
     * Requires a store, because currentStore is dereferenced without a null check.
     */
    public void purchaseItem(Activity activity, String productId, String productType,
                             String developerPayload, MocaaListener.PurchaseListener listener) {
        currentStore.purchaseItem(activity, productId, productType, developerPayload, listener);
    }

    public void consumedItem(Activity activity, MocaaBillingResult purchased,
                                MocaaListener.PurchaseListener listener) {
        currentStore.consumedItem(activity, purchased, listener);
    }

    /**
     * The only purchase call that copes with a missing store: it answers with error 100303 instead
     * of throwing.
     */
    public void forceConsumeAllItems(Activity activity,
                                     MocaaListener.ForceConsumeAllProductsListener listener) {
        if (currentStore != null) {
            currentStore.forceConsumeAllItems(activity, listener);
        } else {
            MocaaResult result = MocaaResult.resultFromError(
                    100303,
                    "SDK_BILLING_INITIALIZE_ERROR");
            listener.onResult(result);
        }
    }

    public void unconsumedItems(Activity activity,
                                MocaaListener.UnconsumedListener listener) {
        currentStore.unconsumedItems(activity, listener);
    }

    /**
     * Matches the exact lowercase strings only; any other value, such as "PlayStore", throws a
     * RuntimeException.
     */
    private MocaaBillingProvider createProvider(Activity activity, String storeType) {
        MocaaBillingProvider result = null;
        if (storeType.equals("playstore")) {
            result = createPlayStoreProvider();
        } else if (storeType.equals("onestore")) {
            result = createOneStoreProvider(activity);
        } else if (storeType.equals("thirdparty")) {
            result = createThirdPartyProvider();
        } else {
            throw new RuntimeException("Invalid StoreType:" + storeType);
        }

        return result;
    }

    /**
     * The old store is destroyed and cleared before the new one is built, so if createProvider
     * throws for an unknown type, currentStore is left null rather than pointing at a destroyed
     * store. The listener goes to the new store's initialize, which reports the outcome.
     */
    public void setStoreType(Activity activity, String storeType, final MocaaListener.SetBillingStoreListener listener) {

        if( currentStore != null )
        {
            currentStore.onDestroy(activity);
            currentStore = null;
        }

        this.currentStore = createProvider(activity, storeType);
        this.currentStore.initialize(activity, listener);


    }

    private MocaaBillingProvider createPlayStoreProvider() {
        ClientConfig config = sdk.getConfig();

        // Version "BL3" selects PlayStoreBilling; any other non-empty value, and an empty or null
        // one, falls back to PlayStoreProvider.
        String playStoreVersion = config.getStoreInfo("playstore").getString("version");

        if (!TextUtils.isEmpty(playStoreVersion)) {
            if (playStoreVersion.equals("BL3")) {
                return new PlayStoreBilling();
            } else {
                return new PlayStoreProvider();
            }
        } else {
            return new PlayStoreProvider();
        }
    }

    private MocaaBillingProvider createOneStoreProvider(Activity activity) {
        MocaaBillingProvider billingProvider = null;
        ClientConfig config = sdk.getConfig();
        try {

            Bundle metaData = activity.getApplicationInfo().metaData;

            // The provider class is looked up by name at runtime. If the class or its (String,
            // String, boolean) constructor is missing, or any config lookup throws, the exception
            // is logged and null is returned.
            String oneStoreClassName = "com.welbelor.mocaa.billing.onestore.Provider";

            final String oneStoreAppId = config.getStoreInfo("onestore")
                    .getString("ONESTORE_APP_ID");

            final String oneStorePublicKey = config.getStoreInfo("onestore")
                    .getString("ONESTORE_PUBLIC_KEY");

            final boolean isLive = config.getServerMode().equals("SERVER_LIVE");

            Class<?> providerClass = Class.forName(oneStoreClassName);
            Class[] paramTypes = new Class[]{String.class, String.class, boolean.class};
            Constructor constructor = providerClass.getConstructor(paramTypes);
            // The boolean passed is the inverse of the live check: a server mode of "SERVER_LIVE"
            // passes false, and any other mode passes true.
            Object[] params = new Object[]{oneStoreAppId, oneStorePublicKey, !isLive};
            billingProvider = (MocaaBillingProvider) constructor.newInstance(params);

        } catch (Exception e) {
            Log.e("Mocaa", e.toString());
        }
        return billingProvider;
    }

    private MocaaBillingProvider createThirdPartyProvider() {
        return new ThirdPartyBillingProvider();

    }
}
