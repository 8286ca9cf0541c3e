package com.welbelor.mocaa;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.welbelor.mocaa.result.MocaaApiResult;
import com.welbelor.mocaa.result.MocaaListener;
import com.welbelor.mocaa.result.MocaaResult;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers this device's FCM token with the server and keeps the local push alarms. Local pushes
 * are stored as LpaBroadcastReceiver reads them back after a reboot: preference file "WZLocalPush",
 * the id set "local_push_ids", and per id a JSON string {req_code, trigger_time, title, content,
 * sound_name}.
 */
class PushManager {

    private static final String TAG = MocaaLog.Module.MocaaPush.toString();
    private Activity activity;

    PushManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * The FCM token FcmService holds; "" until Firebase has handed one out.
     */
    String getRegistrationId() {
        return FcmService.token();
    }

    /**
     * Sends the token to /push/regist-device. The listener gets the token on success, or 100501
     * when there is no token yet or the server refused it.
     */
    void registDevice(Activity activity, final MocaaListener.PushRegistListener listener) {
        final String token = getRegistrationId();
        if (TextUtils.isEmpty(token)) {
            listener.onResult(MocaaResult.resultFromError(MocaaError.SDK_PUSH_REGISTRATION_FAILED, "no push token"), "");
            return;
        }

        DeviceRequests.makeRegistDeviceRequest(activity, new MocaaListener.ApiListener() {
            @Override
            public void onResult(MocaaApiResult result) {
                if (result.isSuccess() && result.getServerReturnCode() == 1) {
                    listener.onResult(MocaaResult.Success, token);
                } else {
                    listener.onResult(MocaaResult.resultFromError(MocaaError.SDK_PUSH_REGISTRATION_FAILED, result.toString()), "");
                }
            }
        }).request();
    }

    private SharedPreferences getLocalPushPreferences(Context context) {
        return context.getSharedPreferences("WZLocalPush", Context.MODE_PRIVATE);
    }

    private Set<String> getLocalPushIds(Context context) {
        // A copy, since the set getStringSet returns must not be changed.
        return new HashSet<String>(getLocalPushPreferences(context).getStringSet("local_push_ids", new HashSet<String>()));
    }

    /**
     * The same intent LpaBroadcastReceiver builds on boot, so the alarm set here and the one set
     * there are one PendingIntent.
     */
    private PendingIntent makeAlarmIntent(Context context, String pushId, JSONObject pushInfo) {
        Intent pushIntent = new Intent(context, LpaBroadcastReceiver.class);
        pushIntent.putExtra("push_id", pushId);
        pushIntent.putExtra("title", pushInfo.optString("title"));
        pushIntent.putExtra("message", pushInfo.optString("content"));
        pushIntent.putExtra("sound", pushInfo.optString("sound_name"));

        return PendingIntent.getBroadcast(context, pushInfo.optInt("req_code"), pushIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Shows the push fireAtSec seconds from now. Setting an id again replaces its alarm.
     */
    void setLocalPushNotification(Activity activity, String pushId, String title, String message, int fireAtSec,
                                  String soundName, MocaaListener.ApiListener listener) {
        try {
            long triggerTime = System.currentTimeMillis() + fireAtSec * 1000L;

            JSONObject pushInfo = new JSONObject();
            pushInfo.put("req_code", pushId.hashCode());
            pushInfo.put("trigger_time", triggerTime);
            pushInfo.put("title", title);
            pushInfo.put("content", message);
            pushInfo.put("sound_name", soundName);

            Set<String> pushIds = getLocalPushIds(activity);
            pushIds.add(pushId);
            getLocalPushPreferences(activity).edit()
                    .putString(pushId, pushInfo.toString())
                    .putStringSet("local_push_ids", pushIds)
                    .commit();

            PendingIntent alarmIntent = makeAlarmIntent(activity, pushId, pushInfo);
            AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
            // Without the exact-alarm grant (Android 12 and later) the alarm is inexact.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !am.canScheduleExactAlarms()) {
                am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerTime, alarmIntent);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerTime, alarmIntent);
            } else {
                am.setExact(AlarmManager.RTC_WAKEUP, triggerTime, alarmIntent);
            }

            JSONObject response = new JSONObject();
            response.put("push_id", pushId);
            response.put("trigger_time", triggerTime);
            listener.onResult(new MocaaApiResult(1, response, null));
        } catch (Exception e) {
            MocaaLog.logError(TAG, e);
            listener.onResult(MocaaApiResult.resultFromError(MocaaError.SDK_INTERNAL_EXCEPTION, e));
        }
    }

    /**
     * An id that is not stored gives 100505.
     */
    void cancelLocalPushNotification(Activity activity, String pushId, MocaaListener.ApiListener listener) {
        if (!getLocalPushIds(activity).contains(pushId)) {
            listener.onResult(MocaaApiResult.resultFromErrorCode(MocaaError.SDK_PUSH_NOT_EXIST));
            return;
        }
        try {
            JSONObject pushInfo = new JSONObject(getLocalPushPreferences(activity).getString(pushId, "{}"));
            AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
            am.cancel(makeAlarmIntent(activity, pushId, pushInfo));
            removeLocalPushId(pushId);

            JSONObject response = new JSONObject();
            response.put("push_id", pushId);
            listener.onResult(new MocaaApiResult(1, response, null));
        } catch (JSONException e) {
            listener.onResult(MocaaApiResult.resultFromError(MocaaError.SDK_PUSH_CANCEL_FAILED, e));
        }
    }

    /**
     * Forgets a local push, once it has been opened or cancelled.
     */
    void removeLocalPushId(String pushId) {
        Set<String> pushIds = getLocalPushIds(activity);
        pushIds.remove(pushId);
        getLocalPushPreferences(activity).edit()
                .remove(pushId)
                .putStringSet("local_push_ids", pushIds)
                .commit();
    }

    /**
     * Response {"local_push_ids": [id, ...]}.
     */
    void localPushIDList(Activity activity, MocaaListener.ApiListener listener) {
        try {
            JSONObject response = new JSONObject();
            response.put("local_push_ids", new JSONArray(getLocalPushIds(activity)));
            listener.onResult(new MocaaApiResult(1, response, null));
        } catch (JSONException e) {
            listener.onResult(MocaaApiResult.resultFromError(MocaaError.SDK_PARSE_ERROR, e));
        }
    }

    /**
     * Response {"local_push_list": [{push_id, req_code, trigger_time, title, content, sound_name}, ...]}.
     */
    void localPushList(Activity activity, MocaaListener.ApiListener listener) {
        try {
            JSONArray list = new JSONArray();
            SharedPreferences prefs = getLocalPushPreferences(activity);
            for (String pushId : getLocalPushIds(activity)) {
                JSONObject pushInfo = new JSONObject(prefs.getString(pushId, "{}"));
                pushInfo.put("push_id", pushId);
                list.put(pushInfo);
            }
            JSONObject response = new JSONObject();
            response.put("local_push_list", list);
            listener.onResult(new MocaaApiResult(1, response, null));
        } catch (JSONException e) {
            listener.onResult(MocaaApiResult.resultFromError(MocaaError.SDK_PARSE_ERROR, e));
        }
    }

    /**
     * The alarms stay set: they belong to the app, not to this SDK instance.
     */
    void release(Activity activity) {
        this.activity = null;
    }
}
