/*
 * Base class for side popups. inflate() creates the view and the PopupWindow and shows them, and
 * show() can later place the same window again. Each show runs the callback, and each dismiss runs
 * the dismiss callback. view and pwindow stay null until inflate() runs.
 */
package com.garvevia.tv.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

/**
 * 播放页侧边弹窗的基类：持有弹出的 view 与 pwindow，靠在页面某个 view 的左侧或右侧显示。
 */
public abstract class AbstractPopupWindow {

    public interface DismissCallbackListener {
        void dismissCallback();
    }

    public interface CallbackListener {
        void callback();
    }

    /**
     * Used for inflating the layout and for looking up the anchor view.
     */
    protected final Activity activity;
    public View view;
    public PopupWindow pwindow;

    protected AbstractPopupWindow(Activity activity) {
        this.activity = activity;
    }

    /** 加载 layoutId 并在 anchorId 所在 view 的 gravity 一侧显示，y 为纵向偏移 */
    protected void inflate(int layoutId, int gravity, int anchorId, int width, int height, int y,
                           CallbackListener callback, final DismissCallbackListener dismissCallback) {
        view = LayoutInflater.from(activity).inflate(layoutId, null);
        // Focusable true makes the popup take key events, and it is dismissed by an outside touch
        // or by back.
        pwindow = new PopupWindow(view, width, height, true);
        // A background drawable is set so that outside touches and back dismiss the window on
        // older platforms too; ColorDrawable(0) is fully transparent.
        pwindow.setBackgroundDrawable(new ColorDrawable(0));
        pwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // dismissCallback must not be null. It runs on every dismiss, including one
                // started by dismiss().
                dismissCallback.dismissCallback();
            }
        });
        show(gravity, anchorId, width, height, y, callback);
    }

    protected void show(int gravity, int anchorId, int width, int height, int y, CallbackListener callback) {
        pwindow.setWidth(width);
        pwindow.setHeight(height);
        // The anchor view only supplies the window token; the position is relative to the screen.
        // Adding TOP measures y from the top edge, and x of 0 puts the popup flush against the
        // chosen side.
        pwindow.showAtLocation((View) activity.findViewById(anchorId), gravity | Gravity.TOP, 0, y);
        // Runs synchronously after the popup is shown, so the callback can fill the inflated view.
        callback.callback();
    }

    public void dismiss() {
        // Checks for null (before inflate) and for isShowing, so an early or repeated call does
        // nothing and does not fire the dismiss callback twice.
        if (pwindow != null && pwindow.isShowing()) {
            pwindow.dismiss();
        }
    }
}
