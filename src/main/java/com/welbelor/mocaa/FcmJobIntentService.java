/*
 * Builds and posts a local notification for one push payload handed over as a "push_info" bundle.
 * onHandleWork runs on the job's worker thread and starts an AsyncTask. That task turns the bundle
 * into a parameter map through PushController.parseParams, builds the notification with
 * createNotification and hands it to PushController.sendNotification, while onHandleWork blocks
 * until the task ends. createNotification first resolves the channel through getChannelName,
 * creating the channel on Android O and later. It then uses either the standard builder styles or
 * a RemoteViews layout named by the payload. Any exception along the way is logged and no
 * notification is posted.
 */
package com.welbelor.mocaa;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;

import java.util.Map;
import java.util.concurrent.ExecutionException;

public class FcmJobIntentService extends JobIntentService {

    private final static String TAG = MocaaLog.Module.MocaaPush.toString();

    private Notification createNotification(Map<String, Object> pushParams) throws Exception {
        Notification notification;

        String channelName = getChannelName(pushParams);
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // "grade" must hold an Integer. If it is missing, unboxing throws NullPointerException and
        // the catch in onHandleWork drops the whole push. On O and later the grade is the channel
        // importance; before O it is turned into a priority below.
        int importance = (Integer)pushParams.get("grade");
        // A channel is created only when none with this ID exists, so importance, light and
        // vibration are fixed by the first push on that channel, and a later grade for it changes
        // nothing here. The channel name doubles as its ID.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager.getNotificationChannel(channelName) == null) {
            NotificationChannel channel = new NotificationChannel(channelName, channelName, importance);
            channel.setLightColor(Color.GREEN);
            channel.enableVibration(true);
            long[] vibrationPattern = {500, 100, 500, 100};
            channel.setVibrationPattern(vibrationPattern);
            notificationManager.createNotificationChannel(channel);
        }

        String customResourceId = (String)pushParams.get("custom_resource_id");
        // A value of exactly "-" selects the app-wide layout saved under
        // DEFAULT_CUSTOM_PUSH_LAYOUT in the SDK preferences; any other value is itself a layout
        // name. custom_resource_id must be present, because a null goes to the else branch and
        // fails on length().
        boolean useDefaultCustom = "-".equals(customResourceId);

        int notiLayout = 0;
        boolean useCustomLayout = false;

        MocaaSDKImp mocaaSDK = MocaaSDK.getSdk();
        if (useDefaultCustom) {
            String defaultResourceId = mocaaSDK.getConfig().getPreferences().getString("DEFAULT_CUSTOM_PUSH_LAYOUT", "");
            if (defaultResourceId.length() > 0) {
                // getIdentifier returns 0 when the app package has no layout of that name, so an
                // unknown name leaves useCustomLayout false and the standard notification is built
                // instead.
                notiLayout = getResources().getIdentifier(defaultResourceId, "layout", getApplicationContext().getPackageName());
                if (notiLayout > 0) {
                    useCustomLayout = true;
                }
            }
        } else {
            if (customResourceId.length() > 0) {
                notiLayout = getResources().getIdentifier(customResourceId, "layout", getApplicationContext().getPackageName());
                if (notiLayout > 0) {
                    useCustomLayout = true;
                }
            }
        }


        if (!useCustomLayout) {
            NotificationCompat.Builder nicBuilder = new NotificationCompat.Builder(this, channelName)
                    .setContentTitle((String) pushParams.get("title"))
                    .setContentText((String) pushParams.get("message"))
                    .setSmallIcon((Integer) pushParams.get("small_icon_id"))
                    .setSound((Uri) pushParams.get("sound"))
                    .setContentIntent((PendingIntent) pushParams.get("intent"))
                    .setWhen(System.currentTimeMillis())
                    .setStyle(new NotificationCompat.BigTextStyle().bigText((String) pushParams.get("message")))
                    .setTicker((String) pushParams.get("title"))
                    .setAutoCancel(true);

            if (pushParams.get("icon") != null) {
                nicBuilder.setLargeIcon((Bitmap) pushParams.get("icon"));
            }

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                // Android before O has no channels, so the grade is shifted into the builder
                // priority range. Grade 4 gives 4 - 3 = 1 (PRIORITY_HIGH), grade 3 gives 0
                // (PRIORITY_DEFAULT) and grade 2 gives -1 (PRIORITY_LOW).
                nicBuilder.setPriority(importance - NotificationManager.IMPORTANCE_DEFAULT); // NotificationManager.IMPORTANCE_DEFAULT = 3
            }

            // With an image, BigPictureStyle wraps the same builder, so the expanded view shows
            // the bitmap, with the title as its heading and the message as summary text.
            if (pushParams.get("image") != null) {
                notification = new NotificationCompat.BigPictureStyle(nicBuilder)
                        .bigPicture((Bitmap) pushParams.get("image"))
                        .setBigContentTitle((String) pushParams.get("title"))
                        .setSummaryText((String) pushParams.get("message")).build();
            } else {
                notification = nicBuilder.build();
            }
        } else {
            // The custom layout must contain views with the IDs custom_title and custom_contents,
            // which receive the title and message. The builder gets no content title or text of
            // its own.
            int customTitleView = getResources().getIdentifier("custom_title", "id", getApplicationContext().getPackageName());
            int customMessageView = getResources().getIdentifier("custom_contents", "id", getApplicationContext().getPackageName());

            RemoteViews notiView = new RemoteViews(getApplicationContext().getPackageName(), notiLayout);
            notiView.setTextViewText(customTitleView, (String) pushParams.get("title"));
            notiView.setTextViewText(customMessageView, (String) pushParams.get("message"));

            NotificationCompat.Builder nicBuilder = new NotificationCompat.Builder(this, channelName)
                                                    .setSmallIcon((Integer) pushParams.get("small_icon_id"))
                                                    .setSound((Uri) pushParams.get("sound"))
                                                    .setContentIntent((PendingIntent) pushParams.get("intent"))
                                                    .setWhen(System.currentTimeMillis())
                                                    .setCustomContentView(notiView)
                                                    .setTicker((String) pushParams.get("title"))
                                                    .setAutoCancel(true);

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                nicBuilder.setPriority(importance - NotificationManager.IMPORTANCE_DEFAULT); // NotificationManager.IMPORTANCE_DEFAULT = 3
            }

            notification = nicBuilder.build();
        }

        return notification;
    }

    /**
     * Returns the first non-empty value of: the payload's "channel" entry, the application label,
     * the label of the main activity reported by PushController, and finally "default". A
     * NameNotFoundException from the activity lookup is swallowed and falls through to "default",
     * so the result is never empty.
     */
    private String getChannelName(Map<String, Object> pushParams) {
        String channelName = "";
        try {
            if (pushParams.containsKey("channel")) {
                channelName = pushParams.get("channel").toString();
            }
            if (TextUtils.isEmpty(channelName)) {
                channelName = getApplicationInfo().loadLabel(getPackageManager()).toString();
            }
            if (TextUtils.isEmpty(channelName)) {
                Class<?> cls = PushController.getInstance().getMainActivityClass(this);
                ComponentName componentName = new ComponentName(this, cls);
                channelName = getPackageManager().getActivityInfo(componentName, PackageManager.GET_META_DATA).loadLabel(getPackageManager()).toString();
            }
        } catch(PackageManager.NameNotFoundException exception) {
        }

        if (TextUtils.isEmpty(channelName)) {
            channelName = "default";
        }

        return  channelName;
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        final Bundle pushInfo = intent.getBundleExtra("push_info");
        final PushController sharedInstance = PushController.getInstance();
        // The anonymous AsyncTask needs this instance for parseParams and sendNotification; "this"
        // inside the task would refer to the task itself.
        final FcmJobIntentService service = this;

        AsyncTask<Void, Void, Void> task = (new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    MocaaLog.logDebug(TAG, "FcmJobIntentService.onStartJob");

                    Map<String, Object> pushParams = sharedInstance.parseParams(service, pushInfo);
                    Notification notification = createNotification(pushParams);
                    sharedInstance.sendNotification(service, notification);
                } catch(Exception ex) {
                    // Because failures in parsing, building or posting are caught here, task.get()
                    // below returns normally for them; they are only logged.
                    MocaaLog.logError(TAG, ex);
                }
                return null;
            }
        }).execute();

        // The job, and the wake lock held for it, lasts until the notification has been posted.
        try {
            task.get();
        } catch (InterruptedException | ExecutionException ex) {
            MocaaLog.logError(TAG, ex);
        }
    }
}
