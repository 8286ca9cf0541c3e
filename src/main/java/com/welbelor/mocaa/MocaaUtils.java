/*
 * Stateless static helpers for Android resources, price strings, web cookies, exception reporting
 * and the store developer payload. The payload helpers share one separator:
 * makeStoreDeveloperPayload joins a transaction id and the client payload around it,
 * validStoreDeveloperPayload checks that it is present, and the two parse methods split on it to
 * recover each part.
 */
package com.welbelor.mocaa;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class MocaaUtils {

    /**
     * Separator between transaction id and client payload; String.split reads it as a regex, so it
     * splits on the literal text only while it contains no regex metacharacters.
     */
    static final String kSPLIT_WORD = "WMEOBCZAEAN";

    /**
     * Looks up a drawable by name in the app's own package; Resources.getIdentifier returns 0 when
     * no such resource exists.
     */
    static int getDrawableResourceId(Context context, String resourceName) {
        return context.getResources().
                getIdentifier(resourceName, "drawable", context.getPackageName());
    }

    /**
     * Returns the application icon's resource id, or -1 when the package lookup fails.
     */
    static int getApplicationIcon(Context context) {
        PackageManager packageManager = context.getPackageManager();
        String packageName = context.getPackageName();

        int iconResourceId = -1;

        try {
            iconResourceId = packageManager.getApplicationInfo(packageName, 0).icon;
        } catch (PackageManager.NameNotFoundException e) {
            // no operation.
        }

        return iconResourceId;
    }

    /**
     * Scales by display density without rounding: with density 2.0, 16 dp gives 32.0 px.
     */
    public static float dpToPixel(Context context, float dp) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = dp * (metrics.density);
        return px;
    }

    /**
     * A new default Gson is built on each call, so no custom adapters apply.
     */
    public static String toJSONString(Object o) {
        return new Gson().toJson(o);
    }

    /**
     * Sends an implicit broadcast carrying the package, the class name and the count; whether
     * anything acts on it depends on the receivers installed on the device.
     */
    static void updateBadge(Context context, String className, int badge) {
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", className);
        intent.putExtra("badge_count", badge);
        context.sendBroadcast(intent);
    }

    /**
     * @param price (예 : ￦99,000  겔 43,500 Rp 34,500 등)
     * @return 숫자가 있으면 숫자반환, 숫자가 없으면 빈스트링 반환
     */
    static String splitPriceWithCurrencySymbol(String price) {
        // Returns the first run of digits with an optional decimal part, matched with possessive
        // quantifiers. For "$1.99" it returns 1.99; for "12,500" it returns 12, because the comma
        // ends the match; text with no digit returns empty.
        if (TextUtils.isEmpty(price)) {
            return "";
        } else {
            Pattern pattern = Pattern.compile("\\d{1,}+[.]?+\\d*");
            Matcher matcher = pattern.matcher(price);
            if (matcher.find()) {
                return matcher.group();
            } else {
                return "";
            }
        }
    }

    /**
     * @param payload
     * @return "WMEOBCZAEAN" 이 포함되어 있다면 true, 빈 스트링이거나 아니면 false
     */
    static boolean validStoreDeveloperPayload(String payload) {
        // An empty or null payload is invalid; otherwise validity means only that the separator
        // occurs somewhere.
        if (TextUtils.isEmpty(payload)) {
            return false;
        } else {
            return payload.contains(kSPLIT_WORD);
        }
    }

    /**
     * @param payload
     * @return "WMEOBCZAEAN" 로 나눈 payload 의 첫번째 문자열
     */
    public static String parseTransactionId(String payload) {
        // Returns the text before the first separator, or the whole payload when there is none; a
        // payload that starts with the separator yields an empty string.
        String[] split = payload.split(kSPLIT_WORD);
        if (split == null || split.length == 0) {
            return "";
        } else {
            return split[0];
        }
    }

    public static String parseClientDeveloperPayload(String payload) {
        // Returns the piece between the first and second separators. String.split drops trailing
        // empty pieces, so "T1" plus the separator splits into one piece and yields empty.
        String[] split = payload.split(kSPLIT_WORD);
        if (split.length <= 1) {
            return "";
        } else {
            return split[1];
        }
    }

    /**
     * Inverse of the two parsers: given T1 and abc, they return T1 and abc again, as long as abc
     * contains no separator.
     */
    public static String makeStoreDeveloperPayload(String transactionId, String developerPayload) {
        return transactionId + kSPLIT_WORD + developerPayload;
    }

    /**
     * Keeps only ASCII digits and dots, so "1,234.50" becomes 1234.50 and a string with no digits
     * becomes empty.
     */
    public static String forceConvertNumber(String price) {
        if (TextUtils.isEmpty(price)) {
            return "";
        } else {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < price.length(); ++i) {
                char ch = price.charAt(i);
                switch (ch) {
                    case '0':
                    case '1':
                    case '2':
                    case '3':
                    case '4':
                    case '5':
                    case '6':
                    case '7':
                    case '8':
                    case '9':
                    case '.': {
                        builder.append(ch);
                    }
                    break;
                }
            }
            return builder.toString();
        }
    }

    /**
     * Expires each cookie for the domain by rewriting its name with an empty value and a past
     * expiry, then purges expired cookies. createInstance comes first because
     * CookieSyncManager.getInstance below requires it. Nothing happens when the domain has no
     * cookies.
     */
    public static void clearCookieWithDomain(Context context, String domain) {
        CookieSyncManager.createInstance(context).sync();
        CookieManager cookieManager = CookieManager.getInstance();
        String cookies = cookieManager.getCookie(domain);

        if (cookies != null) {
            for (String cookie : cookies.split(";")) {
                String[] cookieName = cookie.split("=");
                if (cookieName.length > 0) {
                    cookieManager.setCookie(domain, cookieName[0].trim() + "=;expires=Sat, 1 Jan 2000 00:00:01 UTC;");
                }
            }

            cookieManager.removeExpiredCookie();
            cookieManager.setAcceptCookie(false);
            CookieSyncManager.getInstance().sync();
            cookieManager.setAcceptCookie(true);
        }
    }

    /**
     * Returns package names in PackageManager's order, limited to the packages that the platform
     * lets this app see.
     */
    public static List<String> getInstalledPackages(Activity activity) {

        List<String> result = new ArrayList<>();

        PackageManager packageManager = activity.getPackageManager();
        List<PackageInfo> installedPackages = packageManager.getInstalledPackages(0);

        for (int i = 0; i < installedPackages.size(); i++) {
            result.add(installedPackages.get(i).packageName);
        }

        return result;
    }

    /**
     * Puts the message, up to the first 10 stack frames, the params when given, and for one level
     * of cause its text and up to 10 of its frames. If a put throws, building stops and the object
     * is returned with whatever was added so far.
     */
    public static JSONObject exceptionToJson(Throwable ex, Map<String, Object> params) {

        JSONObject jsonExtra = new JSONObject();
        try {
            jsonExtra.put("message", ex.toString());

            JSONArray jsonArrayStack = new JSONArray();
            for (int i = 0; i < Math.min(10, ex.getStackTrace().length); ++i) {
                jsonArrayStack.put(ex.getStackTrace()[i]);
            }
            jsonExtra.put("stack", jsonArrayStack);

            if (params != null) {
                jsonExtra.put("params", params);
            }

            Throwable cause = ex.getCause();
            if (cause != null) {
                jsonExtra.put("cause", cause.toString());

                JSONArray jsonArrayCauseStack = new JSONArray();
                for (int i = 0; i < Math.min(10, cause.getStackTrace().length); ++i) {
                    jsonArrayCauseStack.put(cause.getStackTrace()[i]);
                }
                jsonExtra.put("cause_stack", jsonArrayCauseStack);
            }

        } catch (Exception ignores) {

        }
        return jsonExtra;
    }
}
