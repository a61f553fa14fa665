/*
 * Gives the side popup base left and right entry points; each method chooses Gravity.RIGHT or LEFT
 * and forwards to the base class.
 */
package com.garvevia.tv.widget;

import android.app.Activity;
import android.view.Gravity;

/**
 * 侧边弹窗：inflaterLayoutRight/Left 加载布局并靠右/靠左显示；showRight 再次靠右显示已加载的 view
 * （布局参数不再使用）。
 */
public class MyPopupWindow extends AbstractPopupWindow {

    public MyPopupWindow(Activity activity) {
        super(activity);
    }

    public void inflaterLayoutRight(int layoutId, int anchorId, int width, int height, int y,
                                    CallbackListener callback, DismissCallbackListener dismissCallback) {
        // Each call inflates a new view and PopupWindow and replaces the fields; any earlier
        // window is not dismissed here.
        inflate(layoutId, Gravity.RIGHT, anchorId, width, height, y, callback, dismissCallback);
    }

    public void inflaterLayoutLeft(int layoutId, int anchorId, int width, int height, int y,
                                   CallbackListener callback, DismissCallbackListener dismissCallback) {
        inflate(layoutId, Gravity.LEFT, anchorId, width, height, y, callback, dismissCallback);
    }

    public void showRight(int layoutId, int anchorId, int width, int height, int y,
                          CallbackListener callback, DismissCallbackListener dismissCallback) {
        // Needs an earlier inflaterLayout call, because show uses pwindow. layoutId and
        // dismissCallback are not passed on, so the dismiss listener set at inflation stays in
        // effect.
        show(Gravity.RIGHT, anchorId, width, height, y, callback);
    }
}
