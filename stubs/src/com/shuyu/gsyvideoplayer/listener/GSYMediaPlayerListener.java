// Stand-in for GSYVideoPlayer's media-player listener interface: not the real library.
// The manager reports its source's events to the one listener it holds (a player view).
package com.shuyu.gsyvideoplayer.listener;

public interface GSYMediaPlayerListener {
    void onPrepared();
    /** The media played to its end. */
    void onAutoCompletion();
    /** The manager goes to another player, or is released: this one goes back to normal. */
    void onCompletion();
    void onError(int what, int extra);
    void onVideoPause();
    void onVideoResume();
}
