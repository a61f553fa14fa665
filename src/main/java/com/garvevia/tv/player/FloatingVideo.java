/*
 * Provides a small floating video player built on GSYVideoPlayer's StandardGSYVideoPlayer, routing
 * all playback through FloatGSYVideoManager instead of the base GSYVideoManager. init wires the
 * layout's start, close and fullscreen buttons and feeds playback progress into a bottom progress
 * bar. The close and fullscreen buttons report to the host through the OnClose callback, and
 * fullscreen also opens the detail screen for videoId. Overridden preparation and completion
 * methods run the base player's lifecycle steps against the floating manager. If the Exo player
 * fails, playback is retried once with Ijk.
 */
package com.garvevia.tv.player;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.garvevia.tv.R;
import com.garvevia.tv.util.IntentManager;
import com.garvevia.tv.util.floatUtil.FloatGSYVideoManager;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.GSYVideoProgressListener;
import com.shuyu.gsyvideoplayer.model.VideoOptionModel;
import com.shuyu.gsyvideoplayer.player.IjkPlayerManager;
import com.shuyu.gsyvideoplayer.player.PlayerFactory;
import com.shuyu.gsyvideoplayer.utils.Debuger;
import com.shuyu.gsyvideoplayer.utils.NetworkUtils;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import moe.codeest.enviews.ENPlayView;

import tv.danmaku.ijk.media.exo2.Exo2PlayerManager;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class FloatingVideo extends StandardGSYVideoPlayer {

    private RelativeLayout rlWindow;
    private ImageView ivClose;
    private ImageView ivFullScreen;
    protected Timer mDismissControlViewTimer;
    /**
     * Updated from the progress listener registered in init and shown or hidden together with the
     * close and fullscreen icons.
     */
    protected ProgressBar myBottomProgressBar;
    private OnClose onClose;
    /**
     * Set only by the (Context, String) constructor and passed on when fullscreen is tapped; it
     * stays null with every other constructor.
     */
    private String videoId;

    public OnClose getOnClose() {
        return onClose;
    }

    public void setOnClose(OnClose onClose) {
        this.onClose = onClose;
    }

    /**
     * mapHeadData must be non-null. A lowercase "user-agent" header switches the global play
     * manager to Ijk, moves the value into an Ijk format option named user_agent on
     * GSYVideoManager's option list, and removes it from the headers. For Exo, the same value is
     * instead renamed to "User-Agent".
     */
    @Override
    public boolean setUp(String url, boolean cacheWithPlay, File cachePath, Map<String, String> mapHeadData, String title) {
        if (mapHeadData.get("user-agent") != null) {
            PlayerFactory.setPlayManager(IjkPlayerManager.class);
            if (PlayerFactory.getPlayManager().getClass() == IjkPlayerManager.class) {
                List<VideoOptionModel> optionModelList = GSYVideoManager.instance().getOptionModelList();
                optionModelList.add(new VideoOptionModel(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "user_agent", mapHeadData.get("user-agent")));
                GSYVideoManager.instance().setOptionModelList(optionModelList);
                mapHeadData.remove("user-agent");
            } else if (PlayerFactory.getPlayManager().getClass() == Exo2PlayerManager.class) {
                String header = mapHeadData.get("user-agent");
                mapHeadData.remove("user-agent");
                mapHeadData.put("User-Agent", header);
            }
        }
        return super.setUp(url, cacheWithPlay, cachePath, mapHeadData, title);
    }

    public FloatingVideo(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public FloatingVideo(Context context) {
        super(context);
    }

    public FloatingVideo(Context context, String videoId) {
        super(context);
        this.videoId = videoId;
    }

    public FloatingVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_floating_video;
    }

    /**
     * Replaces the base init, so it must set mContext, inflate the layout, and look up the surface
     * container and start button itself.
     */
    @Override
    protected void init(final Context context) {
        if (getActivityContext() != null) {
            mContext = getActivityContext();
        } else {
            mContext = context;
        }

        initInflate(mContext);
        setGSYVideoProgressListener(new GSYVideoProgressListener() {
            @Override
            public void onProgress(int progress, int secProgress, int currentPosition, int duration) {
                Log.e("fsdajkiofsad", "fsdaf" + progress);
                myBottomProgressBar.setProgress(progress);
            }
        });

        mTextureViewContainer = (ViewGroup) findViewById(R.id.surface_container);
        mStartButton = findViewById(R.id.start);
        // In the layout editor it stops here, before the screen size and audio service lookups
        // that need a real runtime context.
        if (isInEditMode())
            return;
        mScreenWidth = getActivityContext().getResources().getDisplayMetrics().widthPixels;
        mScreenHeight = getActivityContext().getResources().getDisplayMetrics().heightPixels;
        mAudioManager = (AudioManager) getActivityContext().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        rlWindow = (RelativeLayout) findViewById(R.id.rl_window);
        ivClose = (ImageView) findViewById(R.id.iv_float_video_back);
        myBottomProgressBar = (ProgressBar) findViewById(R.id.bottom_progressbar);
        ivFullScreen = (ImageView) findViewById(R.id.iv_float_video_fullscreen);
        ivFullScreen.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentManager.start2VideoDetailActivity(context, videoId);
                if (onClose != null) {
                    onClose.onClose();
                }
            }
        });

        ivClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onClose != null) {
                    onClose.onClose();
                }
            }
        });

        mStartButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clickStartIcon();
            }
        });
    }

    /**
     * After the base error handling, a failure under Exo switches the global play manager to Ijk
     * and restarts playback. Since an Ijk failure takes no action here, at most one retry happens
     * per Exo failure.
     */
    @Override
    public void onError(int what, int extra) {
        super.onError(what, extra);
        if (PlayerFactory.getPlayManager().getClass() == Exo2PlayerManager.class) {
            PlayerFactory.setPlayManager(IjkPlayerManager.class);
            getCurrentPlayer().startPlayLogic();
        }
    }

    /**
     * Lets the window host toggle the controls: if the start button is visible everything is
     * hidden, otherwise the controls are shown and the auto-dismiss timer is started.
     */
    public void onMyClick() {
        if (mStartButton.isShown()) {
            hideAllWidget();
        } else {
            startDismissControlViewTimer();
            showFullView();
        }
    }

    /**
     * Forwards touches from the host window to the base player's gesture detector.
     */
    public void onMyTouch(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
    }

    public void onMyTouchDoubleUp() {
        touchDoubleUp();
    }

    /**
     * The ENPlayView animates between its states over 500 ms and shows error as paused; a plain
     * ImageView instead uses separate play, pause and error drawables.
     */
    @Override
    protected void updateStartImage() {
        if (mStartButton instanceof ENPlayView) {
            ENPlayView enPlayView = (ENPlayView) mStartButton;
            enPlayView.setDuration(500);
            if (mCurrentState == CURRENT_STATE_PLAYING) {
                enPlayView.play();
            } else if (mCurrentState == CURRENT_STATE_ERROR) {
                enPlayView.pause();
            } else {
                enPlayView.pause();
            }
        } else if (mStartButton instanceof ImageView) {
            ImageView imageView = (ImageView) mStartButton;
            if (mCurrentState == CURRENT_STATE_PLAYING) {
                imageView.setImageResource(R.drawable.my_click_pause_selector);
            } else if (mCurrentState == CURRENT_STATE_ERROR) {
                imageView.setImageResource(R.drawable.video_click_error_selector);
            } else {
                imageView.setImageResource(R.drawable.my_click_play_selector);
            }
        }
    }

    /**
     * Reinitialises the floating manager with the application context on each call, so every
     * manager call made through this player is set up and goes to FloatGSYVideoManager.
     */
    @Override
    public FloatGSYVideoManager getGSYVideoManager() {
        FloatGSYVideoManager.instance().initContext(getContext().getApplicationContext());
        return FloatGSYVideoManager.instance();
    }

    /**
     * The previous listener is sent onCompletion before this player registers, so any other player
     * on the same manager stops first. Audio focus is then requested as transient for music
     * playback before prepare is called.
     */
    @Override
    protected void startPrepare() {
        if (getGSYVideoManager().listener() != null) {
            getGSYVideoManager().listener().onCompletion();
        }
        getGSYVideoManager().setListener(this);
        getGSYVideoManager().setPlayTag(mPlayTag);
        getGSYVideoManager().setPlayPosition(mPlayPosition);
        mAudioManager.requestAudioFocus(onAudioFocusChangeListener,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        mBackUpPlayingBufferState = -1;
        getGSYVideoManager().prepare(mUrl, mMapHeadData, mLooping, mSpeed, mCache, mCachePath, null);
        setStateAndUi(CURRENT_STATE_PREPAREING);
    }

    /**
     * Clears the rendering surface and, when not fullscreen, the manager's last listener. The
     * onAutoComplete callback fires only while this player is still the manager's current
     * listener.
     */
    @Override
    public void onAutoCompletion() {
        setStateAndUi(CURRENT_STATE_AUTO_COMPLETE);

        mSaveChangeViewTIme = 0;

        if ((mTextureViewContainer.getChildCount() > 0)) {
            mTextureViewContainer.removeAllViews();
        }

        if (!mIfCurrentIsFullscreen) {
            getGSYVideoManager().setLastListener(null);
        }
        mAudioManager.abandonAudioFocus(onAudioFocusChangeListener);
        releaseNetWorkState();

        if (mVideoAllCallBack != null && isCurrentMediaListener()) {
            Debuger.printfLog("onAutoComplete");
            mVideoAllCallBack.onAutoComplete(mOriginUrl, mTitle, FloatingVideo.this);
        }
    }


    /**
     * Resets to the normal state and, when not fullscreen, clears both listeners, so that a later
     * startPrepare does not call back into this player. The stored video size is zeroed as well.
     */
    @Override
    public void onCompletion() {
        setStateAndUi(CURRENT_STATE_NORMAL);

        mSaveChangeViewTIme = 0;

        if ((mTextureViewContainer.getChildCount() > 0)) {
            mTextureViewContainer.removeAllViews();
        }

        if (!mIfCurrentIsFullscreen) {
            getGSYVideoManager().setListener(null);
            getGSYVideoManager().setLastListener(null);
        }
        getGSYVideoManager().setCurrentVideoHeight(0);
        getGSYVideoManager().setCurrentVideoWidth(0);
        mAudioManager.abandonAudioFocus(onAudioFocusChangeListener);
        releaseNetWorkState();
    }

    /**
     * Always the view's own context, which may not be an Activity when the player lives in a
     * floating window.
     */
    @Override
    protected Context getActivityContext() {
        return FloatingVideo.this.getContext();
    }

    /**
     * With no network at all, playback starts without asking. Otherwise a confirmation dialog is
     * shown as an application overlay on Android O and newer or as a system alert before that, so
     * it can appear without an Activity window; this needs the overlay permission.
     */
    @Override
    protected void showWifiDialog() {
        if (!NetworkUtils.isAvailable(mContext)) {
            startPlayLogic();
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivityContext());
        builder.setMessage(getResources().getString(R.string.tips_not_wifi));
        builder.setPositiveButton(getResources().getString(R.string.tips_not_wifi_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                startPlayLogic();
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.tips_not_wifi_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        } else {
            alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        alertDialog.show();
    }

    @Override
    protected boolean isShowNetConfirm() {
        return false;
    }

    private void showFullView() {
        mStartButton.setVisibility(VISIBLE);
        ivClose.setVisibility(VISIBLE);
        ivFullScreen.setVisibility(VISIBLE);
        myBottomProgressBar.setVisibility(VISIBLE);
    }

    /**
     * The custom close, fullscreen and progress widgets are hidden before the base class hides its
     * own controls.
     */
    @Override
    protected void hideAllWidget() {
        ivClose.setVisibility(GONE);
        ivFullScreen.setVisibility(GONE);
        myBottomProgressBar.setVisibility(GONE);
        super.hideAllWidget();
    }

    /**
     * Each UI state change first shows the custom widgets and then lets the base class apply its
     * own visibility rules for that state.
     */
    @Override
    protected void changeUiToPreparingShow() {
        showFullView();
        super.changeUiToPreparingShow();
    }

    @Override
    protected void changeUiToPlayingShow() {
        showFullView();
        super.changeUiToPlayingShow();
    }

    @Override
    protected void changeUiToPauseShow() {
        showFullView();
        super.changeUiToPauseShow();
    }

    @Override
    protected void changeUiToPlayingBufferingShow() {
        showFullView();
        super.changeUiToPlayingBufferingShow();
    }

    @Override
    protected void changeUiToCompleteShow() {
        showFullView();
        super.changeUiToCompleteShow();
    }

    @Override
    protected void changeUiToNormal() {
        showFullView();
        super.changeUiToNormal();
    }

    /**
     * 点击事件是否在目标区域内
     *
     * @param aim 控件
     * @param ev  当前事件
     * @return 是否在目标区域内
     */
    public static boolean isClickAim(View aim, MotionEvent ev) {
        if (aim != null) {
            //保存位置坐标
            int location[] = {0, 0};
            aim.getLocationOnScreen(location);
            int left = location[0], top = location[1], right = left + aim.getWidth(), bottom = top + aim.getHeight();
            Rect aimRect = new Rect(left, top, right, bottom);
            if (aimRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Callback fired by the close button and, after opening the detail screen, by the fullscreen
     * button.
     */
    public interface OnClose {
        void onClose();
    }
}
