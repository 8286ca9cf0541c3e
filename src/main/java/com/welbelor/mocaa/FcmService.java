/*
 * Receives Firebase Cloud Messaging events and keeps the device push token. onMessageReceived
 * passes only non-empty data payloads to schedule. schedule may hold a wake lock for a duration
 * stored by setPushWakeUpDurationTime and forwards the payload to Sdk.onReceivePush. When that
 * call reports no success, it enqueues FcmJobIntentService to build the notification locally.
 * onNewToken stores the token in one static field and acquireToken fetches one into a second;
 * token() returns the first, falling back to the second.
 */
package com.welbelor.mocaa;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.PowerManager;

import androidx.core.app.JobIntentService;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.welbelor.ams.Sdk;
import com.welbelor.ams.interfaces.listener.OnReceivePushListener;
import com.welbelor.ams.interfaces.model.RequestOnReceivePush;
import com.welbelor.ams.interfaces.model.ResultReceivePush;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class FcmService extends FirebaseMessagingService {

    private static final String TAG = MocaaLog.Module.MocaaPush.toString();

    /**
     * Static, so both tokens are shared by every instance in the process and outlive a recreated
     * service, but not a process restart.
     */
    private static String TOKEN = "";
    private static String PASSIVE_TOKEN = "";

    private Timer mTimer;
    private PowerManager.WakeLock mCpuWakeLock;

    public FcmService() {
        MocaaLog.logDebug(TAG, "constructor call");
    }

    /**
     * wakelock을 설정한다.
     * @param wakeUpDuration 대기시간(millisecond 단위)
     */
    private void acquireCpuWakeLock(int wakeUpDuration) {

        // If a lock is already held, a new push neither takes a second lock nor extends the
        // running timer, so the lock ends at the first push's deadline. A duration of 0 or less
        // takes no lock at all.
        if (mCpuWakeLock != null) {
            return;
        }

        if (wakeUpDuration > 0) {
            MocaaLog.logDebug(TAG, "enter WakeLock: " + wakeUpDuration);
            PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
            // With these flags the screen turns on at full brightness when the lock is acquired
            // and stays lit briefly after release, rather than only the CPU being kept awake.
            mCpuWakeLock = pm.newWakeLock(
                PowerManager.SCREEN_BRIGHT_WAKE_LOCK |
                    PowerManager.ACQUIRE_CAUSES_WAKEUP |
                    PowerManager.ON_AFTER_RELEASE, "MocaaSDK:push message"
            );
            mCpuWakeLock.acquire();

            // A Timer is made for the held lock. Its task, the only one pending, ends the Timer's
            // thread and releases whatever lock is held when it fires.
            if (mTimer == null) mTimer = new Timer();

            mTimer.schedule(
                new TimerTask() {
                    @Override
                    public void run() {
                        MocaaLog.logDebug(TAG, "run WakeLock");
                        mTimer.cancel();
                        mTimer = null;
                        releaseCpuLock();
                    }
                },
                wakeUpDuration);
        }


    }

    /**
     * 실 기기가 사용하는 Google Play Service의 token을 가져온다.
     */
    public static void acquireToken() {
        // The fetch is asynchronous and has no failure listener. token() may therefore still
        // return empty right after this call, and a failed fetch leaves PASSIVE_TOKEN empty so a
        // later call tries again.
        if (PASSIVE_TOKEN.isEmpty()) {
            FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                @Override
                public void onSuccess(InstanceIdResult instanceIdResult) {
                    PASSIVE_TOKEN = instanceIdResult.getToken();
                    MocaaLog.logDebug(TAG, "acquire token: " + PASSIVE_TOKEN);
                }
            });
        }
    }

    /**
     * WakeLock을 해지한다.
     */
    private void releaseCpuLock() {
        if (mCpuWakeLock != null) {
            mCpuWakeLock.release();
            // Clearing the field lets the next push acquire a fresh lock, and the null check makes
            // a repeated call do nothing.
            mCpuWakeLock = null;
            MocaaLog.logDebug(TAG, "release WakeLock");
        }
    }

    private void schedule(Map<String, String> data) {
        int wakeUpDuration = 0;
        try {
            SharedPreferences sharedPreferences = getSharedPreferences("WZPush", Context.MODE_PRIVATE);
            // The duration is in milliseconds, as written by setPushWakeUpDurationTime. A missing
            // key or a read failure gives 0, which skips the wake lock.
            wakeUpDuration = sharedPreferences.getInt("WakeUpDurationTime", 0);
        } catch (Exception e) {
            wakeUpDuration = 0;
        }
        acquireCpuWakeLock(wakeUpDuration);

        // The payload is copied into a Bundle now because the callback below runs later and needs
        // it for the job intent.
        final Bundle pushBundle = new Bundle();
        Set<String> keys = data.keySet();
        Iterator<String> iterator = keys.iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            String value = data.get(key);
            pushBundle.putString(key, value);
        }
        JSONObject push_data = new JSONObject(data);
        RequestOnReceivePush requestOnReceivePush = new RequestOnReceivePush();
        requestOnReceivePush.setPushData(push_data);
        Sdk.onReceivePush(requestOnReceivePush, new OnReceivePushListener() {
            @Override
            public void onResult(ResultReceivePush resultReceivePush) {
                if (resultReceivePush.isSuccess()) {

                    JSONObject logData = new JSONObject();
                    try {
                        logData.put("req_id", resultReceivePush.getReqId());
                        logData.put("token", resultReceivePush.getToken());
                    } catch (JSONException e) {}
                    // On success only req_id and token are reported. A JSONException is ignored,
                    // so logData may carry fewer fields. In either branch the wake lock is
                    // released only by the timer.
                    MocaaSDK.getSdk().sendPlatformLog(null, logData.toString(), MocaaLog.LogCategory.LOG.toString(), MocaaLog.LogAction.LOG1.toString(), null);

                } else {
                    final Intent i = new Intent();
                    i.putExtra("push_info", pushBundle);
                    // LpaBroadcastReceiver also uses job ID 1. JobIntentService expects a single
                    // ID per service class across all enqueueWork calls.
                    JobIntentService.enqueueWork(getApplicationContext(), FcmJobIntentService.class, 1, i);
                }
            }
        });
    }

    static void setPushWakeUpDurationTime(Context context, int duration) {
        if (context == null) {
            return;
        }
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences("WZPush", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt("WakeUpDurationTime", duration);
            // commit writes synchronously. Any failure is swallowed, and the earlier duration
            // stays in effect.
            editor.commit();
        } catch (Exception e) {
        }
    }

    /**
     * 서비스에서 받은 push token을 리턴한다.
     * @return token
     */
    public static String token() {
        // Once TOKEN is filled from PASSIVE_TOKEN, it keeps that value until onNewToken replaces
        // it.
        if (TOKEN.isEmpty() && !PASSIVE_TOKEN.isEmpty()) {
            TOKEN = PASSIVE_TOKEN;
        }
        return TOKEN;
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        String from = remoteMessage.getFrom();
        MocaaLog.logDebug(TAG, "received message: from " + from);

        Map<String, String> data = remoteMessage.getData();
        // A message that has only a notification payload is logged but not scheduled.
        if (data.size() > 0) {
            MocaaLog.logDebug(TAG,  "receive data: " + data.toString());
            schedule(data);
        }

        RemoteMessage.Notification notification = remoteMessage.getNotification();
        if (notification != null) {
            MocaaLog.logDebug(TAG,  "receive notification: " + notification.getBody());
        }
    }

    /**
     * instance id가 재발급되었을때 호출한다.
     */
    @Override
    public void onNewToken(String token) {
        TOKEN = token;
        MocaaLog.logDebug(TAG, "generated fcm token: " + TOKEN);
    }

}
