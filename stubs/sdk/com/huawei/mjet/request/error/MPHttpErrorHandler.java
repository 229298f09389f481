// Stand-in for the Huawei MJet SDK's MPHttpErrorHandler (not served by any registry): the handler of MJet request errors, which the app overrides.
package com.huawei.mjet.request.error;

import android.content.Context;
import android.util.Log;

public class MPHttpErrorHandler {

    protected final Context context;

    public MPHttpErrorHandler(Context context) {
        this.context = context;
    }

    protected void handleError_1090(String description) {
        Log.w("MPHttpErrorHandler", "error 1090: " + description);
    }
}
