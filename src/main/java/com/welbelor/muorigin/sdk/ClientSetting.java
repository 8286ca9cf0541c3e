/*
 * Gathers the identifiers, version strings and callback values the SDK code reads. Every member is
 * static, so callers read them without creating an instance.
 */
package com.welbelor.muorigin.sdk;

public class ClientSetting {


    public static final String CLIENT_ID ="YOUR_CLIENT_ID";
    public static final String CLIENT_SECRET ="YOUR_CLIENT_SECRET";

    /**
     * These are compile-time constants, so other classes that read them get the value copied in
     * when they are compiled, and changing one means recompiling those readers.
     */
    public static final String APP_VERSION ="1.0.4";
    public static final String SERVICE_CODE ="SVC005";

    public static final String SENDER_ID       = "YOUR_SENDER_ID";
    public static final String NAVER_INAPP_KEY ="YOUR_NAVER_INAPP_KEY";
    public static final String TSTORE_APPID   =  "YOUR_TSTORE_APPID";

    /**
     * From here on the fields are static but not final, so any code can reassign them while the
     * app runs.
     */
    public static String NAVER_CLIENT_ID      = "YOUR_NAVER_CLIENT_ID";
    public static String NAVER_CLIENT_SECRET  = "YOUR_NAVER_CLIENT_SECRET";
    public static String NAVER_CLIENT_NAME    = "뮤오리진";
    public static String NAVER_CALLBACK_URL   = "com.welbelor.muorigin.google.UnityPlayerNativeActivity";
    public static String WELBELOR_CLIENT_ID     = "YOUR_WELBELOR_CLIENT_ID";
    public static String WELBELOR_CLIENT_SECRET = "YOUR_WELBELOR_CLIENT_SECRET";
    public static String WELBELOR_CALLBACK_URL  = "wmp://SDK";
    public static String WELBELOR_GLOBAL_CLIENT_ID     = "YOUR_WELBELOR_GLOBAL_CLIENT_ID";
    public static String WELBELOR_GLOBAL_CLIENT_SECRET = "YOUR_WELBELOR_GLOBAL_CLIENT_SECRET";
    /**
     * Holds the same value as WELBELOR_CALLBACK_URL, so both clients share one callback.
     */
    public static String WELBELOR_GLOBAL_CALLBACK_URL  = "wmp://SDK";

}
