/*
 * Logs in with a phone number and an SMS code. Before asking for a code and before logging in, the
 * code first asks EncryptionUtil to sign the input together with a timestamp in seconds, receives
 * the result through a MethodChannel.Result, and then calls the API with that signature and
 * timestamp. When a code is sent, the code button is disabled and a 60-second countdown runs on a
 * Handler. When login succeeds, the user is saved and LoginSuccessEvent is posted, which this
 * activity also receives and answers by finishing. The login request comes from the protected
 * userRequest, which can be overridden.
 */
package com.garvevia.tv.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garvevia.tv.R;
import com.garvevia.tv.bean.User;
import com.garvevia.tv.event.LoginSuccessEvent;
import com.garvevia.tv.http.ApiResultCallBack;
import com.garvevia.tv.http.HttpApiServiceProvider;
import com.garvevia.tv.http.HttpResult;
import com.garvevia.tv.util.AppUtil;
import com.garvevia.tv.util.EncryptionUtil;
import com.garvevia.tv.util.RxUtil;
import com.google.gson.JsonElement;

import de.greenrobot.event.EventBus;

import io.flutter.plugin.common.MethodChannel;
import rx.Observable;

public class QuickLoginActivity extends BaseActivity {

    @BindView(R.id.et_phone)
    EditText etPhone;
    @BindView(R.id.et_code)
    EditText etCode;
    @BindView(R.id.tv_code)
    TextView tvCode;
    @BindView(R.id.iv_left)
    ImageView ivLeft;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.layout_header)
    RelativeLayout layoutHeader;

    /**
     * Set from the input in onClickGetCode, and retrieveVCode removes spaces from it before use.
     */
    private String phone;
    private boolean isSendingVcode = false;
    /**
     * Seconds left in the resend countdown, set back to 60 each time a code is sent.
     */
    private int mTime = 60;
    /**
     * Created while the activity is built on the main thread, so the countdown can update views.
     */
    private Handler timerHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_login);
        EventBus.getDefault().register(this);
        ButterKnife.bind(this);
        initUI();
    }

    private void initUI() {
        layoutHeader.setBackgroundColor(getResources().getColor(R.color.white));
        ivLeft.setVisibility(View.VISIBLE);
        ivLeft.setImageResource(R.drawable.back_btn);
        ivLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    /**
     * Spaces are removed from the phone number for both the check and the request, so "138 0000"
     * is sent as "1380000". The code is checked and sent exactly as typed.
     */
    @OnClick(R.id.btn_login)
    public void onClickLogin() {
        String phone = etPhone.getText().toString();
        String vcCode = etCode.getText().toString();
        if (TextUtils.isEmpty(phone.replaceAll(" ", ""))) {
            showToast("请输入手机号");
            return;
        } else if (TextUtils.isEmpty(vcCode)) {
            showToast("请输入验证码");
            return;
        }
        login(phone.replaceAll(" ", ""), vcCode);
    }

    /**
     * 签名 phone + code 后提交；成功时保存用户和 token 并发出 LoginSuccessEvent
     */
    private void login(final String phone, final String code) {
        showLoadingDialog();
        // The seconds timestamp is shared by the signing call and the login request.
        final long timestamp = System.currentTimeMillis() / 1000;
        // The signed text is the phone followed by the code, so "1380000" and "1234" give
        // "13800001234".
        EncryptionUtil.getInstance().getTaskEncryption(phone + code, timestamp, this, new MethodChannel.Result() {
            @Override
            public void success(Object sign) {
                userRequest(phone, code, sign.toString(), timestamp)
                        .compose(RxUtil.<User>netWorkSchedules())
                        .subscribe(new ApiResultCallBack<User>() {
                            @Override
                            protected void onSuccess(User user, String msg) {
                                dismissLoadingDialog();
                                AppUtil.saveUserInfo(user);
                                EventBus.getDefault().post(new LoginSuccessEvent());
                            }

                            @Override
                            protected void onFail(int code, String msg) {
                                dismissLoadingDialog();
                                showToast(msg);
                            }

                            @Override
                            protected void onException(Throwable e) {
                                dismissLoadingDialog();
                                showToast(getString(R.string.request_failed));
                            }
                        });
            }

            // A signing error or missing handler only closes the dialog and shows no message.
            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                dismissLoadingDialog();
            }

            @Override
            public void notImplemented() {
                dismissLoadingDialog();
            }
        });
    }

    /** 登录；注册页换成 register */
    protected Observable<HttpResult<User>> userRequest(String phone, String code, String sign, long timestamp) {
        return HttpApiServiceProvider.getInstance().provideApiService().login(phone, code, sign, timestamp);
    }


    /**
     * Each run counts down one second and schedules itself again while time is left. Starting at
     * 60, the label shows 59 down to 1, and at 0 the resend text comes back and the button is
     * enabled again.
     */
    private Runnable mTimerRunnable = new Runnable() {
        @Override
        public void run() {
            mTime = mTime - 1;
            if (mTime > 0) {
                timerHandler.postDelayed(mTimerRunnable, 1000);
                tvCode.setText(getResources().getString(R.string.retry_send_num, mTime));
            } else {
                tvCode.setText(getResources().getString(R.string.retry_send));
                if (!tvCode.isEnabled()) {
                    tvCode.setEnabled(true);
                }
                isSendingVcode = false;
            }
        }
    };


    /**
     * Opens registration without finishing, so pressing back returns to this screen.
     */
    @OnClick(R.id.tv_register)
    public void onClickRegister() {
        Intent intent = new Intent(this, RegisterFirstActivity.class);
        startActivity(intent);
    }
    /**
     * Finishing goes back to the previous screen.
     */
    @OnClick(R.id.tv_phone_pwd_login)
    public void onClickPwdLogin() {
        finish();
    }


    @OnClick(R.id.tv_code)
    public void onClickGetCode() {
        // The focus moves to the code field even when the phone check below fails.
        etCode.requestFocus();

        phone = etPhone.getText().toString();
        // Checked before spaces are removed, so input made only of spaces passes here and is
        // caught by the else branch in retrieveVCode.
        if (TextUtils.isEmpty(phone)) {
            showToast("请输入手机号");
            return;
        }
        retrieveVCode();
    }

    private void retrieveVCode() {
        phone = phone.replaceAll(" ", "");
        if (!TextUtils.isEmpty(phone)) {
            showLoadingDialog();
            // The timestamp is in seconds and is sent together with the signature over the phone
            // number alone.
            long currentTimeStap = System.currentTimeMillis() / 1000;
            EncryptionUtil.getInstance().getTaskEncryption(phone, currentTimeStap, this, new MethodChannel.Result() {
                @Override
                public void success(Object sign) {
                    HttpApiServiceProvider.getInstance().provideApiService()
                            .getPhoneCode(phone, AppUtil.getDeviceId(), 1, sign.toString(), currentTimeStap)
                            .compose(RxUtil.netWorkSchedules())
                            .subscribe(new ApiResultCallBack<JsonElement>() {
                                @Override
                                protected void onException(Throwable e) {
                                    e.printStackTrace();
                                    dismissLoadingDialog();
                                    Toast.makeText(QuickLoginActivity.this, getResources().getString(R.string.request_failed), Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                protected void onFail(int code, String msg) {
                                    dismissLoadingDialog();
                                    showToast(msg);
                                }

                                @Override
                                protected void onSuccess(JsonElement result, String message) {
                                    dismissLoadingDialog();
                                    try {
                                        showToast("验证码已成功发送");
                                        isSendingVcode = true;
                                        // The countdown starts only if the button is still
                                        // enabled, so a second success cannot start a second
                                        // countdown chain.
                                        if (tvCode.isEnabled()) {
                                            tvCode.setEnabled(false);
                                            // post only queues the first run, so mTime is back at
                                            // 60 before it counts down and the first label shows
                                            // 59.
                                            timerHandler.post(mTimerRunnable);
                                            mTime = 60;
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                }

                @Override
                public void error(String errorCode, String errorMessage, Object errorDetails) {
                    dismissLoadingDialog();
                }

                @Override
                public void notImplemented() {
                    dismissLoadingDialog();
                }
            });

        } else {
            Toast.makeText(this, getResources().getString(R.string.please_input_phone), Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Removing the pending countdown stops it from updating views after the activity is
        // destroyed.
        timerHandler.removeCallbacks(mTimerRunnable);
    }

    //接收登陆成功回调事件
    public void onEventMainThread(LoginSuccessEvent event) {
        // Finishes this screen once any login succeeds, including the login started here.
        if (event != null) {
            finish();
        }
    }

}
