// Stand-in for GSYVideoPlayer's GSYVideoProgressListener: not the real library.
package com.shuyu.gsyvideoplayer.listener;

public interface GSYVideoProgressListener {
    /** progress and secProgress are 0-100; currentPosition and duration are in ms. */
    void onProgress(int progress, int secProgress, int currentPosition, int duration);
}
