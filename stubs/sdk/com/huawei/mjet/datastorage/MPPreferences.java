// Stand-in for the Huawei MJet SDK's MPPreferences (not served by any registry): keeps string values in the named SharedPreferences file.
package com.huawei.mjet.datastorage;

import android.content.Context;

public class MPPreferences {

    public static String read(Context context, String fileName, String key, String defValue) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getString(key, defValue);
    }

    public static void save(Context context, String fileName, String key, String value) {
        context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }
}
