// Stand-in for the document viewer library's LengthUtils (a renderer, not rebuilt here): the empty-string check.
package org.emdev.utils;

public class LengthUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
