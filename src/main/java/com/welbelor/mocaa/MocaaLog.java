/*
 * Routes SDK diagnostics to two places: Android Logcat, and the platform log sent through the SDK
 * instance returned by MocaaSDK.getSdk. The platform-log writers do nothing while that instance is
 * null. The billing writers also read MOCAA_LOG_LEVEL from the client config and send only when it
 * is below their own threshold. The Logcat helpers prefix messages with the calling class and
 * method, read from a fixed depth of the current thread's stack. Debug, info and warn output
 * appears only after initialize(true), while the error and exception helpers always print, and the
 * exception helpers also forward their text to the platform log.
 */
package com.welbelor.mocaa;

import android.app.Activity;
import android.util.Log;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MocaaLog {

    /**
     * Values serve as Logcat tags through toString, as the maintenance checker does for its own
     * TAG.
     */
    public enum Module {
        MocaaAuth,
        MocaaBilling,
        MocaaAPI,
        MocaaPush,
        MocaaPGS,
        MocaaInAppBrowser,
        MocaaDevice,
        MocaaMaintenance,
        MocaaOverlayManager,
        MocaaAgreement,
        MocaaIdentification,
    }

    /**
     * Action strings for platform logs; each writer passes one through toString, so the constant's
     * name is the exact value sent.
     */
    enum LogAction {
        INFO,
        CONTENT,
        PURCHASE,
        UNCONSUME,
        CONSUME,
        FORCECONSUME,
        LOG1,
        LOGININFO,
    }

    /**
     * Category strings for platform logs, also sent by constant name; BILLING is used by the
     * purchase and consume writers, and EXCEPTION by both logException overloads.
     */
    enum LogCategory {
        BANNER,
        BILLING,
        EXCEPTION,
        LOG,
        LOGIN,
    }

    /**
     * Gate for logDebug, logInfo and logWarn; it starts false, so those calls print nothing until
     * initialize(true) runs. Error and exception logging ignore it.
     */
    private static boolean sUseDebug = false;

    /**
     * Sets the debug gate for the whole process; it can be called again to switch the gate, since
     * the field is a plain static.
     */
    public static void initialize(boolean debuggable)
    {
        sUseDebug = debuggable;
    }

    public static void writeGameLog(String message) {
    }

    public static void writeGameLog(String externalUrl, String action_type, String extra1) {
    }

    /**
     * Sends the message with the enum names as category and action, with no log-level check; when
     * no SDK instance exists the call is dropped silently.
     */
    public static void writePlatformLog(String message, LogCategory category, LogAction action) {
        MocaaSDKImp sdk = MocaaSDK.getSdk();
        if(sdk == null) return;

        sdk.sendPlatformLog(null, message, category.toString(), action.toString(), null);

    }

    /**
     * Same as the enum overload but takes free-form category and action strings; because the enums
     * are package-private, this is the overload callers outside this package can use.
     */
    public static void writePlatformLog(String message, String category, String action) {
        MocaaSDKImp sdk = MocaaSDK.getSdk();
        if(sdk == null) return;

        sdk.sendPlatformLog(null, message, category, action, null);
    }

    public static void writePlatformLogForPurchase(String storeType, String transactionId, String productId, String receiptData, String signature, String orderId, String currencyCode, String price, long priceAmountMicros) {
        MocaaSDKImp sdk = MocaaSDK.getSdk();
        if(sdk == null) return;

        // Purchases use the widest threshold: they are sent for MOCAA_LOG_LEVEL 0, 1 or 2 and
        // dropped from 3 up, while the consume writers below send only below 1. For example, a
        // level of 2 still logs a purchase but no unconsume, consume or force-consume event.
        int logLevel = sdk.getConfig().getConfig().getInt("MOCAA_LOG_LEVEL");
        if(3 > logLevel)
        {
            try {
                // Every purchase field goes through JsonValueEncoder.encode except the account
                // number and the micros amount, which are put as they are; if any put throws
                // JSONException, the whole log is skipped.
                JSONObject extra3 = new JSONObject();
                extra3.put("game_account_no", sdk.getGameAccountNo());
                extra3.put("transaction_id", JsonValueEncoder.encode(transactionId));
                extra3.put("store_type", JsonValueEncoder.encode(storeType));
                extra3.put("language", JsonValueEncoder.encode(MocaaDevice.getLanguageCode()));
                extra3.put("country", JsonValueEncoder.encode(MocaaDevice.getCountryCode()));
                extra3.put("store_product_id", JsonValueEncoder.encode(productId));
                extra3.put("receipt_data", JsonValueEncoder.encode(receiptData));
                extra3.put("signature", JsonValueEncoder.encode(signature));
                extra3.put("order_id", JsonValueEncoder.encode(orderId));
                extra3.put("currency_code", JsonValueEncoder.encode(currencyCode));
                extra3.put("price", JsonValueEncoder.encode(price));
                extra3.put("price_amount_micros", priceAmountMicros);

                sdk.sendPlatformLog(null, extra3, LogCategory.BILLING.toString(), LogAction.PURCHASE.toString(), null);
            }catch (JSONException e){
            }
        }
    }

    public static void writePlatformLogForUnconsume(String productId) {
        MocaaSDKImp sdk = MocaaSDK.getSdk();
        if(sdk == null) return;

        // Sends only when the level is below 1, and the product id itself is the message.
        int logLevel = sdk.getConfig().getConfig().getInt("MOCAA_LOG_LEVEL");
        if(1 > logLevel)
        {
            sdk.sendPlatformLog(null, productId, LogCategory.BILLING.toString(), LogAction.UNCONSUME.toString(), null);
        }
    }

    public static void writePlatformLogForConsume(String className, String productId, JSONObject jsonExtra1) {
        MocaaSDKImp sdk = MocaaSDK.getSdk();
        if(sdk == null) return;

        int logLevel = sdk.getConfig().getConfig().getInt("MOCAA_LOG_LEVEL");
        if(1 > logLevel)
        {
            try {
                // Pairs the product id under tid with the caller's JSON under content, and sends
                // the payload as serialized text, whereas the purchase and force-consume writers
                // pass a JSONObject.
                JSONObject extra = new JSONObject();
                extra.put("tid", productId);
                extra.put("content", jsonExtra1);
                sdk.sendPlatformLog(null, extra.toString(), LogCategory.BILLING.toString(), LogAction.CONSUME.toString(), null);
            }catch (JSONException e){
            }
        }
    }

    public static void writePlatformLogForForceConsume(int nCount) {
        MocaaSDKImp sdk = MocaaSDK.getSdk();
        if(sdk == null) return;

        // Reads the config once and reuses it for both the level check and the store type name in
        // the payload.
        ClientConfig config = sdk.getConfig();
        int logLevel = config.getConfig().getInt("MOCAA_LOG_LEVEL");
        if(1 > logLevel)
        {
            try {
                JSONObject extra = new JSONObject();
                extra.put("uuid", JsonValueEncoder.encode(MocaaDevice.getCachedUUID()));
                extra.put("store_type", JsonValueEncoder.encode(config.getStoreTypeName()));
                // The count is put as a number, not encoded, so it stays a JSON integer in the
                // payload.
                extra.put("consume_count", nCount);
                sdk.sendPlatformLog(null, extra, LogCategory.BILLING.toString(), LogAction.FORCECONSUME.toString(), null);
            }catch (JSONException e){
            }
        }
    }

    public static void writePlatformLogWithBannerInfo(Activity activity, int bannerType, String externalUrl, String bannerInfo){
        // Delegates to MocaaSDK with a null last argument; no log-level check happens here.
        MocaaSDK.writePlatformLogByBannerInfo(activity, bannerType, externalUrl, bannerInfo, null);
    }

    /**
     * Formats the message as "[class > method] = message" using the stack frame at index 3, then
     * writes it to Logcat at error level whatever the debug gate says. Because the depth is fixed,
     * calling this through another wrapper method changes which frame supplies the class and
     * method.
     */
    public static void logError(String tag, String message)
    {
        StackTraceElement[] strackTraces = Thread.currentThread().getStackTrace();
        if(strackTraces[3] != null)
        {
            message = String.format("[%s > %s] = %s"
                    , strackTraces[3].getClassName()
                    , strackTraces[3].getMethodName()
                    , message);
        }
        Log.e(tag, message);
    }

    public static void logError(String tag, Exception Ex)
    {
        // The exception's toString is the fallback head; the caller prefix replaces it. Each frame
        // of the exception's own trace is then appended on a new line as a tab plus "at", so the
        // entry reads like a printed stack trace.
        String caller = Ex.toString();
        StackTraceElement[] strackTraces = Thread.currentThread().getStackTrace();
        if(strackTraces[3] != null)
        {
            caller = String.format("[%s > %s] = %s"
                    , strackTraces[3].getClassName()
                    , strackTraces[3].getMethodName()
                    , Ex.toString());
        }

        for(StackTraceElement stackTraceElement : Ex.getStackTrace())
        {
            caller = caller + "\n\tat " + stackTraceElement.toString();
        }
        Log.e(tag, caller);
    }

    /**
     * Prints locally as logError does, then always forwards the possibly prefixed message to the
     * platform log, with category EXCEPTION and the tag as the action; neither the debug gate nor
     * the log level applies.
     */
    public static void logException(String tag, String message)
    {
        StackTraceElement[] strackTraces = Thread.currentThread().getStackTrace();
        if(strackTraces[3] != null)
        {
            message = String.format("[%s > %s] = %s"
                    , strackTraces[3].getClassName()
                    , strackTraces[3].getMethodName()
                    , message);
            Log.e(tag, message);
        }
        else
        {
            Log.e(tag, message);
        }

        MocaaSDK.writePlatformLog(null, message, LogCategory.EXCEPTION.toString(), tag, null);
    }

    public static void logException(String tag, Exception Ex)
    {
        // Builds the same multi-line text as logError(String, Exception) and sends all of it,
        // frames included, to the platform log under EXCEPTION, with the tag as the action.
        String caller = Ex.toString();

        StackTraceElement[] strackTraces = Thread.currentThread().getStackTrace();
        if(strackTraces[3] != null)
        {
            caller = String.format("[%s > %s] = %s"
                    , strackTraces[3].getClassName()
                    , strackTraces[3].getMethodName()
                    , Ex.toString());
        }

        for(StackTraceElement stackTraceElement : Ex.getStackTrace())
        {
            caller = caller + "\n\tat " + stackTraceElement.toString();
        }
        Log.e(tag, caller);
        MocaaSDK.writePlatformLog(null, caller, LogCategory.EXCEPTION.toString(), tag, null);
    }

    /**
     * Prints each map entry as a "key : value" line after the caller prefix, in the map's own
     * iteration order; an empty map yields only the prefix.
     */
    public static void logDebug(String tag, Map<String, String> params)
    {
        if(!sUseDebug) return;

        StringBuilder stringBuilder = new StringBuilder();
        for(String key : params.keySet())
        {
            stringBuilder.append(String.format("\n %s : %s ", key, params.get(key)));
        }

        StackTraceElement[] strackTraces = Thread.currentThread().getStackTrace();
        if(strackTraces[3] != null)
        {
            Log.d(tag, String.format("[%s > %s] %s"
                    , strackTraces[3].getClassName()
                    , strackTraces[3].getMethodName()
                    , stringBuilder.toString()));
        }
        else {
            Log.d(tag, stringBuilder.toString());
        }
    }

    /**
     * Debug-level counterpart of logError's prefixing, printed only while the gate is on.
     */
    public static void logDebug(String tag, String message)
    {
        if(!sUseDebug) return;

        StackTraceElement[] strackTraces = Thread.currentThread().getStackTrace();
        if(strackTraces[3] != null)
        {
            Log.d(tag, String.format("[%s > %s] = %s"
                    , strackTraces[3].getClassName()
                    , strackTraces[3].getMethodName()
                    , message));
        }
        else {
            Log.d(tag, message);
        }
    }

    /**
     * Unlike the other gated helpers, adds no caller prefix.
     */
    public static void logInfo(String tag, String message)
    {
        if(!sUseDebug) return;

        Log.i(tag, message);
    }

    /**
     * Warning-level output with the caller prefix, gated like logDebug.
     */
    public static void logWarn(String tag, String message)
    {
        if(!sUseDebug) return;

        StackTraceElement[] strackTraces = Thread.currentThread().getStackTrace();
        if(strackTraces[3] != null)
        {
            Log.w(tag, String.format("[%s > %s] = %s"
                    , strackTraces[3].getClassName()
                    , strackTraces[3].getMethodName()
                    , message));
        }
        else {
            Log.w(tag, message);
        }
    }
}
