package com.android.galnotec.phone.clock;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Alarm state kept in the "AlarmClock" SharedPreferences.
 */
public class Alarms {

    static final String PREFERENCES = "AlarmClock";
    private static final String PREF_SNOOZE_ID = "snooze_id";
    private static final String PREF_SNOOZE_TIME = "snooze_time";

    /**
     * Stores the snoozed alarm and the time it goes off again; id -1 clears the snooze.
     */
    public static void saveSnoozeAlert(Context context, int id, long time) {
        SharedPreferences.Editor ed = context.getSharedPreferences(PREFERENCES, 0).edit();
        if (id == -1) {
            ed.remove(PREF_SNOOZE_ID);
            ed.remove(PREF_SNOOZE_TIME);
        } else {
            ed.putInt(PREF_SNOOZE_ID, id);
            ed.putLong(PREF_SNOOZE_TIME, time);
        }
        ed.commit();
    }
}
