/*
 * Shows a dialog with no title bar holding an account name, a description and a QR code image, all
 * read from a serializable bean. newInstance stores the bean under the "bean" key and onCreateView
 * reads it back, so the fragment must be created through newInstance. The close text dismisses the
 * dialog.
 */
package com.garvevia.tv.dialogfragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.garvevia.tv.R;
import com.garvevia.tv.bean.FollowOfficalAccountBean;

/**
 * 关注公众号任务：公众号名、二维码和说明
 */
public class FollowQrCodeTaskDialogFragment extends DialogFragment {

    /**
     * Putting the bean in the arguments bundle lets the framework rebuild the fragment with the
     * same data after recreation.
     */
    public static FollowQrCodeTaskDialogFragment newInstance(FollowOfficalAccountBean bean) {
        FollowQrCodeTaskDialogFragment fragment = new FollowQrCodeTaskDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("bean", bean);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_follow_qr_code, container, false);
        // getArguments() holds the bean only when the fragment came from newInstance.
        FollowOfficalAccountBean bean = (FollowOfficalAccountBean) getArguments().getSerializable("bean");
        ((TextView) view.findViewById(R.id.tv_follow_name)).setText(bean.getName());
        ((TextView) view.findViewById(R.id.tv_follow_desc)).setText(bean.getDesc());
        // Glide loads the QR image asynchronously and ties the request to this fragment's
        // lifecycle.
        Glide.with(this).load(bean.getQrCodeUrl()).into((ImageView) view.findViewById(R.id.iv_follow_qr_code));
        view.findViewById(R.id.tv_follow_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismissAllowingStateLoss still closes the dialog after the host's state has been
                // saved.
                dismissAllowingStateLoss();
            }
        });
        return view;
    }
}
