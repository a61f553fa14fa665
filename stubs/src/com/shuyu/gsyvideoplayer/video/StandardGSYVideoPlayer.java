// Stand-in for GSYVideoPlayer's StandardGSYVideoPlayer: not the real library.
//
// View ids that init() looks up by name (getResources().getIdentifier, no R) in getLayoutId()'s
// layout. Any of them may be missing; a view of another class counts as missing.
//   start              View (an ImageView)      play / pause / retry           -> mStartButton
//   surface_container  FrameLayout or RelativeLayout, left empty: the video's
//                      TextureView is put in it; touches on it are the gestures -> mTextureViewContainer
//   bottom_progressbar ProgressBar (horizontal, max 100): thin bar shown while
//                      the controls are hidden                                 -> mBottomProgressBar
//   layout_top         ViewGroup   top bar (back, title)                       -> mTopContainer
//   layout_bottom      ViewGroup   bottom bar (times, seek bar, fullscreen)    -> mBottomContainer
//   progress           SeekBar (max 100)                                       -> mProgressBar
//   current            TextView    position "mm:ss"                            -> mCurrentTimeTextView
//   total              TextView    duration "mm:ss"                            -> mTotalTimeTextView
//   fullscreen         View (an ImageView)  enter / leave full screen          -> mFullscreenButton
//   loading            View        shown while preparing / buffering           -> mLoadingProgressBar
//   thumb              ViewGroup   holds the cover given to setThumbImageView  -> mThumbImageViewLayout
//   lock_screen        ImageView   full-screen lock                            -> mLockScreen
//   back               View (an ImageView)  leaves full screen on a copy       -> mBackButton
//   title              TextView    setUp's title                               -> mTitleTextView
//
// The seek, volume and brightness "dialogs" are one small box laid over the player.
package com.shuyu.gsyvideoplayer.video;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.*;
import android.widget.*;

import com.shuyu.gsyvideoplayer.utils.CommonUtil;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;

public class StandardGSYVideoPlayer extends GSYVideoPlayer implements View.OnTouchListener,
        SeekBar.OnSeekBarChangeListener {

    // No initialisers here: fields of this class are set only after init() has run.
    private LinearLayout mGestureBox;

    public StandardGSYVideoPlayer(Context context, Boolean fullFlag) { super(context, fullFlag); }
    public StandardGSYVideoPlayer(Context context) { super(context); }
    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) { super(context, attrs); }

    /** No layout of its own: subclasses give theirs. */
    @Override
    public int getLayoutId() { return 0; }

    /** Finds the views (see the top of this file) and wires their clicks, seek bar and touches. */
    @Override
    protected void init(Context context) {
        super.init(context);
        mStartButton = find("start", View.class);
        mTextureViewContainer = find("surface_container", ViewGroup.class);
        mBottomProgressBar = find("bottom_progressbar", ProgressBar.class);
        mTopContainer = find("layout_top", ViewGroup.class);
        mBottomContainer = find("layout_bottom", ViewGroup.class);
        mProgressBar = find("progress", SeekBar.class);
        mCurrentTimeTextView = find("current", TextView.class);
        mTotalTimeTextView = find("total", TextView.class);
        mFullscreenButton = find("fullscreen", View.class);
        mLoadingProgressBar = find("loading", View.class);
        mThumbImageViewLayout = find("thumb", ViewGroup.class);
        mLockScreen = find("lock_screen", ImageView.class);
        mBackButton = find("back", View.class);
        mTitleTextView = find("title", TextView.class);

        if (mStartButton != null) mStartButton.setOnClickListener(v -> clickStartIcon());
        if (mFullscreenButton != null) mFullscreenButton.setOnClickListener(v -> {
            if (mIfCurrentIsFullscreen) clearFullscreenLayout();
            else startWindowFullscreen(getContext(), true, true);
        });
        if (mBackButton != null) mBackButton.setOnClickListener(v -> {
            if (mIfCurrentIsFullscreen) clearFullscreenLayout();
        });
        if (mLockScreen != null) mLockScreen.setOnClickListener(v -> {
            if (mCurrentState != CURRENT_STATE_AUTO_COMPLETE && mCurrentState != CURRENT_STATE_ERROR) lockTouchLogic();
        });
        if (mThumbImageViewLayout != null) mThumbImageViewLayout.setOnClickListener(v -> {
            if (mCurrentState == CURRENT_STATE_NORMAL) clickStartIcon();
        });
        if (mProgressBar != null) mProgressBar.setOnSeekBarChangeListener(this);
        if (mTextureViewContainer != null) mTextureViewContainer.setOnTouchListener(this);
    }

    private <T extends View> T find(String name, Class<T> type) {
        int id = getResources().getIdentifier(name, "id", getContext().getPackageName());
        View view = id == 0 ? null : findViewById(id);
        return type.isInstance(view) ? type.cast(view) : null;
    }

    // ---- looks of each state (V visible, I invisible, G gone) ----
    private static final int V = VISIBLE, I = INVISIBLE, G = GONE;

    protected void setViewShowState(View view, int visibility) { if (view != null) view.setVisibility(visibility); }

    private void showViews(int top, int bottom, int start, int loading, int thumb, int bottomProgress, int lock) {
        setViewShowState(mTopContainer, top);
        setViewShowState(mBottomContainer, bottom);
        setViewShowState(mStartButton, start);
        setViewShowState(mLoadingProgressBar, loading);
        setViewShowState(mThumbImageViewLayout, thumb);
        setViewShowState(mBottomProgressBar, bottomProgress);
        setViewShowState(mLockScreen, lock);
    }

    /** The lock shows only in full screen with setNeedLockFull(true). */
    private int lock() { return mIfCurrentIsFullscreen && mNeedLockFull ? V : G; }

    //                                                      top bottom start loading thumb bottomBar lock
    @Override protected void changeUiToNormal()               { showViews(V, I, V, I, V, I, lock()); }
    @Override protected void changeUiToPreparingShow()        { showViews(V, V, I, V, I, I, G); }
    @Override protected void changeUiToPlayingShow()          { showViews(V, V, V, I, I, I, lock()); }
    @Override protected void changeUiToPauseShow()            { showViews(V, V, V, I, I, I, lock()); }
    @Override protected void changeUiToPlayingBufferingShow() { showViews(V, V, V, V, I, I, G); }
    @Override protected void changeUiToCompleteShow()         { showViews(V, V, V, I, V, I, lock()); }
    @Override protected void changeUiToError()                { showViews(I, I, V, I, I, I, lock()); }

    /** Hides the bars, the start button and the lock; the thin bottom bar shows. */
    protected void hideAllWidget() {
        setViewShowState(mTopContainer, I);
        setViewShowState(mBottomContainer, I);
        setViewShowState(mStartButton, I);
        setViewShowState(mLockScreen, G);
        setViewShowState(mBottomProgressBar, V);
    }

    /** hideAllWidget, and the loading view, thumb and thin bar go too. */
    protected void changeUiToClear() {
        hideAllWidget();
        setViewShowState(mLoadingProgressBar, I);
        setViewShowState(mThumbImageViewLayout, I);
        setViewShowState(mBottomProgressBar, I);
    }

    @Override protected void changeUiToPrepareingClear() { changeUiToClear(); setViewShowState(mLoadingProgressBar, V); }
    @Override protected void changeUiToPlayingClear() { changeUiToClear(); setViewShowState(mBottomProgressBar, V); }
    @Override protected void changeUiToPauseClear() { changeUiToClear(); setViewShowState(mBottomProgressBar, V); }

    @Override
    protected void changeUiToPlayingBufferingClear() {
        changeUiToClear();
        setViewShowState(mLoadingProgressBar, V);
        setViewShowState(mBottomProgressBar, V);
    }

    @Override
    protected void changeUiToCompleteClear() {
        changeUiToClear();
        setViewShowState(mStartButton, V);
        setViewShowState(mThumbImageViewLayout, V);
        setViewShowState(mBottomProgressBar, V);
    }

    @Override
    protected void updateStartImage() {
        if (mStartButton instanceof ImageView) {
            ((ImageView) mStartButton).setImageResource(mCurrentState == CURRENT_STATE_PLAYING
                    ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        }
    }

    /** A tap: locked, it shows the lock; otherwise it hides the shown controls or shows them. */
    protected void onClickUiToggle() {
        if (mIfCurrentIsFullscreen && mLockCurScreen && mNeedLockFull) {
            setViewShowState(mLockScreen, VISIBLE);
            startDismissControlViewTimer();
            return;
        }
        View probe = mBottomContainer != null ? mBottomContainer : mStartButton;
        if (probe != null && probe.getVisibility() == VISIBLE) {
            changeUiToStateClear();
        } else {
            setStateAndUi(mCurrentState);
        }
    }

    protected void lockTouchLogic() {
        mLockCurScreen = !mLockCurScreen;
        if (mLockCurScreen) hideAllWidget();
    }

    /** Both of this app's players ask themselves; a plain player just plays. */
    @Override
    protected void showWifiDialog() { startPlayLogic(); }

    // ---- touches on the video ----
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getActionMasked();
        float x = event.getX(), y = event.getY();
        if (action == MotionEvent.ACTION_DOWN) mTapConsumed = false;
        if (mIfCurrentIsFullscreen && mLockCurScreen && mNeedLockFull) {
            if (action == MotionEvent.ACTION_UP) onClickUiToggle();
            return true;
        }
        gestureDetector.onTouchEvent(event);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touchSurfaceDown(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaX = x - mDownX, deltaY = y - mDownY;
                if (!mChangePosition && !mChangeVolume && !mBrightness) {
                    chooseGesture(Math.abs(deltaX), Math.abs(deltaY));
                }
                touchSurfaceMove(deltaX, deltaY, y);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean gesture = mChangePosition || mChangeVolume || mBrightness;
                touchSurfaceUp();
                if (action == MotionEvent.ACTION_UP && !gesture && !mTapConsumed) onClickUiToggle();
                break;
        }
        return true;
    }

    /** Past mThreshold: sideways seeks; up/down changes brightness on the left half, volume on the right. */
    private void chooseGesture(float absDeltaX, float absDeltaY) {
        if (absDeltaX < mThreshold && absDeltaY < mThreshold) return;
        if (absDeltaX >= absDeltaY) {
            if (getDuration() > 0) {
                mChangePosition = true;
                mDownPosition = getCurrentPositionWhenPlaying();
            }
        } else if (mDownX < getWidth() * 0.5f) {
            mBrightness = true;
        } else if (mAudioManager != null) {
            mChangeVolume = true;
            mGestureDownVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        }
    }

    protected void touchSurfaceDown(float x, float y) {
        mTouchingProgressBar = true;
        mDownX = x;
        mDownY = y;
        mChangePosition = mChangeVolume = mBrightness = false;
    }

    /** Previews a sideways seek. (The detail player does its own volume and brightness moves.) */
    protected void touchSurfaceMove(float deltaX, float deltaY, float y) {
        if (!mChangePosition) return;
        int total = getDuration();
        mSeekTimePosition = (int) Math.max(0, Math.min(total, mDownPosition + deltaX * total / Math.max(1, getWidth()) / mSeekRatio));
        showProgressDialog(deltaX, CommonUtil.stringForTime(mSeekTimePosition), mSeekTimePosition,
                CommonUtil.stringForTime(total), total);
    }

    protected void touchSurfaceUp() {
        mTouchingProgressBar = false;
        dismissProgressDialog();
        dismissVolumeDialog();
        dismissBrightnessDialog();
        if (mChangePosition && (mCurrentState == CURRENT_STATE_PLAYING || mCurrentState == CURRENT_STATE_PAUSE)) {
            getGSYVideoManager().seekTo(mSeekTimePosition);
            mCurrentPosition = mSeekTimePosition;
        }
    }

    // ---- seek bar ----
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        mHadSeekTouch = true;
        cancelDismissControlViewTimer();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && mCurrentTimeTextView != null) {
            mCurrentTimeTextView.setText(CommonUtil.stringForTime((int) (progress * (long) getDuration() / 100)));
        }
    }

    /** The seek happens on release. */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (mHadPlay && isCurrentMediaListener()) {
            mCurrentPosition = seekBar.getProgress() * (long) getDuration() / 100;
            getGSYVideoManager().seekTo(mCurrentPosition);
        }
        mHadSeekTouch = false;
        if (mCurrentState == CURRENT_STATE_PLAYING) startDismissControlViewTimer();
    }

    // ---- gesture box: one small box over the video, shared by the seek, volume and brightness "dialogs" ----
    /** Shows the seek time (in mDialogProgressHighLightColor) / total, on a bar drawn with mDialogProgressBarDrawable. */
    protected void showProgressDialog(float deltaX, String seekTime, int seekTimePosition, String totalTime, int totalTimeDuration) {
        SpannableString text = new SpannableString(seekTime + " / " + totalTime);
        if (mDialogProgressHighLightColor != -11) {
            text.setSpan(new ForegroundColorSpan(mDialogProgressHighLightColor), 0, seekTime.length(), 0);
        }
        showBox(text, totalTimeDuration > 0 ? (int) (seekTimePosition * 100L / totalTimeDuration) : 0, mDialogProgressBarDrawable);
    }

    /** The bar is drawn with mVolumeProgressDrawable. */
    protected void showVolumeDialog(float deltaY, int volumePercent) {
        int percent = Math.max(0, Math.min(100, volumePercent));
        showBox("音量 " + percent + "%", percent, mVolumeProgressDrawable);
    }

    /** Adds percent (-1..1) to the activity window's brightness. */
    protected void onBrightnessSlide(float percent) {
        Activity activity = CommonUtil.scanForActivity(getContext());
        if (activity == null) return;
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        float current = params.screenBrightness < 0 ? 0.5f : params.screenBrightness;
        params.screenBrightness = Math.max(0.01f, Math.min(1f, current + percent));
        activity.getWindow().setAttributes(params);
        int shown = (int) (params.screenBrightness * 100);
        showBox("亮度 " + shown + "%", shown, null);
    }

    protected void dismissProgressDialog() { if (mGestureBox != null) mGestureBox.setVisibility(GONE); }
    protected void dismissVolumeDialog() { dismissProgressDialog(); }
    protected void dismissBrightnessDialog() { dismissProgressDialog(); }

    private void showBox(CharSequence text, int progress, Drawable barDrawable) {
        Context context = getContext();
        if (mGestureBox == null) {
            float density = getResources().getDisplayMetrics().density;
            mGestureBox = new LinearLayout(context);
            mGestureBox.setOrientation(LinearLayout.VERTICAL);
            mGestureBox.setGravity(Gravity.CENTER);
            mGestureBox.setBackgroundColor(0x99000000);
            mGestureBox.setPadding((int) (12 * density), (int) (12 * density), (int) (12 * density), (int) (12 * density));
            TextView label = new TextView(context);
            label.setTextColor(Color.WHITE);
            mGestureBox.addView(label);
            ProgressBar bar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
            bar.setMax(100);
            mGestureBox.addView(bar, new LinearLayout.LayoutParams((int) (150 * density), ViewGroup.LayoutParams.WRAP_CONTENT));
            addView(mGestureBox, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        ((TextView) mGestureBox.getChildAt(0)).setText(text);
        ProgressBar bar = (ProgressBar) mGestureBox.getChildAt(1);
        if (barDrawable != null && bar.getProgressDrawable() != barDrawable) bar.setProgressDrawable(barDrawable);
        bar.setProgress(progress);
        mGestureBox.setVisibility(VISIBLE);
        mGestureBox.bringToFront();
    }
}
