// Stand-in for the Umeng social SDK's UMImage (not served by any registry): an image attached to a post, by URL.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    private final String url;

    public UMImage(Context context, String url) {
        this.url = url;
    }
}
