/*
 * Lets the user enter an invite code and submit it to the server. The submit button rejects an
 * empty field and shows a loading dialog. It then asks EncryptionUtil, through a Flutter
 * MethodChannel.Result callback, for a signature over the user id joined with the code and a
 * timestamp in seconds. Only when signing succeeds is the network request sent, carrying the code,
 * the signature and that same timestamp. Every outcome dismisses the loading dialog, and only a
 * server success closes the screen.
 */
package com.garvevia.tv.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garvevia.tv.R;
import com.garvevia.tv.http.ApiResultCallBack;
import com.garvevia.tv.http.HttpApiServiceProvider;
import com.garvevia.tv.manager.AppInfoSPManager;
import com.garvevia.tv.util.EncryptionUtil;
import com.garvevia.tv.util.RxUtil;
import com.garvevia.tv.util.ToastManager;
import com.google.gson.JsonElement;

import io.flutter.plugin.common.MethodChannel;

public class FriendInviteCodeActivity extends BaseActivity {

    @BindView(R.id.iv_left)
    ImageView ivLeft;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.layout_header)
    RelativeLayout layoutHeader;
    @BindView(R.id.et_code)
    EditText etCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_invite_code);
        ButterKnife.bind(this);
        initUI();

    }

    private void initUI() {
        layoutHeader.setBackgroundColor(Color.parseColor("#FFFFFF"));
        tvTitle.setTextColor(getResources().getColor(R.color.black));
        ivLeft.setImageResource(R.drawable.back_btn);
        ivLeft.setVisibility(View.VISIBLE);
        tvTitle.setVisibility(View.VISIBLE);

        // The header's back arrow simply closes this screen.
        ivLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvTitle.setText("邀请码");
    }

    @OnClick(R.id.btn_submit)
    public void onClickSubmit(){
        String code = etCode.getText().toString();
        // An empty field returns before the loading dialog is shown, so no dialog is left open and
        // no request is made.
        if (TextUtils.isEmpty(code)){
            ToastManager.showToast("请输入邀请码");
            return;
        }
        showLoadingDialog();
        inviteCode(code);
    }


    /**
     * 上报邀请码
     * @param code
     */
    private void inviteCode(final String code) {
        // Milliseconds are divided down to whole seconds, e.g. 1700000000123 becomes 1700000000.
        // The same value is passed to the signing call and sent with the request.
        long timestamp = System.currentTimeMillis()/1000;

        // The string being signed is the user id followed directly by the code, e.g. id 42 and
        // code "AB12" give "42AB12".
        EncryptionUtil.getInstance().getTaskEncryption(AppInfoSPManager.getInstance().getUserId()+code, timestamp, this, new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                // The signing result is sent as a string, and the timestamp is sent as its decimal
                // text.
                HttpApiServiceProvider.getInstance().provideApiService().inputInviteCode(code,result.toString(),timestamp+"")
                        .compose(RxUtil.<JsonElement>netWorkSchedules())
                        .subscribe(new ApiResultCallBack<JsonElement>() {
                            @Override
                            protected void onSuccess(JsonElement data, String msg) {
                                dismissLoadingDialog();
                                // When the server returns no message, a built-in success text is
                                // shown instead.
                                if(TextUtils.isEmpty(msg)){
                                    showToast("邀请码提交成功");
                                }else{
                                    showToast(msg);
                                }
                                finish();
                            }

                            @Override
                            protected void onFail(int code, String msg) {
                                dismissLoadingDialog();
                                // On failure the screen stays open, so the user can edit the code
                                // and submit again.
                                showToast(msg);
                            }

                            @Override
                            protected void onException(Throwable e) {
                                e.printStackTrace();
                                dismissLoadingDialog();
                                showToast(getString(R.string.request_failed));
                            }
                        });
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                // A signing error only closes the dialog; no request is sent and no message is
                // shown.
                dismissLoadingDialog();
            }

            @Override
            public void notImplemented() {
                dismissLoadingDialog();
            }
        });

    }


}
