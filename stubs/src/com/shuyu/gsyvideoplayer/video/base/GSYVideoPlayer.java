// Stand-in for GSYVideoPlayer's GSYVideoPlayer (the player view base): not the real library.
// Keeps the state machine, drives the manager that getGSYVideoManager() returns (always through
// that method), hosts the video's TextureView, ticks the progress, hides the controls after a
// while, and makes / removes the full-screen copy. Views and looks are StandardGSYVideoPlayer's;
// every view field may be null (FloatingVideo skips the view lookup).
package com.shuyu.gsyvideoplayer.video.base;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.*;
import android.widget.*;

import com.shuyu.gsyvideoplayer.GSYVideoBaseManager;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.GSYMediaPlayerListener;
import com.shuyu.gsyvideoplayer.listener.GSYVideoProgressListener;
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;
import com.shuyu.gsyvideoplayer.utils.CommonUtil;
import com.shuyu.gsyvideoplayer.utils.GSYVideoType;
import com.shuyu.gsyvideoplayer.utils.NetworkUtils;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public abstract class GSYVideoPlayer extends FrameLayout implements GSYMediaPlayerListener,
        TextureView.SurfaceTextureListener {

    public static final int CURRENT_STATE_NORMAL = 0;
    public static final int CURRENT_STATE_PREPAREING = 1;
    public static final int CURRENT_STATE_PLAYING = 2;
    public static final int CURRENT_STATE_PLAYING_BUFFERING_START = 3;
    public static final int CURRENT_STATE_PAUSE = 5;
    public static final int CURRENT_STATE_AUTO_COMPLETE = 6;
    public static final int CURRENT_STATE_ERROR = 7;
    /** A setUp this soon (ms) after coming back from full screen keeps the source that plays on. */
    protected static final int CHANGE_DELAY_TIME = 2000;

    protected Context mContext;
    protected View mStartButton, mFullscreenButton, mBackButton, mLoadingProgressBar;
    protected ViewGroup mTextureViewContainer, mTopContainer, mBottomContainer, mThumbImageViewLayout;
    protected TextureView mTextureView;
    protected SeekBar mProgressBar;
    protected ProgressBar mBottomProgressBar;
    protected TextView mCurrentTimeTextView, mTotalTimeTextView, mTitleTextView;
    protected ImageView mLockScreen;
    protected AudioManager mAudioManager;
    protected int mScreenWidth, mScreenHeight;

    protected String mUrl, mOriginUrl, mTitle, mOverrideExtension;
    protected Map<String, String> mMapHeadData = new HashMap<>();
    protected boolean mCache, mLooping;
    protected File mCachePath;
    protected float mSpeed = 1f;
    protected String mPlayTag = "";
    protected int mPlayPosition = -22;

    protected int mCurrentState = CURRENT_STATE_NORMAL, mBackUpPlayingBufferState = -1, mRotate;
    protected long mCurrentPosition, mSeekOnStart = -1, mSaveChangeViewTIme;
    protected boolean mHadPlay, mHadPrepared, mPauseBeforePrepared;
    protected boolean mIfCurrentIsFullscreen, mNeedShowWifiTip = true, mNeedLockFull, mLockCurScreen;
    protected boolean mLockLand, mOnlyRotateLand, mShowFullAnimation = true;

    protected boolean mTouchingProgressBar, mHadSeekTouch, mChangePosition, mChangeVolume, mBrightness;
    /** Set by a double tap or long press, so that touch's release does not also toggle the controls. */
    protected boolean mTapConsumed;
    protected float mDownX, mDownY, mSeekRatio = 1f;
    protected long mDownPosition;
    protected int mSeekTimePosition, mGestureDownVolume, mThreshold = 80, mDismissControlTime = 2500;
    protected int mDialogProgressHighLightColor = -11;
    protected Drawable mDialogProgressBarDrawable, mVolumeProgressDrawable;

    /** Never set by this app; kept for the hooks that report to it. */
    protected VideoAllCallBack mVideoAllCallBack;
    protected GSYVideoProgressListener mGSYVideoProgressListener;
    protected final Handler mUiHandler = new Handler(Looper.getMainLooper());

    protected AudioManager.OnAudioFocusChangeListener onAudioFocusChangeListener = focusChange -> {
        // In this stub, a lasting loss and a passing loss both only pause. The library pauses on a
        // passing loss but, by default, releases all videos on a lasting one.
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) onVideoPause();
    };

    protected GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            mTapConsumed = true;
            touchDoubleUp();
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            mTapConsumed = true;
            touchLongPress(e);
        }
    });

    private Surface mSurface;
    private SurfaceTexture mSurfaceTexture;
    /** On the original while its full-screen copy is up. */
    private GSYVideoPlayer mFullCopy;
    /** On a full-screen copy: the player it was made from, and the window state to give back. */
    private GSYVideoPlayer mFullOrigin;
    private int mSavedOrientation, mSavedWindowFlags;

    private final Runnable mProgressTask = new Runnable() {
        @Override
        public void run() {
            if (isCurrentMediaListener() && (mCurrentState == CURRENT_STATE_PLAYING || mCurrentState == CURRENT_STATE_PAUSE
                    || mCurrentState == CURRENT_STATE_PLAYING_BUFFERING_START)) {
                setTextAndProgress();
                mUiHandler.postDelayed(this, 300);
            }
        }
    };

    private final Runnable mDismissTask = () -> {
        if (mCurrentState == CURRENT_STATE_PREPAREING || mCurrentState == CURRENT_STATE_PLAYING
                || mCurrentState == CURRENT_STATE_PLAYING_BUFFERING_START) changeUiToStateClear();
    };

    public GSYVideoPlayer(Context context) {
        super(context);
        init(context);
    }

    /** fullFlag: this is a full-screen copy (set before init runs). */
    public GSYVideoPlayer(Context context, Boolean fullFlag) {
        super(context);
        mIfCurrentIsFullscreen = fullFlag != null && fullFlag;
        init(context);
    }

    public GSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    // ---- hooks the looks provide (StandardGSYVideoPlayer) ----
    public abstract int getLayoutId();
    protected abstract void changeUiToNormal();
    protected abstract void changeUiToPreparingShow();
    protected abstract void changeUiToPlayingShow();
    protected abstract void changeUiToPauseShow();
    protected abstract void changeUiToPlayingBufferingShow();
    protected abstract void changeUiToCompleteShow();
    protected abstract void changeUiToError();
    protected abstract void changeUiToPrepareingClear();
    protected abstract void changeUiToPlayingClear();
    protected abstract void changeUiToPauseClear();
    protected abstract void changeUiToPlayingBufferingClear();
    protected abstract void changeUiToCompleteClear();
    protected abstract void updateStartImage();
    protected abstract void showWifiDialog();

    /** Context, inflated layout, screen size and audio service. Called once, from the constructors. */
    protected void init(Context context) {
        Context activity = getActivityContext();
        mContext = activity != null ? activity : context;
        initInflate(mContext);
        if (isInEditMode()) return;
        mScreenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
        mScreenHeight = mContext.getResources().getDisplayMetrics().heightPixels;
        mAudioManager = (AudioManager) mContext.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }

    protected void initInflate(Context context) { if (getLayoutId() != 0) View.inflate(context, getLayoutId(), this); }
    protected Context getActivityContext() { return CommonUtil.scanForActivity(getContext()); }

    public GSYVideoBaseManager getGSYVideoManager() {
        GSYVideoManager.instance().initContext(getContext().getApplicationContext());
        return GSYVideoManager.instance();
    }

    protected boolean isCurrentMediaListener() { return getGSYVideoManager().listener() == this; }

    // ---- source ----
    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        return setUpSource(url, cacheWithPlay, null, null, title);
    }

    public boolean setUp(String url, boolean cacheWithPlay, File cachePath, String title) {
        return setUpSource(url, cacheWithPlay, cachePath, null, title);
    }

    public boolean setUp(String url, boolean cacheWithPlay, File cachePath, Map<String, String> mapHeadData, String title) {
        return setUpSource(url, cacheWithPlay, cachePath, mapHeadData, title);
    }

    /**
     * Stores the source and goes back to NORMAL (what this player was playing pauses until the next
     * start). Ignored, returning false, just after coming back from full screen while this player
     * still holds the manager.
     */
    private boolean setUpSource(String url, boolean cache, File cachePath, Map<String, String> headers, String title) {
        if (isCurrentMediaListener() && mSaveChangeViewTIme > 0
                && SystemClock.uptimeMillis() - mSaveChangeViewTIme < CHANGE_DELAY_TIME) return false;
        mUrl = mOriginUrl = url;
        mCache = cache;
        mCachePath = cachePath;
        mMapHeadData = headers != null ? headers : new HashMap<String, String>();
        mTitle = title;
        if (mTitleTextView != null) mTitleTextView.setText(title);
        if (isCurrentMediaListener()) getGSYVideoManager().pause();
        setStateAndUi(CURRENT_STATE_NORMAL);
        return true;
    }

    // ---- playing ----
    public void startPlayLogic() {
        mPauseBeforePrepared = false;
        startPrepare();
        addTextureView();
    }

    /** Takes the manager over (its previous holder completes) and prepares mUrl. */
    protected void startPrepare() {
        GSYVideoBaseManager manager = getGSYVideoManager();
        if (manager.listener() != null) manager.listener().onCompletion();
        manager.setListener(this);
        if (mAudioManager != null) mAudioManager.requestAudioFocus(onAudioFocusChangeListener,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        mBackUpPlayingBufferState = -1;
        manager.prepare(mUrl, mMapHeadData, mLooping, mSpeed, mCache, mCachePath, mOverrideExtension);
        setStateAndUi(CURRENT_STATE_PREPAREING);
    }

    /** Start (through the mobile-data prompt), pause, resume or replay, by state. */
    protected void clickStartIcon() {
        switch (mCurrentState) {
            case CURRENT_STATE_NORMAL:
            case CURRENT_STATE_ERROR:
                if (mNeedShowWifiTip && isShowNetConfirm()) showWifiDialog();
                else startPlayLogic();
                break;
            case CURRENT_STATE_PLAYING:
            case CURRENT_STATE_PLAYING_BUFFERING_START:
                pauseNow();
                break;
            case CURRENT_STATE_PAUSE:
                mPauseBeforePrepared = false;
                if (isCurrentMediaListener()) resumeNow();
                else startPlayLogic();
                break;
            case CURRENT_STATE_AUTO_COMPLETE:
                startPlayLogic();
                break;
        }
    }

    /** A network source while not on Wi-Fi. */
    protected boolean isShowNetConfirm() {
        // Here only http(s), rtmp and rtsp URLs trigger the mobile-data prompt. The library
        // prompts for any URL that does not start with file or android.resource, and skips the
        // prompt when that media is already in its cache.
        return mOriginUrl != null && mOriginUrl.matches("(?i)^(https?|rtmp|rtsp)://.*")
                && !NetworkUtils.isWifiConnected(getContext());
    }

    private void pauseNow() {
        if (isCurrentMediaListener()) {
            getGSYVideoManager().pause();
            mCurrentPosition = getGSYVideoManager().getCurrentPosition();
        }
        setStateAndUi(CURRENT_STATE_PAUSE);
    }

    private void resumeNow() {
        getGSYVideoManager().start();
        setStateAndUi(CURRENT_STATE_PLAYING);
    }

    public void onVideoPause() {
        if (mCurrentState == CURRENT_STATE_PREPAREING) mPauseBeforePrepared = true;
        else if (mCurrentState == CURRENT_STATE_PLAYING || mCurrentState == CURRENT_STATE_PLAYING_BUFFERING_START) pauseNow();
    }

    public void onVideoResume() {
        mPauseBeforePrepared = false;
        if (mCurrentState == CURRENT_STATE_PAUSE && isCurrentMediaListener()) resumeNow();
    }

    public void seekTo(long time) { if (time > 0) getGSYVideoManager().seekTo(time); }

    public boolean isInPlayingState() {
        return mCurrentState == CURRENT_STATE_PREPAREING || mCurrentState == CURRENT_STATE_PLAYING
                || mCurrentState == CURRENT_STATE_PLAYING_BUFFERING_START || mCurrentState == CURRENT_STATE_PAUSE;
    }

    /** ms; 0 until prepared. */
    public int getDuration() { return (int) getGSYVideoManager().getDuration(); }

    protected int getCurrentPositionWhenPlaying() {
        return isInPlayingState() && isCurrentMediaListener() ? (int) getGSYVideoManager().getCurrentPosition() : (int) mCurrentPosition;
    }

    public float getSpeed() { return mSpeed; }

    public void setSpeed(float speed) {
        mSpeed = speed;
        if (isCurrentMediaListener()) getGSYVideoManager().setSpeed(speed);
    }

    /**
     * This stub ignores soundTouch and only sets the speed. In the library, soundTouch asks the
     * ijk engine to keep the pitch while the speed changes.
     */
    public void setSpeedPlaying(float speed, boolean soundTouch) { setSpeed(speed); }
    /** Position (ms) that the next prepared source starts from. */
    public void setSeekOnStart(long seekOnStart) { mSeekOnStart = seekOnStart; }

    // ---- manager events ----
    @Override
    public void onPrepared() {
        if (!isInPlayingState()) return;
        mHadPrepared = mHadPlay = true;
        if (mSeekOnStart > 0) {
            getGSYVideoManager().seekTo(mSeekOnStart);
            mSeekOnStart = 0;
        }
        if (mPauseBeforePrepared) {
            setStateAndUi(CURRENT_STATE_PAUSE);
        } else {
            resumeNow();
        }
    }

    @Override
    public void onAutoCompletion() {
        setStateAndUi(CURRENT_STATE_AUTO_COMPLETE);
        mSaveChangeViewTIme = 0;
        if (mTextureViewContainer != null) mTextureViewContainer.removeAllViews();
        if (!mIfCurrentIsFullscreen) getGSYVideoManager().setLastListener(null);
        if (mAudioManager != null) mAudioManager.abandonAudioFocus(onAudioFocusChangeListener);
        releaseNetWorkState();
        if (mVideoAllCallBack != null && isCurrentMediaListener()) mVideoAllCallBack.onAutoComplete(mOriginUrl, mTitle, this);
    }

    @Override
    public void onCompletion() {
        setStateAndUi(CURRENT_STATE_NORMAL);
        mSaveChangeViewTIme = 0;
        if (mTextureViewContainer != null) mTextureViewContainer.removeAllViews();
        if (!mIfCurrentIsFullscreen) {
            getGSYVideoManager().setListener(null);
            getGSYVideoManager().setLastListener(null);
        }
        getGSYVideoManager().setCurrentVideoHeight(0);
        getGSYVideoManager().setCurrentVideoWidth(0);
        if (mAudioManager != null) mAudioManager.abandonAudioFocus(onAudioFocusChangeListener);
        releaseNetWorkState();
    }

    /**
     * Here every error simply sets ERROR. The library also ignores some what codes, deletes a
     * partly cached file and reports the error to its callback.
     */
    @Override
    public void onError(int what, int extra) { setStateAndUi(CURRENT_STATE_ERROR); }

    /** This stand-in holds no network listener: nothing to release. */
    protected void releaseNetWorkState() { }

    // ---- state and controls ----
    /** Sets the state, shows its controls, runs or stops the progress tick and auto-hide, updates the start image. */
    protected void setStateAndUi(int state) {
        mCurrentState = state;
        switch (state) {
            case CURRENT_STATE_NORMAL: cancelProgressTimer(); cancelDismissControlViewTimer(); changeUiToNormal(); break;
            case CURRENT_STATE_PREPAREING: setProgressAndTime(0, 0, 0); changeUiToPreparingShow(); startDismissControlViewTimer(); break;
            case CURRENT_STATE_PLAYING: startProgressTimer(); changeUiToPlayingShow(); startDismissControlViewTimer(); break;
            case CURRENT_STATE_PLAYING_BUFFERING_START: changeUiToPlayingBufferingShow(); startDismissControlViewTimer(); break;
            case CURRENT_STATE_PAUSE: startProgressTimer(); changeUiToPauseShow(); cancelDismissControlViewTimer(); break;
            case CURRENT_STATE_ERROR: cancelProgressTimer(); changeUiToError(); break;
            case CURRENT_STATE_AUTO_COMPLETE:
                cancelProgressTimer();
                setProgressAndTime(100, getDuration(), getDuration());
                changeUiToCompleteShow();
                cancelDismissControlViewTimer();
                break;
        }
        updateStartImage();
    }

    /** The *Clear form of the current state's controls. */
    protected void changeUiToStateClear() {
        if (mCurrentState == CURRENT_STATE_PREPAREING) changeUiToPrepareingClear();
        else if (mCurrentState == CURRENT_STATE_PLAYING) changeUiToPlayingClear();
        else if (mCurrentState == CURRENT_STATE_PAUSE) changeUiToPauseClear();
        else if (mCurrentState == CURRENT_STATE_PLAYING_BUFFERING_START) changeUiToPlayingBufferingClear();
        else if (mCurrentState == CURRENT_STATE_AUTO_COMPLETE) changeUiToCompleteClear();
    }

    protected void startDismissControlViewTimer() {
        cancelDismissControlViewTimer();
        mUiHandler.postDelayed(mDismissTask, mDismissControlTime);
    }

    protected void cancelDismissControlViewTimer() { mUiHandler.removeCallbacks(mDismissTask); }

    protected void startProgressTimer() {
        cancelProgressTimer();
        mUiHandler.post(mProgressTask);
    }

    protected void cancelProgressTimer() { mUiHandler.removeCallbacks(mProgressTask); }

    /** One progress tick: the listener, then (unless a finger is on the bar or the video) bars and times. */
    protected void setTextAndProgress() {
        GSYVideoBaseManager manager = getGSYVideoManager();
        int position = (int) manager.getCurrentPosition(), duration = (int) manager.getDuration();
        int progress = duration > 0 ? (int) (position * 100L / duration) : 0;
        if (mCurrentState == CURRENT_STATE_PLAYING) mCurrentPosition = position;
        if (mGSYVideoProgressListener != null) {
            // This stub always reports 0 as the secondary (buffered) progress and never fills a
            // secondary bar. The library passes the manager's buffered percentage.
            mGSYVideoProgressListener.onProgress(progress, 0, position, duration);
        }
        if (!mTouchingProgressBar && !mHadSeekTouch) setProgressAndTime(progress, position, duration);
    }

    private void setProgressAndTime(int progress, int position, int duration) {
        for (ProgressBar bar : new ProgressBar[]{mProgressBar, mBottomProgressBar}) {
            if (bar != null) bar.setProgress(progress);
        }
        if (mCurrentTimeTextView != null) mCurrentTimeTextView.setText(CommonUtil.stringForTime(position));
        if (mTotalTimeTextView != null) mTotalTimeTextView.setText(CommonUtil.stringForTime(duration));
    }

    /** Double tap: play / pause once something has played. */
    protected void touchDoubleUp() { if (mHadPlay) clickStartIcon(); }
    protected void touchLongPress(MotionEvent e) { }

    // ---- video surface ----
    /** A fresh TextureView in mTextureViewContainer, sized by GSYVideoType's show type. */
    protected void addTextureView() {
        if (mTextureViewContainer == null) return;
        mTextureViewContainer.removeAllViews();
        // This stub always uses a TextureView. The library picks a TextureView, SurfaceView or GL
        // view by GSYVideoType's render type.
        mTextureView = new RenderView(getContext());
        mTextureView.setSurfaceTextureListener(this);
        mTextureView.setRotation(mRotate);
        int wrap = ViewGroup.LayoutParams.WRAP_CONTENT;
        ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(wrap, wrap, Gravity.CENTER);
        if (mTextureViewContainer instanceof RelativeLayout) {
            RelativeLayout.LayoutParams centred = new RelativeLayout.LayoutParams(wrap, wrap);
            centred.addRule(RelativeLayout.CENTER_IN_PARENT);
            params = centred;
        }
        mTextureViewContainer.addView(mTextureView, params);
    }

    protected void changeTextureViewShowType() { if (mTextureView != null) mTextureView.requestLayout(); }

    private class RenderView extends TextureView {
        RenderView(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthSpec, int heightSpec) {
            int w = MeasureSpec.getSize(widthSpec), h = MeasureSpec.getSize(heightSpec), type = GSYVideoType.getShowType();
            int vw = getGSYVideoManager().getCurrentVideoWidth(), vh = getGSYVideoManager().getCurrentVideoHeight();
            float ratio = type == GSYVideoType.SCREEN_TYPE_16_9 ? 16f / 9 : type == GSYVideoType.SCREEN_TYPE_4_3 ? 4f / 3
                    : (vw > 0 && vh > 0 ? (float) vw / vh : 0);
            int mw = w, mh = h;
            if (type != GSYVideoType.SCREEN_MATCH_FULL && ratio > 0 && w > 0 && h > 0) {
                mh = (int) (w / ratio);
                // fit inside, or (SCREEN_TYPE_FULL) cover and let the container crop
                if (type == GSYVideoType.SCREEN_TYPE_FULL ? mh < h : mh > h) {
                    mh = h;
                    mw = (int) (h * ratio);
                }
            }
            setMeasuredDimension(mw, mh);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        mSurfaceTexture = surfaceTexture;
        mSurface = new Surface(surfaceTexture);
        onSurfaceAvailable(mSurface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        onSurfaceSizeChanged(mSurface, width, height);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (surfaceTexture == mSurfaceTexture && mSurface != null) {
            mSurface.release();
            mSurface = null;
            mSurfaceTexture = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) { }
    /**
     * Empty in this stub. In the library, the player hands the new surface to the manager, which
     * draws the video on it.
     */
    public void onSurfaceAvailable(Surface surface) { }
    public void onSurfaceSizeChanged(Surface surface, int width, int height) { }

    // ---- full screen ----
    public int getFullId() { return GSYVideoManager.FULLSCREEN_ID; }
    public int getSmallId() { return GSYVideoManager.SMALL_ID; }
    /** True on a full-screen copy, and on the original while its copy is up. */
    public boolean isIfCurrentIsFullscreen() { return mIfCurrentIsFullscreen || mFullCopy != null; }

    /**
     * Builds getClass()'s (Context, Boolean) copy over the activity's content view (id getFullId()),
     * copies source, state and settings to it, moves the manager to it and turns landscape (unless
     * the video is known to be portrait and mLockLand is off). statusBar: hide it (actionBar: not used).
     */
    public GSYVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        Activity activity = CommonUtil.scanForActivity(context);
        if (activity == null) return null;
        ViewGroup content = activity.findViewById(Window.ID_ANDROID_CONTENT);
        View stale = content.findViewById(getFullId());
        if (stale instanceof GSYVideoPlayer) ((GSYVideoPlayer) stale).clearFullscreenLayout();
        GSYVideoPlayer full;
        try {
            full = getClass().getConstructor(Context.class, Boolean.class).newInstance(activity, Boolean.TRUE);
        } catch (Exception e) {
            throw new IllegalStateException(getClass() + " needs a public (Context, Boolean) constructor", e);
        }
        full.setId(getFullId());
        full.setBackgroundColor(Color.BLACK);
        full.mFullOrigin = this;
        mFullCopy = full;
        full.mSavedOrientation = activity.getRequestedOrientation();
        full.mSavedWindowFlags = activity.getWindow().getAttributes().flags;
        if (statusBar) activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        GSYVideoBaseManager manager = getGSYVideoManager();
        if (mLockLand || manager.getCurrentVideoWidth() >= manager.getCurrentVideoHeight()) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        int match = ViewGroup.LayoutParams.MATCH_PARENT;
        content.addView(full, new FrameLayout.LayoutParams(match, match));
        copyParams(this, full);
        cancelProgressTimer();
        cancelDismissControlViewTimer();
        if (isCurrentMediaListener()) {
            manager.setLastListener(this);
            manager.setListener(full);
            full.addTextureView();
        }
        full.setStateAndUi(full.mCurrentState);
        return full;
    }

    /** Leaves full screen: on a copy removes it, on an original removes its copy. */
    public void clearFullscreenLayout() {
        if (mFullCopy != null) {
            mFullCopy.clearFullscreenLayout();
            return;
        }
        if (!mIfCurrentIsFullscreen) return;
        cancelProgressTimer();
        cancelDismissControlViewTimer();
        Activity activity = CommonUtil.scanForActivity(getContext());
        ViewGroup content = null;
        if (activity != null) {
            content = activity.findViewById(Window.ID_ANDROID_CONTENT);
            int fullscreen = WindowManager.LayoutParams.FLAG_FULLSCREEN;
            activity.getWindow().setFlags(mSavedWindowFlags & fullscreen, fullscreen);
            activity.setRequestedOrientation(mSavedOrientation);
        }
        GSYVideoPlayer origin = mFullOrigin;
        mFullOrigin = null;
        if (origin != null) origin.resolveNormalVideoShow(this, content, this);
        else if (content != null) content.removeView(this);
    }

    /** On the original as its copy goes: removes oldF from vp, takes back state and the manager. */
    protected void resolveNormalVideoShow(View oldF, ViewGroup vp, GSYVideoPlayer gsyVideoPlayer) {
        if (oldF != null && vp != null && oldF.getParent() == vp) vp.removeView(oldF);
        mFullCopy = null;
        if (gsyVideoPlayer != null) {
            GSYVideoBaseManager manager = getGSYVideoManager();
            copyParams(gsyVideoPlayer, this);
            if (manager.listener() == gsyVideoPlayer) manager.setListener(this);
            if (manager.lastListener() == this) manager.setLastListener(null);
        }
        mSaveChangeViewTIme = SystemClock.uptimeMillis();
        if (isCurrentMediaListener()) addTextureView();
        setStateAndUi(mCurrentState);
    }

    private static void copyParams(GSYVideoPlayer from, GSYVideoPlayer to) {
        to.mUrl = from.mUrl; to.mOriginUrl = from.mOriginUrl; to.mTitle = from.mTitle; to.mMapHeadData = from.mMapHeadData;
        to.mCache = from.mCache; to.mCachePath = from.mCachePath; to.mLooping = from.mLooping; to.mSpeed = from.mSpeed;
        to.mOverrideExtension = from.mOverrideExtension; to.mPlayTag = from.mPlayTag; to.mPlayPosition = from.mPlayPosition;
        to.mCurrentState = from.mCurrentState; to.mBackUpPlayingBufferState = from.mBackUpPlayingBufferState;
        to.mCurrentPosition = from.mCurrentPosition; to.mSeekOnStart = from.mSeekOnStart; to.mHadPlay = from.mHadPlay;
        to.mHadPrepared = from.mHadPrepared; to.mPauseBeforePrepared = from.mPauseBeforePrepared; to.mRotate = from.mRotate;
        to.mSeekRatio = from.mSeekRatio; to.mNeedShowWifiTip = from.mNeedShowWifiTip; to.mNeedLockFull = from.mNeedLockFull;
        to.mLockLand = from.mLockLand; to.mOnlyRotateLand = from.mOnlyRotateLand; to.mShowFullAnimation = from.mShowFullAnimation;
        to.mVideoAllCallBack = from.mVideoAllCallBack; to.mGSYVideoProgressListener = from.mGSYVideoProgressListener;
        if (to.mTitleTextView != null) to.mTitleTextView.setText(to.mTitle);
    }

    public GSYVideoPlayer getFullWindowPlayer() { return findInContent(getFullId()); }
    public GSYVideoPlayer getSmallWindowPlayer() { return findInContent(getSmallId()); }

    /** The full-screen copy if one is up, else the small-window player, else this. */
    public GSYVideoPlayer getCurrentPlayer() {
        GSYVideoPlayer full = getFullWindowPlayer(), small = getSmallWindowPlayer();
        return full != null ? full : small != null ? small : this;
    }

    private GSYVideoPlayer findInContent(int id) {
        Activity activity = CommonUtil.scanForActivity(getContext());
        View content = activity == null ? null : activity.findViewById(Window.ID_ANDROID_CONTENT);
        View view = content == null ? null : content.findViewById(id);
        return view instanceof GSYVideoPlayer ? (GSYVideoPlayer) view : null;
    }

    /**
     * Nothing to do here: full screen is entered and left by the buttons and backFromWindowFull,
     * and the rotation that follows is this player's own. (No OrientationUtils is ever built.)
     */
    public void onConfigurationChanged(Activity activity, Configuration newConfig, OrientationUtils orientationUtils,
                                       boolean hideActionBar, boolean hideStatusBar) { }

    // ---- plain setters / getters ----
    public View getStartButton() { return mStartButton; }
    public View getFullscreenButton() { return mFullscreenButton; }
    public View getBackButton() { return mBackButton; }

    /** The cover, put into the thumb layout. */
    public void setThumbImageView(View view) {
        if (mThumbImageViewLayout == null || view == null) return;
        mThumbImageViewLayout.removeAllViews();
        int match = ViewGroup.LayoutParams.MATCH_PARENT;
        mThumbImageViewLayout.addView(view, new ViewGroup.LayoutParams(match, match));
    }

    public void setGSYVideoProgressListener(GSYVideoProgressListener listener) { mGSYVideoProgressListener = listener; }
    public void setNeedShowWifiTip(boolean needShowWifiTip) { mNeedShowWifiTip = needShowWifiTip; }
    public void setNeedLockFull(boolean needLockFull) { mNeedLockFull = needLockFull; }
    public void setLockLand(boolean lockLand) { mLockLand = lockLand; }
    /** Kept and copied to the full-screen copy; nothing here rotates on its own. */
    public void setOnlyRotateLand(boolean onlyRotateLand) { mOnlyRotateLand = onlyRotateLand; }
    /** Kept; full screen comes up without an animation here. */
    public void setShowFullAnimation(boolean showFullAnimation) { mShowFullAnimation = showFullAnimation; }
}
