// Stand-in for the document viewer library's Application base (a renderer, not rebuilt here): keeps the application context.
package org.melrodex;

import android.app.Application;
import android.content.Context;

public class MelroDexApp extends Application {

    protected static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }
}
