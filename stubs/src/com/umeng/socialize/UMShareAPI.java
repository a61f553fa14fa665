// Stand-in for the Umeng share SDK: no platform app is reached; every share is kept in the public
// list `shared`, in order. Not the real library.
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UMShareAPI {

    /** One share as it was sent. */
    public static final class Record {
        public final SHARE_MEDIA platform;
        public final String title;
        public final String url;

        Record(SHARE_MEDIA platform, String title, String url) {
            this.platform = platform;
            this.title = title;
            this.url = url;
        }
    }

    /** Every share made in this process, oldest first. */
    public static final List<Record> shared = Collections.synchronizedList(new ArrayList<Record>());

    private static final UMShareAPI INSTANCE = new UMShareAPI();

    private UMShareAPI() {
    }

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    /** The real SDK takes platform-app results here; the stand-in has none pending. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
