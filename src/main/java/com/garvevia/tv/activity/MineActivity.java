/*
 * Shows the signed-in user's avatar, name, phone and coin balance from AppInfoSPManager, or a
 * signed-out state, and sends each entry row to its screen. The profile is redrawn in onResume, so
 * changes made on other screens appear on return. The login entry shows only when signed out,
 * while change phone, invite code and mission center show only when signed in. Each click goes
 * through a protected method, so a subclass can replace one destination without touching the
 * switch.
 */
package com.garvevia.tv.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.garvevia.tv.App;
import com.garvevia.tv.R;
import com.garvevia.tv.manager.AppInfoSPManager;
import com.garvevia.tv.util.IntentManager;

/**
 * 我的：登录用户（或未登录）与各个入口。
 */
public class MineActivity extends BaseActivity {

    @BindView(R.id.iv_left)
    ImageView ivLeft;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_mine_avatar)
    ImageView ivMineAvatar;
    @BindView(R.id.tv_mine_nickname)
    TextView tvMineNickname;
    @BindView(R.id.tv_mine_phone)
    TextView tvMinePhone;
    @BindView(R.id.tv_mine_coin)
    TextView tvMineCoin;
    @BindView(R.id.tv_mine_login)
    TextView tvMineLogin;
    @BindView(R.id.tv_mine_mission_center)
    TextView tvMineMissionCenter;
    @BindView(R.id.tv_mine_change_phone)
    TextView tvMineChangePhone;
    @BindView(R.id.tv_mine_invite_code)
    TextView tvMineInviteCode;
    @BindView(R.id.tv_mine_watch_history)
    TextView tvMineWatchHistory;
    @BindView(R.id.tv_mine_download)
    TextView tvMineDownload;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine);
        ButterKnife.bind(this);
        tvTitle.setText(R.string.mine_title);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, not just the first, so a login or a phone change
        // made elsewhere shows up here.
        showUser();
    }

    /**
     * 按 AppInfoSPManager 里的用户显示
     */
    private void showUser() {
        AppInfoSPManager sp = AppInfoSPManager.getInstance();
        boolean logined = sp.isLogined();
        // Passing null when signed out leaves the placeholder in the view, replacing any avatar
        // drawn before the user signed out.
        Glide.with(this).load(logined ? sp.getUserAvator() : null)
                .placeholder(App.sAvatarPlaceholder)
                .circleCrop()
                .into(ivMineAvatar);
        if (logined) {
            String phone = sp.getUserPhone();
            String nickname = sp.getUserNickname();
            // With an empty nickname the phone number is used as the name, and the phone line
            // below shows it as well.
            tvMineNickname.setText(TextUtils.isEmpty(nickname) ? phone : nickname);
            tvMinePhone.setText(phone);
            // An empty phone hides its line instead of showing a blank row.
            tvMinePhone.setVisibility(TextUtils.isEmpty(phone) ? View.GONE : View.VISIBLE);
            tvMineCoin.setText(getString(R.string.mine_coin, sp.getCoin()));
            tvMineCoin.setVisibility(View.VISIBLE);
        } else {
            // Signing out hides the phone and coin views instead of clearing them; their old text
            // stays until the next signed-in draw overwrites it.
            tvMineNickname.setText(R.string.mine_not_logined);
            tvMinePhone.setVisibility(View.GONE);
            tvMineCoin.setVisibility(View.GONE);
        }
        // Login shows only when signed out; the three account-only entries below show only when
        // signed in.
        tvMineLogin.setVisibility(logined ? View.GONE : View.VISIBLE);
        tvMineChangePhone.setVisibility(logined ? View.VISIBLE : View.GONE);
        tvMineInviteCode.setVisibility(logined ? View.VISIBLE : View.GONE);
        tvMineMissionCenter.setVisibility(logined ? View.VISIBLE : View.GONE);
    }

    @OnClick(R.id.iv_left)
    public void onClickLeft() {
        onClickBack();
    }

    @OnClick({R.id.tv_mine_login, R.id.tv_mine_mission_center, R.id.tv_mine_change_phone,
            R.id.tv_mine_invite_code, R.id.tv_mine_watch_history, R.id.tv_mine_download})
    public void onViewClicked(View view) {
        // Only the ids listed in the annotation can arrive here, which is why the switch has no
        // default branch.
        switch (view.getId()) {
            case R.id.tv_mine_login:
                onClickLogin();
                break;
            case R.id.tv_mine_mission_center:
                onClickMissionCenter();
                break;
            case R.id.tv_mine_change_phone:
                onClickChangePhone();
                break;
            case R.id.tv_mine_invite_code:
                onClickInviteCode();
                break;
            case R.id.tv_mine_watch_history:
                onClickWatchHistory();
                break;
            case R.id.tv_mine_download:
                onClickDownload();
                break;
        }
    }

    /** 登录 */
    protected void onClickLogin() {
        IntentManager.start2LoginActivity(this);
    }

    /** 任务中心 */
    protected void onClickMissionCenter() {
        IntentManager.start2MissionCenterActivity(this);
    }

    /** 更换手机号 */
    protected void onClickChangePhone() {
        // Passes the phone number currently saved, under the extra "phone", to the next screen.
        startActivity(new Intent(this, ChangePhoneActivity.class).putExtra("phone", AppInfoSPManager.getInstance().getUserPhone()));
    }

    /** 填写邀请码 */
    protected void onClickInviteCode() {
        IntentManager.start2InviteActivity(this);
    }

    /** 观看历史 */
    protected void onClickWatchHistory() {
        IntentManager.start2HistoryActivity(this);
    }

    /** 我的下载 */
    protected void onClickDownload() {
        startActivity(new Intent(this, DownloadListActivity.class));
    }
}
