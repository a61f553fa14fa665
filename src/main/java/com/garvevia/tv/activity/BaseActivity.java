/*
 * Gives every screen a short toast and one loading dialog that is built on first use and cannot be
 * cancelled by the user. Both can be requested from any thread, because each call is posted
 * through runOnUiThread. The dialog and its text view are created on the first show and reused
 * afterwards, so later calls only swap the message. dismissLoadingDialog and onDestroy close the
 * dialog if it is showing, and onClickBack simply finishes the screen.
 */
package com.garvevia.tv.activity;

import android.app.Dialog;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

/**
 * 所有页面的基类：提示、加载框。各页面自己注册 EventBus、设置布局。
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Built on the first show and kept for the activity's lifetime; null means no dialog has been
     * shown yet.
     */
    private Dialog loadingDialog;
    /**
     * Set in the same step as loadingDialog, so it is non-null whenever the dialog is.
     */
    private TextView loadingText;

    public void showToast(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Uses the application context, so the toast holds no reference to this activity.
                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void showLoadingDialog() {
        showLoadingDialog("加载中...");
    }

    public void showLoadingDialog(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A finishing activity gets no dialog; the request is simply dropped.
                if (isFinishing()) {
                    return;
                }
                if (loadingDialog == null) {
                    LinearLayout layout = new LinearLayout(BaseActivity.this);
                    layout.setGravity(Gravity.CENTER_VERTICAL);
                    layout.setPadding(48, 36, 48, 36);
                    layout.addView(new ProgressBar(BaseActivity.this));
                    loadingText = new TextView(BaseActivity.this);
                    loadingText.setPadding(24, 0, 0, 0);
                    layout.addView(loadingText);
                    loadingDialog = new Dialog(BaseActivity.this);
                    loadingDialog.setContentView(layout);
                    loadingDialog.setCancelable(false);
                }
                // Runs on every call, so showing again while the dialog is visible just replaces
                // its text.
                loadingText.setText(msg);
                loadingDialog.show();
            }
        });
    }

    /**
     * 可在任意线程调用，没有加载框时什么也不做
     */
    public void dismissLoadingDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    /**
     * 标题栏返回键，默认关闭页面
     */
    public void onClickBack() {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Closes a dialog that is still open when the screen goes away, so its window is not left
        // attached to a destroyed activity.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }
}
