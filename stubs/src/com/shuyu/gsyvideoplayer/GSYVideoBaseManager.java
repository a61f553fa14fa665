// Stand-in for GSYVideoPlayer's video manager base: not the real library, and no decoder.
// A manager plays one HLS source for the one listener (a player view) it holds; GSYVideoManager
// and the app's FloatGSYVideoManager are two of them. prepare fetches the m3u8 (http(s) with the
// given headers, file:// or a bare file path) and its first segment on a thread of its own, then
// reports prepared with the #EXTINF sum as the duration, or an error. Once started the position
// runs on the main looper's clock (SystemClock.uptimeMillis) at the set speed, and the end is
// reported on the main looper. Calls come on the main thread. Nothing is drawn: the video size
// stays 0 unless the app sets it, and the loop, cache and extension arguments are not used.
package com.shuyu.gsyvideoplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.shuyu.gsyvideoplayer.listener.GSYMediaPlayerListener;
import com.shuyu.gsyvideoplayer.model.VideoOptionModel;
import com.shuyu.gsyvideoplayer.player.IjkPlayerManager;
import com.shuyu.gsyvideoplayer.player.PlayerFactory;
import com.shuyu.gsyvideoplayer.utils.Debuger;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class GSYVideoBaseManager {
    protected GSYMediaPlayerListener listener, lastListener;
    protected List<VideoOptionModel> optionModelList = new ArrayList<>();
    protected int currentVideoWidth, currentVideoHeight;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Counts prepares and releases, so that a fetch that ends after either is dropped. */
    private int generation;
    private boolean prepared, playing;
    private float speed = 1f;
    /** ms: the length, and the position at clockStart (the main clock's time when it last moved on). */
    private long duration, position, clockStart;
    private final Runnable end = new Runnable() {
        @Override
        public void run() {
            position = getCurrentPosition();
            playing = false;
            if (listener != null) listener.onAutoCompletion();
        }
    };

    /** Nothing here needs a context. */
    public void initContext(Context context) {
    }

    /**
     * Drops the previous source and fetches url's playlist and first segment off the main thread.
     * Under IjkPlayerManager a "user_agent" option of the option list goes out as the User-Agent header.
     */
    public void prepare(final String url, Map<String, String> header, boolean loop, float speed,
                        boolean cache, File cachePath, String overrideExtension) {
        releaseMediaPlayer();
        this.speed = speed;
        final int current = generation;
        final Map<String, String> headers = new HashMap<>();
        if (header != null) headers.putAll(header);
        if (PlayerFactory.getPlayManager() instanceof IjkPlayerManager && optionModelList != null) {
            for (VideoOptionModel option : optionModelList) {
                if ("user_agent".equals(option.getName()) && option.getValueString() != null) {
                    headers.put("User-Agent", option.getValueString());
                }
            }
        }
        Thread fetch = new Thread("GSYVideoBaseManager-prepare") {
            @Override
            public void run() {
                long length = -1;
                try {
                    length = fetchPlaylist(url, headers);
                } catch (Exception e) {
                    Debuger.printfError("prepare failed: " + url + ": " + e);
                }
                final long result = length;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (current != generation) return;
                        if (result < 0) {
                            if (listener != null) listener.onError(1, -1004); // MediaPlayer's unknown error, io
                            return;
                        }
                        prepared = true;
                        duration = result;
                        if (listener != null) listener.onPrepared();
                    }
                });
            }
        };
        fetch.setDaemon(true);
        fetch.start();
    }

    /**
     * The playlist's #EXTINF sum in ms, once the playlist and its first segment have been read.
     * Not an m3u8, no segment, or a key line whose IV is not 0x and 32 hex digits: IOException.
     */
    private static long fetchPlaylist(String url, Map<String, String> headers) throws IOException {
        URL playlist = url.startsWith("/") ? new File(url).toURI().toURL() : new URL(url);
        BufferedReader reader = new BufferedReader(new InputStreamReader(open(playlist, headers), StandardCharsets.UTF_8));
        String first = null, line;
        double seconds = 0;
        boolean m3u = false;
        try {
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (!m3u && !line.isEmpty()) {
                    if (!line.startsWith("#EXTM3U")) throw new IOException("not an m3u8 playlist");
                    m3u = true;
                } else if (line.startsWith("#EXTINF:")) {
                    seconds += Double.parseDouble(line.substring(8).split(",")[0].trim());
                } else if (line.startsWith("#EXT-X-KEY") && line.contains("IV=") && !line.matches(".*IV=0[xX][0-9a-fA-F]{32}.*")) {
                    throw new IOException("bad key IV: " + line);
                } else if (first == null && !line.isEmpty() && !line.startsWith("#")) {
                    first = line;
                }
            }
        } finally {
            reader.close();
        }
        if (first == null) throw new IOException("no segment");
        InputStream segment = open(new URL(playlist, first), headers);
        try {
            byte[] buf = new byte[8192];
            while (segment.read(buf) > 0) {
            }
        } finally {
            segment.close();
        }
        return Math.round(seconds * 1000);
    }

    private static InputStream open(URL url, Map<String, String> headers) throws IOException {
        URLConnection connection = url.openConnection();
        connection.setConnectTimeout(10_000);
        connection.setReadTimeout(10_000);
        for (Map.Entry<String, String> h : headers.entrySet()) connection.setRequestProperty(h.getKey(), h.getValue());
        if (connection instanceof HttpURLConnection && ((HttpURLConnection) connection).getResponseCode() != 200) {
            throw new IOException("HTTP " + ((HttpURLConnection) connection).getResponseCode() + " for " + url);
        }
        return connection.getInputStream();
    }

    /** The position runs on from where it is, at the set speed. */
    public void start() {
        if (!prepared || playing) return;
        playing = true;
        moveClock();
    }

    public void pause() {
        if (!isPlaying()) return;
        position = getCurrentPosition();
        playing = false;
        mainHandler.removeCallbacks(end);
    }

    public boolean isPlaying() {
        return prepared && playing;
    }

    public void seekTo(long time) {
        if (!prepared) return;
        position = Math.max(0, Math.min(time, duration));
        if (playing) moveClock();
    }

    /** ms; 0 until prepared. */
    public long getDuration() {
        return prepared ? duration : 0;
    }

    public long getCurrentPosition() {
        if (!playing) return position;
        return Math.min(duration, position + (long) ((SystemClock.uptimeMillis() - clockStart) * speed));
    }

    public void setSpeed(float speed) {
        position = getCurrentPosition();
        this.speed = speed;
        if (playing) moveClock();
    }

    /** Restarts the clock from position and (re)schedules the end. */
    private void moveClock() {
        clockStart = SystemClock.uptimeMillis();
        mainHandler.removeCallbacks(end);
        mainHandler.postDelayed(end, (long) Math.ceil((duration - position) / speed));
    }

    /** Stops and forgets the source; a fetch still running is dropped. */
    public void releaseMediaPlayer() {
        generation++;
        mainHandler.removeCallbacks(end);
        prepared = playing = false;
        duration = position = 0;
        currentVideoWidth = currentVideoHeight = 0;
    }

    public GSYMediaPlayerListener listener() { return listener; }
    public void setListener(GSYMediaPlayerListener listener) { this.listener = listener; }
    public GSYMediaPlayerListener lastListener() { return lastListener; }
    public void setLastListener(GSYMediaPlayerListener lastListener) { this.lastListener = lastListener; }
    /** Called by FloatingVideo; the manager has no use for them. */
    public void setPlayTag(String playTag) { }
    public void setPlayPosition(int playPosition) { }
    /** The list object last set (not a copy), so callers may add to it. */
    public List<VideoOptionModel> getOptionModelList() { return optionModelList; }
    public void setOptionModelList(List<VideoOptionModel> optionModelList) { this.optionModelList = optionModelList; }
    public int getCurrentVideoWidth() { return currentVideoWidth; }
    public void setCurrentVideoWidth(int width) { currentVideoWidth = width; }
    public int getCurrentVideoHeight() { return currentVideoHeight; }
    public void setCurrentVideoHeight(int height) { currentVideoHeight = height; }
}
