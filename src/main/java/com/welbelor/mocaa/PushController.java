package com.welbelor.mocaa;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Turns a push bundle (String values from an FCM data message or a local push alarm) into the
 * values FcmJobIntentService builds its notification from, and posts that notification. Tapping
 * it opens the app's launcher activity with the bundle MocaaSDKImp.handlePushIntent reads.
 */
public class PushController {

    private static final String TAG = MocaaLog.Module.MocaaPush.toString();
    private static PushController sInstance;

    private PushController() {
    }

    public static synchronized PushController getInstance() {
        if (sInstance == null) {
            sInstance = new PushController();
        }
        return sInstance;
    }

    /**
     * The launcher activity of this app, or null when there is none.
     */
    public Class<?> getMainActivityClass(Context context) {
        try {
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            ComponentName component = (launchIntent != null) ? launchIntent.getComponent() : null;
            return (component != null) ? Class.forName(component.getClassName()) : null;
        } catch (ClassNotFoundException e) {
            MocaaLog.logError(TAG, e);
            return null;
        }
    }

    private static int parseInt(String value, int defaultValue) {
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    private static Bitmap loadBitmap(String link) {
        if (TextUtils.isEmpty(link)) {
            return null;
        }
        try {
            InputStream input = new URL(link).openStream();
            try {
                return BitmapFactory.decodeStream(input);
            } finally {
                input.close();
            }
        } catch (Exception e) {
            MocaaLog.logError(TAG, e);
            return null;
        }
    }

    /**
     * Fills grade, custom_resource_id, title, message, small_icon_id, sound and intent; icon,
     * image and channel only when the push names them. Runs off the main thread, since the images
     * are downloaded here.
     */
    public Map<String, Object> parseParams(Context context, Bundle pushInfo) {
        Map<String, Object> params = new HashMap<String, Object>();

        String title = pushInfo.getString("title");
        if (TextUtils.isEmpty(title)) {
            title = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        }
        params.put("title", title);
        params.put("message", pushInfo.getString("message", ""));
        params.put("grade", parseInt(pushInfo.getString("grade"), NotificationManager.IMPORTANCE_DEFAULT));
        params.put("custom_resource_id", pushInfo.getString("custom_resource_id", ""));

        int smallIcon = MocaaUtils.getApplicationIcon(context);
        params.put("small_icon_id", (smallIcon > 0) ? smallIcon : android.R.drawable.sym_def_app_icon);

        // A sound names a raw resource of the app; without one the default notification sound plays.
        String sound = pushInfo.getString("sound");
        int soundId = TextUtils.isEmpty(sound) ? 0
                : context.getResources().getIdentifier(sound, "raw", context.getPackageName());
        params.put("sound", (soundId > 0)
                ? Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + soundId)
                : RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

        if (!TextUtils.isEmpty(pushInfo.getString("channel"))) {
            params.put("channel", pushInfo.getString("channel"));
        }
        Bitmap icon = loadBitmap(pushInfo.getString("icon_url"));
        if (icon != null) {
            params.put("icon", icon);
        }
        Bitmap image = loadBitmap(pushInfo.getString("image_url"));
        if (image != null) {
            params.put("image", image);
        }

        // The bundle handlePushIntent reads: push_no for a server push, push_id for a local one.
        Bundle openBundle = new Bundle();
        openBundle.putInt("push_no", parseInt(pushInfo.getString("push_no"), 0));
        openBundle.putString("push_id", pushInfo.getString("push_id", ""));
        if (pushInfo.getString("deep_link") != null) {
            openBundle.putString("deep_link", pushInfo.getString("deep_link"));
        }
        openBundle.putInt("game_account_no", parseInt(pushInfo.getString("game_account_no"), 0));

        Intent intent = new Intent(context, getMainActivityClass(context));
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(MocaaSDKImp.WELBELOR_SDK_kPUSH_NOTIFICATION_EXTRA_BUNDLE, openBundle);
        // A distinct request code per push keeps each notification's extras apart.
        int requestCode = (int) (System.currentTimeMillis() % Integer.MAX_VALUE);
        params.put("intent", PendingIntent.getActivity(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

        return params;
    }

    public void sendNotification(Context context, Notification notification) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify((int) (System.currentTimeMillis() % Integer.MAX_VALUE), notification);
    }
}
