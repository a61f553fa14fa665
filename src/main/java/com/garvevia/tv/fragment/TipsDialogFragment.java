/*
 * Minimal dialog that shows one text from its arguments and closes when the OK view is tapped.
 * Keeping the text in the argument bundle rather than a field lets the framework restore it when
 * the fragment is recreated.
 */
package com.garvevia.tv.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.garvevia.tv.R;

/**
 * 提示对话框：一段文字和“知道了”
 */
public class TipsDialogFragment extends DialogFragment {

    private static final String ARG_TEXT = "text";

    public static TipsDialogFragment newInstance(String text) {
        TipsDialogFragment fragment = new TipsDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_TEXT, text);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_TITLE with theme 0 drops the dialog title bar and keeps the default dialog
        // theme.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_tips, container, false);
        TextView tvText = view.findViewById(R.id.tv_tips_text);
        // Arguments are null only for an instance not built through newInstance; the text view
        // then keeps whatever the layout gives it.
        if (getArguments() != null) {
            tvText.setText(getArguments().getString(ARG_TEXT));
        }
        view.findViewById(R.id.tv_tips_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Allowing state loss avoids an exception when the tap arrives after the host has
                // saved its state.
                dismissAllowingStateLoss();
            }
        });
        return view;
    }
}
