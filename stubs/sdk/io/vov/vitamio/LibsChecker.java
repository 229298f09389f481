// Stand-in for the Vitamio SDK's LibsChecker (not served by any registry): playback goes through Android's own media player, so the libraries are always there.
package io.vov.vitamio;

import android.app.Activity;

public class LibsChecker {

    public static boolean checkVitamioLibs(Activity context) {
        return true;
    }
}
