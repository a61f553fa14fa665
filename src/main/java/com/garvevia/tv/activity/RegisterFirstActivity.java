/*
 * Reuses the quick-login screen for sign-up. It relabels the title and the submit button, hides
 * the ll_login_more section, and overrides userRequest so that the phone, code, sign and timestamp
 * go to the register call.
 */
package com.garvevia.tv.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garvevia.tv.R;
import com.garvevia.tv.bean.User;
import com.garvevia.tv.http.HttpApiServiceProvider;
import com.garvevia.tv.http.HttpResult;

import rx.Observable;

/**
 * 注册：验证码登录的界面与流程，提交走 register
 */
public class RegisterFirstActivity extends QuickLoginActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, which must already have set the layout and bound tvTitle.
        tvTitle.setText(R.string.login_register);
        ((TextView) findViewById(R.id.btn_login)).setText(R.string.login_register);
        findViewById(R.id.ll_login_more).setVisibility(View.GONE);
    }

    @Override
    protected Observable<HttpResult<User>> userRequest(String phone, String code, String sign, long timestamp) {
        return HttpApiServiceProvider.getInstance().provideApiService().register(phone, code, sign, timestamp);
    }
}
