/*
 * Application subclass that, at process start, restores the saved theme and sets up the analytics,
 * share, screen-casting, download, crash-report and ad SDKs. It also sets the ijk player options
 * that the main and floating video managers share. It stores itself in the static mContext so that
 * other code can reach shared state: the AppConfig, the casting manager and the chosen device, the
 * UPnP control point, the current MainActivity, and a lazily built video cache proxy and Flutter
 * engine. A count of started activities detects a return from background and may relaunch the
 * splash screen once the configured ad interval has passed.
 */
package com.garvevia.tv;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.arialyy.aria.core.Aria;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.garvevia.tv.activity.BaseActivity;
import com.garvevia.tv.activity.MainActivity;
import com.garvevia.tv.bean.AppConfig;
import com.garvevia.tv.bean.ZhiZhangNgBean;
import com.garvevia.tv.event.ChangeThemeEvent;
import com.garvevia.tv.manager.AppInfoSPManager;
import com.garvevia.tv.util.ActivityManager;
import com.garvevia.tv.util.IntentManager;
import com.garvevia.tv.util.SharedPreferencesUtil;
import com.garvevia.tv.util.floatUtil.FloatGSYVideoManager;
import com.danikula.videocache.HttpProxyCacheServer;
import com.hpplay.sdk.source.browse.api.ILelinkServiceManager;
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;
import com.hpplay.sdk.source.browse.api.LelinkServiceManager;
import com.hpplay.sdk.source.browse.api.LelinkSetting;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.connection.FileDownloadUrlConnection;
import com.liulishuo.filedownloader.util.FileDownloadLog;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.model.VideoOptionModel;
import com.shuyu.gsyvideoplayer.player.IjkPlayerManager;
import com.shuyu.gsyvideoplayer.player.PlayerFactory;
import com.tencent.bugly.crashreport.CrashReport;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.PlatformConfig;

import de.greenrobot.event.EventBus;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;

import java.util.ArrayList;
import java.util.List;

import org.cybergarage.upnp.ControlPoint;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * @描述 Application
 */
public class App extends Application {
    /**
     * Static copy of the current theme id; onCreate reads it from preferences with 1 as the
     * default, and setMyTheme updates it.
     */
    public static int theme;
    /**
     * Starts as an empty AppConfig in onCreate, and setAppConfig replaces it; the foreground check
     * in initLife reads its splash ad interval.
     */
    public AppConfig appConfig;
    private ZhiZhangNgBean zhiZhangNgBean;
    /**
     * Assigned at the start of onCreate, so getContext and getInstance return null before the
     * Application has been created.
     */
    private static App mContext;

    /**
     * Placeholder drawables loaded once in initImageConfig and held statically for the life of the
     * process.
     */
    public static Drawable sImagePlaceholder;
    public static Drawable sAvatarPlaceholder;

    /**
     * Private "cookie" preferences file, opened in onCreate before the theme is read; setMyTheme
     * writes through it, so it must be set first.
     */
    private SharedPreferences sharedPreferences;
    /**
     * Created lazily by getProxy on its first call, not in onCreate.
     */
    private HttpProxyCacheServer proxy;//视频缓存客户端
    /**
     * Set by initLebo during onCreate and returned unchanged by getLelinkServiceManager.
     */
    private ILelinkServiceManager lelinkServiceManager;

    /**
     * Casting target stored by setCurrentServiceInfo; null until something sets it.
     */
    private LelinkServiceInfo currentServiceInfo;
    private SharedPreferencesUtil sharedPreferencesUtil;

    /**
     * UPnP control point kept here for other screens, reachable directly or through
     * setControlPoint and getControlPoint.
     */
    public ControlPoint mControlPoint;
    public static List<String> titles = new ArrayList<>();

    public AppConfig getAppConfig() {
        return appConfig;
    }

    private AdCloseListener adCloseListener;

    public MainActivity getMainActivity() {
        return mainActivity;
    }

    public void setMainActivity(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    /**
     * Main screen registered through setMainActivity; null until set.
     */
    private MainActivity mainActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        // The preferences must be opened before the theme is read, and before setMyTheme can be
        // called.
        sharedPreferences = getSharedPreferences("cookie", Context.MODE_PRIVATE);
        theme = sharedPreferences.getInt("theme", 1);
        // Gives getAppConfig a non-null default until setAppConfig supplies another config.
        appConfig = new AppConfig();
        initApp();//初始化Activity管理
        initImageConfig();//初始化默认图片显示
        initShare();//初始化分享相关信息
        initLebo();//初始化乐播投屏
        initTalkingData();//初始化TalkingData
        initDownload();//初始化下载
        initBugly();//初始化bugly错误统计
        initLife();//监听应用前后台切换

        // Selects ijk as the decoder for every player the GSY managers build afterwards.
        PlayerFactory.setPlayManager(IjkPlayerManager.class);//使用ijk的解码
        //ijk的播放options
        VideoOptionModel reconnectOption =
                new VideoOptionModel(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "reconnect", 5);
        VideoOptionModel rtspTransportOption =
                new VideoOptionModel(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "rtsp_transport", "tcp");
        VideoOptionModel framedropOption =
                new VideoOptionModel(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 5);
        VideoOptionModel soundtouchOption =
                new VideoOptionModel(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "soundtouch", 1);
        VideoOptionModel protocolWhitelistOption =
                new VideoOptionModel(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "protocol_whitelist", "crypto,file,http,https,tcp,tls,udp");
        VideoOptionModel dnsCacheClearOption =
                new VideoOptionModel(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "dns_cache_clear", 1);
        // One list instance goes to both the main and the floating video manager, so both players
        // open streams with the same ijk options.
        List<VideoOptionModel> list = new ArrayList<>();
        list.add(rtspTransportOption);
        list.add(framedropOption);
        list.add(soundtouchOption);
        list.add(reconnectOption);
        list.add(dnsCacheClearOption);
        list.add(protocolWhitelistOption);
        GSYVideoManager.instance().setOptionModelList(list);
        FloatGSYVideoManager.instance().setOptionModelList(list);

        // Runs last, after every other SDK and the player options are set up.
        initTTAdSdk();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install runs in attachBaseContext, which comes before onCreate, so classes in
        // secondary dex files can be loaded when the SDKs start.
        MultiDex.install(this);
    }

    /**
     * Updates the static theme first, saves it asynchronously with apply, then posts a
     * ChangeThemeEvent so that EventBus subscribers can restyle; readers of theme see the new
     * value before the disk write ends.
     */
    public void setMyTheme(int theme){
        this.theme = theme;
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putInt("theme", theme);
        edit.apply();
        ChangeThemeEvent e = new ChangeThemeEvent();
        e.setTheme(theme);
        EventBus.getDefault().post(e);
    }



    public void setAppConfig(AppConfig appConfig) {
        this.appConfig = appConfig;
    }

    public ZhiZhangNgBean getZhiZhangNgBean() {
        return zhiZhangNgBean;
    }

    public void setZhiZhangNgBean(ZhiZhangNgBean zhiZhangNgBean) {
        this.zhiZhangNgBean = zhiZhangNgBean;
    }

    public static Context getContext() {
        return mContext;
    }

    /**
     * Returns the same instance as getContext, typed as App.
     */
    public static App getInstance() { return mContext; }


    /**
     * 获取乐播服务
     */
    public ILelinkServiceManager getLelinkServiceManager() {
        return lelinkServiceManager;
    }


    /**
     * 初始化Activity管理
     */
    private void initApp() {
        ActivityManager.init(this);
    }

    /**
     * 设置图片显示默认图片显示
     */
    private void initImageConfig() {
        // Both placeholders are fetched once here rather than on each image load.
        Resources res = this.getResources();
        sImagePlaceholder = res.getDrawable(R.drawable.image_not_exist);
        sAvatarPlaceholder = res.getDrawable(R.drawable.image_default_avator);
    }

    /**
     * 初始化分享
     */
    private void initShare() {
        //初始化友盟分享平台appkey
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", "android", UMConfigure.DEVICE_TYPE_PHONE, null);
        // Registers the WeChat app id and secret for sharing; UMConfigure.init runs just before it
        // in the same method.
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
    }

    /**
     * 初始化乐播投屏SDK
     */
    public void initLebo() {

        // Builds the casting settings from an app id and key, then applies them to the
        // process-wide LelinkServiceManager that getLelinkServiceManager returns.
        LelinkSetting lelinkSetting = new LelinkSetting.
                LelinkSettingBuilder(
                "YOUR_LEBO_APP_ID", "YOUR_LEBO_APP_KEY").
                build();
        lelinkServiceManager = LelinkServiceManager.getInstance(this);
        lelinkServiceManager.setLelinkSetting(lelinkSetting);
    }
    public void initTTAdSdk() {
        // Registers the ad SDK with this app's context and options; both init callbacks are empty,
        // so neither outcome changes any state here.
        TTAdSdk.init(getContext(), new TTAdConfig.Builder()
                .appId("YOUR_TT_AD_APP_ID")
                .useTextureView(false) //使用TextureView控件播放视频,默认为SurfaceView,当有SurfaceView冲突的场景，可以使用TextureView
                .appName("曲奇")
                .titleBarTheme(1)//落地页主题
                .allowShowNotify(true) //是否允许sdk展示通知栏提示
                .allowShowPageWhenScreenLock(true) //是否在锁屏场景支持展示广告落地页
                .debug(true) //测试阶段打开，可以通过日志排查问题，上线时去除该调用
                .directDownloadNetworkType(4, 5) //允许直接下载的网络状态集合
                .supportMultiProcess(false)//是否支持多进程，true支持
                .build(), new TTAdSdk.InitCallback() {
            @Override
            public void success() {
            }

            @Override
            public void fail(int code, String msg) {
            }
        });
    }


    /**
     * 根据Pid获取当前进程的名字，一般就是当前app的包名
     *
     * @param context 上下文
     * @return 返回进程的名字
     */
    private String getProcessName(Context context) {
        // Returns null for a null context, or when no listed process has this pid.
        if (context == null) return null;
        android.app.ActivityManager manager = (android.app.ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (android.app.ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
            // The match is by the pid of the calling process, so in a multi-process app each
            // process gets its own name.
            if (processInfo.pid == android.os.Process.myPid()) {
                return processInfo.processName;
            }
        }
        return null;
    }

    /**
     * 初始化TalkingData相关信息
     */
    private void initTalkingData() {
        // Turns logging off, then initialises, then turns on reporting of uncaught exceptions.
        TCAgent.LOG_ON = false;
        TCAgent.init(this);
        TCAgent.setReportUncaughtExceptions(true); // 异常捕获
    }

    public LelinkServiceInfo getCurrentServiceInfo() {
        return currentServiceInfo;
    }

    public void setCurrentServiceInfo(LelinkServiceInfo currentServiceInfo) {
        this.currentServiceInfo = currentServiceInfo;
    }

    /**
     * 获得缓存Proxy
     */
    public static HttpProxyCacheServer getProxy(Context context) {
        // Casts the application context to App, so any Context of this process works; the first
        // call builds the proxy and later calls return that same server.
        App app = (App) context.getApplicationContext();
        return app.proxy == null ? (app.proxy = app.newProxy()) : app.proxy;
    }

    private HttpProxyCacheServer newProxy() {
        return new HttpProxyCacheServer(this);
    }



    private void initDownload() {
        // Starts two download libraries: Aria, and FileDownloader with URL connections that time
        // out after 15 000 ms on both connect and read.
        Aria.init(this);
        FileDownloadLog.NEED_LOG = false;
        FileDownloader.setupOnApplicationOnCreate(this)
                .connectionCreator(new FileDownloadUrlConnection
                        .Creator(new FileDownloadUrlConnection.Configuration()
                        .connectTimeout(15_000) // set connection timeout.
                        .readTimeout(15_000) // set read timeout.
                ))
                .commit();
    }
    private void initBugly() {
        CrashReport.initCrashReport(getApplicationContext());
    }

    /**
     * Loads a full-screen video ad for a fixed slot and shows it on baseActivity as soon as it
     * loads; the caller's interaction listener gets the ad's events. A load error is only logged,
     * so that listener gets no callback in that case.
     */
    public void showTTad(BaseActivity baseActivity, TTFullScreenVideoAd.FullScreenVideoAdInteractionListener fullScreenVideoAdListener) {

        TTAdNative.FullScreenVideoAdListener adLoadListener = new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int i, String s) {
                //请求广告失败
                Log.e("TAG", "onError: " );
            }

            @Override
            public void onFullScreenVideoCached() {

            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ttFullScreenVideoAd) {
                // The newly loaded ad replaces any earlier one, and the listener is attached
                // before the ad is shown so that it receives the ad's events.
                mttFullVideoAd = ttFullScreenVideoAd;
                mttFullVideoAd.setFullScreenVideoAdInteractionListener(
                        fullScreenVideoAdListener);
                mttFullVideoAd.showFullScreenVideoAd(baseActivity);
            }

            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd ttFullScreenVideoAd) {

            }
        };
        TTAdManager ttAdManager = TTAdSdk.getAdManager();
        //step2:(可选，强烈建议在合适的时机调用):申请部分权限，如read_phone_state,防止获取不了imei时候，下载类广告没法回调的问题
        TTAdSdk.getAdManager().requestPermissionIfNecessary(this);

        //step3:创建TTAdNative对象,用于调用广告请求接口
        mTTAdNative = ttAdManager.createAdNative(getApplicationContext());
        //step4:创建广告请求参数AdSlot
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("951001280") //广告位id
                .setSupportDeepLink(true)
                .setExpressViewAcceptedSize(500, 500) //期望模板广告view的size,单位dp
                .setOrientation(1) //竖屏
                .build();
        //步骤5:请求广告，对请求回调的广告作渲染处理
        mTTAdNative.loadFullScreenVideoAd(adSlot, adLoadListener);
    }

    /**
     * Tracks whether the whole app is in the foreground by counting started activities minus
     * stopped ones.
     */
    private void initLife() {
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }
            @Override
            public void onActivityStarted(Activity activity) {
                // Incremented before the check, so when every activity was stopped (count 0), the
                // first activity to start brings it to 1.
                appCount++;
                try {
                    if (isRunInBackground) { //应用曾经退到后台
                        // Relaunches the splash when the current time in seconds is at least the
                        // stored splash-ad time plus the interval in minutes times 60; for
                        // example, a stored 1000 and an interval of 5 give a threshold of 1300
                        // seconds.
                        if (appCount == 1) {
                            //只有当整个应用回到前台时（应用内切换Activity不算），appCount才为1
                            if (System.currentTimeMillis() / 1000 >= AppInfoSPManager.getInstance().getSplashAdTime() + getInstance().getAppConfig().getSplashAdTime() * 60) {
                                IntentManager.start2RestartSplashActivity(activity);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any exception from this time lookup is logged, and the started activity
                    // carries on normally.
                    e.printStackTrace();
                }

            }
            @Override
            public void onActivityResumed(Activity activity) {
            }
            @Override
            public void onActivityPaused(Activity activity) {
            }
            @Override
            public void onActivityStopped(Activity activity) {
                // When switching between activities in the app, the new one starts before the old
                // one stops, so the count stays above zero and the flag is not set.
                appCount--;
                if (appCount == 0) {//如果检测到应用处于后台状态
                    // Nothing here sets it back to false, so after the first move to background
                    // every later return to the foreground is checked against the splash interval.
                    isRunInBackground = true;
                }
            }
            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });

    }

    /**
     * Changed only from lifecycle callbacks, which Android runs on the main thread.
     */
    private int appCount = 0;//正在运行的Activity个数
    private boolean isRunInBackground = false;//标记是不是应用退到后台了

    public FlutterEngine flutterEngine;

    /**
     * Builds and pre-warms a single engine on the first call; the initial route is set before the
     * default Dart entrypoint starts so that Dart opens on it. Later calls return the same engine.
     */
    public FlutterEngine getFlutterEngine() {
        if (flutterEngine == null) {
            flutterEngine = new FlutterEngine(this);
            flutterEngine.getNavigationChannel().setInitialRoute("route1");

            // Start executing Dart code to pre-warm the FlutterEngine.
            flutterEngine.getDartExecutor().executeDartEntrypoint(
                    DartExecutor.DartEntrypoint.createDefault()
            );
        }
        return flutterEngine;
    }

    private TTAdNative mTTAdNative;
    private TTFullScreenVideoAd mttFullVideoAd;

    /**
     * Single-method callback type for an ad being closed.
     */
    public interface AdCloseListener {
        void adClose();
    }

    public void setControlPoint(ControlPoint mControlPoint) {
        this.mControlPoint = mControlPoint;
    }

    public ControlPoint getControlPoint(){
        return mControlPoint;
    }

}
