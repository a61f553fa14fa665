// Stand-in for the Umeng share SDK: an image given by URL, used as a share's thumbnail (which the
// stand-in does not keep); not the real library.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    public UMImage(Context context, String url) {
    }
}
