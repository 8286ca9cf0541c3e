/*
 * Exercises the push code under Robolectric against the StandInServer: device, tag and setting
 * calls, FCM messages, local push alarms and the notifications they post. setUp sets the
 * welbelor.server property and initializes MocaaSDK, then waits for its first result. call hands a
 * collecting listener to one SDK request and returns the first result once it arrives. await polls
 * a condition while idling the main looper. The server's MocaaStore records are read directly to
 * confirm each call. Notifications are read from the NotificationManager shadow, and a tap is
 * mimicked by giving the intent saved in a notification's PendingIntent to
 * MocaaSDKPlugin.onNewIntent. Reboots are mimicked by cancelling every scheduled alarm and sending
 * ACTION_BOOT_COMPLETED to LpaBroadcastReceiver.
 */
package com.welbelor.mocaa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;

import com.google.firebase.messaging.RemoteMessage;
import com.unity3d.player.UnityPlayer;
import com.welbelor.mocaa.result.MocaaApiResult;
import com.welbelor.mocaa.result.MocaaListener;
import com.welbelor.mocaa.result.MocaaResult;
import com.welbelor.muorigin.sdk.MocaaSDKPlugin;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import standin.MocaaStore;
import standin.StandInServer;

/**
 * The push jobs against the stand-in server: the device, tag and setting calls (MocaaSDK and the
 * plugin), FCM messages and local push alarms ending in notifications whose tap opens the push, and
 * local pushes armed again after a reboot.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private StandInServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0);
        System.setProperty("welbelor.server", server.url());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        Bundle options = TestSupport.options();
        final List<MocaaResult> results = new ArrayList<MocaaResult>();
        // The initialize listener gets three values; only the result is kept, and setUp goes on
        // once one has arrived.
        MocaaSDK.initialize(activity, options, (result, isOpen, message) -> results.add(result));
        await(() -> !results.isEmpty());
    }

    @After
    public void tearDown() {
        System.clearProperty("welbelor.server");
        server.stop();
    }

    /**
     * Checks at most 500 times with 10 ms sleeps in between, about 5 s plus the cost of the
     * checks, idling the main looper before each sleep. After the loop it idles once more and
     * checks again, so a condition made true by that last idle still passes. A Callable is used so
     * conditions may throw.
     */
    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        ShadowLooper.idleMainLooper();
        assertTrue(done.call());
    }

    /**
     * Only the first result is returned; any later calls of the same listener are ignored.
     */
    private static MocaaApiResult call(Consumer<MocaaListener.ApiListener> request) throws Exception {
        final List<MocaaApiResult> results = new ArrayList<MocaaApiResult>();
        request.accept(results::add);
        await(() -> !results.isEmpty());
        return results.get(0);
    }

    @Test
    public void deviceTagsAndSettingsReachTheServer() throws Exception {
        // The Device is looked up once, and its fields are read after each call, so the test
        // relies on the server updating this same object.
        MocaaStore.Device device = server.mocaa.devices.get(MocaaDevice.getCachedUUID());
        // Each request is judged twice: by a server return code of 1 and by the Device field it
        // should change, here the FCM token.
        assertEquals(1, call(l -> MocaaSDK.registDevice(activity, l)).getServerReturnCode());
        assertEquals(FcmService.token(), device.token);
        assertEquals(1, call(l -> MocaaSDK.updatePushDevice(activity, 1001, "pin-1", l)).getServerReturnCode());
        assertEquals(1001, device.gameAccountNo);
        assertEquals(1, call(l -> MocaaSDK.registTag(activity, "guild-7", l)).getServerReturnCode());
        assertTrue(device.tags.contains("guild-7"));
        assertEquals(1, call(l -> MocaaSDK.deleteTag(activity, "guild-7", l)).getServerReturnCode());
        assertTrue(device.tags.isEmpty());
        // Deleting a tag that is already gone must not return 1.
        assertNotEquals(1, call(l -> MocaaSDK.deleteTag(activity, "guild-7", l)).getServerReturnCode());
        // With a null listener there is no result to wait on, so the test polls the device's tags
        // instead.
        MocaaSDK.getSdk().registTag(activity, "guild-8", null);
        await(() -> device.tags.contains("guild-8"));

        // The plugin's push settings: its listeners only log, so the server's state tells.
        MocaaSDKPlugin.SetPushNotification(true, false, true, false);
        MocaaSDKPlugin.UpdatePushnotification("1001");
        // Both plugin calls only log, so the test waits for the server's Device to show the push
        // setting off and the key "1001".
        await(() -> !device.gamePushAllow && "1001".equals(device.pushKey));
        MocaaApiResult settings = call(l -> MocaaSDK.getPushNotification(activity, "", l));
        assertFalse(settings.getResponse().getBoolean("game_push_allow"));
        assertEquals("1001", settings.getResponse().getString("push_key"));

        // After the device is deleted its uuid is gone from the server, and reading its settings
        // no longer returns 1.
        assertEquals(1, call(l -> MocaaSDK.deleteDevice(activity, l)).getServerReturnCode());
        assertFalse(server.mocaa.devices.containsKey(device.uuid));
        assertNotEquals(1, call(l -> MocaaSDK.getPushNotification(activity, "", l)).getServerReturnCode());
    }

    /**
     * Scans every posted notification for one whose EXTRA_TITLE matches, and returns the intent
     * saved in its contentIntent; the first match wins, and no match fails the test.
     */
    private static Intent tap(Context context, String title) {
        for (Notification n : shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            if (title.equals(n.extras.getString(Notification.EXTRA_TITLE))) {
                return shadowOf(n.contentIntent).getSavedIntent();
            }
        }
        throw new AssertionError("no notification " + title);
    }

    @Test
    public void messagesAndAlarmsPostNotificationsWhoseTapOpensThePush() throws Exception {
        final List<String> links = new ArrayList<String>();
        MocaaSDK.registerDeepLinkHandler(activity, (accountNo, link) -> links.add(link));
        // Sets a 5000 ms wake-up time; the held wake lock checked after the two shown messages is
        // its effect.
        MocaaSDK.setPushNotificationWakeUpDurationTime(5000);
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // create runs the service's lifecycle, so onMessageReceived can be called on it directly.
        FcmService fcm = Robolectric.buildService(FcmService.class).create().get();

        // A push AMS knows (its req_id came with a login) is only logged; those without req_id are shown.
        MocaaSDK.getSdk().notifyLogin("req-1", "login-token-1");
        fcm.onMessageReceived(new RemoteMessage.Builder("sender").addData("req_id", "req-1").build());
        // getOrDefault covers the time before any platform log exists.
        await(() -> server.mocaa.logs.getOrDefault("platform", new ArrayList<>()).stream().anyMatch(e -> e.body.toString().contains("req-1")));
        fcm.onMessageReceived(new RemoteMessage.Builder("sender").addData("title", "Siege").addData("message", "In 10 minutes")
                .addData("push_no", "101").addData("deep_link", "wmp://deeplink#siege/3").build());
        // Moves SystemClock on 5 ms between the two messages.
        SystemClock.sleep(5);
        fcm.onMessageReceived(new RemoteMessage.Builder("sender").addData("title", "Gift").addData("push_no", "102").build());
        // Only the two messages without req_id post notifications.
        await(() -> shadowOf(notifications).size() == 2);
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        // A local push alarm fires through LpaBroadcastReceiver.
        MocaaSDK.setLocalPushNotification(activity, "daily", "Daily reward", "Come back", 60, "", r -> { });
        SystemClock.sleep(5);
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // Instead of waiting an hour, the test takes the next scheduled alarm's PendingIntent and
        // hands its saved intent straight to a new receiver.
        new LpaBroadcastReceiver().onReceive(activity, shadowOf(shadowOf(alarms).peekNextScheduledAlarm().operation).getSavedIntent());
        await(() -> shadowOf(notifications).size() == 3);

        // Tapping hands the push bundle to the game's activity, which passes it on through the plugin.
        MocaaSDKPlugin.onNewIntent(activity, tap(activity, "Siege"));
        MocaaStore.Device device = server.mocaa.devices.get(MocaaDevice.getCachedUUID());
        await(() -> device.opened.contains(101) && links.contains("siege/3"));
        MocaaSDKPlugin.onNewIntent(activity, tap(activity, "Gift"));
        await(() -> device.opened.contains(102));
        MocaaSDKPlugin.onNewIntent(activity, tap(activity, "Daily reward"));
        // Once the local push has been tapped, no local push ids remain. Only one link was heard,
        // because Gift carried none, and no notification was added or removed.
        assertEquals(0, call(l -> MocaaSDK.localPushIDList(activity, l)).getResponse().getJSONArray("local_push_ids").length());
        assertEquals(1, links.size());
        assertEquals(3, shadowOf(notifications).size());
        // A plain Intent carries no push, so onNewIntent reports 100503.
        assertEquals(100503, call(l -> MocaaSDK.onNewIntent(activity, new Intent(), l)).getResultCode());

        // The display job ends only once its notification is posted.
        Bundle push = new Bundle();
        push.putString("title", "Raid");
        push.putString("push_no", "103");
        // onHandleWork is called on the test thread and checked with no await, so the notification
        // must already be posted when it returns.
        Robolectric.buildService(FcmJobIntentService.class).create().get().onHandleWork(new Intent().putExtra("push_info", push));
        assertEquals(4, shadowOf(notifications).size());
    }

    @Test
    public void bootReArmsStoredLocalPushesAndCancelForgetsOne() throws Exception {
        AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager alarms = shadowOf(am);
        // The sound "chime" is stored with the push; the daily alarm is due first, so it is the
        // next scheduled one and is kept as armed.
        assertEquals(1, call(l -> MocaaSDK.setLocalPushNotification(activity, "daily", "Title", "Come back", 3600, "chime", l)).getResultCode());
        PendingIntent armed = alarms.peekNextScheduledAlarm().operation;
        call(l -> MocaaSDK.setLocalPushNotification(activity, "weekly", "Boss", "Boss is up", 7200, "", l));
        assertEquals(2, call(l -> MocaaSDK.localPushList(activity, l)).getResponse().getJSONArray("local_push_list").length());

        // A reboot drops the alarms; the boot broadcast arms them again from storage, with the same
        // PendingIntent, so a cancel after the reboot still finds the alarm.
        alarms.getScheduledAlarms().forEach(alarm -> am.cancel(alarm.operation));
        // The boot broadcast must rebuild both alarms from storage.
        new LpaBroadcastReceiver().onReceive(activity, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(2, alarms.getScheduledAlarms().size());
        // The daily alarm, 3600 s against the weekly's 7200 s, comes first again and uses the same
        // PendingIntent object.
        assertSame(armed, alarms.peekNextScheduledAlarm().operation);
        Intent fired = shadowOf(armed).getSavedIntent();
        // The fired intent carries push_id, title, message and sound as stored; here they are
        // joined with "/" into one string.
        assertEquals("daily/Title/Come back/chime", fired.getStringExtra("push_id") + "/" + fired.getStringExtra("title")
                + "/" + fired.getStringExtra("message") + "/" + fired.getStringExtra("sound"));

        assertEquals(1, call(l -> MocaaSDK.cancelLocalPushNotification(activity, "daily", l)).getResultCode());
        // The cancel removes the daily alarm and leaves the weekly one.
        assertEquals(1, alarms.getScheduledAlarms().size());
        alarms.getScheduledAlarms().forEach(alarm -> am.cancel(alarm.operation));
        // A second reboot re-arms only weekly, so the cancel also removed daily from storage.
        new LpaBroadcastReceiver().onReceive(activity, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals("weekly", shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent().getStringExtra("push_id"));
        assertEquals("[\"weekly\"]", call(l -> MocaaSDK.localPushIDList(activity, l)).getResponse().getJSONArray("local_push_ids").toString());
        // Cancelling an id that is no longer stored reports 100505.
        assertEquals(100505, call(l -> MocaaSDK.cancelLocalPushNotification(activity, "daily", l)).getResultCode());
    }
}
