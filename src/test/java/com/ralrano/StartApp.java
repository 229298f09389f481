/*
 * Walks through the app's opening screens. Starting from the launch intent, it builds and sets up
 * each activity, lets the main looper settle and saves a 480 by 800 PNG of its window. It then
 * follows the next activity that one started, stopping when none was started or after five.
 * Calling AppEnv.backend first starts the local backend and points the app's host properties at it
 * before any activity runs.
 */
package com.ralrano;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The start: launches the launcher activity as Android does, follows each activity it starts and saves a screenshot of each. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppEnv.backend();
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        File dir = new File("target/screens");
        dir.mkdirs();
        // The cap of five stops a chain of activities that keep starting one another from looping
        // without end.
        for (int i = 0; intent != null && i < 5; i++) {
            String name = intent.getComponent().getClassName();
            System.out.println("started: " + name);
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            // An always-true condition makes waitUntil idle the main looper exactly once.
            AppEnv.waitUntil(() -> true);
            screenshot(activity, new File(dir, i + "-" + type.getSimpleName() + ".png"));
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }

    static void screenshot(Activity activity, File file) throws Exception {
        View view = activity.getWindow().getDecorView();
        // The decor view is measured and laid out by hand at exact sizes so that it draws at the
        // bitmap's size.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
