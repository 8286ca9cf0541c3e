/*
 * Handles two kinds of broadcast. After boot, it sets again the local push alarms stored in the
 * WZLocalPush preferences. Any other intent, such as one of those alarms firing, has its extras
 * copied into a "push_info" bundle and enqueued to FcmJobIntentService, which posts the
 * notification.
 */
package com.welbelor.mocaa;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.JobIntentService;

import java.util.Iterator;
import java.util.Set;

import org.json.JSONObject;

public class LpaBroadcastReceiver extends BroadcastReceiver {

    private static String TAG = MocaaLog.Module.MocaaPush.toString();

    @Override
    public void onReceive(Context context, Intent intent) {
        intent.getAction();
        // The loop body runs once; the boot branch uses break to skip the job enqueue.
        do {
            try {
                if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
                    resetLocalPushAlarm(context);
                    break;
                }

                Bundle pushBundle = intent.getExtras();
                final Bundle pushServiceBundle = new Bundle();
                // Each extra is read with getString, so a value of another type is copied as null.
                // An intent without extras fails on keySet, and the exception is only logged.
                Set<String> keys = pushBundle.keySet();
                Iterator<String> iterator = keys.iterator();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    String value = pushBundle.getString(key);
                    pushServiceBundle.putString(key, value);
                }
                Intent i = new Intent();
                i.putExtra("push_info", pushServiceBundle);
                JobIntentService.enqueueWork(context, FcmJobIntentService.class, 1, i);

            } catch(Exception e) {
                MocaaLog.logError(TAG, e);
            }
        } while (false);
    }

    private void resetLocalPushAlarm(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("WZLocalPush", Context.MODE_PRIVATE);

        // Each id in local_push_ids names a preference that holds the alarm as JSON. Empty entries
        // are skipped. The first malformed entry throws and ends the loop, leaving the remaining
        // alarms unset.
        Set<String> pushIds = sharedPreferences.getStringSet("local_push_ids", null);
        if (pushIds != null) {
            try {
                for (String pushId : pushIds) {
                    String pushInfoString = sharedPreferences.getString(pushId, "");
                    if (pushInfoString.isEmpty()) continue;

                    JSONObject pushInfo = new JSONObject(pushInfoString);
                    int alarmId = pushInfo.optInt("req_code");
                    long triggerTime = pushInfo.optLong("trigger_time");

                    // Only alarms still in the future are set again; past ones are dropped.
                    if (System.currentTimeMillis() < triggerTime) {
                        Intent pushIntent = new Intent(context, LpaBroadcastReceiver.class);
                        pushIntent.putExtra("push_id", pushId);
                        pushIntent.putExtra("title", pushInfo.optString("title"));
                        pushIntent.putExtra("message", pushInfo.optString("content"));
                        pushIntent.putExtra("sound", pushInfo.optString("sound_name"));

                        // req_code serves as the request code. With FLAG_UPDATE_CURRENT, an alarm
                        // with the same code replaces the earlier one's extras instead of adding a
                        // second alarm, and a missing req_code gives 0.
                        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, alarmId, pushIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                        // The alarm is exact and allowed while idle from M on, exact from KitKat,
                        // and a plain set before that; each uses wall-clock time and wakes the
                        // device.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerTime, alarmIntent);
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            am.setExact(AlarmManager.RTC_WAKEUP, triggerTime, alarmIntent);
                        } else {
                            am.set(AlarmManager.RTC_WAKEUP, triggerTime, alarmIntent);
                        }
                    }
                }
            } catch (Exception e) {
                MocaaLog.logError(TAG, "raise exception in LpaBroadcastReceiver.resetLocalPushAlarm() : " + e.getLocalizedMessage());
            }
        }
    }
}
