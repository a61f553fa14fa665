// Stand-in for GSYVideoPlayer's VideoAllCallBack (the type of mVideoAllCallBack): not the real
// library. Only the callbacks this app's players fire, each with (url, title, player). The app
// never sets one.
package com.shuyu.gsyvideoplayer.listener;

public interface VideoAllCallBack {
    void onAutoComplete(String url, Object... objects);
    void onClickSeekbar(String url, Object... objects);
    void onClickSeekbarFullscreen(String url, Object... objects);
    void onTouchScreenSeekPosition(String url, Object... objects);
    void onTouchScreenSeekLight(String url, Object... objects);
    void onTouchScreenSeekVolume(String url, Object... objects);
}
