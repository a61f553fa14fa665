// Stand-in for GSYVideoPlayer's video manager base: not the real library.
// A manager owns one android.media.MediaPlayer and the one listener (a player view) its events go
// to. GSYVideoManager and the app's FloatGSYVideoManager are two of them, each with its own
// MediaPlayer. Calls come on the main thread and MediaPlayer reports back on it. prepare's cache
// flag, cache path and override extension are accepted and not used: the source plays directly.
package com.shuyu.gsyvideoplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.shuyu.gsyvideoplayer.listener.GSYMediaPlayerListener;
import com.shuyu.gsyvideoplayer.model.VideoOptionModel;
import com.shuyu.gsyvideoplayer.player.IjkPlayerManager;
import com.shuyu.gsyvideoplayer.player.PlayerFactory;
import com.shuyu.gsyvideoplayer.utils.Debuger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class GSYVideoBaseManager {
    protected Context context;
    protected MediaPlayer mediaPlayer;
    protected GSYMediaPlayerListener listener, lastListener;
    protected List<VideoOptionModel> optionModelList = new ArrayList<>();
    protected String playTag = "";
    protected int playPosition = -22;
    protected int currentVideoWidth, currentVideoHeight, bufferPoint;
    protected float speed = 1f;
    protected boolean prepared;
    protected Surface surface;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void initContext(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Resets the MediaPlayer (the previous source stops) and prepares url asynchronously. Under
     * IjkPlayerManager a "user_agent" option of the option list goes out as the User-Agent header.
     * A source that cannot be set is reported to the listener as an error.
     */
    public void prepare(String url, Map<String, String> header, boolean loop, float speed,
                        boolean cache, File cachePath, String overrideExtension) {
        prepared = false;
        bufferPoint = currentVideoWidth = currentVideoHeight = 0;
        this.speed = speed;
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(mp -> {
                prepared = true;
                if (listener != null) listener.onPrepared();
            });
            mediaPlayer.setOnCompletionListener(mp -> {
                if (listener != null) listener.onAutoCompletion();
            });
            mediaPlayer.setOnErrorListener((mp, what, extra) -> {
                prepared = false;
                if (listener != null) listener.onError(what, extra);
                return true;
            });
            mediaPlayer.setOnInfoListener((mp, what, extra) -> {
                if (listener != null) listener.onInfo(what, extra);
                return false;
            });
            mediaPlayer.setOnBufferingUpdateListener((mp, percent) -> bufferPoint = percent);
            mediaPlayer.setOnVideoSizeChangedListener((mp, width, height) -> {
                currentVideoWidth = width;
                currentVideoHeight = height;
                if (listener != null) listener.onVideoSizeChanged();
            });
        } else {
            mediaPlayer.reset();
        }
        try {
            Map<String, String> headers = new HashMap<>();
            if (header != null) headers.putAll(header);
            if (PlayerFactory.getPlayManager() instanceof IjkPlayerManager && optionModelList != null) {
                for (VideoOptionModel option : optionModelList) {
                    if ("user_agent".equals(option.getName()) && option.getValueString() != null) {
                        headers.put("User-Agent", option.getValueString());
                    }
                }
            }
            if (headers.isEmpty() || context == null) mediaPlayer.setDataSource(url);
            else mediaPlayer.setDataSource(context, Uri.parse(url), headers);
            mediaPlayer.setLooping(loop);
            if (surface != null) mediaPlayer.setSurface(surface);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            Debuger.printfError("prepare failed: " + e);
            final MediaPlayer failed = mediaPlayer;
            mainHandler.post(() -> {
                if (failed == mediaPlayer && listener != null) {
                    listener.onError(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
                }
            });
        }
    }

    public void start() {
        if (mediaPlayer != null && prepared) {
            mediaPlayer.start();
            applySpeed();
        }
    }

    public void pause() {
        if (isPlaying()) mediaPlayer.pause();
    }

    public boolean isPlaying() {
        return mediaPlayer != null && prepared && mediaPlayer.isPlaying();
    }

    public void seekTo(long time) {
        if (mediaPlayer != null && prepared) mediaPlayer.seekTo((int) time);
    }

    /** ms; 0 until prepared (and for a stream without a length). */
    public long getDuration() {
        return mediaPlayer != null && prepared ? Math.max(0, mediaPlayer.getDuration()) : 0;
    }

    public long getCurrentPosition() {
        return mediaPlayer != null && prepared ? Math.max(0, mediaPlayer.getCurrentPosition()) : 0;
    }

    public int getBufferedPercentage() {
        return bufferPoint;
    }

    /** Applied now while playing, else at the next start (a rate set while paused would start playback). */
    public void setSpeed(float speed) {
        this.speed = speed;
        if (isPlaying()) applySpeed();
    }

    private void applySpeed() {
        try {
            if (speed > 0) mediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(speed));
        } catch (Exception e) {
            Debuger.printfWarning("speed not applied: " + e);
        }
    }

    public void setDisplay(Surface surface) {
        this.surface = surface;
        try {
            if (mediaPlayer != null) mediaPlayer.setSurface(surface);
        } catch (Exception e) {
            Debuger.printfWarning("setSurface: " + e);
        }
    }

    /** Drops the surface if it is the one the player draws on. */
    public void releaseSurface(Surface surface) {
        if (surface != null && surface == this.surface) setDisplay(null);
    }

    public void releaseMediaPlayer() {
        if (mediaPlayer != null) mediaPlayer.release();
        mediaPlayer = null;
        prepared = false;
        surface = null;
        currentVideoWidth = currentVideoHeight = bufferPoint = 0;
    }

    public GSYMediaPlayerListener listener() { return listener; }
    public void setListener(GSYMediaPlayerListener listener) { this.listener = listener; }
    public GSYMediaPlayerListener lastListener() { return lastListener; }
    public void setLastListener(GSYMediaPlayerListener lastListener) { this.lastListener = lastListener; }
    public void setPlayTag(String playTag) { this.playTag = playTag; }
    public void setPlayPosition(int playPosition) { this.playPosition = playPosition; }
    /** The list object last set (not a copy), so callers may add to it. */
    public List<VideoOptionModel> getOptionModelList() { return optionModelList; }
    public void setOptionModelList(List<VideoOptionModel> optionModelList) { this.optionModelList = optionModelList; }
    public int getCurrentVideoWidth() { return currentVideoWidth; }
    public void setCurrentVideoWidth(int width) { currentVideoWidth = width; }
    public int getCurrentVideoHeight() { return currentVideoHeight; }
    public void setCurrentVideoHeight(int height) { currentVideoHeight = height; }
}
