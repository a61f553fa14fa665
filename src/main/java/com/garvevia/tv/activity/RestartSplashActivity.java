/*
 * Shows a splash screen behind a permission gate and closes itself when the splash ends. onCreate
 * creates the ad loader and passes the check to the permissions dispatcher, which calls showInit
 * only once the phone and storage permissions are granted. showInit then reads the splash mode
 * from the app config. One mode fetches an ad from the app's own API, shows its image and runs a
 * countdown. Another mode loads an ad through the TTAdSdk loader into splashContainer. The
 * activity closes through finish() calls from a skip tap, the countdown, an error, a timeout or
 * the ad's own end callbacks.
 */
package com.garvevia.tv.activity;

import android.Manifest;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.garvevia.tv.App;
import com.garvevia.tv.R;
import com.garvevia.tv.bean.Ad;
import com.garvevia.tv.bean.ZhiZhangNgBean;
import com.garvevia.tv.http.ApiResultCallBack;
import com.garvevia.tv.http.HttpApiServiceProvider;
import com.garvevia.tv.manager.AppInfoSPManager;
import com.garvevia.tv.permission.PermissionGuardDialogUtil;
import com.garvevia.tv.permission.bean.PermissionGroup;
import com.garvevia.tv.util.IntentManager;
import com.garvevia.tv.util.MyLog;
import com.garvevia.tv.util.RxUtil;
import com.garvevia.tv.util.UIUtils;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

public class RestartSplashActivity extends BaseActivity {
    @BindView(R.id.splash_container)
    FrameLayout splashContainer;
    @BindView(R.id.iv_ad)
    ImageView ivAd;
    @BindView(R.id.tv_jump)
    TextView tvJump;
    @BindView(R.id.layout_ad)
    FrameLayout layouAd;
    private ImageView ivImage;
    /**
     * Set by the open-settings callback of the never-ask-again dialog; onResume reads it to run
     * the permission check again when the user returns.
     */
    private boolean isNeedRecheckPermission = false;
    /**
     * Countdown value for the skip label. Each timer tick decrements it before it is displayed, so
     * the label starts at 4, and the tick that takes it below zero finishes the activity.
     */
    private int recLen = 5;


    /**
     * Shared by the countdown, the skip tap, the ad tap and onDestroy. A java.util.Timer cannot
     * schedule again once it is cancelled.
     */
    Timer timer = new Timer();

    /**
     * Runs on the Timer's background thread, so the view changes are posted to the UI thread.
     * Trace from 5: ticks one to five take the value from 4 down to 0. The sixth tick takes it to
     * -1, cancels the timer, hides the label and finishes, about six seconds after scheduling.
     */
    TimerTask task = new TimerTask() {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {    // UI thread
                @Override
                public void run() {
                    recLen--;
                    tvJump.setText("跳过 " + recLen);
                    if (recLen < 0) {
                        timer.cancel();
                        tvJump.setVisibility(View.GONE);
                        finish();
                    }
                }
            });
        }
    };

    /**
     * First ad returned by the splash API; it stays null until the response arrives, which
     * onClickAd checks for.
     */
    private Ad ad;
    private ZhiZhangNgBean zhiZhangNgBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        ButterKnife.bind(this);

        // Created here because loadSplashAd later uses this loader without a null check.
        mTTAdNative = TTAdSdk.getAdManager().createAdNative(this);
        App.getInstance().initTTAdSdk();
        // Either runs showInit at once or shows a rationale or system prompt first; the splash
        // logic starts only through showInit.
        RestartSplashActivityPermissionsDispatcher.showInitWithPermissionCheck(this);
    }


    @Override
    protected void onResume() {

        super.onResume();

        // Cleared before the check so that later resumes do not repeat it.
        if (isNeedRecheckPermission) {
            isNeedRecheckPermission = false;
            RestartSplashActivityPermissionsDispatcher.showInitWithPermissionCheck(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so its task cannot touch views or call finish after the activity is
        // gone.
        timer.cancel();
    }


    private void getConfig() {
        // Stored in seconds and before the switch, so the time is saved even in the mode that
        // closes at once.
        AppInfoSPManager.getInstance().setSplashAdTime(System.currentTimeMillis() / 1000);
        // 0 closes immediately, 1 uses the app's own ad API, and 2 uses the TTAdSdk loader. Any
        // other value matches no case, and nothing here finishes the activity.
        switch (App.getInstance().getAppConfig().getSplashAd()) {
            case 0:

                finish();

                break;
            case 1:

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        layouAd.setVisibility(View.VISIBLE);
                    }
                });

                getSplashAd();

                break;
            case 2:


                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadSplashAd();
                    }
                });

                break;
        }
    }


    @OnClick(R.id.tv_jump)
    public void onClickJump() {
        // Stops the countdown before closing so its task does not run against a finishing
        // activity.
        timer.cancel();
        finish();
    }

    @OnClick(R.id.iv_ad)
    public void onClickAd() {
        // Taps that come before the ad arrives, or on an ad with no URL, do nothing.
        if (ad == null) {
            return;
        }
        if (TextUtils.isEmpty(ad.getAdUrl())) {
            return;
        }
        AppInfoSPManager.getInstance().setAdUrl(ad.getAdUrl());
        // The URL is saved in AppInfoSPManager first. Then the countdown is cancelled, so the
        // splash does not finish on its own while the web page opens.
        timer.cancel();
        IntentManager.start2OuterWebviewActivity(ad.getAdUrl());

        adClick();
    }

    /**
     * Reports the click with the ad's id and type and fixed platform and version strings. It is
     * reached only after onClickAd's null check. All three callbacks are empty, so the outcome
     * does not change the screen.
     */
    private void adClick() {
        HttpApiServiceProvider.getInstance().provideApiService()
                .adClick(ad.getId(), ad.getAdType(), "android", "1.2.0")
                .compose(RxUtil.<JsonElement>netWorkSchedules())
                .subscribe(new ApiResultCallBack<JsonElement>() {
                    @Override
                    protected void onSuccess(JsonElement data, String message) {

                    }

                    @Override
                    protected void onFail(int errorCode, String errorMsg) {

                    }

                    @Override
                    protected void onException(Throwable e) {

                    }
                });
    }

    /**
     * Reached only from the dispatcher, once every requested permission is granted.
     */
    void showInit() {
        getConfig();


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        RestartSplashActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Lists only the groups still missing: the phone entry if READ_PHONE_STATE is missing, and the
     * storage entry if either storage permission is. The dialog receives the request so it can
     * proceed to the system prompt or cancel into onInitDenied.
     */
    void showRationaleForInit(final PermissionRequest request) {
        List<PermissionGroup> permissionGroupList = new ArrayList<>();
        if (!PermissionUtils.hasSelfPermissions(this, Manifest.permission.READ_PHONE_STATE)) {
            permissionGroupList.add(new PermissionGroup(R.drawable.icon_permission_phone, getResources().getString(R.string.str_permission_phone), getResources().getString(R.string.str_permission_phone_desc)));
        }

        if (!PermissionUtils.hasSelfPermissions(this, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            permissionGroupList.add(new PermissionGroup(R.drawable.icon_permission_storage, getResources().getString(R.string.str_permission_storage), getResources().getString(R.string.str_permission_storage_desc)));
        }

        PermissionGuardDialogUtil.showRationaleDialogCancelQuitApp(this, request, permissionGroupList);
    }

    /**
     * Re-runs the whole check, so a denial leads back to the rationale or the system prompt until
     * the permissions are granted or the never-ask state is reached.
     */
    void onInitDenied() {
        RestartSplashActivityPermissionsDispatcher.showInitWithPermissionCheck(this);
    }

    /**
     * Builds the same missing-group list as the rationale. The dialog callback only sets the flag;
     * the real re-check happens in onResume when the user comes back from settings.
     */
    void onInitNeverAskAgain() {
        List<PermissionGroup> permissionGroupList = new ArrayList<>();
        if (!PermissionUtils.hasSelfPermissions(this, Manifest.permission.READ_PHONE_STATE)) {
            permissionGroupList.add(new PermissionGroup(R.drawable.icon_permission_phone, getResources().getString(R.string.str_permission_phone), getResources().getString(R.string.str_permission_phone_desc)));
        }

        if (!PermissionUtils.hasSelfPermissions(this, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            permissionGroupList.add(new PermissionGroup(R.drawable.icon_permission_storage, getResources().getString(R.string.str_permission_storage), getResources().getString(R.string.str_permission_storage_desc)));
        }
        PermissionGuardDialogUtil.showNeverAskAgainDialogCancelQuitApp(this, permissionGroupList, new PermissionGuardDialogUtil.OpenSettingCallback() {
            @Override
            public void callback() {
                isNeedRecheckPermission = true;
            }
        });
    }

    private void getSplashAd() {
        HttpApiServiceProvider.getInstance().provideApiService()
                .adSplash("android", "1.2.0")
                .compose(RxUtil.<List<Ad>>netWorkSchedules())
                .subscribe(new ApiResultCallBack<List<Ad>>() {
                    @Override
                    protected void onSuccess(List<Ad> data, String message) {
                        MyLog.d("TEST-----getSplashAd:" + data);
                        // An empty list or a null first element hides the ad layout and closes the
                        // splash. Only the first element is ever used.
                        if (data == null || data.size() <= 0 || data.get(0) == null) {
                            layouAd.setVisibility(View.GONE);
                            finish();
                        } else {
                            ad = data.get(0);

                            // Only type 0 shows the image and starts the countdown. Other types
                            // close the splash.
                            if (ad.getAdType() == 0) {

                                layouAd.setVisibility(View.VISIBLE);
                                Glide.with(RestartSplashActivity.this)
                                        .load(data.get(0).getAdImgUrl())
                                        .listener(new RequestListener() {
                                            @Override
                                            public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {

                                                return false;
                                            }

                                            @Override
                                            public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {

                                                if (resource instanceof GifDrawable) {
                                                    ((GifDrawable) resource).setLoopCount(99999);
                                                }

                                                return false;
                                            }
                                        })
                                        .into(ivAd);
                                // The countdown starts when the image load is requested, not when
                                // the image appears. Its first tick comes after one second, then
                                // one per second.
                                timer.schedule(task, 1000, 1000);

                            } else {
                                finish();
                            }
                        }
                    }

                    @Override
                    protected void onFail(int errorCode, String errorMsg) {
                        // Any API failure or exception closes the splash without showing an ad.
                        finish();
                    }

                    @Override
                    protected void onException(Throwable e) {
                        e.printStackTrace();
                        finish();
                    }
                });
    }

    private TTAdNative mTTAdNative;
    private String mCodeId = "YOUR_SPLASH_CODE_ID";
    /**
     * Chooses between the two AdSlot builds below; only the template build passes a view size.
     */
    private boolean mIsExpress = false; //是否请求模板广告
    /**
     * Milliseconds passed to loadSplashAd; when it runs out, onTimeout closes the splash.
     */
    private static final int AD_TIME_OUT = 4000;

    /**
     * Called on the UI thread from getConfig. Both slot builds ask for deep-link support and a
     * 1080 by 1920 image. The listener either adds the returned view to splashContainer or
     * finishes.
     */
    private void loadSplashAd() {


        Log.d("splash", "开屏广告请求");
        AdSlot adSlot = null;
        if (mIsExpress) {
            //模板广告需要传入期望广告view的宽、高
            float expressViewWidth = UIUtils.getScreenWidthDp(this);
            float expressViewHeight = UIUtils.getHeight(this);
            adSlot = new AdSlot.Builder()
                    .setCodeId(mCodeId)
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize(1080, 1920)
                    .setExpressViewAcceptedSize(expressViewWidth, expressViewHeight)
                    .build();
        } else {
            adSlot = new AdSlot.Builder()
                    .setCodeId(mCodeId)
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize(1080, 1920)
                    .build();
        }


        //调用加载Splash开屏广告接口
        mTTAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {

            @Override
            public void onError(int code, String message) {
                Log.d("开屏广告请求失败", String.valueOf(message));
                finish();
            }

            @Override
            public void onTimeout() {
                finish();
            }

            @Override
            public void onSplashAdLoad(TTSplashAd ad) {
                Log.d("", "开屏广告请求成功");
                // A null ad returns without finishing, so the activity stays open.
                if (ad == null) {
                    return;
                }
                //获取SplashView
                View view = ad.getSplashView();
                // The view is added only while the activity is not finishing; otherwise the
                // activity closes. The listeners below are attached either way.
                if (view != null && splashContainer != null && !RestartSplashActivity.this.isFinishing()) {
                    splashContainer.removeAllViews();
                    //把SplashView 添加到ViewGroup中
                    splashContainer.addView(view);
                } else {
                    finish();
                }

                //设置SplashView的交互监听器
                ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        Log.d("", "onAdClicked");
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        Log.d("", "onAdShow");
                    }

                    @Override
                    public void onAdSkip() {
                        Log.d("", "onAdSkip");
                        finish();
                    }

                    @Override
                    public void onAdTimeOver() {
                        Log.d("", "onAdTimeOver");
                        finish();
                    }
                });
                // Only when the interaction type is 4 is a download listener attached, which turns
                // download events into toasts.
                if (ad.getInteractionType() == 4) {
                    ad.setDownloadListener(new TTAppDownloadListener() {
                        // Limits the in-progress toast to once per listener, since active progress
                        // is reported repeatedly; the other events show a toast every time.
                        boolean hasShow = false;

                        @Override
                        public void onIdle() {

                        }

                        @Override
                        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                            if (!hasShow) {
                                showToast("下载中...");
                                hasShow = true;
                            }
                        }

                        @Override
                        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                            showToast("下载暂停...");
                        }

                        @Override
                        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                            showToast("下载失败...");
                        }

                        @Override
                        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                            showToast("下载完成...");
                        }

                        @Override
                        public void onInstalled(String fileName, String appName) {
                            showToast("安装完成...");
                        }
                    });
                }
            }
        }, AD_TIME_OUT);


    }
}
