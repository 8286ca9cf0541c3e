/*
 * Billing store for in-game third-party purchases, with no native store SDK behind it. Purchases
 * run through the billing_online web view, using a query built from the product, the locale and
 * the developer payload's keys. Unconsumed items come from a server request whose items array is
 * turned into MocaaBillingResult objects. Consuming and force-consuming only report success
 * locally without any server call. initialize records the package name used in the unconsume log
 * line.
 */
package com.welbelor.mocaa;

import android.app.Activity;

import com.welbelor.mocaa.result.MocaaApiResult;
import com.welbelor.mocaa.result.MocaaBillingResult;
import com.welbelor.mocaa.result.MocaaListener;
import com.welbelor.mocaa.result.MocaaResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThirdPartyBillingProvider extends MocaaBillingProvider {

    private final static String LOG_TAG = MocaaLog.Module.MocaaBilling.toString();

    /**
     * Set by initialize(Activity, listener); until then the unconsume log line shows null.
     */
    private String packageName;
    /**
     * Replaced by a new list on every unconsumedItems call and handed to the listener on both
     * success and failure.
     */
    private List<MocaaBillingResult> purchasedItems;

    public ThirdPartyBillingProvider() {
    }

    @Override
    public String getStoreType() {
        return "thirdparty";
    }

    @Override
    public void initialize(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {

    }

    /**
     * No connection setup happens here; the listener gets Success at once.
     */
    @Override
    public void initialize(Activity activity, final MocaaListener.SetBillingStoreListener listener)
    {
        packageName = activity.getPackageName();
        listener.onResult(MocaaResult.Success);
    }

    /**
     * Nothing is consumed here; the listener always gets Success.
     */
    @Override
    public void forceConsumeAllItems(Activity activity, MocaaListener.ForceConsumeAllProductsListener listener)
    {
        listener.onResult(MocaaResult.Success);
    }

    @Override
    public void unconsumedItems(Activity activity, final MocaaListener.UnconsumedListener listener) {

        purchasedItems = new ArrayList<MocaaBillingResult>();

        RequestFactory.makeGetUnconsumedListRequest(activity, new MocaaListener.ApiListener() {

            @Override
            public void onResult(MocaaApiResult response) {
                // Transport failures and a server return code other than 1 both yield error 100301
                // with the still-empty list.
                if (response.isSuccess() == false) {
                    listener.onResult(MocaaResult.resultFromErrorCode(100301), purchasedItems);
                    return;
                }

                int serverReturnCode = response.getServerReturnCode();

                if (serverReturnCode != 1) {
                    listener.onResult(MocaaResult.resultFromErrorCode(100301), purchasedItems);
                    return;
                }

                try {
                    JSONObject res = response.getResponse();

                    JSONArray items = res.getJSONArray("items");
                    MocaaLog.writePlatformLogForUnconsume(packageName + " GameAccountNo["
                            + MocaaSDK.getSdk().getGameAccountNo() + "] ownedSkus : " + items.length());
                    // Equivalent to i < length(). For two items, i runs 0 and 1; for an empty
                    // array the bound is -1, so the loop is skipped and Success is sent with an
                    // empty list.
                    for (int i = 0; i <= items.length() - 1; i++) {
                        JSONObject json = items.getJSONObject(i);

                        String productId = json.optString("store_product_id");
                        String transactionId = json.optString("transaction_id");
                        String priceAmount = json.optString("price");

                        // The row's own JSON becomes the purchase data, with an empty developer
                        // payload. The price is parsed as a whole number, so "1200" gives 1200.
                        MocaaBillingResult billingResult = MocaaBillingResult.resultSuccessFromPruchaseData(productId, transactionId, "", json);
                        billingResult.setPriceAmount(Long.parseLong(priceAmount));

                        purchasedItems.add(billingResult);
                    }

                    listener.onResult(MocaaResult.Success, purchasedItems);
                } catch (JSONException e) {
                    listener.onResult(MocaaResult.resultFromErrorCode(100301),
                            purchasedItems);
                    return;
                }
            }
        }).request();
    }

    /**
     * The third parameter is not read; the query starts with store_product_id, language and
     * country.
     */
    @Override
    public void purchaseItem(Activity activity, String productId, String transactionId,
                             String developerPayload, final MocaaListener.PurchaseListener listener) {

        HashMap<String, String> QueryStringParams = new HashMap<String, String>();
        QueryStringParams.put("store_product_id", productId);
        QueryStringParams.put("language", MocaaDevice.getLanguageCode());
        QueryStringParams.put("country", MocaaDevice.getCountryCode());

        // Each key of the developer payload is added after the defaults, so a payload such as
        // {"language":"en"} replaces the device language. If the payload is not valid JSON, the
        // error is logged and the purchase goes on with the defaults alone.
        try {
            JSONObject payloadJson = new JSONObject(developerPayload);
            Iterator<String> iter = payloadJson.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                String value = payloadJson.getString(key);
                QueryStringParams.put(key, value);
            }
        } catch (JSONException jsonException) {
            MocaaLog.logError(LOG_TAG, "property json convert exception : " + developerPayload);
        }

        MocaaSDK.showWebView(activity, "billing_online",
                QueryStringParams, new MocaaListener.PopupBillingResultListener() {

                    @Override
                    public void onBillingResult(MocaaBillingResult result) {

                        // Failed results are passed through unchanged and are not logged.
                        if (result.isSuccess() == false) {
                            listener.onResult(result);
                            return;
                        }

                        // Currency code and price come from the result's purchase data; optString
                        // gives an empty string when a key is absent.
                        String currencyCode = result.getPurchaseData().optString("currency_code");
                        String captionPrice = result.getPurchaseData().optString("price");

                        MocaaLog.writePlatformLogForPurchase(getStoreType(), result.getTransactionId(),
                                result.getProductId(), result.getPurchaseData().toString(), "", "",
                                currencyCode, captionPrice, result.getPriceAmount());

                        listener.onResult(result);
                    }

                    @Override
                    public void onClosed() {
                        listener.onResult(MocaaBillingResult.resultFromErrorCode("", "", "", 100302));
                    }
                });
    }

    /**
     * Nothing is sent to a server: a new success result is built from the purchased item's fields,
     * price included, and returned to the listener.
     */
    @Override
    public void consumedItem(Activity activity, MocaaBillingResult purchased, final MocaaListener.PurchaseListener listener) {
        String productId = purchased.getProductId();
        String transactionId = purchased.getTransactionId();
        String developerPayload = purchased.getDeveloperPayload();
        JSONObject purchaseData = purchased.getPurchaseData();
        long priceAmount = purchased.getPriceAmount();
        MocaaBillingResult result = MocaaBillingResult.resultSuccessFromPruchaseData(productId, transactionId,
                developerPayload, purchaseData);
        result.setPriceAmount(priceAmount);

        listener.onResult(result);
    }
}
