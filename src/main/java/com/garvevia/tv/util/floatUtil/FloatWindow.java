/*
 * Keeps at most one overlay window at a time, hosting a view supplied by the caller. B fills
 * WindowManager.LayoutParams and turns each size and position into a ratio of the screen width or
 * height. build() destroys any previous window before storing the new one in sWindow. After
 * show(), the touch listener either drags the window by updating params.x and params.y or turns a
 * short tap into a click.
 */
package com.garvevia.tv.util.floatUtil;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

/**
 * 悬浮窗：把一个 View 作为 overlay 窗口加到 WindowManager，可拖动（moveType 0 为固定）。
 * 同一时间只有一个：with(..)...build() 建好，get().show() 显示，destroy() 移除。
 * 尺寸与位置的 basis：0 按屏幕宽，1 按屏幕高。
 */
public class FloatWindow {

    /**
     * The current window. It is null before the first build() and after destroy().
     */
    private static FloatWindow sWindow;

    private final WindowManager windowManager;
    private final View view;
    private final WindowManager.LayoutParams params;
    /**
     * Becomes true once addView has run. It gates drag updates and removal, because WindowManager
     * throws for a view that was never added.
     */
    private boolean shown;

    private FloatWindow(B b) {
        windowManager = (WindowManager) b.context.getSystemService(Context.WINDOW_SERVICE);
        view = b.view;
        params = b.params;
        // Touch slop, in pixels for this display, separates a drag from a tap.
        final int slop = ViewConfiguration.get(b.context).getScaledTouchSlop();
        final boolean movable = b.moveType != 0;
        // The listener returns true for every event, so it consumes all touches. Clicks reach the
        // view only through performClick on ACTION_UP.
        view.setOnTouchListener(new View.OnTouchListener() {
            float downX, downY;
            int startX, startY;
            boolean moved;

            @Override
            public boolean onTouch(View v, MotionEvent e) {
                switch (e.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = e.getRawX();
                        downY = e.getRawY();
                        // Saves the window's starting position so each move is applied relative to
                        // it rather than added up step by step.
                        startX = params.x;
                        startY = params.y;
                        moved = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float dx = e.getRawX() - downX, dy = e.getRawY() - downY;
                        // Once movement passes the slop on either axis, moved stays true for the
                        // rest of the gesture. A finger that returns near its start still counts
                        // as a drag, not a click.
                        moved |= Math.abs(dx) > slop || Math.abs(dy) > slop;
                        // A fixed window (moveType 0) or one not yet shown only tracks the flag
                        // and does not move.
                        if (moved && movable && shown) {
                            // x and y are offsets from the top-left because gravity is TOP|START.
                            // For example, a start x of 100 and a finger move of 35.7 px gives 100
                            // + 35 = 135.
                            params.x = startX + (int) dx;
                            params.y = startY + (int) dy;
                            windowManager.updateViewLayout(view, params);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // ACTION_CANCEL is not handled, so a cancelled gesture produces no click.
                        if (!moved) {
                            v.performClick();
                        }
                        break;
                }
                return true;
            }
        });
    }

    public static B with(Context context) {
        return new B(context);
    }

    public static FloatWindow get() {
        return sWindow;
    }

    /**
     * Works with no window or an unshown one. removeViewImmediate detaches the view synchronously,
     * so its onDetachedFromWindow runs before this method returns.
     */
    public static void destroy() {
        if (sWindow != null && sWindow.shown) {
            sWindow.windowManager.removeViewImmediate(sWindow.view);
        }
        sWindow = null;
    }

    /**
     * A second call does not add the view again. Adding a TYPE_APPLICATION_OVERLAY or TYPE_PHONE
     * window needs the draw-over-other-apps permission.
     */
    public void show() {
        if (!shown) {
            windowManager.addView(view, params);
            shown = true;
        }
    }

    /**
     * Builder: every setter returns this for chaining, and nothing takes effect until build().
     */
    public static class B {
        private final Context context;
        private final DisplayMetrics metrics;
        /**
         * Width and height default to MATCH_PARENT and x and y to 0 for any setter that is not
         * called.
         */
        private final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        private View view;
        private int moveType;

        B(Context context) {
            this.context = context;
            metrics = context.getResources().getDisplayMetrics();
            // From API 26 apps can add overlays only as TYPE_APPLICATION_OVERLAY; older releases
            // use TYPE_PHONE.
            params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
            // NOT_FOCUSABLE keeps key input with the screen behind, and touches outside the window
            // pass through to it.
            params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            params.format = PixelFormat.TRANSLUCENT;
            params.gravity = Gravity.TOP | Gravity.START;
        }

        /**
         * Basis 0 uses the width and any other value the height. For example, basis 0 with ratio
         * 0.5 on a 1080 px wide screen gives 540. The metrics are read once when B is created, so
         * a later rotation is not reflected.
         */
        private int size(int basis, float ratio) {
            return (int) ((basis == 0 ? metrics.widthPixels : metrics.heightPixels) * ratio);
        }

        public B setView(View view) {
            this.view = view;
            return this;
        }

        public B setWidth(int basis, float ratio) {
            params.width = size(basis, ratio);
            return this;
        }

        public B setHeight(int basis, float ratio) {
            params.height = size(basis, ratio);
            return this;
        }

        public B setX(int basis, float ratio) {
            params.x = size(basis, ratio);
            return this;
        }

        public B setY(int basis, float ratio) {
            params.y = size(basis, ratio);
            return this;
        }

        public B setMoveType(int moveType) {
            this.moveType = moveType;
            return this;
        }

        /** 按 Activity 显示/隐藏：这里不区分，总是显示 */
        public B setFilter(boolean show, Class<?>... activities) {
            return this;
        }

        /** 松手后的贴边动画：这里松手即停在原处，不做动画 */
        public B setMoveStyle(long duration, TimeInterpolator interpolator) {
            return this;
        }

        /**
         * Replaces any existing window by removing the old view first. setView must be called
         * before build(), because the constructor attaches the touch listener to the view.
         */
        public void build() {
            destroy();
            sWindow = new FloatWindow(this);
        }
    }
}
