/*
 * Plain dialog whose only content is a padded text view showing a fixed message; tapping the text
 * dismisses it.
 */
package com.garvevia.tv.dialogfragment;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.garvevia.tv.R;

/**
 * 定时关闭到点后的提示（播放已停止），点一下关闭
 */
public class SleepDialog extends Dialog {

    public SleepDialog(Context context) {
        super(context);
        TextView text = new TextView(context);
        text.setText(R.string.sleep_dialog_text);
        // Padding values are raw pixels, not dp.
        text.setPadding(60, 48, 60, 48);
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(text);
    }
}
