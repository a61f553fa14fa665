// Stand-in for the Umeng share SDK: an image given by URL; not the real library.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    private final String url;

    public UMImage(Context context, String url) {
        this.url = url;
    }

    /** The image URL as given. */
    public String toUrl() {
        return url;
    }
}
