/*
 * Shows two kinds of modal permission dialog around a PermissionsDispatcher request: a rationale
 * before asking, and a never-ask-again prompt that opens this app's page in system settings. The
 * four public entry points differ only in what the negative button does, finishing the activity or
 * not. Each one passes to rationale or neverAskAgain. Both of those use groupsView to list every
 * PermissionGroup as an icon with a name and description row. Neither dialog can be dismissed by
 * back or an outside touch, so the user has to press a button.
 */
package com.garvevia.tv.permission;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.garvevia.tv.permission.bean.PermissionGroup;

import java.util.List;

import permissions.dispatcher.PermissionRequest;

/**
 * 权限说明对话框：申请前的告知，以及"不再询问"后引导去设置
 */
public class PermissionGuardDialogUtil {

    public interface OpenSettingCallback {
        void callback();
    }

    /** 告知对话框，取消时请求被取消 */
    public static void showRationaleDialog(Activity activity, final PermissionRequest request, List<PermissionGroup> groups) {
        rationale(activity, request, groups, false);
    }

    /** 告知对话框，取消时退出应用 */
    public static void showRationaleDialogCancelQuitApp(Activity activity, final PermissionRequest request, List<PermissionGroup> groups) {
        rationale(activity, request, groups, true);
    }

    /** 不再询问：去设置打开，取消时关闭对话框 */
    public static void showNeverAskAgainDialog(Activity activity, List<PermissionGroup> groups) {
        neverAskAgain(activity, groups, null, false);
    }

    /** 不再询问：去设置打开，取消时退出应用 */
    public static void showNeverAskAgainDialogCancelQuitApp(Activity activity, List<PermissionGroup> groups, OpenSettingCallback callback) {
        neverAskAgain(activity, groups, callback, true);
    }

    /**
     * With quitOnCancel false, the dialog always ends in either proceed() or cancel() on the
     * request. With quitOnCancel true, the negative button finishes the activity and never calls
     * cancel().
     */
    private static void rationale(final Activity activity, final PermissionRequest request, List<PermissionGroup> groups, final boolean quitOnCancel) {
        new AlertDialog.Builder(activity)
                .setTitle("需要以下权限")
                .setView(groupsView(activity, groups))
                .setCancelable(false)
                .setPositiveButton("继续", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.proceed();
                    }
                })
                .setNegativeButton(quitOnCancel ? "退出" : "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (quitOnCancel) {
                            activity.finish();
                        } else {
                            request.cancel();
                        }
                    }
                })
                .show();
    }

    /**
     * The positive button opens the settings page and then runs the callback straight after
     * startActivity returns, before the user has changed anything there.
     */
    private static void neverAskAgain(final Activity activity, List<PermissionGroup> groups, final OpenSettingCallback callback, final boolean quitOnCancel) {
        new AlertDialog.Builder(activity)
                .setTitle("请在设置中打开以下权限")
                .setView(groupsView(activity, groups))
                .setCancelable(false)
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null));
                        activity.startActivity(intent);
                        if (callback != null) {
                            callback.callback();
                        }
                    }
                })
                .setNegativeButton(quitOnCancel ? "退出" : "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Without quitOnCancel the button does nothing beyond the dialog's own
                        // dismiss.
                        if (quitOnCancel) {
                            activity.finish();
                        }
                    }
                })
                .show();
    }

    /**
     * Paddings and the 72 by 72 icon size are raw pixels, not dp. An empty list gives a padded
     * view with no rows.
     */
    private static LinearLayout groupsView(Activity activity, List<PermissionGroup> groups) {
        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setPadding(48, 24, 48, 0);
        for (PermissionGroup group : groups) {
            LinearLayout row = new LinearLayout(activity);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(0, 12, 0, 12);
            ImageView icon = new ImageView(activity);
            icon.setImageResource(group.getIcon());
            row.addView(icon, new LinearLayout.LayoutParams(72, 72));
            TextView text = new TextView(activity);
            text.setPadding(24, 0, 0, 0);
            // Name on the first line, description on the second.
            text.setText(group.getName() + "\n" + group.getDesc());
            row.addView(text);
            list.addView(row);
        }
        return list;
    }
}
