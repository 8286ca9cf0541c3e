/*
 * Gathers device, locale and app facts as strings for the rest of the SDK, through static methods
 * on a class that cannot be instantiated. It keeps two identifiers in static fields: a persistent
 * install ID stored in the default shared preferences, and the advertising ID, fetched on a
 * background task and saved when that task finishes. getCachedUUID and getAdvertisingId only
 * return what initialize or getUUID and that task have stored, so before then both return empty
 * strings. Generated IDs are MD5 hashes of random UUIDs, written as 32 uppercase hex characters.
 */
package com.welbelor.mocaa;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MocaaDevice {
    private static final String TAG = MocaaLog.Module.MocaaDevice.toString();

    public static final String OSType = "android";

    // Attributes
    private static String UUID = "";
    /**
     * Set on the main thread by onPostExecute. It stays empty until the lookup finishes, and it
     * becomes null if reading the ID from a returned result throws.
     */
    private static String AdvertisingId = "";

    // time info
    private static SimpleDateFormat SDF_TIMEZONE;
    private static SimpleDateFormat SDF_TIME_FORMAT_ISO8601;

    // init
    static {
        // Pattern "Z" gives an RFC 822 offset such as "+0900". Both formatters are built once here
        // and shared by every call.
        SDF_TIMEZONE = new SimpleDateFormat("Z");
        SDF_TIME_FORMAT_ISO8601 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ");
    }

    private MocaaDevice() {
    }

    /**
     * Loads or creates the persistent ID, which also fills the UUID cache, then starts the
     * advertising-ID lookup. execute returns at once, so AdvertisingId may still be empty when
     * this method ends.
     */
    static void initialize(Context context) {
        String originalUUID = getUUID(context);

        requestAdvertisingIdInfo(context);

        if (!UUID.equals(originalUUID)) {
            throw new RuntimeException("MocaaDevice can not initialize!");
        }
    }

    /**
     * A null or empty input gives "". Only the first character changes, so "pixel 7" becomes
     * "Pixel 7" and "Pixel 7" comes back as it is.
     */
    private static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    private static String convertIpV4Address(int addr) {
        return String.format("%d.%d.%d.%d", (addr & 0xff),
                (addr >> 8 & 0xff), (addr >> 16 & 0xff),
                (addr >> 24 & 0xff));
    }

    public static String getAdvertisingId() {
        return AdvertisingId;
    }

    private static String getAndroidBuildSerial() {
        String buildSerial = "";
        try {
            // From API 26 the serial comes from getSerial, which can throw SecurityException. Any
            // failure is logged and leaves "" as the result.
            if (Build.VERSION.SDK_INT < 26){
                buildSerial = Build.SERIAL;
            }
            else{
                buildSerial = Build.getSerial();
            }
        } catch (SecurityException ex) {
            MocaaLog.logError(TAG, ex.getLocalizedMessage());
        } catch (Exception ex){
            MocaaLog.logError(TAG, ex.getLocalizedMessage());
        }

        return buildSerial;
    }

    public static String getAppVersion(Context context) {
        String appVersion = "";

        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVersion = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) { /*Ignore error*/}

        return appVersion;
    }

    public static String getCachedUUID(){
        return UUID;
    }

    public static String getClientIp(Activity activity) {
        String ip = "";
        WifiManager wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        if (wifiManager != null && wifiManager.getConnectionInfo() != null) {
            int addr = wifiManager.getConnectionInfo().getIpAddress();
            ip = convertIpV4Address(addr);

        }
        return ip;
    }

    public static String getCountryCode() {
        // Locale.getCountry returns "" when the default locale has no country, and getLanguageCode
        // then falls through to its default case.
        return Locale.getDefault().getCountry().toLowerCase();
    }

    private static String getDeviceName() {
        return capitalize(Build.MODEL);
    }

    public static String getDeviceToken() {
        return MocaaSDK.getSdk().getConfig().getDeviceToken();
    }

    public static String getLanguageCode() {
        String country = getCountryCode();

        String languageCode = "";
        // Country codes are matched first. A default locale of "en_CN" yields "zh", and "ko_HK"
        // yields "zz". Other countries fall back to the device language, for example "ko".
        switch (country) {
            case "cn":
            case "sg":
                languageCode = "zh";
                break;
            case "tw":
            case "mo":
            case "hk":
                languageCode = "zz";
                break;
            default:
                languageCode = Locale.getDefault().getLanguage().toLowerCase();
                break;
        }
        return languageCode;
    }

    public static String getLocalTime() {
        return SDF_TIME_FORMAT_ISO8601.format(new Date());
    }

    public static String getModelName() {
        return getDeviceName();
    }

    public static String getOSType() {
        return OSType;
    }

    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * A new random value is made on every call and is never stored, so two calls give different
     * session IDs.
     */
    public static String getSessionId(Context context) {
        String sessionid = "";
        try {
            String token = java.util.UUID.randomUUID().toString();
            sessionid = makeMD5(token).toUpperCase();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Can't make SessionId");
        }
        return sessionid;
    }

    public static String getTimezone() {
        return SDF_TIMEZONE.format(new Date());
    }

    /**
     * Returns the stored "MOCAA_UUID" value when it is non-empty. Otherwise it generates one and
     * saves it, so the same value comes back across launches until the app data is cleared. Both
     * paths refresh the UUID cache.
     */
    public static String getUUID(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        String uuid = pref.getString("MOCAA_UUID", "");

        if (!TextUtils.isEmpty(uuid)) {
            UUID = uuid;
            return UUID;
        }

        uuid = getUUID4(context);

        SharedPreferences.Editor editor = pref.edit();
        editor.putString("MOCAA_UUID", uuid);
        // commit writes synchronously, so the new ID is on disk before it is cached and returned.
        editor.commit();

        UUID = uuid;
        return UUID;
    }

    private static String getUUID4(Context context) {
        String uuid = "";
        try {
            uuid = java.util.UUID.randomUUID().toString();
            uuid = makeMD5(uuid).toUpperCase();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Can't make UUID");
        }

        return uuid;
    }

    private static String makeMD5(String input) throws NoSuchAlgorithmException {
        MessageDigest mdMD5 = MessageDigest.getInstance("MD5");
        // getBytes uses the platform default charset. For the ASCII UUID text hashed here, the
        // bytes are the same under common charsets.
        mdMD5.update(input.getBytes());

        byte[] md5Hash = mdMD5.digest();

        StringBuffer hexMD5hash = new StringBuffer();
        for (int i = 0; i < md5Hash.length; i++) {
            // Adding 0x100 forces three hex digits, and substring(1) keeps the last two, which
            // keeps leading zeros. Byte 0x0A becomes 266, then "10a", then "0a". Byte -1 is masked
            // to 255, becomes 511, then "1ff", then "ff".
            String h = Integer.toString((0xFF & md5Hash[i]) + 0x100, 16).substring(1);
            hexMD5hash.append(h);
        }

        return hexMD5hash.toString();
    }


    private static void requestAdvertisingIdInfo(final Context context) {
        (new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                AdvertisingIdClient.Info idInfo = null;
                String advertId = null;

                try {
                    // This call blocks while it reaches Play services, which is why it runs in
                    // doInBackground. Every exception is printed and leaves idInfo null.
                    idInfo = AdvertisingIdClient.getAdvertisingIdInfo(context.getApplicationContext());
                } catch (GooglePlayServicesNotAvailableException e) {
                    /*Ignore error*/
                    e.printStackTrace();
                } catch (GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // A null idInfo gives "". If getId throws, advertId stays null, and that null
                    // is what onPostExecute stores.
                    advertId = idInfo != null ? idInfo.getId() : "";
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return advertId;
            }

            @Override
            protected void onPostExecute(String advertisingId) {
                AdvertisingId = advertisingId;
            }
        }).execute();
    }
}
