package com.welbelor.mocaa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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
 * A local push set through PushManager is stored so that LpaBroadcastReceiver arms the same alarm
 * again after a reboot, and cancelling it leaves nothing to re-arm.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalPushTest {

    @Test
    public void bootReArmsStoredPushAndCancelForgetsIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager alarms = shadowOf(am);
        PushManager pushManager = new PushManager(activity);
        final List<MocaaApiResult> results = new ArrayList<MocaaApiResult>();

        pushManager.setLocalPushNotification(activity, "daily", "Title", "Come back", 3600, "chime", results::add);
        assertEquals(1, results.get(0).getResultCode());
        PendingIntent armed = alarms.peekNextScheduledAlarm().operation;

        // A reboot drops the alarm; the boot broadcast arms it again from storage.
        am.cancel(armed);
        assertNull(alarms.peekNextScheduledAlarm());
        new LpaBroadcastReceiver().onReceive(activity, new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowAlarmManager.ScheduledAlarm rearmed = alarms.peekNextScheduledAlarm();
        Intent fired = shadowOf(rearmed.operation).getSavedIntent();
        assertEquals("daily", fired.getStringExtra("push_id"));
        assertEquals("Title", fired.getStringExtra("title"));
        assertEquals("Come back", fired.getStringExtra("message"));
        assertEquals("chime", fired.getStringExtra("sound"));

        pushManager.cancelLocalPushNotification(activity, "daily", results::add);
        assertEquals(1, results.get(1).getResultCode());
        assertNull(alarms.peekNextScheduledAlarm());
        new LpaBroadcastReceiver().onReceive(activity, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull(alarms.peekNextScheduledAlarm());
        pushManager.cancelLocalPushNotification(activity, "daily", results::add);
        assertEquals(100505, results.get(2).getResultCode());
    }
}
