/*
 * Update prompt dialog. onCreate reads the UpgradeData from the arguments into a field, and
 * onCreateView, which the fragment lifecycle runs after onCreate, fills the version line and
 * release notes from it. The "now" button opens the package address through IntentManager when
 * there is one and closes the dialog. The "later" button only closes it.
 */
package com.garvevia.tv.fragment.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.garvevia.tv.R;
import com.garvevia.tv.bean.UpgradeData;
import com.garvevia.tv.util.IntentManager;

/**
 * 版本更新对话框：版本号、更新说明，“立即更新”用浏览器打开安装包地址，“以后再说”关闭。
 */
public class V2UpgradeDialogFragment extends DialogFragment {

    private static final String ARG_DATA = "upgradeData";

    /**
     * Null when the arguments are missing or hold nothing under ARG_DATA; each use below checks
     * it.
     */
    private UpgradeData data;

    public static V2UpgradeDialogFragment newInstance(UpgradeData data) {
        V2UpgradeDialogFragment fragment = new V2UpgradeDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(ARG_DATA, data);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No title bar, default dialog theme (0).
        setStyle(STYLE_NO_TITLE, 0);
        if (getArguments() != null) {
            data = (UpgradeData) getArguments().getSerializable(ARG_DATA);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_v2_upgrade, container, false);
        TextView tvVersion = view.findViewById(R.id.tv_upgrade_version);
        TextView tvDesc = view.findViewById(R.id.tv_upgrade_desc);
        // Without data both text views keep their layout text.
        if (data != null) {
            // The version name is the format argument of the main_upgrade_version string resource.
            tvVersion.setText(getString(R.string.main_upgrade_version, data.getVersionName()));
            tvDesc.setText(data.getContent());
        }
        view.findViewById(R.id.tv_upgrade_now).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both the data and its apk address must be non-null to open anything; either way
                // the next line closes the dialog.
                if (data != null && data.getApk() != null) {
                    IntentManager.start2OuterWebviewActivity(data.getApk());
                }
                dismissAllowingStateLoss();
            }
        });
        view.findViewById(R.id.tv_upgrade_later).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismissAllowingStateLoss avoids an exception if the tap comes after the host
                // saved its state.
                dismissAllowingStateLoss();
            }
        });
        return view;
    }
}
