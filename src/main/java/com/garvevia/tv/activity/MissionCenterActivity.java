/*
 * Shows the coin mission screen: the coin balance and sign-in state, shortcuts to sign-in, coin
 * history and exchange, and a task list loaded from the server. onCreate binds the views,
 * registers with EventBus, and then requests the user balance and the task list; the task list
 * callback builds the adapter. A tap on a task runs an action chosen by its item type, such as
 * opening a screen or dialog, playing an ad or starting a share. Finished actions post
 * UpDataCoinEvent and UpdataMissionEvent, whose handlers fetch the balance and the list again. The
 * balance fetch stores the user and posts UpDataCoinUiEvent, which redraws the coin label from
 * AppInfoSPManager.
 */
package com.garvevia.tv.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.garvevia.tv.App;
import com.garvevia.tv.R;
import com.garvevia.tv.adapter.TaskAdapter;
import com.garvevia.tv.bean.FollowOfficalAccountBean;
import com.garvevia.tv.bean.TaskListBean;
import com.garvevia.tv.bean.User;
import com.garvevia.tv.dialogfragment.FollowQrCodeTaskDialogFragment;
import com.garvevia.tv.dialogfragment.SignInBottomDialogFragment;
import com.garvevia.tv.event.SelectIndexEvent;
import com.garvevia.tv.event.UpDataCoinEvent;
import com.garvevia.tv.event.UpDataCoinUiEvent;
import com.garvevia.tv.event.UpDataSignInEvent;
import com.garvevia.tv.event.UpdataMissionEvent;
import com.garvevia.tv.http.ApiResultCallBack;
import com.garvevia.tv.http.HttpApiServiceProvider;
import com.garvevia.tv.manager.AppInfoSPManager;
import com.garvevia.tv.util.AppUtil;
import com.garvevia.tv.util.EncryptionUtil;
import com.garvevia.tv.util.IntentManager;
import com.garvevia.tv.util.RxUtil;
import com.garvevia.tv.util.ToastManager;
import com.google.gson.JsonElement;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import de.greenrobot.event.EventBus;

import io.flutter.plugin.common.MethodChannel;

import java.util.List;

/**
 * Receives task taps from TaskAdapter through onMyItemClick. The public onEventMainThread methods
 * at the end are the EventBus handlers that the registration in onCreate finds.
 */
public class MissionCenterActivity extends BaseActivity implements TaskAdapter.OnMyItemClickListener {
    @BindView(R.id.tv_mission_center_coin)
    TextView tvMissionCenterCoin;
    @BindView(R.id.tv_mission_center_my_coin)
    TextView tvMissionCenterMyCoin;
    @BindView(R.id.ll_mission_center_qd)
    LinearLayout llMissionCenterQd;
    @BindView(R.id.tv_mission_center_is_sign_in)
    TextView tvMissionCenterIsSignIn;
    @BindView(R.id.ll_mission_center_exchange)
    LinearLayout llMissionCenterExchange;
    @BindView(R.id.view_mission_list)
    RecyclerView viewMissionList;
    @BindView(R.id.iv_left)
    ImageView ivLeft;
    @BindView(R.id.tv_left)
    TextView tvLeft;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_right)
    TextView tvRight;
    @BindView(R.id.iv_right)
    ImageView ivRight;
    @BindView(R.id.iv_right2)
    ImageView ivRight2;
    @BindView(R.id.layout_header)
    RelativeLayout layoutHeader;
    @BindView(R.id.view_head)
    View viewHead;
    @BindView(R.id.iv_mission_center_coin_logo)
    ImageView ivMissionCenterCoinLogo;
    @BindView(R.id.iv_left_second)
    ImageView ivLeftSecond;
    private TaskAdapter adapter;
    /**
     * One list per screen. The mission refresh below clears and refills this same list in place,
     * which keeps the adapter built in setData pointing at current data.
     */
    private List<TaskListBean> beans;

    private String rootPath;
    /**
     * Both dialog fields hold only the instance shown most recently, because every tap builds a
     * new dialog instead of reusing one.
     */
    FollowQrCodeTaskDialogFragment followQrCodeTaskDialogFragment;
    SignInBottomDialogFragment signInBottomDialogFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mission_center);
        ButterKnife.bind(this);
        // Paired with the unregister in onDestroy, so the event handlers below only run while this
        // activity is alive.
        EventBus.getDefault().register(this);
        initUI();
        initData();
        // The balance request and the task list request run at the same time, and neither waits
        // for the other.
        getBalance();
        getData();
    }

    private void initUI() {
        viewHead.setVisibility(View.GONE);
        ivLeft.setVisibility(View.VISIBLE);
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setText("规则");
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentManager.start2WebviewActivity(MissionCenterActivity.this, "金币规则", "https://www.video-app.example/test/help.html");
            }
        });
        ivLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ivLeftSecond.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentManager.start2MainActivity(MissionCenterActivity.this);
                finish();
            }
        });
        ivLeft.setImageResource(R.drawable.back_btn);
        ivLeftSecond.setImageResource(R.drawable.task_close_btn);
        ivLeftSecond.setVisibility(View.VISIBLE);
        tvTitle.setText("任务中心");
        // Shows the cached coin count before the balance request returns, and appending "" turns
        // the number into text.
        tvMissionCenterCoin.setText(AppInfoSPManager.getInstance().getCoin() + "");
        // The label is only changed when the flag is set, so otherwise the text from the layout
        // stays.
        if (AppInfoSPManager.getInstance().getisSignIn()) {
            tvMissionCenterIsSignIn.setText("已签到");
        }
    }

    /**
     * Every callback dismisses the loading dialog, and only a successful response fills the list.
     */
    private void getData() {
        showLoadingDialog();
        HttpApiServiceProvider.getInstance().provideApiService().getTaskList().compose(RxUtil.netWorkSchedules()).subscribe(new ApiResultCallBack<List<TaskListBean>>() {
            @Override
            protected void onException(Throwable e) {
                dismissLoadingDialog();
                ToastManager.showToast(getString(R.string.mission_net_error));
            }

            @Override
            protected void onFail(int code, String msg) {
                dismissLoadingDialog();
                ToastManager.showToast(msg);
            }

            @Override
            protected void onSuccess(List<TaskListBean> result, String message) {
                // The list from the server becomes the one that the mission refresh later clears
                // and refills in place.
                beans = result;
                dismissLoadingDialog();
                setData();
            }
        });

    }

    /**
     * Builds a fresh adapter and layout manager each time it is called, which happens once for
     * each successful getData.
     */
    private void setData() {
        adapter = new TaskAdapter(beans);
        adapter.setItemClickListener(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(MissionCenterActivity.this, RecyclerView.VERTICAL, false);
        viewMissionList.setLayoutManager(linearLayoutManager);
        viewMissionList.setItemAnimator(new DefaultItemAnimator());
        viewMissionList.setAdapter(adapter);
    }

    /**
     * The sign-in tile opens the same bottom dialog as a task of item type 2.
     */
    @OnClick({R.id.tv_mission_center_my_coin, R.id.ll_mission_center_qd, R.id.ll_mission_center_exchange})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ll_mission_center_qd:
                signInBottomDialogFragment = SignInBottomDialogFragment.newInstance();
                signInBottomDialogFragment.show(getSupportFragmentManager(), "signIn");
                break;
            case R.id.tv_mission_center_my_coin:
                IntentManager.start2CoinHistoryActivity(MissionCenterActivity.this);
                break;
            case R.id.ll_mission_center_exchange:
                IntentManager.start2ExchangeCenterActivity(MissionCenterActivity.this);
                break;
        }
    }

    @Override
    public void onMyItemClick(int itemType, TaskListBean bean) {

        switch (itemType) {
            case 5:
                IntentManager.start2OuterWebviewActivity(bean.getAddition());
                break;
            case 1:
                IntentManager.start2InviteActivity(MissionCenterActivity.this);
                break;
            case 2:
                signInBottomDialogFragment = SignInBottomDialogFragment.newInstance();
                signInBottomDialogFragment.show(getSupportFragmentManager(), "signIn");
                break;
            case 3:
                // No loading dialog is shown here, so the QR code dialog appears only after the
                // details arrive, and a failure shows only a toast.
                HttpApiServiceProvider.getInstance().provideApiService().getFollowDetail().compose(RxUtil.netWorkSchedules()).subscribe(new ApiResultCallBack<FollowOfficalAccountBean>() {
                    @Override
                    protected void onException(Throwable e) {
                        ToastManager.showToast(getString(R.string.mission_net_error));
                    }

                    @Override
                    protected void onFail(int code, String msg) {
                        ToastManager.showToast(msg);
                    }

                    @Override
                    protected void onSuccess(FollowOfficalAccountBean result, String message) {
                        followQrCodeTaskDialogFragment = FollowQrCodeTaskDialogFragment.newInstance(result);
                        // Shown under the same "signIn" tag that the sign-in dialog uses.
                        followQrCodeTaskDialogFragment.show(getSupportFragmentManager(), "signIn");
                    }
                });

                break;
            case 4:
                IntentManager.start2MainActivity(MissionCenterActivity.this);
                // The event has no payload and is posted right after the main activity is started.
                EventBus.getDefault().post(new SelectIndexEvent());
                break;
            //看广告
            case 6:
                App.getInstance().showTTad(this, new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                    }
                    @Override
                    public void onAdVideoBarClick() {
                    }
                    @Override
                    public void onAdClose() {
                        // Both refreshes run when the ad is closed, whether the video played to
                        // the end or was skipped, because onVideoComplete and onSkippedVideo are
                        // empty.
                        EventBus.getDefault().post(new UpDataCoinEvent());
                        EventBus.getDefault().post(new UpdataMissionEvent());
                    }
                    @Override
                    public void onVideoComplete() {
                    }
                    @Override
                    public void onSkippedVideo() {
                    }
                });
                break;
            case 7:
                // Here the bean's addition is the source of the thumbnail image, while for type 5
                // it is the page address.
                UMImage thumb = new UMImage(MissionCenterActivity.this, bean.getAddition());

                UMWeb web = new UMWeb("https://short-link.example/share");
                web.setTitle("曲奇影视");//标题
                web.setThumb(thumb);  //缩略图
                web.setDescription("曲奇视频-高清影视大全");//描述

                new ShareAction(MissionCenterActivity.this)
                        .withMedia(web)
                        .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                        .setCallback(new UMShareListener() {
                            @Override
                            public void onStart(SHARE_MEDIA share_media) {

                            }

                            // Only a successful share reports the task, and errors or cancels are
                            // ignored.
                            @Override
                            public void onResult(SHARE_MEDIA share_media) {
                                //分享成功完成任务
                                taskFinish("7");
                                ToastManager.showToast("分享成功");
                            }
                            @Override
                            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                            }
                            @Override
                            public void onCancel(SHARE_MEDIA share_media) {
                            }
                        }).open();
                break;
            default:
                break;
        }
    }

    private void taskFinish(String taskId) {
        // The time is in whole seconds, so 12,345 ms becomes 12. The same value is signed and then
        // sent in the request, so the two match.
        long currentTimeStamp = System.currentTimeMillis() / 1000;
        // The signed input is user id and task id joined as text, e.g. user id 42 and "7" give
        // "427". The result arrives through a MethodChannel.Result, and error or notImplemented
        // sends nothing and shows a failure message.
        EncryptionUtil.getInstance().getTaskEncryption(AppInfoSPManager.getInstance().getUserId() + taskId, currentTimeStamp, this, new MethodChannel.Result() {
            @Override
            public void success(Object sign) {
                // Passes on the timestamp captured before signing and does not take a new one.
                taskFinish(sign.toString(), currentTimeStamp);
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                ToastManager.showToast(getString(R.string.request_failed));
            }

            @Override
            public void notImplemented() {
                ToastManager.showToast(getString(R.string.request_failed));
            }
        });
    }

    /**
     * Sends the signature and timestamp for task "7". On success it posts both refresh events,
     * which fetch the balance and the task list again.
     */
    private void taskFinish(String encrypt, long currentTimeStamp) {
        HttpApiServiceProvider.getInstance().provideApiService().taskFinish("7", encrypt, currentTimeStamp).compose(RxUtil.netWorkSchedules()).subscribe(new ApiResultCallBack<JsonElement>() {
            @Override
            protected void onException(Throwable e) {
                ToastManager.showToast(getString(R.string.mission_net_error));
            }

            @Override
            protected void onFail(int code, String msg) {
                ToastManager.showToast(msg);
            }

            @Override
            protected void onSuccess(JsonElement result, String message) {
                EventBus.getDefault().post(new UpDataCoinEvent());
                EventBus.getDefault().post(new UpdataMissionEvent());
            }
        });
    }

    /**
     * Fetches the user again, stores it and posts UpDataCoinUiEvent so the coin label is redrawn.
     */
    private void getBalance() {
        // Failures are silent, so the label keeps showing the cached coin count.
        HttpApiServiceProvider.getInstance().provideApiService().getUserInfo().compose(RxUtil.<User>netWorkSchedules()).subscribe(new ApiResultCallBack<User>() {
            @Override
            protected void onException(Throwable e) {
            }

            @Override
            protected void onFail(int code, String msg) {
            }

            @Override
            protected void onSuccess(User result, String message) {
                AppUtil.saveUserInfo(result);
                // The label is updated through this event by the UpDataCoinUiEvent handler, not
                // directly in this callback.
                EventBus.getDefault().post(new UpDataCoinUiEvent());
            }
        });
    }

    private void initData() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Marks the screen as signed in and shows the coin count already cached by AppInfoSPManager.
     */
    public void onEventMainThread(UpDataSignInEvent event) {
        tvMissionCenterIsSignIn.setText("已签到");
        tvMissionCenterCoin.setText(AppInfoSPManager.getInstance().getCoin() + "");
    }

    /**
     * Posts UpDataCoinEvent, which this activity also receives and answers with getBalance, and
     * then loads the task list again without showing a loading dialog.
     */
    public void onEventMainThread(UpdataMissionEvent event) {
        EventBus.getDefault().post(new UpDataCoinEvent());
        //重新获取数据
        HttpApiServiceProvider.getInstance().provideApiService().getTaskList().compose(RxUtil.netWorkSchedules()).subscribe(new ApiResultCallBack<List<TaskListBean>>() {
            @Override
            protected void onException(Throwable e) {
            }
            @Override
            protected void onFail(int code, String msg) {
            }
            @Override
            protected void onSuccess(List<TaskListBean> result, String message) {
                // Clearing and refilling the same list keeps the adapter bound to it, so
                // notifyDataSetChanged alone redraws the rows.
                beans.clear();
                beans.addAll(result);
                adapter.notifyDataSetChanged();
                // Also closes a loading dialog if one is still open.
                dismissLoadingDialog();
            }
        });

    }

    /**
     * Every coin update request becomes a fresh user info fetch.
     */
    public void onEventMainThread(UpDataCoinEvent event) {
        getBalance();
    }

    /**
     * Reads the coin count from cache, which getBalance has just updated through
     * AppUtil.saveUserInfo.
     */
    public void onEventMainThread(UpDataCoinUiEvent event) {
        tvMissionCenterCoin.setText(AppInfoSPManager.getInstance().getCoin() + "");
    }

}
