/*
 * A video player view built on the GSY StandardGSYVideoPlayer that adds its own controls, gesture
 * handling, a pre-roll ad step and a buffering timeout. initView finds the extra views and wires
 * their clicks, and most of those clicks are forwarded to an OnShareClickListener set by the host.
 * startAd uses persisted ad timestamps and counters plus app config to pick one of three paths:
 * resume directly, show an in-view image ad with a skip countdown, or show a full-screen video ad
 * from an ad SDK. startPlayLogic arms a 10-second timeout; onPrepared, changeUiToPlayingShow and
 * onError cancel it. Per-player state is copied into the fullscreen instance in
 * startWindowFullscreen and copied back in resolveNormalVideoShow.
 */
package com.garvevia.tv.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.AudioManager;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.garvevia.tv.App;
import com.garvevia.tv.R;
import com.garvevia.tv.activity.BaseActivity;
import com.garvevia.tv.bean.Ad;
import com.garvevia.tv.dialogfragment.SleepDialog;
import com.garvevia.tv.http.ApiResultCallBack;
import com.garvevia.tv.http.HttpApiServiceProvider;
import com.garvevia.tv.manager.AppInfoSPManager;
import com.garvevia.tv.util.IntentManager;
import com.garvevia.tv.util.MyLog;
import com.garvevia.tv.util.RxUtil;
import com.google.gson.JsonElement;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.model.VideoOptionModel;
import com.shuyu.gsyvideoplayer.player.IjkPlayerManager;
import com.shuyu.gsyvideoplayer.player.PlayerFactory;
import com.shuyu.gsyvideoplayer.utils.CommonUtil;
import com.shuyu.gsyvideoplayer.utils.Debuger;
import com.shuyu.gsyvideoplayer.utils.GSYVideoType;
import com.shuyu.gsyvideoplayer.utils.NetworkUtils;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import moe.codeest.enviews.ENDownloadView;
import moe.codeest.enviews.ENPlayView;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

import tv.danmaku.ijk.media.exo2.Exo2PlayerManager;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * The host must call setShareClickListener before playback starts. The timeout runnable, onError,
 * several click handlers and startAd call onShareClickListener without a null check.
 */
public class CookieVideoPlayer extends StandardGSYVideoPlayer {
    private FrameLayout layoutPlayAd;
    private TextView tvJump;
    private AlertDialog alertDialog;
    private AlertDialog.Builder builder;
    private ImageView ivFloat;
    private ImageView ivMore;
    private SleepDialog sleepDialog;
    private ImageView ivAdPlay;
    /**
     * Candidate sources for the current video. Every setUp variant plays the entry at
     * mSourcePosition, and the fullscreen instance shares this same list reference.
     */
    private List<SwitchVideoModel> mUrlList = new ArrayList<>();
    //屏幕播放模式
    private int mType = 0;
    //镜像模式
    private int mTransformSize = 0;
    //当前播放地址下标
    private int mSourcePosition = 0;
    //播放比例文字
    private String mTypeText = "原始";
    /**
     * Index into the table in setSpeed. The default 2 maps to 1.0x.
     */
    int currentSpeedIndex = 2;
    /**
     * The speed the user chose. A long press plays at 3x without changing this field, so
     * touchSurfaceUp and onAutoCompletion can restore it afterwards.
     */
    float speed = 1;
    private ImageView mTv;
    private ImageView ivNext;
    private TextView tvSelectVideo;
    /**
     * Stays true until the user confirms the network dialog in showWifiDialog. Cancelling keeps it
     * true, so the dialog shows again on the next thumbnail click.
     */
    private boolean isFirstWifi = true;
    private LinearLayout llBottomControl;
    private ImageView ivStartBottom;
    private TextView tvCurrentFullcreen;
    private TextView tvTotalFullcreen;
    private RelativeLayout rlCurrentFullcreen;
    private RelativeLayout rlCpAd;
    private RelativeLayout rlAd;
    /**
     * Ensures onAdStart is sent to the host once per player, and it is carried across fullscreen
     * switches.
     */
    private boolean isFirstWatch = true;
    /**
     * 长按倍速提示
     */
    private TextView toastThreeSpeedTv;
    private TextView toastOtherSpeedTv;
    private LinearLayout toastOtherSpeedLayout;
    private GifImageView toastOtherSpeedIv;
    private TextView mMoreScale;
    //显示比例
    private TextView mSwitchSize;
    //旋转
    private TextView mChangeRotate;
    //镜像旋转
    private TextView mChangeTransform;
    /**
     * Ratio index as chosen through setRatio. It is passed back to the host by showSwitchDialog so
     * the host can mark the current choice.
     */
    int currentRatioIndex = 0;
    /**
     * Copied to the debug log in startAd together with the ad image URL.
     */
    private boolean isPlayAd = false;
    private boolean isSleep = false;
    /**
     * True until startAd has taken the ad branch once. After that, ads show again only when the
     * config enables ads on every switch.
     */
    private boolean isFirstAd = true;
    private boolean isDestroy = false;

    /**
     * Set by the host through setErrorPlay when a source failed. The next startAd then replays
     * directly and skips all ad logic once.
     */
    private boolean isErrorPlay = false;


    /**
     * Daemon timer driving the in-view ad countdown. A cancelled java.util.Timer cannot schedule
     * again, so startAd(Activity) replaces it before each schedule.
     */
    private Timer timer = new Timer(true);
    /**
     * Seconds left on the skip label. It is reset to 5 for each ad and set to 0 when the user
     * skips or clicks.
     */
    private int recLen = 5;
    /**
     * The current countdown task. Its run method cancels itself through this field once the count
     * drops below zero.
     */
    TimerTask task;
    /**
     * The ad fetched from the server on first use. While it is non-null, later ads reuse it and no
     * request is made.
     */
    private Ad playAd;
    /**
     * Created in initView on the thread that constructs the view, so the timeout runnable runs
     * there too.
     */
    protected Handler mainThreadHandler;
    /**
     * Posted 10 seconds after startPlayLogic. If none of onPrepared, changeUiToPlayingShow or
     * onError removes it first, the host is told the source failed so it can switch source.
     */
    private Runnable mTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            Debuger.printfError("触发 myStartTimeOutBuffer");
            onShareClickListener.onSourceError();
        }
    };


    /**
     * fullFlag goes to the library constructor, which uses it when it builds the fullscreen copy
     * of this player.
     */
    public CookieVideoPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public CookieVideoPlayer(Context context) {
        super(context);
    }

    public CookieVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * super.init inflates getLayoutId and binds the library's base views. initView must run after
     * it because it attaches watchers to mTotalTimeTextView and mCurrentTimeTextView and uses
     * mStartButton.
     */
    @Override
    protected void init(Context context) {
        super.init(context);
        initView();
    }

    /**
     * 设置View UI
     */
    private void initView() {
        // Must exist before startPlayLogic, which posts the timeout through it.
        mainThreadHandler = new Handler();
        toastThreeSpeedTv = (TextView) findViewById(R.id.toast_three_speed_tv);
        toastOtherSpeedTv = (TextView) findViewById(R.id.toast_other_speed_tv);
        toastOtherSpeedLayout = (LinearLayout) findViewById(R.id.toast_other_speed_ll);
        toastOtherSpeedIv = findViewById(R.id.toast_other_speed_iv);

        mMoreScale = (TextView) findViewById(R.id.moreScale);
        mSwitchSize = (TextView) findViewById(R.id.switchSize);
        mChangeRotate = (TextView) findViewById(R.id.change_rotate);
        mChangeTransform = (TextView) findViewById(R.id.change_transform);
        mTv = (ImageView) findViewById(R.id.tv);
        ivNext = (ImageView) findViewById(R.id.next);
        tvSelectVideo = (TextView) findViewById(R.id.tv_select);
        llBottomControl = (LinearLayout) findViewById(R.id.ll_bottom_control);
        ivStartBottom = (ImageView) findViewById(R.id.start_bottom);
        tvCurrentFullcreen = (TextView) findViewById(R.id.current_fullscreen);
        tvTotalFullcreen = (TextView) findViewById(R.id.total_fullscreen);
        rlCurrentFullcreen = (RelativeLayout) findViewById(R.id.rl_fullscreen_current);
        // Gives the player an m3u8 extension hint, so sources are handled as HLS whatever their
        // URL looks like.
        mOverrideExtension = "m3u8";
        layoutPlayAd = (FrameLayout) findViewById(R.id.layout_play_ad);
        tvJump = (TextView) findViewById(R.id.tv_jump);
        ivAdPlay = (ImageView) findViewById(R.id.iv_play_ad);
        ivMore = (ImageView) findViewById(R.id.iv_player_more);
        rlCpAd = (RelativeLayout) findViewById(R.id.rl_cpad);
        rlAd = (RelativeLayout) findViewById(R.id.rl_ad);
        ivFloat = findViewById(R.id.iv_float);
        // Clicks on the floating-window, more, next, TV and select icons go to host callbacks.
        // Only the select and TV handlers check the listener for null.
        ivFloat.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onShareClickListener.onWindowClick();
            }
        });
        ivMore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onShareClickListener.onMoreClick();
            }
        });
        // The fullscreen bottom bar has its own play button, and it acts by clicking the standard
        // start button so both share one state path.
        ivStartBottom.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mStartButton.performClick();
            }
        });
        // These watchers mirror the library's time labels into the fullscreen labels, so the two
        // stay in step without extra progress hooks.
        mTotalTimeTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                tvTotalFullcreen.setText(s.toString());
            }
        });
        mCurrentTimeTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                tvCurrentFullcreen.setText(s.toString());
            }
        });
        ivNext.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onShareClickListener.onNextMovie();
            }
        });
        tvSelectVideo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("fkjsdiofo", "fjisodafij");
                if (onShareClickListener != null) {
                    onShareClickListener.onSelectPlayClick();
                }
            }
        });
        mTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onShareClickListener != null) {
                    onShareClickListener.onScreenTv();
                }
            }
        });
        mSwitchSize.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showSwitchDialog();
            }
        });
        // Cycles the rotation in 90-degree steps relative to the base rotation mRotate. For
        // example, with mRotate 0 the values go 0, 90, 180, 270 and then reset to 0. Clicks are
        // ignored until the video has played.
        mChangeRotate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mHadPlay) {
                    return;
                }
                if ((mTextureView.getRotation() - mRotate) == 270) {
                    mTextureView.setRotation(mRotate);
                    mTextureView.requestLayout();
                } else {
                    mTextureView.setRotation(mTextureView.getRotation() + 90);
                    mTextureView.requestLayout();
                }
            }
        });
        //镜像旋转
        mChangeTransform.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mHadPlay) {
                    return;
                }
                // Cycles the mirror mode 0 → 1 → 2 → 0 (none, left-right, up-down), and
                // resolveTransform applies the matching matrix.
                if (mTransformSize == 0) {
                    mTransformSize = 1;
                } else if (mTransformSize == 1) {
                    mTransformSize = 2;
                } else if (mTransformSize == 2) {
                    mTransformSize = 0;
                }
                resolveTransform();
            }
        });
        // Skipping ends the countdown at once and starts playback on this instance, not on
        // getCurrentPlayer.
        tvJump.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                timer.cancel();
                layoutPlayAd.setVisibility(View.GONE);
                recLen = 0;
                startPlayLogic();
            }
        });
        // Reacts only when the ad has a non-empty link. It opens the link, reports the click, and
        // stops and hides the countdown overlay, but does not start playback here.
        ivAdPlay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playAd != null) {
                    if (!TextUtils.isEmpty(playAd.getAdUrl())) {
                        IntentManager.start2OuterWebviewActivity(playAd.getAdUrl());
                        adClick(playAd.getId(), playAd.getAdType());
                        recLen = 0;
                        timer.cancel();
                        task.cancel();
                        layoutPlayAd.setVisibility(View.GONE);
                    }
                }
            }
        });

    }

    /**
     * If playback is not running, the start button is clicked first and the rlAd panel is hidden
     * before the library resume runs.
     */
    @Override
    public void onVideoResume() {
        if (mCurrentState != CURRENT_STATE_PLAYING) {
            getStartButton().performClick();
            dismissCpAp();
        }
        super.onVideoResume();

    }

    /**
     * One index drives both the ratio choice and mType. resolveTypeUI applies it once mHadPlay is
     * true, and before that the call only stores the values.
     */
    public void setRatio(int position) {
        currentRatioIndex = position;
        mType = position;
        mTypeText = getRatioFromIndex(position);
        resolveTypeUI();
    }

    public String getMUrl() {
        return mUrl;
    }

    public String getmTypeText() {
        return mTypeText;
    }

    @Override
    public void onCompletion() {
        super.onCompletion();


    }

    /**
     * With no network available, playback starts at once with no prompt. With any connection and
     * isFirstWifi still set, a confirm dialog is built once, reused on later calls, and its
     * confirm button starts playback.
     */
    protected void showWifiDialog() {
        if (!NetworkUtils.isAvailable(mContext)) {
            startPlayLogic();
            return;
        }
        if (isFirstWifi) {
            if (alertDialog == null) {
                builder = new AlertDialog.Builder(getActivityContext());
                builder.setMessage(getResources().getString(R.string.tips_not_wifi));
                builder.setPositiveButton(getResources().getString(R.string.tips_not_wifi_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        startPlayLogic();
                        isFirstWifi = false;
                    }
                });
                builder.setNegativeButton(getResources().getString(R.string.tips_not_wifi_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        isFirstWifi = true;
                    }
                });


                alertDialog = builder.create();
                alertDialog.show();
            } else {
                alertDialog.show();
            }
        } else {
            startPlayLogic();
        }
    }

    /**
     * The screen dimensions are swapped in landscape, so curWidth is always the horizontal extent
     * and curHeight the vertical extent of the current orientation.
     */
    @Override
    protected void touchSurfaceMove(float deltaX, float deltaY, float y) {
        int curWidth = 0;
        int curHeight = 0;

        if (getActivityContext() != null) {

            if (CommonUtil.getCurrentScreenLand((Activity) getActivityContext())) {
                curWidth = mScreenHeight;
            } else {
                curWidth = mScreenWidth;
            }
            if (CommonUtil.getCurrentScreenLand((Activity) getActivityContext())) {
                curHeight = mScreenWidth;
            } else {
                curHeight = mScreenHeight;
            }
        }

        // The seek offset is scaled by duration/width and then divided by mSeekRatio and 8. For
        // example, duration 600000 ms, width 1920, deltaX 960 and ratio 1 give 960*600000/1920 =
        // 300000, then /8 = 37500 ms ahead. Only the upper bound is clamped here.
        if (mChangePosition) {
            int totalTimeDuration = getDuration();
            mSeekTimePosition = (int) (mDownPosition + (deltaX * totalTimeDuration / curWidth) / mSeekRatio / 8);
            if (mSeekTimePosition > totalTimeDuration)
                mSeekTimePosition = totalTimeDuration;
            String seekTime = CommonUtil.stringForTime(mSeekTimePosition);
            String totalTime = CommonUtil.stringForTime(totalTimeDuration);

            showProgressDialog(deltaX, seekTime, mSeekTimePosition, totalTime, totalTimeDuration);
        } else if (mChangeVolume) {
            // Negated so an upward swipe raises the volume. The factor 3 makes a swipe of one
            // third of the height cover the full range. For example, max 15, height 1080 and a 360
            // px swipe up give 15*360*3/1080 = +15 steps and +100 in the shown percent.
            deltaY = -deltaY;
            int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            float deltaVolume = max * deltaY * 3 / (float) curHeight;
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mGestureDownVolume + (int) deltaVolume, 0);

            int curPro = (int) (mGestureDownVolume * 100 / max + 3 * deltaY * 100 / (float) curHeight);
            showVolumeDialog(-deltaY, curPro);
        } else if (mBrightness) {
            // Brightness changes only past mThreshold. mDownY is then reset to y, so the next move
            // is measured from here rather than from the first touch.
            if (Math.abs(deltaY) > mThreshold) {
                float percent = (-deltaY / curHeight);
                onBrightnessSlide(percent);
                mDownY = y;
            }
        }
    }

    /**
     * The dialog colours and drawable are set before super builds or updates the dialog, so they
     * take effect on its first showing.
     */
    @Override
    protected void showProgressDialog(float deltaX, String seekTime, int seekTimePosition, String totalTime, int totalTimeDuration) {
        mDialogProgressHighLightColor = Color.parseColor("#FB8F33");
        mDialogProgressBarDrawable = getResources().getDrawable(R.drawable.progressbar_bg);
        super.showProgressDialog(deltaX, seekTime, seekTimePosition, totalTime, totalTimeDuration);
    }

    @Override
    protected void showVolumeDialog(float deltaY, int volumePercent) {

        mVolumeProgressDrawable = getResources().getDrawable(R.drawable.cookie_volume_dialog);
        super.showVolumeDialog(deltaY, volumePercent);

    }


    /**
     * Callbacks fire first, then the seek is applied on release. Bar progress is a percent of
     * duration. For example, progress 50 on a 120000 ms video seeks to 60000. Results are clamped
     * to at least 1 and below the duration.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        mSeekOnStart = -1;
        if (mVideoAllCallBack != null && isCurrentMediaListener()) {
            if (isIfCurrentIsFullscreen()) {
                Debuger.printfLog("onClickSeekbarFullscreen");
                mVideoAllCallBack.onClickSeekbarFullscreen(mOriginUrl, mTitle, this);
            } else {
                Debuger.printfLog("onClickSeekbar");
                mVideoAllCallBack.onClickSeekbar(mOriginUrl, mTitle, this);
            }
        }

        //seekTo真正的调整位置是在放开的时候
        if (getGSYVideoManager() != null && mHadPlay) {
            try {
                int time = seekBar.getProgress() * getDuration() / 100;
                if (time >= getDuration()) {
                    time = getDuration() - 1;
                } else if (time == 0) {
                    time = 1;
                }
                mCurrentPosition = time;
                getGSYVideoManager().seekTo(time);
            } catch (Exception e) {
                Debuger.printfWarning(e.toString());
            }
        }
        mHadSeekTouch = false;
    }

    /**
     * Every new touch starts with the quick flag cleared, so a release without a long press does
     * not reset the speed.
     */
    @Override
    protected void touchSurfaceDown(float x, float y) {
        AppInfoSPManager.getInstance().setIsQuick(false);
        super.touchSurfaceDown(x, y);
    }

    /**
     * Acts only while playing. The persisted quick flag marks a temporary 3x, and the toast
     * differs by whether the chosen speed is already 3. setSpeedPlaying is called directly so the
     * speed field keeps the chosen value.
     */
    @Override
    protected void touchLongPress(MotionEvent e) {
        super.touchLongPress(e);
        if (mCurrentState != CURRENT_STATE_PLAYING) {
            return;
        }
        AppInfoSPManager.getInstance().setIsQuick(true);
        if (getMySpeed() == 3) {
            toastThreeSpeedTv.setVisibility(VISIBLE);
            toastOtherSpeedLayout.setVisibility(GONE);
        } else {
            toastThreeSpeedTv.setVisibility(GONE);
            toastOtherSpeedLayout.setVisibility(VISIBLE);
            try {
                GifDrawable gifFromResource = new GifDrawable(getResources(), R.drawable.icon_haomao_speed_3);
                toastOtherSpeedIv.setImageDrawable(gifFromResource);
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        setSpeedPlaying(3, false);
    }

    @Override
    protected void touchSurfaceUp() {
        // getMySpeed returns a float, so this resolves to the library's setSpeed(float) rather
        // than this class's setSpeed(int index), and it restores the saved rate value directly.
        if (AppInfoSPManager.getInstance().getisQuick()) {
            setSpeed(getMySpeed());
            AppInfoSPManager.getInstance().setIsQuick(false);
        }
        toastThreeSpeedTv.setVisibility(GONE);
        toastOtherSpeedLayout.setVisibility(GONE);

        mSeekOnStart = -1;
        if (mChangePosition) {
            int duration = getDuration();
            // A zero duration is replaced by 1 to avoid dividing by zero. For example, a seek to
            // 30000 on a 120000 ms video sets the bar to 25.
            int progress = mSeekTimePosition * 100 / (duration == 0 ? 1 : duration);
            if (mBottomProgressBar != null)
                mBottomProgressBar.setProgress(progress);
        }
        mTouchingProgressBar = false;
        dismissProgressDialog();
        dismissVolumeDialog();
        dismissBrightnessDialog();
        // The gesture seek is committed only while playing or paused. Positions at or past the end
        // are pulled back 100 ms, and mCurrentPosition is stored only when the target is positive.
        if (mChangePosition && getGSYVideoManager() != null && (mCurrentState == CURRENT_STATE_PLAYING || mCurrentState == CURRENT_STATE_PAUSE)) {
            try {
                if ((mSeekTimePosition) >= getDuration()) {
                    mSeekTimePosition = getDuration() - 100;
                }
                getGSYVideoManager().seekTo(mSeekTimePosition);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (mSeekTimePosition > 0)
                mCurrentPosition = mSeekTimePosition;
            int duration = getDuration();
            int progress = mSeekTimePosition * 100 / (duration == 0 ? 1 : duration);
            if (mProgressBar != null)
                mProgressBar.setProgress(progress);
            if (mVideoAllCallBack != null && isCurrentMediaListener()) {
                Debuger.printfLog("onTouchScreenSeekPosition");
                mVideoAllCallBack.onTouchScreenSeekPosition(mOriginUrl, mTitle, this);
            }

        } else if (mBrightness) {
            if (mVideoAllCallBack != null && isCurrentMediaListener()) {
                Debuger.printfLog("onTouchScreenSeekLight");
                mVideoAllCallBack.onTouchScreenSeekLight(mOriginUrl, mTitle, this);
            }
        } else if (mChangeVolume) {
            if (mVideoAllCallBack != null && isCurrentMediaListener()) {
                Debuger.printfLog("onTouchScreenSeekVolume");
                mVideoAllCallBack.onTouchScreenSeekVolume(mOriginUrl, mTitle, this);
            }
        }

    }

    @Override
    public void seekTo(long time) {
        super.seekTo(time);
    }

    /**
     * Locking swaps the icon and hides all widgets, including the fullscreen-only ones through
     * hideAllWidget. Unlocking only swaps the icon back.
     */
    @Override
    protected void lockTouchLogic() {
        if (mLockCurScreen) {
            mLockScreen.setImageResource(R.drawable.playcross_unlock_btn);
            mLockCurScreen = false;
        } else {
            mLockScreen.setImageResource(R.drawable.playcross_lock_btn);
            mLockCurScreen = true;
            hideAllWidget();
        }
    }

    /**
     * 如果项目需要支持gif的缩略图，那么使用Glide，使用传统方式只能播放第一帧
     *
     * @param url 缩略图地址
     */
    public void setThumbImage(String url) {
        // A fresh ImageView is built on each call and replaces the previous thumbnail. A click on
        // it goes through the network confirm flow instead of starting playback directly.
        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        try {
            Glide.with(getContext()).load(url).into(imageView);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showWifiDialog();
                }
            });
            setThumbImageView(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The ImageView branch also keeps the fullscreen bottom play button in step. rlAd is hidden
     * while playing or in error and shown in every other state.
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
                imageView.setImageResource(R.drawable.playcross_stop_btn);
                ivStartBottom.setImageResource(R.drawable.playcross_stop_btn);
                rlAd.setVisibility(GONE);
            } else if (mCurrentState == CURRENT_STATE_ERROR) {
                imageView.setImageResource(R.drawable.video_click_error_selector);
                ivStartBottom.setImageResource(R.drawable.video_click_error_selector);
                rlAd.setVisibility(GONE);
            } else {
                imageView.setImageResource(R.drawable.playcross_play_btn);
                ivStartBottom.setImageResource(R.drawable.playcross_play_btn);
                rlAd.setVisibility(VISIBLE);
            }

        }
    }

    public int getCurrentSpeedIndex() {
        return currentSpeedIndex;
    }


    public int getCurrentRatioIndex() {
        return currentRatioIndex;
    }

    /**
     * Maps a menu index to a rate: 0→0.5, 1→0.75, 2→1.0, 3→1.5, 4→1.75, 5→2.0, 6→3. An index
     * outside 0–6 is still stored, but the previous rate is reapplied.
     */
    public void setSpeed(int position) {
        currentSpeedIndex = position;
        switch (position) {
            case 0:
                speed = 0.5f;
                break;
            case 1:
                speed = 0.75f;
                break;
            case 2:
                speed = 1.0f;
                break;
            case 3:
                speed = 1.5f;
                break;
            case 4:
                speed = 1.75f;
                break;
            case 5:
                speed = 2.0f;
                break;
            case 6:
                speed = 3;
                break;

        }
        setSpeedPlaying(speed, false);
    }

    public float getMySpeed() {
        return speed;
    }

    /**
     * Order matters: a pending error retry bypasses everything, then the one-time onAdStart fires,
     * then the cooldown check, then the first-ad or switch-ad decision.
     */
    public void startAd(int position, BaseActivity activity) {
        if (isErrorPlay) {
            // 如果前面切换线路有加载失败的线路
            // 清空标记，重新播放本片源
            isErrorPlay = false;
            startPlayLogic();
            return;
        }
        if (isFirstWatch) {
            onShareClickListener.onAdStart();
            isFirstWatch = false;
        }
        // The cooldown is stored as epoch seconds with the config value in minutes. For example, a
        // last reset at 1000000 with PlayAdTime 30 blocks ads until 1001800, and until then
        // playback just resumes.
        long current = System.currentTimeMillis() / 1000;
        long nextTime = AppInfoSPManager.getInstance().getVideoAdTime() + App.getInstance().getAppConfig().getPlayAdTime() * 60;
        if (current < nextTime) {
            //上次播放广告到现在没有超过计算好的时间,继续播放
            if (mCurrentState != CURRENT_STATE_PLAYING) {
                getStartButton().performClick();
            }
            return;
        }
        // PlayAd selects the ad kind: 0 plays directly, 1 shows the in-view image ad, 2 shows the
        // full-screen video ad. For any other value nothing starts here, though isFirstAd is still
        // cleared.
        if (isFirstAd || App.getInstance().getAppConfig().getPlaySwitchAd() == 1) {
            //第一次播放视频或切换时播放广告
            int ad = App.getInstance().getAppConfig().getPlayAd();
            switch (ad) {
                case 0:
                    getCurrentPlayer().startPlayLogic();
                    break;
                case 1:
                    startAd(activity);
                    break;
                case 2:
                    App.getInstance().showTTad(activity, new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                        @Override
                        public void onAdClose() {
                            if (mCurrentState != CURRENT_STATE_PLAYING) {
                                getStartButton().performClick();
                            }

                        }

                        @Override
                        public void onAdShow() {

                        }

                        @Override
                        public void onAdVideoBarClick() {

                        }

                        @Override
                        public void onVideoComplete() {
                            // Counts finished or skipped ads. With PlayAdCount 3 the counter goes
                            // 0→1→2, and at 2 it resets to 0 and stamps the time, so the third ad
                            // starts the cooldown. Only these two callbacks write the stamp.
                            if (AppInfoSPManager.getInstance().getVideoAdNumber() >= App.getInstance().getAppConfig().getPlayAdCount()-1){
                                //重新设置时间和次数
                                AppInfoSPManager.getInstance().setVideoAdNumber(0);
                                AppInfoSPManager.getInstance().setVideoAdTime(System.currentTimeMillis() / 1000);

                            }else{
                                //增加广告播放次数
                                AppInfoSPManager.getInstance().setVideoAdNumber(AppInfoSPManager.getInstance().getVideoAdNumber() + 1);
                            }

                        }

                        @Override
                        public void onSkippedVideo() {
                            if (AppInfoSPManager.getInstance().getVideoAdNumber() >= App.getInstance().getAppConfig().getPlayAdCount()-1){
                                //重新设置时间和次数
                                AppInfoSPManager.getInstance().setVideoAdNumber(0);
                                AppInfoSPManager.getInstance().setVideoAdTime(System.currentTimeMillis() / 1000);

                            }else{
                                //增加广告播放次数
                                AppInfoSPManager.getInstance().setVideoAdNumber(AppInfoSPManager.getInstance().getVideoAdNumber() + 1);
                            }
                        }
                    });
                    break;
            }
            isFirstAd = false;
        } else {
            //播放视频
            if (mCurrentState != CURRENT_STATE_PLAYING) {
                getCurrentPlayer().startPlayLogic();
            }
        }
    }

    /**
     * The old task is cancelled first so two countdowns never run. Each tick runs on the UI thread
     * because it touches views.
     */
    private void startAd(Activity activity) {
        if (task != null) {
            task.cancel();
        }
        task = new TimerTask() {
            @Override
            public void run() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Starting from 5, the ticks show 4, 3, 2, 1, 0 and then -1, which ends
                        // the ad. Playback therefore starts about six seconds after scheduling
                        // unless the user skips.
                        recLen--;
                        tvJump.setText("跳过 " + recLen + " s");
                        if (recLen < 0) {
                            timer.cancel();
                            task.cancel();
                            layoutPlayAd.setVisibility(View.GONE);
                            // 倒计时结束开始播放
                            if (mCurrentState != CURRENT_STATE_PLAYING) {
                                getCurrentPlayer().startPlayLogic();
                            }
                        }
                    }
                });
            }
        };
        if (playAd == null) {
            // 从服务器拉取广告
            HttpApiServiceProvider.getInstance().provideApiService().adPlay("android", "1.2.0")
                    .compose(RxUtil.netWorkSchedules())
                    .subscribe(new ApiResultCallBack<List<Ad>>() {
                        @Override
                        protected void onSuccess(List<Ad> result, String msg) {
                            // The overlay and countdown start only when the first entry exists and
                            // is non-null. Otherwise the overlay is hidden and the video starts.
                            if (result != null && result.size() > 0 && result.get(0) != null) {
                                layoutPlayAd.setVisibility(View.VISIBLE);
                                playAd = result.get(0);
                                MyLog.d("TEST=====startPlayAdVideo:" + isPlayAd + ";playAd.getAdImgUrl():" + playAd.getAdImgUrl());
                                // The large loop count keeps an animated ad running for the whole
                                // countdown. Returning false lets Glide still set the image.
                                Glide.with(activity).load(playAd.getAdImgUrl()).listener(new RequestListener() {
                                    @Override
                                    public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                                        if (resource instanceof com.bumptech.glide.load.resource.gif.GifDrawable) {
                                            ((com.bumptech.glide.load.resource.gif.GifDrawable) resource).setLoopCount(99999);
                                        }
                                        return false;
                                    }
                                }).into(ivAdPlay);
                                recLen = 5;
                                tvJump.setText("跳过 " + recLen + " s");
                                // The old timer is cancelled and replaced because a cancelled
                                // Timer rejects new tasks. The first tick comes after one second.
                                timer.cancel();
                                timer = new Timer(true);
                                timer.schedule(task, 1000, 1000);
                            } else {
                                layoutPlayAd.setVisibility(View.GONE);
                                // An empty or null-headed list counts as failure, so playback
                                // starts the same way as on a network error.
                                onFail(0, msg);
                            }
                        }

                        @Override
                        protected void onFail(int code, String msg) {
                            // 没有广告时直接播放
                            if (mCurrentState != CURRENT_STATE_PLAYING) {
                                getCurrentPlayer().startPlayLogic();
                            }
                        }

                        @Override
                        protected void onException(Throwable e) {
                            onFail(0, null);
                        }
                    });
        } else {
            // The cached ad is shown again with the same five-second countdown, and no server
            // request is made.
            layoutPlayAd.setVisibility(View.VISIBLE);
            Glide.with(activity).load(playAd.getAdImgUrl()).listener(new RequestListener() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                    if (resource instanceof com.bumptech.glide.load.resource.gif.GifDrawable) {
                        ((com.bumptech.glide.load.resource.gif.GifDrawable) resource).setLoopCount(99999);
                    }
                    return false;
                }
            }).into(ivAdPlay);
            recLen = 5;
            tvJump.setText("跳过 " + recLen + " s");
            timer.cancel();
            timer = new Timer(true);
            timer.schedule(task, 1000, 1000);
        }
    }

    /**
     * Reports an ad click. The outcome is ignored in all three callbacks, so a failed report never
     * affects playback.
     */
    private void adClick(long id, int adType) {
        HttpApiServiceProvider.getInstance().provideApiService().adClick(id, adType, "android", "1.2.0")
                .compose(RxUtil.netWorkSchedules())
                .subscribe(new ApiResultCallBack<JsonElement>() {
                    @Override
                    protected void onSuccess(JsonElement result, String msg) {

                    }

                    @Override
                    protected void onFail(int code, String msg) {

                    }

                    @Override
                    protected void onException(Throwable e) {

                    }
                });
    }

    /**
     * Stores the list and plays the entry at mSourcePosition on the currently shown instance. An
     * empty list or an out-of-range index throws here.
     */
    public boolean setUp(List<SwitchVideoModel> urlList, boolean cacheWithPlay, String title) {
        mUrlList = urlList;
        return getCurrentPlayer().setUp(mUrlList.get(mSourcePosition).getUrl(), cacheWithPlay, title);
    }

    /**
     * header must be non-null. When it has a user-agent, the player manager is switched globally
     * to IJK, the value is added to the shared option list as a format option and removed from the
     * header, so it is sent as a player option and not as a request header.
     */
    public boolean setUp(List<SwitchVideoModel> urlList, String title, Map<String, String> header) {
        mUrlList = urlList;
        if (header.get("user-agent") != null) {
            PlayerFactory.setPlayManager(IjkPlayerManager.class);
            if (PlayerFactory.getPlayManager().getClass() == IjkPlayerManager.class) {
                List<VideoOptionModel> list = GSYVideoManager.instance().getOptionModelList();
                list.add(new VideoOptionModel(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "user_agent", header.get("user-agent")));
                GSYVideoManager.instance().setOptionModelList(list);
                header.remove("user-agent");
                MyLog.d("TEST----headers 3:" + header);
            } else if (PlayerFactory.getPlayManager().getClass() == Exo2PlayerManager.class) {
                String userAgent = header.get("user-agent");
                header.remove("user-agent");
                header.put("User-Agent", userAgent);
                MyLog.d("TEST----headers 4:" + header);
            }
        }
        if (onShareClickListener != null) {
            onShareClickListener.startPlay();
        }
        return getCurrentPlayer().setUp(mUrlList.get(mSourcePosition).getUrl(), false, null, header, title);
    }

    /**
     * Wraps one URL in a single-entry list with a fixed label, notifies the host through
     * startPlay, then delegates to the list variant.
     */
    public boolean setUp(String url, String title) {
        Log.e("fjsioaf", "fad" + isIfCurrentIsFullscreen());
        mUrlList = new ArrayList<>();
        mUrlList.add(new SwitchVideoModel("高清", url));
        if (onShareClickListener != null) {
            onShareClickListener.startPlay();
        }
        return setUp(mUrlList, false, title);
    }

    /**
     * Unlike the other variants, failures here, such as an index out of range, are caught and
     * reported as false.
     */
    public boolean setUp(List<SwitchVideoModel> urlList, boolean cacheWithPlay, File cachePath, String title) {
        mUrlList = urlList;
        try {
            return setUp(mUrlList.get(mSourcePosition).getUrl(), cacheWithPlay, cachePath, title);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }

    /**
     * The library builds the fullscreen copy. Every custom field is then copied over, and the
     * listener and fullscreen controls are set up so the copy behaves like this player. The URL
     * list is shared by reference, not copied.
     */
    @Override
    public CookieVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        CookieVideoPlayer fullPlayer = (CookieVideoPlayer) super.startWindowFullscreen(context, actionBar, statusBar);
        fullPlayer.mSourcePosition = mSourcePosition;
        fullPlayer.mType = mType;
        fullPlayer.mTransformSize = mTransformSize;
        fullPlayer.mUrlList = mUrlList;
        fullPlayer.mTypeText = mTypeText;
        fullPlayer.isDestroy = isDestroy;
        fullPlayer.isFirstWifi = isFirstWifi;
        fullPlayer.currentSpeedIndex = currentSpeedIndex;
        fullPlayer.currentRatioIndex = currentRatioIndex;
        fullPlayer.isFirstWatch = isFirstWatch;
        fullPlayer.speed = speed;
        fullPlayer.isFirstAd = isFirstAd;
        fullPlayer.isErrorPlay = isErrorPlay;
        fullPlayer.isSleep = isSleep;
        fullPlayer.setShareClickListener(onShareClickListener);
        fullPlayer.showFullView();
        fullPlayer.resolveTypeUI();

        return fullPlayer;
    }

    private void dismissCpAp() {
        rlAd.setVisibility(View.GONE);
    }

    /**
     * Runs when fullscreen closes. It copies the state back from the fullscreen instance, sets up
     * the source again with the stored cache settings, and reapplies the ratio.
     */
    @Override
    protected void resolveNormalVideoShow(View oldF, ViewGroup vp, GSYVideoPlayer gsyVideoPlayer) {
        super.resolveNormalVideoShow(oldF, vp, gsyVideoPlayer);
        if (gsyVideoPlayer != null) {
            CookieVideoPlayer videoPlayer = (CookieVideoPlayer) gsyVideoPlayer;
            mSourcePosition = videoPlayer.mSourcePosition;
            mType = videoPlayer.mType;
            mTransformSize = videoPlayer.mTransformSize;
            mTypeText = videoPlayer.mTypeText;
            isFirstWifi = videoPlayer.isFirstWifi;
            currentSpeedIndex = videoPlayer.currentSpeedIndex;
            currentRatioIndex = videoPlayer.currentRatioIndex;
            isDestroy = videoPlayer.isDestroy;
            isSleep = videoPlayer.isSleep;
            speed = videoPlayer.speed;
            isFirstWatch = videoPlayer.isFirstWatch;
            isErrorPlay = videoPlayer.isErrorPlay;
            isFirstAd = videoPlayer.isFirstAd;
            setUp(mUrlList, mCache, mCachePath, mTitle);
            onShareClickListener = videoPlayer.onShareClickListener;
            resolveTypeUI();
        }

    }

    /**
     * Prefers the fullscreen instance, then the small-window one, then this view, so play and
     * setup calls reach whichever player is on screen.
     */
    @Override
    public CookieVideoPlayer getCurrentPlayer() {
        if (getFullWindowPlayer() != null) {
            return getFullWindowPlayer();
        }
        if (getSmallWindowPlayer() != null) {
            return getSmallWindowPlayer();
        }
        return this;
    }

    public void setIsDestroy(boolean destroy) {
        isDestroy = destroy;
    }

    public void setErrorPlay(boolean errorPlay) {
        isErrorPlay = errorPlay;
    }

    /**
     * The timeout is armed before super starts preparing, so a source that never prepares or
     * errors is reported after 10 seconds.
     */
    @Override
    public void startPlayLogic() {
        startTimeOutBuffer();
        super.startPlayLogic();
    }

    protected void startTimeOutBuffer() {
        // Removing first means repeated starts never leave two timeouts pending.
        cancelTimeOutBuffer();
        Debuger.printfError("myStartTimeOutBuffer");
        // 10s
        mainThreadHandler.postDelayed(mTimeOutRunnable, 10000);
    }

    protected void cancelTimeOutBuffer() {
        Debuger.printfError("myCancelTimeOutBuffer");
        mainThreadHandler.removeCallbacks(mTimeOutRunnable);
    }

    @Override
    public CookieVideoPlayer getFullWindowPlayer() {
        // Looks up the fullscreen instance by the library's id inside the activity's content view.
        // It is null when no fullscreen player is attached.
        View view = CommonUtil.scanForActivity(getContext()).findViewById(Window.ID_ANDROID_CONTENT);
        CookieVideoPlayer gsyBaseVideoPlayer = view.findViewById(getFullId());
        if (gsyBaseVideoPlayer != null) {
            return gsyBaseVideoPlayer;
        } else {
            return null;
        }
    }

    @Override
    public CookieVideoPlayer getSmallWindowPlayer() {
        View view = CommonUtil.scanForActivity(getContext()).findViewById(Window.ID_ANDROID_CONTENT);
        CookieVideoPlayer gsyBaseVideoPlayer = view.findViewById(getSmallId());
        if (gsyBaseVideoPlayer != null) {
            return gsyBaseVideoPlayer;
        } else {
            return null;
        }
    }

    /**
     * Reapplies the base rotation when a new surface appears, which drops any 90-degree steps
     * added by the rotate button.
     */
    private void resolveRotateUI() {
        if (!mHadPlay) {
            return;
        }
        mTextureView.setRotation(mRotate);
        mTextureView.requestLayout();
    }

    /**
     * 根据mType切换显示比例
     */
    private void resolveTypeUI() {
        // Does nothing before the first playback. setShowType is a static library setter, so the
        // chosen ratio applies to the display type used by every player, and an unknown mType
        // leaves the previous type in place.
        if (!mHadPlay) return;
        if (mType == 3) {
            GSYVideoType.setShowType(GSYVideoType.SCREEN_TYPE_16_9);//16:9
        } else if (mType == 4) {
            GSYVideoType.setShowType(GSYVideoType.SCREEN_TYPE_4_3);//4:3
        } else if (mType == 2) {
            GSYVideoType.setShowType(GSYVideoType.SCREEN_TYPE_FULL);//填充
        } else if (mType == 1) {
            GSYVideoType.setShowType(GSYVideoType.SCREEN_MATCH_FULL);//拉伸
        } else if (mType == 0) {
            GSYVideoType.setShowType(GSYVideoType.SCREEN_TYPE_DEFAULT);//原始
        }
        changeTextureViewShowType();
        if (mTextureView != null)
            mTextureView.requestLayout();

        mSwitchSize.setText(mTypeText);
    }

    @Override
    public void onVideoPause() {
        super.onVideoPause();
    }

    /**
     * Ignored before first playback. The host receives the current index and is expected to report
     * the choice back through setRatio.
     */
    private void showSwitchDialog() {
        if (!mHadPlay) {
            return;
        }
        if (onShareClickListener != null) {
            onShareClickListener.onRatioClick(currentRatioIndex);
        }
    }

    /**
     * Indices match those in resolveTypeUI. Any other value gives an empty label.
     */
    private String getRatioFromIndex(int position) {
        if (position == 0) {
            return "原始";
        } else if (position == 1) {
            return "拉伸";
        } else if (position == 2) {
            return "填充";
        } else if (position == 3) {
            return "16:9";
        } else if (position == 4) {
            return "4:3";
        }
        return "";
    }

    @Override
    protected void setViewShowState(View view, int visibility) {
        if (view != null) {
            // In fullscreen, the standard start, time and fullscreen widgets are kept hidden
            // because the fullscreen bottom bar and labels replace them. The thin bottom progress
            // bar is never shown.
            if (view == mStartButton || view == mCurrentTimeTextView || view == mTotalTimeTextView ||
                    view == mFullscreenButton) {
                if (mIfCurrentIsFullscreen) {
                    view.setVisibility(GONE);
                } else {
                    view.setVisibility(visibility);
                }
            } else if (view == mBottomProgressBar) {
                view.setVisibility(GONE);
            } else {
                view.setVisibility(visibility);
            }
        }
    }

    @Override
    protected void changeUiToPreparingShow() {
        showFullView();
        Log.e("WoLongPlayer", "changeUiToPreparingShow");
        setViewShowState(mTopContainer, VISIBLE);
        setViewShowState(mBottomContainer, VISIBLE);

        setViewShowState(mLoadingProgressBar, VISIBLE);
        setViewShowState(mThumbImageViewLayout, INVISIBLE);
        setViewShowState(mBottomProgressBar, INVISIBLE);
        setViewShowState(mLockScreen, GONE);

        if (mLoadingProgressBar instanceof ENDownloadView) {
            if (((ENDownloadView) mLoadingProgressBar).getCurrentState() == 0)
                ((ENDownloadView) mLoadingProgressBar).start();
        }

    }

    @Override
    protected void changeUiToPlayingShow() {
        showFullView();
        Log.e("WoLongPlayer", "changeUiToPlayingShow");
        // Reaching the playing UI counts as a successful start, so the source timeout is dropped.
        cancelTimeOutBuffer();
        super.changeUiToPlayingShow();
    }

    @Override
    protected void changeUiToPauseShow() {
        showFullView();
        Log.e("WoLongPlayer", "changeUiToPauseShow");
        super.changeUiToPauseShow();
    }

    @Override
    protected void changeUiToPlayingBufferingShow() {
        showFullView();
        Log.e("WoLongPlayer", "changeUiToPlayingBufferingShow");

        setViewShowState(mTopContainer, VISIBLE);
        setViewShowState(mBottomContainer, VISIBLE);
        setViewShowState(mStartButton, VISIBLE);
        setViewShowState(mCurrentTimeTextView, VISIBLE);
        setViewShowState(mTotalTimeTextView, VISIBLE);
        setViewShowState(mFullscreenButton, VISIBLE);

        setViewShowState(mLoadingProgressBar, VISIBLE);
        setViewShowState(mThumbImageViewLayout, INVISIBLE);
        setViewShowState(mBottomProgressBar, INVISIBLE);
        setViewShowState(mLockScreen, GONE);

        if (mLoadingProgressBar instanceof ENDownloadView) {
            if (((ENDownloadView) mLoadingProgressBar).getCurrentState() == 0)
                ((ENDownloadView) mLoadingProgressBar).start();
        }
    }

    @Override
    protected void changeUiToCompleteShow() {
        showFullView();
        Log.e("WoLongPlayer", "changeUiToCompleteShow");
        super.changeUiToCompleteShow();

    }

    @Override
    protected void changeUiToError() {
        Log.e("WoLongPlayer", "changeUiToError");
        Debuger.printfLog("changeUiToError");
        setViewShowState(mStartButton, VISIBLE);
        setViewShowState(mLoadingProgressBar, INVISIBLE);
        setViewShowState(mThumbImageViewLayout, INVISIBLE);
        setViewShowState(mBottomProgressBar, INVISIBLE);
        setViewShowState(mLockScreen, (mIfCurrentIsFullscreen && mNeedLockFull) ? VISIBLE : GONE);
        if (mLoadingProgressBar instanceof ENDownloadView) {
            ((ENDownloadView) mLoadingProgressBar).reset();
        }
        updateStartImage();
    }

    @Override
    protected void changeUiToPrepareingClear() {
        // Every clear state first hides the extra controls that showFullView shows, then lets the
        // library hide its own.
        clearFullView();
        Log.e("WoLongPlayer", "changeUiToPrepareingClear");
        super.changeUiToPrepareingClear();
    }

    @Override
    protected void changeUiToPlayingClear() {
        clearFullView();
        Log.e("WoLongPlayer", "changeUiToPlayingClear");
        super.changeUiToPlayingClear();
    }

    @Override
    protected void changeUiToPauseClear() {
        clearFullView();
        Log.e("WoLongPlayer", "changeUiToPauseClear");
        super.changeUiToPauseClear();
    }

    @Override
    protected void changeUiToPlayingBufferingClear() {
        clearFullView();
        Log.e("WoLongPlayer", "changeUiToPlayingBufferingClear");
        super.changeUiToPlayingBufferingClear();
    }

    @Override
    protected void changeUiToClear() {
        clearFullView();
        Log.e("WoLongPlayer", "changeUiToClear");
        super.changeUiToClear();
    }

    @Override
    protected void changeUiToCompleteClear() {
        clearFullView();
        Log.e("WoLongPlayer", "changeUiToCompleteClear");
        super.changeUiToCompleteClear();
    }

    @Override
    public int getLayoutId() {
        return R.layout.tomato_video;
    }

    public void setShareClickListener(OnShareClickListener onShareClickListener) {
        this.onShareClickListener = onShareClickListener;
    }

    /**
     * Shared with the fullscreen copy through startWindowFullscreen and copied back in
     * resolveNormalVideoShow.
     */
    private OnShareClickListener onShareClickListener;

    @Override
    public void onSurfaceSizeChanged(Surface surface, int width, int height) {
        super.onSurfaceSizeChanged(surface, width, height);
        // The mirror matrix depends on the view size, so it is rebuilt whenever the surface is
        // resized.
        resolveTransform();
    }

    @Override
    public void onSurfaceAvailable(Surface surface) {
        super.onSurfaceAvailable(surface);
        // A new surface starts with no custom transform, so the rotation and the mirror mode are
        // both applied again.
        resolveRotateUI();
        resolveTransform();
    }

    @Override
    public void onError(int what, int extra) {
        super.onError(what, extra);
        // The timeout is cancelled before the host is told, so one failure produces one
        // onSourceError call.
        cancelTimeOutBuffer();
        onShareClickListener.onSourceError();
    }


    @Override
    public void onPrepared() {
        super.onPrepared();
        cancelTimeOutBuffer();
    }


    /**
     * Callbacks this player sends to its host. Click handlers, the ad flow, setUp, auto-completion
     * and the error and timeout paths call into it.
     */
    public interface OnShareClickListener {
        void onAdStart();

        void onBack(boolean isFullscreen);

        void onMoreClick();

        void onNextMovie();

        void onRatioClick(int position);

        void onScreenChangge(int position);

        void onScreenTv();

        void onSelectPlayClick();

        void onShareClick(int position);

        void onSleep();

        void onSourceError();

        void onSpeedClick(int position);

        void onWindowClick();

        void startPlay();
    }

    /**
     * The fullscreen control set (select, bottom bar, current-time block) shows only in fullscreen
     * with locking enabled. Otherwise the standard time and fullscreen widgets show instead.
     */
    private void showFullView() {
        setViewShowState(mTv, VISIBLE);
        setViewShowState(tvSelectVideo, (mIfCurrentIsFullscreen && mNeedLockFull) ? VISIBLE : GONE);
        setViewShowState(llBottomControl, (mIfCurrentIsFullscreen && mNeedLockFull) ? VISIBLE : GONE);
        setViewShowState(mTotalTimeTextView, (mIfCurrentIsFullscreen && mNeedLockFull) ? GONE : VISIBLE);
        setViewShowState(mCurrentTimeTextView, (mIfCurrentIsFullscreen && mNeedLockFull) ? GONE : VISIBLE);
        setViewShowState(mFullscreenButton, (mIfCurrentIsFullscreen && mNeedLockFull) ? GONE : VISIBLE);
        setViewShowState(rlCurrentFullcreen, (mIfCurrentIsFullscreen && mNeedLockFull) ? VISIBLE : GONE);
    }

    private void clearFullView() {
        setViewShowState(mTv, GONE);
        setViewShowState(tvSelectVideo, GONE);
        setViewShowState(llBottomControl, GONE);
        setViewShowState(rlCurrentFullcreen, GONE);
    }

    /**
     * Read at the next auto-completion, which shows the sleep dialog instead of moving on, then
     * clears the flag.
     */
    public void setMySleep(boolean sleep) {
        isSleep = sleep;
    }

    @Override
    protected void hideAllWidget() {
        clearFullView();
        Log.e("WoLongPlayer", "hideAllWidget");
        super.hideAllWidget();
    }

    @Override
    protected void changeUiToNormal() {
        showFullView();
        Log.e("WoLongPlayer", "changeUiToNormal");
        super.changeUiToNormal();
    }

    /**
     * A long press that is still active when the video ends has its rate restored and its toasts
     * hidden. The player then either enters sleep and notifies onSleep, or asks the host for the
     * next video.
     */
    @Override
    public void onAutoCompletion() {
        super.onAutoCompletion();
        if (AppInfoSPManager.getInstance().getisQuick()) {
            setSpeed(getMySpeed());
            AppInfoSPManager.getInstance().setIsQuick(false);
        }
        toastThreeSpeedTv.setVisibility(GONE);
        toastOtherSpeedLayout.setVisibility(GONE);
        if (isSleep) {
            showSleepDialog();
            isSleep = false;
            if (onShareClickListener != null) onShareClickListener.onSleep();
        } else {
            if (onShareClickListener != null) onShareClickListener.onNextMovie();
        }
    }

    /**
     * A new dialog is created on each call, and the previous reference is overwritten.
     */
    public void showSleepDialog() {
        sleepDialog = new SleepDialog(getContext());
        sleepDialog.show();
    }

    /**
     * Builds a scale matrix from mTransformSize. Case 1 flips around the horizontal centre: for
     * width 1080 the pivot is 540, so x maps to 1080-x. Case 2 flips around the vertical centre.
     * Case 0 is identity. Any other value changes nothing.
     */
    protected void resolveTransform() {
        //TextureView
        switch (mTransformSize) {
            case 0:
                Matrix rotateScaleMatrix = new Matrix();
                rotateScaleMatrix.setScale(1, 1, mTextureView.getWidth() / 2, 0);
                mTextureView.setTransform(rotateScaleMatrix);
                mChangeTransform.setText("旋转镜像");
                mTextureView.invalidate();
                break;
            case 1:
                Matrix mirrorMatrix = new Matrix();
                mirrorMatrix.setScale(-1, 1, mTextureView.getWidth() / 2, 0);
                mTextureView.setTransform(mirrorMatrix);
                mChangeTransform.setText("左右镜像");
                mTextureView.invalidate();
                break;
            case 2:
                Matrix upDownMirrorMatrix = new Matrix();
                upDownMirrorMatrix.setScale(1f, -1f, 0, mTextureView.getHeight() / 2);
                mTextureView.setTransform(upDownMirrorMatrix);
                mChangeTransform.setText("上下镜像");
                mTextureView.invalidate();
                break;
        }
    }

}
