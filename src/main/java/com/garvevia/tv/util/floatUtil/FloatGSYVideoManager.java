package com.garvevia.tv.util.floatUtil;

import com.shuyu.gsyvideoplayer.GSYVideoBaseManager;
import com.shuyu.gsyvideoplayer.listener.GSYMediaPlayerListener;

/**
 * The floating window's video manager. It has its own player and listener, apart from
 * GSYVideoManager's, so GSYVideoManager.releaseAllVideos() (run when the detail screen goes away)
 * does not stop the floating video. FloatingVideo reaches it through getGSYVideoManager().
 * App gives it the same option list as GSYVideoManager; setOptionModelList keeps that list object.
 */
public class FloatGSYVideoManager extends GSYVideoBaseManager {

    private static FloatGSYVideoManager sInstance;

    public static synchronized FloatGSYVideoManager instance() {
        if (sInstance == null) {
            sInstance = new FloatGSYVideoManager();
        }
        return sInstance;
    }

    /** Puts the floating player back to normal and releases this manager's player. */
    public static void releaseAllVideos() {
        FloatGSYVideoManager manager = instance();
        GSYMediaPlayerListener listener = manager.listener();
        if (listener != null) {
            listener.onCompletion();
        }
        manager.setListener(null);
        manager.setLastListener(null);
        manager.releaseMediaPlayer();
    }
}
