/*
 * Decides at startup whether the platform or the game is under maintenance by fetching
 * configuration.json from a CDN base picked by the live flag. It reads two entries: mapi under
 * mocaa_maintenance for the platform, then the lowercased service code under game_maintenance for
 * the game, the latter only when the platform is not in maintenance. A window is active when its
 * maintenance flag is true and the current time lies within start and end inclusive. The current
 * time comes from the response's Date header, or from the device when that header is missing.
 * check turns the outcome into an initialize result, optionally after showing the maintenance page
 * in HostActivity, while justCheck reports it as JSON data in an API result.
 */
package com.welbelor.mocaa;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.welbelor.mocaa.result.MocaaApiResult;
import com.welbelor.mocaa.result.MocaaListener;
import com.welbelor.mocaa.result.MocaaResult;
import com.welbelor.mocaa.ui.HostActivity;

import app.sdk.net.StringConverterFactory;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.GET;

public class MocaaMaintenance {

    /**
     * Tag taken from the module enum, used for every error logged in this class.
     */
    private static final String TAG = MocaaLog.Module.MocaaMaintenance.toString();
    /**
     * Set once by the constructor and shared by both checks as the Retrofit base URL against which
     * configuration.json is resolved.
     */
    private String baseUrl = null;

    /**
     * Single GET for the maintenance document; StringConverterFactory returns the body as a raw
     * String, which is then parsed by hand with org.json.
     */
    public interface WebEndPoints {
        @GET("configuration.json")
        Call<String> maintenance();
    }

    /**
     * Non-static inner holder, so it can be created only with an instance of the outer class; the
     * closed results built in this class carry empty url and message.
     */
    public class MaintenanceStatus {
        private boolean open;
        private String url;
        private String message;

        public MaintenanceStatus(boolean _bOpen, String _url, String _message) {
            open = _bOpen;
            url = _url;
            message = _message;
        }
    }

    /**
     * Uses the alpha CDN when isLive is false and the production one otherwise; both go through
     * ApiEndpoints.toServerUrl.
     */
    public MocaaMaintenance(boolean isLive) {
        if (!isLive) {
            this.baseUrl = ApiEndpoints.toServerUrl("https://alpha-cdn.example/maintenance/");
        } else {
            this.baseUrl = ApiEndpoints.toServerUrl("https://cdn.example/maintenance/");
        }
    }


    // Core Methods
    private MaintenanceStatus getGlobalStatus(String _json, long nowMillis) {

        // Returns null when the document cannot be read or has no mapi entry; check then goes on
        // to the game entry.
        HashMap<String, Object> maintenanceInfo = parseMaintenanceInfo(_json, "mocaa_maintenance", "mapi");
        if (maintenanceInfo == null) return null;

        // The casts unbox the Boolean and Long values that parseMaintenanceInfo put, so the key
        // names and types here must match its puts.
        boolean maintenanceOpen = (boolean) maintenanceInfo.get("maintenance");
        String url = (String) maintenanceInfo.get("url");
        String message = (String) maintenanceInfo.get("message");
        long startTime = (long) maintenanceInfo.get("start");
        long endTime = (long) maintenanceInfo.get("end");

        if (!maintenanceOpen) {
            return new MaintenanceStatus(false, "", "");
        }

        // Both bounds are inclusive: with start 1000 and end 2000, a now of 1000 or 2000 opens
        // maintenance and 2001 closes it. When the entry omits both bounds, the MIN and MAX
        // defaults make any time match.
        if (nowMillis >= startTime && nowMillis <= endTime)
            return new MaintenanceStatus(true, url, message);

        return new MaintenanceStatus(false, "", "");
    }

    private MaintenanceStatus getGameStatus(String _json, String serviceCode, long nowMillis) {

        // Lowercasing with Locale.ROOT keeps the lookup key the same under every device locale; a
        // missing entry or an unreadable document returns null.
        HashMap<String, Object> maintenanceInfo = parseMaintenanceInfo(_json, "game_maintenance", serviceCode.toLowerCase(Locale.ROOT));
        // This null and the whitelist null below look the same to callers: check proceeds as if
        // nothing were under maintenance, while justCheck answers SDK_MAINTENANCE_IO_ERROR.
        if (maintenanceInfo == null) return null;

        // devices on the white list skip the game maintenance
        if (maintenanceInfo.get("maintenance_pass") != null && (boolean) maintenanceInfo.get("maintenance_pass"))
            return null;

        boolean maintenanceOpen = (boolean) maintenanceInfo.get("maintenance");
        String url = (String) maintenanceInfo.get("url");
        String message = (String) maintenanceInfo.get("message");
        long startTime = (long) maintenanceInfo.get("start");
        long endTime = (long) maintenanceInfo.get("end");

        if (!maintenanceOpen) {
            return new MaintenanceStatus(false, "", "");
        }

        if (nowMillis >= startTime && nowMillis <= endTime)
            return new MaintenanceStatus(true, url, message);

        return new MaintenanceStatus(false, "", "");
    }

    /**
     * Flattens one entry into a map with the keys maintenance, url, message, start and end, plus
     * maintenance_pass when the device is whitelisted. Returns null when the service key is absent
     * or JSON null. It also returns null, after logging, when the section, the url object or the
     * message object is missing or anything else throws.
     */
    private HashMap<String, Object> parseMaintenanceInfo(String _json, String globalOrGame, String serviceCode) {
        HashMap<String, Object> result = new HashMap<>();

        try {
            JSONObject jsonObject = new JSONObject(_json);
            JSONObject jsonObjectMaintenance = jsonObject.getJSONObject(globalOrGame);

            if (jsonObjectMaintenance.isNull(serviceCode)) return null;

            JSONObject jsonObjectMaintenanceUnit = jsonObjectMaintenance.getJSONObject(serviceCode);

            // A missing flag counts as false, which makes the entry closed.
            boolean maintenanceOpen = jsonObjectMaintenanceUnit.optBoolean("maintenance", false);

            JSONObject jsonObjectURL = jsonObjectMaintenanceUnit.getJSONObject("url");
            // Text is picked by the device language code, falling back to default: with language
            // fr and only default present, the default text is used, and with neither present the
            // value is empty.
            String url = jsonObjectURL.optString(MocaaDevice.getLanguageCode(), "");
            if (TextUtils.isEmpty(url)) {
                url = jsonObjectURL.optString("default", "");
            }

            JSONObject jsonObjectMessage = jsonObjectMaintenanceUnit.getJSONObject("message");
            String message = jsonObjectMessage.optString(MocaaDevice.getLanguageCode(), "");
            if (TextUtils.isEmpty(message)) {
                message = jsonObjectMessage.optString("default", "");
            }

            // A missing bound leaves that side of the window open.
            long startTime = jsonObjectMaintenanceUnit.optLong("start", Long.MIN_VALUE);
            long endTime = jsonObjectMaintenanceUnit.optLong("end", Long.MAX_VALUE);

            result.put("maintenance", maintenanceOpen);
            result.put("url", url);
            result.put("message", message);
            result.put("start", startTime);
            result.put("end", endTime);

            // Matching is a substring test on the array's JSON text, not a per-element comparison,
            // so the UUID only has to occur somewhere in that text.
            JSONArray whiteuuidlist = jsonObjectMaintenanceUnit.optJSONArray("whiteuuidlist");
            if (whiteuuidlist != null && whiteuuidlist.toString().contains(MocaaDevice.getCachedUUID())) {
                result.put("maintenance_pass", true);
            }

        } catch (Exception e) {
            MocaaLog.logError(TAG,e.toString());
            return null;
        }

        return result;
    }

    /**
     * is_open is the inverse of the maintenance flag and means the service is reachable, so an
     * active window yields is_open false. return_code is always 1 and memo always empty.
     */
    private JSONObject statusToJson(MaintenanceStatus _status) {
        JSONObject jsonExtra = new JSONObject();
        try {
            jsonExtra.put("return_code", 1);
            jsonExtra.put("is_open", !_status.open);
            jsonExtra.put("message", _status.message);
            jsonExtra.put("memo", "");
        } catch (Exception e) {
            MocaaLog.logError(TAG,e.toString());
        }
        return jsonExtra;
    }

    // Public Methods
    public void check(final Activity activity, final ClientConfig clientConfig, final MocaaListener.InitializeListener listener) {

        // Without MAINTENANCE_WEBVIEW_OPEN in the config the check is skipped and initialization
        // succeeds at once with no network call; justCheck treats the same case as an I/O error.
        // The flag's value only decides whether a maintenance page is shown.
        if (!clientConfig.getConfig().containsKey("MAINTENANCE_WEBVIEW_OPEN")) {
            listener.onResult(MocaaResult.resultFromErrorCode(1), true, "");
            return;
        }

        final boolean bWebviewEnable = clientConfig.getConfig().getBoolean("MAINTENANCE_WEBVIEW_OPEN", false);

        // A new Retrofit client is built on every call, and enqueue runs the request
        // asynchronously, so past the early return above the listener is answered only from a
        // callback.
        Retrofit retrofit = new Retrofit.Builder().baseUrl(baseUrl).addConverterFactory(new StringConverterFactory()).build();
        WebEndPoints webEndPoints = retrofit.create(WebEndPoints.class);
        Call<String> call = webEndPoints.maintenance();

        call.enqueue(new Callback<String>() {

            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                // A non-2xx status becomes SDK_MAINTENANCE_IO_ERROR, with the HTTP code and
                // message joined as the text.
                if (!response.isSuccessful()) {
                    listener.onResult(MocaaResult.resultFromErrorCode(MocaaError.SDK_MAINTENANCE_IO_ERROR), false, response.code() + response.message());
                } else {

                    try {
                        // A null body throws here and ends in the catch below as an I/O error.
                        String json = response.body().toString();

                        long nowMillis;
                        // Preferring the server's Date header makes the window check independent
                        // of the device clock; device time is the fallback.
                        if (response.headers().getDate("date") == null) {
                            nowMillis = System.currentTimeMillis();
                        } else {
                            nowMillis = response.headers().getDate("date").getTime();
                        }


                        MaintenanceStatus globalStatus = getGlobalStatus(json, nowMillis);

                        // Platform maintenance takes precedence: the game entry is read only when
                        // the platform entry is absent or closed.
                        if (globalStatus != null && globalStatus.open) {

                            // The page is shown only when the flag is on and a url exists;
                            // otherwise the listener gets the maintenance error at once, with the
                            // message.
                            if (bWebviewEnable && (globalStatus.url.length() > 0)) {
                                // The popup listener is registered statically before the activity
                                // starts, and the result is delivered only when the page closes,
                                // so initialization stays pending while the page is visible.
                                HostActivity.setPopupListener(new MocaaListener.PopupListener() {
                                    @Override
                                    public void onClosed() {
                                        listener.onResult(MocaaResult.resultFromErrorCode(MocaaError.SDK_MOCAA_MAINTENANCE), false, globalStatus.message);
                                    }
                                });

                                Intent intent = new Intent(activity, HostActivity.class);
                                intent.putExtra("kKEY_VIEWTYPE", 1);
                                intent.putExtra("kKEY_URL", globalStatus.url);
                                intent.putExtra("kKEY_USE_TOP_FRAME", true);
                                intent.putExtra("kKEY_USE_BOTTOM_FRAME", false);
                                intent.putExtra("kKEY_USE_DO_NOT_OPEN_AGAIN", false);
                                intent.putExtra("kKEY_USE_DO_NOT_OPEN_TODAY", false);
                                intent.putExtra("kKEY_USE_USE_SCROLL_TOP", false);
                                activity.startActivity(intent);

                            } else {
                                listener.onResult(MocaaResult.resultFromErrorCode(MocaaError.SDK_MOCAA_MAINTENANCE), false, globalStatus.message);
                            }

                        } else {

                            MaintenanceStatus gameStatus = getGameStatus(json, clientConfig.getServiceCode(), nowMillis);

                            if (gameStatus != null && gameStatus.open) {

                                if (bWebviewEnable && (gameStatus.url.length() > 0)) {
                                    HostActivity.setPopupListener(new MocaaListener.PopupListener() {
                                        @Override
                                        public void onClosed() {
                                            listener.onResult(MocaaResult.resultFromErrorCode(MocaaError.SDK_SERVICE_MAINTENANCE), false, gameStatus.message);
                                        }
                                    });

                                    Intent intent = new Intent(activity, HostActivity.class);
                                    intent.putExtra("kKEY_VIEWTYPE", 1);
                                    intent.putExtra("kKEY_URL", gameStatus.url);
                                    intent.putExtra("kKEY_USE_TOP_FRAME", true);
                                    intent.putExtra("kKEY_USE_BOTTOM_FRAME", false);
                                    intent.putExtra("kKEY_USE_DO_NOT_OPEN_AGAIN", false);
                                    intent.putExtra("kKEY_USE_DO_NOT_OPEN_TODAY", false);
                                    intent.putExtra("kKEY_USE_USE_SCROLL_TOP", false);
                                    activity.startActivity(intent);

                                } else {
                                    listener.onResult(MocaaResult.resultFromErrorCode(MocaaError.SDK_SERVICE_MAINTENANCE), false, gameStatus.message);
                                }

                            } else {
                                // Reached when neither window is active, including when the game
                                // entry is missing or the device is whitelisted; this is the only
                                // success path after a response.
                                listener.onResult(MocaaResult.resultFromErrorCode(1), true, "");
                            }
                        }

                    } catch (Exception e) {
                        // Any exception in this branch, such as a null body or a failure to start
                        // the page, becomes SDK_MAINTENANCE_IO_ERROR carrying the exception
                        // message.
                        MocaaLog.logError(TAG, "Mocaa Exception Maintenance CDN : " + e.getMessage());
                        listener.onResult(MocaaResult.resultFromErrorCode(MocaaError.SDK_MAINTENANCE_IO_ERROR), false, e.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Network errors and Retrofit conversion errors arrive here and are reported as
                // SDK_MAINTENANCE_IO_ERROR.
                MocaaLog.logError(TAG, "Mocaa onFailure Maintenance CDN : " + t.getMessage());
                listener.onResult(MocaaResult.resultFromErrorCode(MocaaError.SDK_MAINTENANCE_IO_ERROR), false, t.getMessage());
            }
        });
    }

    public void justCheck(final ClientConfig clientConfig, final MocaaListener.ApiListener listener) {

        // Reports rather than acts: an active window comes back as result code 1 with statusToJson
        // data, never as an error, and no page is shown. A config without MAINTENANCE_WEBVIEW_OPEN
        // gets SDK_MAINTENANCE_IO_ERROR here, unlike in check.
        if (!clientConfig.getConfig().containsKey("MAINTENANCE_WEBVIEW_OPEN")) {
            listener.onResult(MocaaApiResult.resultFromErrorCode(MocaaError.SDK_MAINTENANCE_IO_ERROR));
            return;
        }

        Retrofit retrofit = new Retrofit.Builder().baseUrl(baseUrl).addConverterFactory(new StringConverterFactory()).build();
        WebEndPoints webEndPoints = retrofit.create(WebEndPoints.class);
        Call<String> call = webEndPoints.maintenance();

        call.enqueue(new Callback<String>() {

            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                if (!response.isSuccessful()) {
                    listener.onResult(MocaaApiResult.resultFromErrorCode(MocaaError.SDK_MAINTENANCE_IO_ERROR));
                } else {

                    try {
                        String json = response.body().toString();

                        long nowMillis;
                        if (response.headers().getDate("date") == null) {
                            nowMillis = System.currentTimeMillis();
                        } else {
                            nowMillis = response.headers().getDate("date").getTime();
                        }


                        MaintenanceStatus globalStatus = getGlobalStatus(json, nowMillis);

                        if (globalStatus != null && globalStatus.open) {

                            listener.onResult(new MocaaApiResult(1, statusToJson(globalStatus), null));

                        } else {

                            MaintenanceStatus gameStatus = getGameStatus(json, clientConfig.getServiceCode(), nowMillis);

                            // Three outcomes follow. An active game window returns its status. A
                            // null status (no entry for the service code, an unreadable document,
                            // or a whitelisted device) returns SDK_MAINTENANCE_IO_ERROR. A closed
                            // window returns a fresh closed status whose is_open is true.
                            if (gameStatus != null && gameStatus.open) {

                                listener.onResult(new MocaaApiResult(1, statusToJson(gameStatus), null));

                            } else if (gameStatus == null) {
                                listener.onResult(MocaaApiResult.resultFromErrorCode(MocaaError.SDK_MAINTENANCE_IO_ERROR));

                            } else {
                                MaintenanceStatus close = new MaintenanceStatus(false, "", "");
                                listener.onResult(new MocaaApiResult(1, statusToJson(close), null));
                            }
                        }

                    } catch (Exception e) {
                        MocaaLog.logError(TAG,"Mocaa IOException Maintenance CDN : " + e.getMessage());
                        listener.onResult(MocaaApiResult.resultFromErrorCode(MocaaError.SDK_MAINTENANCE_IO_ERROR));
                    }
                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                MocaaLog.logError(TAG,"Mocaa onFailure Maintenance CDN : " + t.getMessage());
                listener.onResult(MocaaApiResult.resultFromErrorCode(MocaaError.SDK_MAINTENANCE_IO_ERROR));
            }
        });
    }
}
