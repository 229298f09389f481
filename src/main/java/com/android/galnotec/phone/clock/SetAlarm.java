/*
 * Edits one reminder kept in the "AlarmClock" preferences under "alarm_time_<id>" and
 * "alarm_label_<id>", where the id comes from the launching intent. onCreate loads those keys into
 * the time picker and label field. onClick either schedules a wake-up broadcast to AlarmReceiver
 * and writes both keys, or cancels that broadcast and removes them. Both branches clear any stored
 * snooze before closing.
 */
package com.android.galnotec.phone.clock;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TimePicker;

import com.galnotec.phone.huawei.R;

import java.util.Calendar;

/**
 * Sets the learning reminder "alarm_id" (0 when absent): a time of day and a label. Saving
 * schedules AlarmReceiver's ALARM_ALERT for the next such time and drops any snooze; deleting
 * cancels it.
 */
public class SetAlarm extends Activity implements View.OnClickListener {

    static final String ACTION_ALARM_ALERT = "com.android.galnotec.huawei.clock.ALARM_ALERT";

    /**
     * The id from the intent chooses the preference keys. It is also the PendingIntent request
     * code, so each id has its own scheduled broadcast.
     */
    private int mId;
    private TimePicker mTimePicker;
    private EditText mLabel;
    private SharedPreferences mPrefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_alarm);
        mId = getIntent().getIntExtra("alarm_id", 0);
        mPrefs = getSharedPreferences(Alarms.PREFERENCES, 0);
        mTimePicker = (TimePicker) findViewById(R.id.set_alarm_time);
        mLabel = (EditText) findViewById(R.id.set_alarm_label);
        findViewById(R.id.set_alarm_save).setOnClickListener(this);
        findViewById(R.id.set_alarm_delete).setOnClickListener(this);

        // A missing or zero time leaves the picker at its own default. Only the hour and minute of
        // a stored time are used; its date is dropped.
        long time = mPrefs.getLong("alarm_time_" + mId, 0);
        if (time > 0) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(time);
            mTimePicker.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
            mTimePicker.setCurrentMinute(c.get(Calendar.MINUTE));
        }
        mLabel.setText(mPrefs.getString("alarm_label_" + mId, ""));
    }

    /**
     * A new PendingIntent is built on each call. Because it has the same component, action and
     * request code, it matches the earlier one, which is how cancel finds what set scheduled.
     * FLAG_UPDATE_CURRENT reuses that entry.
     */
    private PendingIntent alertIntent() {
        Intent intent = new Intent(this, AlarmReceiver.class);
        intent.setAction(ACTION_ALARM_ALERT);
        return PendingIntent.getBroadcast(this, mId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    public void onClick(View v) {
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        if (v.getId() == R.id.set_alarm_save) {
            Calendar c = Calendar.getInstance();
            c.set(Calendar.HOUR_OF_DAY, mTimePicker.getCurrentHour());
            c.set(Calendar.MINUTE, mTimePicker.getCurrentMinute());
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            // A time already past today goes off tomorrow.
            if (c.getTimeInMillis() <= System.currentTimeMillis()) {
                // Example: picking 07:30 at 08:00 gives today at 07:30, which is not later than
                // now, so it moves to 07:30 tomorrow. A time equal to now also moves.
                c.add(Calendar.DAY_OF_YEAR, 1);
            }
            am.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), alertIntent());
            mPrefs.edit().putLong("alarm_time_" + mId, c.getTimeInMillis())
                    .putString("alarm_label_" + mId, mLabel.getText().toString().trim()).commit();
            Alarms.saveSnoozeAlert(this, -1, -1L);
            finish();
        } else if (v.getId() == R.id.set_alarm_delete) {
            am.cancel(alertIntent());
            mPrefs.edit().remove("alarm_time_" + mId).remove("alarm_label_" + mId).commit();
            Alarms.saveSnoozeAlert(this, -1, -1L);
            finish();
        }
    }
}
