/*
 * Reacts to three broadcast actions: it rewrites an alarm's notification once the alert has been
 * silenced, calls Alarms.saveSnoozeAlert with -1 for both values, or posts a general notification
 * that opens the app's main pager. onReceive always stores the notification service in mNotifMan
 * before it dispatches, and showNotification relies on that field, so it must only be reached
 * through onReceive. updateNotification looks up its own manager instead.
 */
package com.android.galnotec.phone.clock;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ralrano.oem.AppConfig;
import com.ralrano.oem.ui.PYCF_MainPager;
import com.ralrano.ui.MPSMainPager;

import ralrano.core.R;
import ralrano.core.utils.Trace;

public class AlarmReceiver extends BroadcastReceiver {

    private final static int STALE_WINDOW = 30 * 60 * 1000;
    private NotificationManager mNotifMan;

    @Override
    public void onReceive(Context context, Intent intent) {
        Trace.e("mzw", "the alarm receiver action == " + intent.getAction());
        mNotifMan = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Each action is compared with the constant on the left, so a broadcast with a null action
        // passes every branch without throwing, and any other action is only logged. A missing
        // timeout extra arrives as -1 and is still formatted into the silenced message.
        if ("alarm_killed".equals(intent.getAction())) {
            // The alarm has been killed, update the notification
            updateNotification(context, (Alarm)
                    intent.getParcelableExtra("intent.extra.alarm"),
                    intent.getIntExtra("alarm_killed_timeout", -1));
            return;
        } else if ("cancel_snooze".equals(intent.getAction())) {
            Alarms.saveSnoozeAlert(context, -1, -1L);
            return;
        } else if("com.android.galnotec.huawei.clock.ALARM_ALERT".equals(intent.getAction())){
            showNotification(context, context.getString(R.string.alarm_clock_worn));
        }

    }

    @SuppressWarnings("deprecation")
    private void showNotification(Context context, String content) {
        Log.i("Push Notification text:", content);
        Notification notification = new Notification();
        // With lights and auto-cancel set, the notification flashes the LED and goes away once the
        // user taps it.
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // 使用默认的音乐
        notification.defaults = Notification.DEFAULT_ALL;
        notification.when = System.currentTimeMillis();
        notification.icon = io.vov.vitamio.R.drawable.ic_launcher;
        notification.tickerText = content;

        Intent intent;
        // The tap target depends on the build's package: the PYCF package opens PYCF_MainPager,
        // and every other package opens MPSMainPager.
        if(AppConfig.getPackage().equals(AppConfig.PYCF_PACKAGE)){
            intent=new Intent(context, PYCF_MainPager.class);
        }else{
            intent=new Intent(context, MPSMainPager.class);
        }
        // With request code 0 and no flags, a PendingIntent that already exists for an equal
        // intent is reused as it is.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
        notification.setLatestEventInfo(context,
                context.getString(com.galnotec.phone.huawei.R.string.app_name), content, pendingIntent);
        // The icon's resource id also serves as the notification id, so each alert posted here
        // replaces the previous one instead of stacking.
        mNotifMan.notify(notification.icon, notification);
    }

    private NotificationManager getNotificationManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    // Update the notification to indicate that the alert has been
    // silenced.
    private void updateNotification(Context context, Alarm alarm, int timeout) {
        // This path does its own manager lookup, so it works whether or not mNotifMan has been
        // set.
        NotificationManager nm = getNotificationManager(context);

        // Without an alarm there is nothing to update.
        if (alarm == null) {
            Log.v("alarm_dev", "Cannot update notification for killer callback");
            return;
        }

        // Launch 设置闹钟 when clicking on the notification.
        Intent intent = new Intent(context, SetAlarm.class);
        intent.putExtra("alarm_id", alarm.id);
        // The alarm id is the request code because extras are ignored when PendingIntents are
        // matched; without it, two alarms would share one PendingIntent and both would open the
        // same alarm_id.
        PendingIntent pendingIntent =
                PendingIntent.getActivity(context, alarm.id, intent, 0);
        String label = alarm.getLabelOrDefault(context);
        // The ticker shows the label, and the timestamp is the alarm's scheduled time rather than
        // the moment it was silenced.
        Notification n = new Notification(com.galnotec.phone.huawei.R.drawable.stat_notify_alarm,
            label, alarm.time);

        n.setLatestEventInfo(context, label,
                context.getString(R.string.alarm_alert_alert_silenced, timeout),
                pendingIntent);
        n.flags |= Notification.FLAG_AUTO_CANCEL;
        // Cancelling first drops whatever is shown under this alarm id, and the silenced version
        // is then posted under the same id in its place.
        nm.cancel(alarm.id);
        nm.notify(alarm.id, n);
    }
}
