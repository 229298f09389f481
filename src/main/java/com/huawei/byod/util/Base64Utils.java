package com.huawei.byod.util;

import android.util.Base64;

public class Base64Utils {

    /** Decodes Base64 text; line breaks are allowed. */
    public static byte[] decode(String str) {
        return Base64.decode(str, Base64.DEFAULT);
    }
}
