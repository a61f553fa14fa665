// Stand-in for the Umeng share SDK: a share is recorded in UMShareAPI.shared and reported to the
// listener (onStart, then onResult) on the main Looper. open() uses the first platform of the
// display list when none was chosen. Not the real library.
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {
    private final Activity activity;
    private SHARE_MEDIA platform;
    private SHARE_MEDIA[] displayList;
    private UMWeb web;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        this.displayList = list;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    /** Shows the share board; the stand-in picks the chosen platform or the board's first one. */
    public void open() {
        SHARE_MEDIA p = platform;
        if (p == null && displayList != null && displayList.length > 0) {
            p = displayList[0];
        }
        send(p);
    }

    public void share() {
        send(platform);
    }

    private void send(final SHARE_MEDIA p) {
        final UMShareListener l = listener;
        if (p == null || web == null) {
            final Throwable error = new IllegalStateException(p == null ? "no platform" : "no media");
            post(new Runnable() {
                @Override
                public void run() {
                    if (l != null) {
                        l.onError(p, error);
                    }
                }
            });
            return;
        }
        UMShareAPI.shared.add(new UMShareAPI.Record(p, web.getTitle(), web.toUrl()));
        post(new Runnable() {
            @Override
            public void run() {
                if (l != null) {
                    l.onStart(p);
                    l.onResult(p);
                }
            }
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
