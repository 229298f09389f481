package com.android.galnotec.phone.clock;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import ralrano.core.R;

/**
 * One alarm as it travels in intents: its id, the time it goes off (ms since the epoch) and its
 * label.
 */
public class Alarm implements Parcelable {

    public int id;
    public long time;
    public String label;

    public Alarm() {
    }

    Alarm(Parcel p) {
        id = p.readInt();
        time = p.readLong();
        label = p.readString();
    }

    /**
     * The label, or the default one when none was set.
     */
    public String getLabelOrDefault(Context context) {
        if (TextUtils.isEmpty(label)) {
            return context.getString(R.string.default_label);
        }
        return label;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel p, int flags) {
        p.writeInt(id);
        p.writeLong(time);
        p.writeString(label);
    }

    public static final Parcelable.Creator<Alarm> CREATOR = new Parcelable.Creator<Alarm>() {
        @Override
        public Alarm createFromParcel(Parcel p) {
            return new Alarm(p);
        }

        @Override
        public Alarm[] newArray(int size) {
            return new Alarm[size];
        }
    };
}
