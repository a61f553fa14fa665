/*
 * Screen for moving the account to a new phone number: a verification code is sent to the current
 * number, and the user enters that code together with the new number. The current number comes
 * from the logged-in user or from the launching intent. Each of the two requests first gets a
 * signature from EncryptionUtil over a payload and a timestamp in seconds, then sends that
 * signature and the same timestamp to the API. A Handler-driven countdown disables the send-code
 * button for 60 seconds after a code is sent, and onDestroy cancels it.
 */
package com.garvevia.tv.activity;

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
import com.garvevia.tv.http.ApiResultCallBack;
import com.garvevia.tv.http.HttpApiServiceProvider;
import com.garvevia.tv.manager.AppInfoSPManager;
import com.garvevia.tv.util.AppUtil;
import com.garvevia.tv.util.EncryptionUtil;
import com.garvevia.tv.util.RxUtil;
import com.google.gson.JsonElement;

import io.flutter.plugin.common.MethodChannel;

public class ChangePhoneActivity extends BaseActivity {

    @BindView(R.id.iv_left)
    ImageView ivLeft;
    @BindView(R.id.tv_code)
    TextView tvCode;
    @BindView(R.id.et_code)
    EditText etCode;
    @BindView(R.id.layout_header)
    RelativeLayout layoutHeader;
    @BindView(R.id.tv_phone)
    TextView tvPhone;


    /**
     * Set to true when a code is sent, and back to false when the countdown reaches zero.
     */
    private boolean isSendingVcode = false;// 是否正在发送验证码
    /**
     * Seconds left on the countdown; reset to 60 after each successful send.
     */
    private int mTime = 60; // 重新发送倒计时
    /**
     * Created on the main thread with the activity, so the countdown runnable updates views on the
     * UI thread.
     */
    private Handler timerHandler = new Handler();
    @BindView(R.id.et_new_phone)
    EditText etNewPhone;
    /**
     * Number the code is sent to; filled by initUI and then handleIntent, and retrieveVCode
     * removes its spaces.
     */
    private String phone;
    private String inviteCode;

    /**
     * Each run decrements first and reschedules itself one second later while time remains;
     * starting from 60, the first run shows 59, and the run that reaches 0 shows the retry text
     * and enables the button again.
     */
    private Runnable mTimerRunnable = new Runnable() {
        @Override
        public void run() {
            if (--mTime > 0) {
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_phone);
        // Views must be bound before initUI writes to them.
        ButterKnife.bind(this);
        initUI();
        // This runs after initUI, so a phone number in the extras replaces the logged-in one.
        // Extras without "phone" keep the logged-in number.
        handleIntent();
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
        // Because && short-circuits, phone is assigned only for a logged-in user; the label is set
        // only when that stored number is not empty.
        if (AppInfoSPManager.getInstance().isLogined() && !TextUtils.isEmpty(phone = AppInfoSPManager.getInstance().getUserPhone())) {
            tvPhone.setText("+86  "+phone);
        }
    }

    private void handleIntent() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            phone = extras.getString("phone", phone);
            inviteCode = extras.getString("inviteCode");
            if (!TextUtils.isEmpty(phone)) {
                tvPhone.setText("+86  " + phone);
            }
        }
    }

    @OnClick(R.id.complete)
    public void onClickChangePhone() {
        // The checks run in order: current number, code present, code exactly 6 characters, new
        // number present; the first one that fails shows a toast and stops.
        String code = etCode.getText().toString();
        String newPhone = etNewPhone.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            showToast("无法获取当前手机号");
            return;
        }
        if (TextUtils.isEmpty(code)) {
            showToast("请输入验证码");
            return;
        }
        if (code.length()!=6) {
            showToast("请输入正确的验证码");
            return;
        }

        if (TextUtils.isEmpty(newPhone)) {
            showToast("请输入新手机号");
            return;
        }
        // Spaces are removed from the new number before it is signed and sent.
        changePhone(newPhone.replaceAll(" ", ""), code);
    }

    /**
     * 验证码发到当前手机号，签名 newPhone + code
     */
    private void changePhone(final String newPhone, final String code) {
        showLoadingDialog();
        // The timestamp is taken once, so the signature and the request carry the same value.
        final long timestamp = System.currentTimeMillis() / 1000;
        // The signed payload is the new number followed by the code; for example, "15500001111"
        // and "123456" give "15500001111123456".
        EncryptionUtil.getInstance().getTaskEncryption(newPhone + code, timestamp, this, new MethodChannel.Result() {
            @Override
            public void success(Object retval) {
                HttpApiServiceProvider.getInstance().provideApiService().changePhone(newPhone, code, retval.toString(), timestamp)
                        .compose(RxUtil.<User>netWorkSchedules())
                        .subscribe(new ApiResultCallBack<User>() {
                            @Override
                            protected void onSuccess(User user, String msg) {
                                dismissLoadingDialog();
                                // On success, the returned user replaces the saved user info
                                // before the screen closes.
                                AppUtil.saveUserInfo(user);
                                showToast(msg);
                                finish();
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

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                // A signing error only hides the loading dialog; no message is shown.
                dismissLoadingDialog();
            }

            @Override
            public void notImplemented() {
                dismissLoadingDialog();
            }
        });
    }

    @OnClick(R.id.tv_code)
    public void onClickGetCode() {
        etCode.requestFocus();
        if (TextUtils.isEmpty(phone)) {
            showToast("无法获取当前手机号");
            return;
        }
        // 获取验证码
        retrieveVCode();
    }

    /**
     * 获取验证码
     **/
    private void retrieveVCode() {
        // Strips spaces from the field itself, so later requests reuse the cleaned number.
        phone = phone.replaceAll(" ", "");
        // A number made only of spaces becomes empty here and falls through to the input prompt.
        if (!TextUtils.isEmpty(phone)) {
            showLoadingDialog();
            final long timestamp = System.currentTimeMillis() / 1000;
            EncryptionUtil.getInstance().getTaskEncryption(phone, timestamp, ChangePhoneActivity.this, new MethodChannel.Result() {
                @Override
                public void success(Object retval) {
                    HttpApiServiceProvider.getInstance().provideApiService().getPhoneCode(phone, AppUtil.getDeviceId(), 1, retval.toString(), timestamp)
                            .compose(RxUtil.<JsonElement>netWorkSchedules())
                            .subscribe(new ApiResultCallBack<JsonElement>() {
                                @Override
                                protected void onSuccess(JsonElement data, String msg) {
                                    dismissLoadingDialog();

                                    try {
                                        showToast("验证码已成功发送");
                                        isSendingVcode = true;
                                        // The countdown starts only if the button is still
                                        // enabled, so a second success during a countdown does not
                                        // post the runnable twice.
                                        if (tvCode.isEnabled()) {
                                            tvCode.setEnabled(false);
                                            timerHandler.post(mTimerRunnable);
                                            // post only queues the runnable, so mTime is back at
                                            // 60 before its first run, which then shows 59.
                                            mTime = 60;
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                protected void onFail(int code, String msg) {
                                    dismissLoadingDialog();
                                    showToast(msg);
                                }

                                @Override
                                protected void onException(Throwable e) {
                                    e.printStackTrace();
                                    dismissLoadingDialog();
                                    Toast.makeText(ChangePhoneActivity.this, getResources().getString(R.string.request_failed), Toast.LENGTH_SHORT).show();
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
        // Removes any pending countdown tick so that the runnable does not touch views after the
        // activity is destroyed.
        timerHandler.removeCallbacks(mTimerRunnable);
    }
}
