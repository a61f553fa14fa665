/*
 * Wraps one FloatingVideo that fills the floating window and is driven by the floating manager,
 * not GSYVideoManager. The history row supplies the title and the resume point in ms. Closing the
 * video destroys the window, and losing the window in any way releases the floating player, so no
 * closed window keeps playing.
 */
package com.garvevia.tv.widget;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.garvevia.tv.model.HistoryMovie;
import com.garvevia.tv.player.FloatingVideo;
import com.garvevia.tv.util.floatUtil.FloatGSYVideoManager;
import com.garvevia.tv.util.floatUtil.FloatWindow;

import java.util.HashMap;
import java.util.Map;

/**
 * 悬浮窗的内容：一个 FloatingVideo，从历史记录的位置起按给定倍速播放 url。
 * 点一下显示/隐藏控件；关闭或回到详情页时移除悬浮窗，移除时释放悬浮播放器。
 */
public class FloatPlayerView extends FrameLayout {

    public FloatPlayerView(Context context, HistoryMovie movie, Map<String, String> headers, String url, float speed) {
        super(context);
        final FloatingVideo video = new FloatingVideo(context, movie.getVideoId());
        addView(video, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        video.setOnClose(new FloatingVideo.OnClose() {
            @Override
            public void onClose() {
                // Destroying the window detaches this view, which runs onDetachedFromWindow below
                // and releases the player.
                FloatWindow.destroy();
            }
        });
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                video.onMyClick();
            }
        });
        // A null header map becomes an empty one, so callers with no headers can pass null, as the
        // test's open does.
        video.setUp(url, false, null, headers == null ? new HashMap<String, String>() : headers, movie.getTitle());
        video.setSpeed(speed);
        // The seek must be set before startPlayLogic so playback begins at the resume point; the
        // test opens at 500 ms and expects about 500.
        video.setSeekOnStart(movie.getLastViewTime());
        video.startPlayLogic();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        FloatGSYVideoManager.releaseAllVideos();
    }
}
