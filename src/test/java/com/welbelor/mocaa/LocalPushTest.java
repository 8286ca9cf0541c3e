package com.welbelor.mocaa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.welbelor.mocaa.result.MocaaApiResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Local pushes set through PushManager are listed and stored so that LpaBroadcastReceiver arms the
 * same alarms again after a reboot; a cancelled one is left out, and an unknown id gives 100505.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalPushTest {

    @Test
    public void bootReArmsStoredPushesAndCancelForgetsOne() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager alarms = shadowOf(am);
        PushManager pushManager = new PushManager(activity);
        final List<MocaaApiResult> results = new ArrayList<MocaaApiResult>();

        pushManager.setLocalPushNotification(activity, "daily", "Title", "Come back", 3600, "chime", results::add);
        assertEquals(1, results.get(0).getResultCode());
        PendingIntent armed = alarms.peekNextScheduledAlarm().operation;
        pushManager.setLocalPushNotification(activity, "weekly", "Boss", "Boss is up", 7200, "", results::add);
        pushManager.localPushList(activity, results::add);
        assertEquals(2, results.get(2).getResponse().getJSONArray("local_push_list").length());

        // A reboot drops the alarms; the boot broadcast arms them again from storage, with the same
        // PendingIntent, so a cancel after the reboot still finds the alarm.
        alarms.getScheduledAlarms().forEach(alarm -> am.cancel(alarm.operation));
        assertNull(alarms.peekNextScheduledAlarm());
        new LpaBroadcastReceiver().onReceive(activity, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(2, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm rearmed = alarms.peekNextScheduledAlarm();
        assertSame(armed, rearmed.operation);
        Intent fired = shadowOf(rearmed.operation).getSavedIntent();
        assertEquals("daily", fired.getStringExtra("push_id"));
        assertEquals("Title", fired.getStringExtra("title"));
        assertEquals("Come back", fired.getStringExtra("message"));
        assertEquals("chime", fired.getStringExtra("sound"));

        pushManager.cancelLocalPushNotification(activity, "daily", results::add);
        assertEquals(1, results.get(3).getResultCode());
        assertEquals(1, alarms.getScheduledAlarms().size());
        alarms.getScheduledAlarms().forEach(alarm -> am.cancel(alarm.operation));
        new LpaBroadcastReceiver().onReceive(activity, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals("weekly", shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent().getStringExtra("push_id"));
        pushManager.localPushIDList(activity, results::add);
        assertEquals("[\"weekly\"]", results.get(4).getResponse().getJSONArray("local_push_ids").toString());
        pushManager.cancelLocalPushNotification(activity, "daily", results::add);
        assertEquals(100505, results.get(5).getResultCode());
    }
}
