/*
 * Robolectric tests of study alarms. The first test saves alarm 5 through SetAlarm, then fires the
 * PendingIntent that the AlarmManager shadow recorded. It checks that exactly one notification is
 * posted with the alarm text and that the notification opens MPSMainPager. The second test skips
 * scheduling: it broadcasts "alarm_killed" with an Alarm and a timeout of 10. It then checks that
 * notification 7 shows the label and the silenced text for 10, and opens SetAlarm on alarm 7.
 */
package com.android.galnotec.phone.clock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.galnotec.phone.huawei.R;
import com.ralrano.AppEnv;
import com.ralrano.ui.MPSMainPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** Study alarms: a set alarm goes off as a notification; a silenced alarm's notification opens its setting. */
@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {

    @Test
    public void setAlarmGoesOffAsNotification() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // alarm_id 5 selects the alarm SetAlarm edits; the label is set before saving, and saving
        // is what schedules it.
        SetAlarm set = Robolectric.buildActivity(SetAlarm.class, new Intent(app, SetAlarm.class).putExtra("alarm_id", 5)).setup().get();
        ((EditText) set.findViewById(R.id.set_alarm_label)).setText("Read chapter 2");
        set.findViewById(R.id.set_alarm_save).performClick();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Returns null when nothing was scheduled, which is why the not-null check comes before
        // the alarm is used.
        ShadowAlarmManager.ScheduledAlarm due = alarms.getNextScheduledAlarm();
        assertNotNull(due);
        // Sends the recorded operation at once, as the system would at the alarm's time, with no
        // real waiting.
        due.operation.send();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Counts every notification posted, so exactly one means the alarm produced no extra ones.
        AppEnv.waitUntil(() -> shadowOf(nm).size() == 1);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals(app.getString(ralrano.core.R.string.alarm_clock_worn), n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(MPSMainPager.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void silencedAlarmNotificationOpensItsSetting() {
        Application app = RuntimeEnvironment.getApplication();
        Alarm alarm = new Alarm();
        alarm.id = 7;
        alarm.time = 1000L;
        alarm.label = "Read chapter 3";
        // setPackage limits delivery to this app's own receivers; the extras give the alarm to
        // report and the silence timeout, 10, which reappears in the message text.
        app.sendBroadcast(new Intent("alarm_killed").setPackage(app.getPackageName())
                .putExtra("intent.extra.alarm", alarm).putExtra("alarm_killed_timeout", 10));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up by id 7, the alarm's id, so the receiver must post it
        // under that id.
        AppEnv.waitUntil(() -> shadowOf(nm).getNotification(7) != null);
        Notification n = shadowOf(nm).getNotification(7);
        assertEquals("Read chapter 3", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(app.getString(ralrano.core.R.string.alarm_alert_alert_silenced, 10), n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(SetAlarm.class.getName(), open.getComponent().getClassName());
        // The default 0 differs from 7, so a missing alarm_id extra fails the check instead of
        // passing it.
        assertEquals(7, open.getIntExtra("alarm_id", 0));
    }
}
