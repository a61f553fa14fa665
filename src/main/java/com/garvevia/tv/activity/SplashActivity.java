/*
 * Runs the launch screen. Once the permission check passes, it fetches the app configuration over
 * HTTP, stores it in preferences and on the App object, and then uses the config's splash-ad value
 * to choose a path: go straight to the main screen, show a server image ad with a countdown, or
 * load an SDK splash ad into a container. When the request fails, the config saved by an earlier
 * successful response is used instead. Most paths end in start2Main, which opens the main screen
 * and finishes this activity. The Timer, its countdown task, the ad field and zhiZhangNgBean are
 * shared between the network, timer and click callbacks.
 */
package com.garvevia.tv.activity;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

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
import com.garvevia.tv.bean.AppConfig;
import com.garvevia.tv.bean.TrueNGTokenBean;
import com.garvevia.tv.bean.ZhiZhangNgBean;
import com.garvevia.tv.event.MethodChannelPlugin;
import com.garvevia.tv.http.ApiResultCallBack;
import com.garvevia.tv.http.Config;
import com.garvevia.tv.http.HttpApiServiceProvider;
import com.garvevia.tv.manager.AppInfoSPManager;
import com.garvevia.tv.permission.PermissionGuardDialogUtil;
import com.garvevia.tv.permission.bean.PermissionGroup;
import com.garvevia.tv.util.IntentManager;
import com.garvevia.tv.util.MyLog;
import com.garvevia.tv.util.NgysUtils;
import com.garvevia.tv.util.NumberUtil;
import com.garvevia.tv.util.RxUtil;
import com.garvevia.tv.util.UIUtils;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;

import io.flutter.plugin.common.MethodChannel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

/**
 * Launch screen. Permission callbacks arrive from SplashActivityPermissionsDispatcher, and config
 * and ad work starts from showInit.
 */
public class SplashActivity extends BaseActivity {

    /**
     * Set by the never-ask-again dialog's settings callback, so that onResume runs the permission
     * check once more when the user comes back.
     */
    private boolean isNeedRecheckPermission = false;
    /**
     * Timeout in milliseconds passed to the SDK splash load. When it expires, onTimeout opens the
     * main screen.
     */
    private static final int AD_TIME_OUT = 4000;
    /**
     * Decrypted from the config's encrypted field in getConfig. It is also handed to App, and
     * getNgToken reads its base URL and phone type.
     */
    private ZhiZhangNgBean zhiZhangNgBean;


    @BindView(R.id.tv_jump)
    TextView tvJump;
    @BindView(R.id.iv_ad)
    ImageView ivAd;
    @BindView(R.id.layout_ad)
    FrameLayout layouAd;
    private ImageView ivImage;

    /**
     * Countdown start value. The task decrements before it sets the label, so the label reads 4,
     * 3, 2, 1, 0, and main opens on the sixth tick, when the value reaches -1.
     */
    private int recLen = 5;

    /**
     * One Timer shared by the countdown task, the skip and ad clicks, and onDestroy. Once a
     * java.util.Timer is cancelled it cannot schedule again.
     */
    Timer timer = new Timer();
    /**
     * First ad from the server list. The ad click handler and adClick read it later.
     */
    private Ad ad;

    // ------------------------------------------开屏广告相关
    private TTAdNative mTTAdNative;
    @BindView(R.id.splash_container)
    FrameLayout splashContainer;
    /**
     * 是否是模板渲染
     */
    private boolean mIsExpress = false;
    /**
     * 代码位ID
     */
    private String mCodeId = "YOUR_CODE_ID";
    // ------------------------------------------开屏广告相关


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The launcher check below needs the super call to have run first.
        super.onCreate(savedInstanceState);

        // If this instance is not the task root but was started by a launcher MAIN intent, a task
        // for the app is already running. This extra copy finishes before inflating any layout.
        if (!this.isTaskRoot()) {
            Intent intent = getIntent();
            if (intent != null) {
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER)) {
                    String action = intent.getAction();
                    if (action != null && action.equals(Intent.ACTION_MAIN)) {
                        finish();
                        return;
                    }
                }
            }
        }
        setContentView(R.layout.activity_splash);
        ButterKnife.bind(this);
        // Created here, before the permission check, because loadSplashAd may run later from the
        // config callback.
        mTTAdNative = TTAdSdk.getAdManager().createAdNative(this);
        // Reaches showInit, and so getConfig, only when all three permissions are held. Otherwise
        // the rationale dialog or the system prompt comes first.
        SplashActivityPermissionsDispatcher.showInitWithPermissionCheck(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isNeedRecheckPermission) {
            // Cleared before rechecking, so later resumes do not prompt again unless the settings
            // callback sets it once more.
            isNeedRecheckPermission = false;
            SplashActivityPermissionsDispatcher.showInitWithPermissionCheck(this);
        }
    }

    /**
     * 获取应用配置
     */
    private void getConfig() {
        // A new client is built for each config fetch.
        OkHttpClient okHttpClient = new OkHttpClient();
        MyLog.d("config：" + "url = " + "https://api.appconfig.example/lemon/app/config/lemon/androidNew2?ver=1.2.0");
        // The URL goes through Config.route. The version, app id and platform are also sent as
        // headers.
        Request request = new Request.Builder().url(Config.route("https://api.appconfig.example/lemon/app/config/lemon/androidNew2?ver=1.2.0"))
                .get()
                .addHeader("ver", "1.2.0")
                .addHeader("AppId", "YOUR_APP_ID")
                .addHeader("platform", "Android")
                .build();
        // enqueue delivers both callbacks off the main thread, so the SDK ad load below is posted
        // to the UI thread with runOnUiThread.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                try {
                    // Fallback path: rebuilds the config from the JSON that onResponse saved last
                    // time. With nothing saved, it goes to main.
                    if (AppInfoSPManager.getInstance().getMyConfig() != null) {
                        AppConfig appConfig = new Gson().fromJson(AppInfoSPManager.getInstance().getMyConfig(), AppConfig.class);
                        if (!TextUtils.isEmpty(appConfig.getApiUrl())) {
                            // Decrypts the config's encrypted field with NgysUtils and parses it
                            // into the shared bean.
                            zhiZhangNgBean = new Gson().fromJson(NgysUtils.decryptAppConfig(appConfig.getPpEnc()), ZhiZhangNgBean.class);
                            // Both base URLs are stored with a trailing slash appended.
                            AppInfoSPManager.getInstance().setApiDomain(appConfig.getApiUrl() + "/");
                            AppInfoSPManager.getInstance().setApiPlay(appConfig.getPlayUrl() + "/");
                            App application = (App) getApplication();
                            application.setAppConfig(appConfig);
                            application.setZhiZhangNgBean(zhiZhangNgBean);

                            // 0 goes to main, 1 shows the server image ad, and 2 loads the SDK ad
                            // on the UI thread. Any other value starts nothing here. Unlike
                            // onResponse, this path skips the interval check.
                            switch (appConfig.getSplashAd()) {
                                case 0:
                                    start2Main();
                                    break;
                                case 1:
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
                                default:
                                    break;
                            }
                            // The Flutter reply to checkFirst is ignored, because all three result
                            // methods are empty.
                            checkFirst(new MethodChannel.Result() {
                                @Override
                                public void success(@Nullable Object result) {

                                }

                                @Override
                                public void error(String errorCode, @Nullable String errorMessage, @Nullable Object errorDetails) {

                                }

                                @Override
                                public void notImplemented() {

                                }
                            });
                        }
                    } else {
                        start2Main();
                    }
                } catch (JsonSyntaxException e1) {
                    e1.printStackTrace();
                }

                dismissLoadingDialog();
                e.printStackTrace();

            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                // The dialog is dismissed before the body is read. response.body().string()
                // consumes the body, so it is read once and kept.
                dismissLoadingDialog();
                String responseString = response.body().string();
                MyLog.d("config：response = " + responseString);
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    int code = jsonObject.optInt("code");
                    MyLog.d("config：code = " + code);
                    // Config is applied only when code is 200, data is present and the api URL is
                    // non-empty. Otherwise, or when the reply cannot be read, the app goes to main.
                    if (code == 200) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        if (data != null) {
                            // Gson maps the data object onto AppConfig.
                            AppConfig appConfig = new Gson().fromJson(data.toString(), AppConfig.class);

                            if (!TextUtils.isEmpty(appConfig.getApiUrl())) {
                                zhiZhangNgBean = new Gson().fromJson(NgysUtils.decryptAppConfig(appConfig.getPpEnc()), ZhiZhangNgBean.class);
                                // The raw data JSON is saved only after a usable api URL is found,
                                // so that onFailure can reuse it on a later launch.
                                AppInfoSPManager.getInstance().setMyConfig(data.toString());
                                AppInfoSPManager.getInstance().setApiDomain(appConfig.getApiUrl() + "/");
                                AppInfoSPManager.getInstance().setApiPlay(appConfig.getPlayUrl() + "/");
                                MyLog.d("TEST----baseurl:" + AppInfoSPManager.getInstance().getApiDomain());

                                App application = (App) getApplication();
                                application.setAppConfig(appConfig);
                                application.setZhiZhangNgBean(zhiZhangNgBean);

                                // Seconds since the ad interval ended. The interval is the last
                                // shown time in seconds plus splashAdTime minutes. Example: last
                                // shown at 1000 with 5 minutes gives 1300. A call at 1250 gives
                                // -50 and goes to main without an ad; a call at 1300 or later
                                // takes the ad path.
                                long timeDifference = System.currentTimeMillis() / 1000 - (AppInfoSPManager.getInstance().getSplashAdTime() + appConfig.getSplashAdTime() * 60);

                                if (timeDifference >= 0) {
                                    // The time is recorded as soon as the ad path is chosen, so
                                    // the next interval counts from now even if the ad later fails
                                    // to load.
                                    AppInfoSPManager.getInstance().setSplashAdTime(System.currentTimeMillis() / 1000);


                                    switch (appConfig.getSplashAd()) {
                                        case 0:
                                            start2Main();
                                            break;
                                        case 1:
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
                                        default:
                                            break;
                                    }
                                } else {
                                    start2Main();
                                }
                                // checkFirst runs whether or not an ad path was taken.
                                checkFirst(new MethodChannel.Result() {
                                    @Override
                                    public void success(@Nullable Object result) {

                                    }

                                    @Override
                                    public void error(String errorCode, @Nullable String errorMessage, @Nullable Object errorDetails) {

                                    }

                                    @Override
                                    public void notImplemented() {

                                    }
                                });
                            } else {
                                start2Main();
                            }

                        } else {
                            start2Main();
                        }
                    } else {
                        start2Main();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    start2Main();
                }
            }
        });
    }

    /**
     * Logs in to the decrypted config's base URL with two random values from
     * NumberUtil.genRandomNum, using arguments 40 and 24. It stores the returned token and token
     * id in preferences. It needs zhiZhangNgBean to be set already, which getConfig does.
     */
    private void getNgToken() throws JSONException {


        com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject();
        jsonObject.put("new_key", NumberUtil.genRandomNum(40).toString());
        jsonObject.put("phone_type", zhiZhangNgBean.getPhone_type());
        jsonObject.put("old_key", NumberUtil.genRandomNum(24).toString());
        // The request is made by NgysUtils.nanguaRequest, which also receives the bean.
        String res = NgysUtils.nanguaRequest(zhiZhangNgBean.getBase_url() + "/App/User/newLogin", jsonObject, zhiZhangNgBean);

        TrueNGTokenBean trueNGTokenBean = new Gson().fromJson(res, TrueNGTokenBean.class);

        AppInfoSPManager.getInstance().setNGToken(trueNGTokenBean.getToken());
        AppInfoSPManager.getInstance().setNGTokenId(trueNGTokenBean.getToken_id());
    }

    private void getSplashAd() {
        // Fetches the server ad list for platform android and version 1.2.0. The thread switching
        // is applied by RxUtil.netWorkSchedules.
        HttpApiServiceProvider.getInstance().provideApiService().adSplash("android", "1.2.0")
                .compose(RxUtil.netWorkSchedules())
                .subscribe(new ApiResultCallBack<List<Ad>>() {
                    @Override
                    protected void onSuccess(List<Ad> ads, String msg) {
                        MyLog.d("TEST-----getSplashAd:" + ads);
                        // A null or empty list, or a null first element, hides the ad layout and
                        // goes to main.
                        if (ads != null && ads.size() > 0 && ads.get(0) != null) {
                            ad = ads.get(0);
                            // Only adType 0 is shown as an image with a countdown. Other types
                            // go straight to main.
                            if (ad.getAdType() == 0) {
                                layouAd.setVisibility(View.VISIBLE);
                                Glide.with(SplashActivity.this).load(ads.get(0).getAdImgUrl())
                                        .listener(new RequestListener() {
                                            @Override
                                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
                                                return false;
                                            }

                                            @Override
                                            public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                                                // GIFs get a loop count of 99999 so they keep
                                                // animating through the countdown. Returning false
                                                // lets Glide set the resource into ivAd itself.
                                                if (resource instanceof GifDrawable) {
                                                    GifDrawable gifDrawable = (GifDrawable) resource;
                                                    gifDrawable.setLoopCount(99999);
                                                }
                                                return false;
                                            }
                                        })
                                        .into(ivAd);

                                // First tick after one second, then one tick every second. This is
                                // the only place the task is scheduled.
                                timer.schedule(task, 1000, 1000);
                            } else {
                                start2Main();
                            }
                        }else {
                            layouAd.setVisibility(View.GONE);

                            start2Main();
                        }
                    }

                    @Override
                    protected void onFail(int errCode, String msg) {
                        start2Main();
                    }

                    @Override
                    protected void onException(Throwable throwable) {
                        throwable.printStackTrace();
                        start2Main();
                    }
                });
    }

    private void start2Main() {
        // Finishing here keeps back navigation from returning to the splash screen.
        IntentManager.start2MainActivity(this);
        finish();
    }


    @OnClick(R.id.tv_jump)
    public void onClickJump() {
        // The timer is cancelled first, so a pending tick cannot call start2Main again.
        timer.cancel();
        start2Main();
    }


    @OnClick(R.id.iv_ad)
    public void onClickAd() {
        // Ignored when no ad was loaded or its URL is empty.
        if (ad != null && !TextUtils.isEmpty(ad.getAdUrl())) {
            AppInfoSPManager.getInstance().setAdUrl(ad.getAdUrl());//向flutter提供跳转链接
            // The countdown stops and an outer web view opens. This method does not open the main
            // screen itself.
            timer.cancel();
            IntentManager.start2OuterWebviewActivity(ad.getAdUrl());
            adClick();
        }
    }

    private void adClick() {
        // Reports the click with the ad id and type. Success, failure and exceptions are all
        // ignored.
        HttpApiServiceProvider.getInstance().provideApiService().adClick(ad.getId(),ad.getAdType(), "android", "1.2.0")
                .compose(RxUtil.netWorkSchedules())
                .subscribe(new ApiResultCallBack<JsonElement>() {
                    @Override
                    protected void onSuccess(JsonElement data, String msg) {

                    }
                    @Override
                    protected void onFail(int errCode, String msg) {

                    }

                    @Override
                    protected void onException(Throwable throwable) {

                    }
                });
    }

    /**
     * Runs on the Timer's thread. The body is posted to the UI thread because it changes views and
     * can start an activity.
     */
    TimerTask task = new TimerTask() {
        @Override
        public void run() {

            runOnUiThread(new Runnable() {       // UI thread
                @Override
                public void run() {
                    recLen--;
                    tvJump.setText("跳过 " + recLen);
                    // Checked after the decrement and label update, so "-1" is set just before the
                    // label is hidden.
                    if (recLen < 0) {
                        timer.cancel();
                        tvJump.setVisibility(View.GONE);
                        start2Main();
                    }
                }
            });
        }
    };

    /**
     * Called by the dispatcher once all requested permissions are granted.
     */
    void showInit() {
        //有权限
        getConfig();
    }


    /**
     * Lists only the permission groups still missing: phone state, then storage. The request is
     * handed to the dialog, and its proceed and cancel lead back into the dispatcher.
     */
    void showRationaleForInit(final PermissionRequest request) {
        // 没有权限 显示告知对话框
        List<PermissionGroup> permissionGroupList = new ArrayList<>();

        if (!PermissionUtils.hasSelfPermissions(this, new String[]{"android.permission.READ_PHONE_STATE"})) {
            permissionGroupList.add(new PermissionGroup(R.drawable.icon_permission_phone, getResources().getString(R.string.str_permission_phone), getResources().getString(R.string.str_permission_phone_desc)));
        }

        if (!PermissionUtils.hasSelfPermissions(this, new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"})) {
            permissionGroupList.add(new PermissionGroup(R.drawable.icon_permission_storage, getResources().getString(R.string.str_permission_storage), getResources().getString(R.string.str_permission_storage_desc)));
        }
        PermissionGuardDialogUtil.showRationaleDialogCancelQuitApp(this, request, permissionGroupList);
    }

    /**
     * A denial goes straight back into the check, which shows the rationale or the system prompt
     * again.
     */
    void onInitDenied() {
        // 动态权限没有通过 重试拿权限
        SplashActivityPermissionsDispatcher.showInitWithPermissionCheck(this);
    }

    /**
     * Shows the settings dialog for the groups still missing. Its callback sets the flag that
     * onResume checks when the user returns.
     */
    void onInitNeverAskAgain() {
        // 动态权限没有通过而且不再提示了
        List<PermissionGroup> permissionGroupList = new ArrayList<>();

        if (!PermissionUtils.hasSelfPermissions(this, new String[]{"android.permission.READ_PHONE_STATE"})) {
            permissionGroupList.add(new PermissionGroup(R.drawable.icon_permission_phone, getResources().getString(R.string.str_permission_phone), getResources().getString(R.string.str_permission_phone_desc)));
        }

        if (!PermissionUtils.hasSelfPermissions(this, new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"})) {
            permissionGroupList.add(new PermissionGroup(R.drawable.icon_permission_storage, getResources().getString(R.string.str_permission_storage), getResources().getString(R.string.str_permission_storage_desc)));
        }

        PermissionGuardDialogUtil.showNeverAskAgainDialogCancelQuitApp(this, permissionGroupList, new PermissionGuardDialogUtil.OpenSettingCallback() {
            @Override
            public void callback() {
                SplashActivity.this.isNeedRecheckPermission = true;
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the request code and grant results are forwarded. The dispatcher handles only its
        // own request code.
        SplashActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    // ------------------------------------------开屏广告相关

    /**
     * 加载开屏广告
     */
    private void loadSplashAd() {
        Log.d("splash", "开屏广告请求");
        //创建开屏广告请求参数AdSlot,具体参数含义参考文档
        AdSlot adSlot = null;
        // The express slot adds the screen width in dp and UIUtils.getHeight as the expected view
        // size. Both forms request a 1080 by 1920 image.
        if (mIsExpress) {
            //个性化模板广告需要传入期望广告view的宽、高，单位dp，请传入实际需要的大小，
            //比如：广告下方拼接logo、适配刘海屏等，需要考虑实际广告大小
            float expressViewWidth = UIUtils.getScreenWidthDp(this);
            float expressViewHeight = UIUtils.getHeight(this);
            adSlot = new AdSlot.Builder()
                    .setCodeId(mCodeId)
                    .setSupportDeepLink(true)
                    //模板广告需要设置期望个性化模板广告的大小,单位dp,代码位是否属于个性化模板广告，请在穿山甲平台查看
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

        // Errors and timeouts go to main.
        mTTAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.d("开屏广告请求失败", String.valueOf(message));
                start2Main();
            }

            @Override
            @MainThread
            public void onTimeout() {
                start2Main();
            }

            @Override
            public void onSplashAdLoad(TTSplashAd ad) {
                Log.d("", "开屏广告请求成功");
                if (ad == null) {
                    return;
                }
                //获取SplashView
                View view = ad.getSplashView();
                // The SDK view replaces the container's contents only while the activity is not
                // finishing. Otherwise it goes to main.
                if (view!=null&&splashContainer!=null && !isFinishing()) {
                    splashContainer.removeAllViews();
                    //把SplashView 添加到ViewGroup中
                    splashContainer.addView(view);
                } else {
                    start2Main();
                }

                // Skip and time-over both close the splash into main. Clicks and shows are only
                // logged.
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
                        start2Main();
                    }

                    @Override
                    public void onAdTimeOver() {
                        Log.d("", "onAdTimeOver");
                        start2Main();
                    }
                });
                // 下载类广告
                if (ad.getInteractionType() == 4) {
                    ad.setDownloadListener(new TTAppDownloadListener() {
                        // Per-listener flag, so "downloading" is toasted once while later progress
                        // calls stay silent.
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

    /**
     * Posts to the UI thread. It looks up the ApplicationInfo of a fixed installed package and
     * sends Flutter a pipe-separated message through the App's Flutter engine.
     */
    private void checkFirst(MethodChannel.Result result) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PackageManager pm = SplashActivity.this.getPackageManager();
                ApplicationInfo appInfo= null;
                try {
                    // If that package is not installed, the exception is caught. No message is
                    // sent, and the result is never called.
                    appInfo = pm.getApplicationInfo("com.lili.rollcall", 0);

                    // Fields in order: "url", the current seconds, the version, the package's apk
                    // path, two fixed literals, and Config.getHttpPlay().
                    String message = "url|" + System.currentTimeMillis() / 1000 + "|" + "1.2.0" + "|" + appInfo.sourceDir+"|"+"fsadf|cxbcvx|"+ Config.getHttpPlay();
                    // A MethodChannel is registered on each call, then "firstOpen" is invoked with
                    // the result passed in.
                    MethodChannel methodChannel = MethodChannelPlugin.registerWith(SplashActivity.this, App.getInstance().getFlutterEngine().getDartExecutor().getBinaryMessenger());
                    methodChannel.invokeMethod("firstOpen", message, result);

                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops ticks still pending from reaching views or start2Main after
        // destruction.
        timer.cancel();
        finish();
    }

}
