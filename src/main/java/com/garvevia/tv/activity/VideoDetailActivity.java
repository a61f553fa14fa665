/*
 * Drives one video's detail screen. It loads the video's details, recommendations and play sources
 * from HTTP endpoints, then passes the raw play-source reply through a Flutter method channel to
 * be decoded. It builds one episode tab per source and starts playback, resuming from the stored
 * history entry when one exists. Playback state lives in shared fields: videoId, selectPos
 * (zero-based episode), selectSourcePos (tab), selectSource (numeric source code) and
 * selectPlayUrl. Every click, event and error handler rewrites these before playing, and
 * saveHistoryMovie reads them on stop, on finish and on a new intent. The source code picks how an
 * episode URL becomes playable: below 100 it plays directly, 100 to 200 and exactly 300 use
 * getRealPlayUrl, 201 to 299 use getNRealPlayUrl, and above 300 use getNgVideo.
 */
package com.garvevia.tv.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.jzvd.JZDataSource;
import cn.jzvd.JZUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.garvevia.tv.App;
import com.garvevia.tv.R;
import com.garvevia.tv.adapter.FragmentPagerAdapterCompat;
import com.garvevia.tv.adapter.SelectSpeedAdapter;
import com.garvevia.tv.adapter.SelectVideoItemAdapterFullScreen;
import com.garvevia.tv.adapter.SelectVideoItemAdapterPortrait;
import com.garvevia.tv.adapter.VideoDetailCommentAdapter;
import com.garvevia.tv.adapter.VideoDetailRecommendListAdapter;
import com.garvevia.tv.adapter.VideoDetailRecommendMovieAdapter;
import com.garvevia.tv.adapter.VideoPlayAdapter1;
import com.garvevia.tv.adapter.VideoPlayCrossFunctionAdapter;
import com.garvevia.tv.adapter.VideoSleepFunctionAdapter;
import com.garvevia.tv.bean.Ad;
import com.garvevia.tv.bean.HomeMovie;
import com.garvevia.tv.bean.NGToekBean;
import com.garvevia.tv.bean.NGVideoBean;
import com.garvevia.tv.bean.ParsedVideoUrlList;
import com.garvevia.tv.bean.SendToFlutterBean;
import com.garvevia.tv.bean.Speed;
import com.garvevia.tv.bean.TvVideoDetailPlay;
import com.garvevia.tv.bean.User;
import com.garvevia.tv.bean.VideoDeitailSuggestResult;
import com.garvevia.tv.bean.VideoDetail;
import com.garvevia.tv.bean.VideoDetailComment;
import com.garvevia.tv.bean.VideoDetailPlay;
import com.garvevia.tv.bean.VideoDetailPlayResult;
import com.garvevia.tv.cyberlink.engine.DLNAContainer;
import com.garvevia.tv.cyberlink.service.DLNAService;
import com.garvevia.tv.dialogfragment.SelectVideoItemDownloadFullScreenDialogFragment;
import com.garvevia.tv.dialogfragment.VideoSelectDialogFragment;
import com.garvevia.tv.event.MethodChannelPlugin;
import com.garvevia.tv.event.RefreshHistoryEvent;
import com.garvevia.tv.event.UpDataCoinEvent;
import com.garvevia.tv.event.VideoPlayEvent1;
import com.garvevia.tv.fragment.SelectVideoItemDownloadFragment;
import com.garvevia.tv.fragment.SelectVideoItemFragment;
import com.garvevia.tv.fragment.VideoDetailCommentMoreFragment;
import com.garvevia.tv.fragment.VideoDetailJiFragment;
import com.garvevia.tv.fragment.VideoDetailRecomendMoreFragment;
import com.garvevia.tv.fragment.ViewVideoDetailFragment;
import com.garvevia.tv.http.ApiResultCallBack;
import com.garvevia.tv.http.Config;
import com.garvevia.tv.httprequest.HttpAPI;
import com.garvevia.tv.http.HttpApiServiceProvider;
import com.garvevia.tv.httprequest.HttpRequestCallBack;
import com.garvevia.tv.manager.AppInfoSPManager;
import com.garvevia.tv.model.HistoryMovie;
import com.garvevia.tv.model.MovieService;
import com.garvevia.tv.permission.PermissionGuardDialogUtil;
import com.garvevia.tv.permission.bean.PermissionGroup;
import com.garvevia.tv.player.CookieVideoPlayer;
import com.garvevia.tv.player.SwitchVideoModel;
import com.garvevia.tv.util.AppUtil;
import com.garvevia.tv.util.DateUtil;
import com.garvevia.tv.util.DisplayUtil;
import com.garvevia.tv.util.EncryptionUtil;
import com.garvevia.tv.util.ImageUtil;
import com.garvevia.tv.util.IntentManager;
import com.garvevia.tv.util.MyLog;
import com.garvevia.tv.util.NgysUtils;
import com.garvevia.tv.util.RxUtil;
import com.garvevia.tv.util.SharedPreferencesUtil;
import com.garvevia.tv.util.ToastManager;
import com.garvevia.tv.util.floatUtil.FloatWindow;
import com.garvevia.tv.widget.AbstractPopupWindow;
import com.garvevia.tv.widget.FloatPlayerView;
import com.garvevia.tv.widget.MyPopupWindow;
import com.garvevia.tv.widget.NewFlowLayoutManger;
import com.garvevia.tv.widget.OnTabSelectListener;
import com.garvevia.tv.widget.RecyclerHomeItemDecoration;
import com.garvevia.tv.widget.SlidingTabLayout;
import com.garvevia.tv.widget.SpacesItemRightBottomDecoration;
import com.garvevia.tv.widget.SpacesItemRightDecoration;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.player.IjkPlayerManager;
import com.shuyu.gsyvideoplayer.player.PlayerFactory;
import com.shuyu.gsyvideoplayer.utils.GSYVideoType;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import de.greenrobot.event.EventBus;

import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

import retrofit2.adapter.rxjava.HttpException;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import tv.danmaku.ijk.media.exo2.Exo2PlayerManager;

/**
 * Registers itself as the listener for the episode adapters, the comment adapter, the player's
 * share and control callbacks, the speed lists and the function dialog. Every user action from
 * those components therefore ends in a method of this class, which updates the shared playback
 * fields and then replays.
 */
public class VideoDetailActivity extends BaseActivity implements VideoPlayAdapter1.OnButtonClickListener, VideoDetailCommentAdapter.OnContentClickListener,
        CookieVideoPlayer.OnShareClickListener, View.OnClickListener,
        SelectVideoItemAdapterPortrait.OnButtonClickListener, SelectVideoItemAdapterFullScreen.OnButtonClickListener,
        SelectSpeedAdapter.OnSpeedClickListener, VideoSelectDialogFragment.OnVideoFunctionSelectListener {

    private static final long TIMERINTTERVAL = 300000; // 5min
    private static final long TIMERDELAY = 300000; // 5min
    /**
     * 3,600,000 ms is one hour.
     */
    private static final long REDPACKETTTIME = 3600000; //要多久领取红包

    @BindView(R.id.layout_root)
    LinearLayout layoutRoot;
    @BindView(R.id.videoplayer)
    CookieVideoPlayer videoPlayer;
    @BindView(R.id.layout_header)
    RelativeLayout layoutHeader;
    @BindView(R.id.layout_back)
    LinearLayout layoutBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_favor)
    TextView tvFavor;
    @BindView(R.id.tv_share)
    TextView tvShare;
    @BindView(R.id.tv_other)
    TextView tvOther;
    @BindView(R.id.tv_brief)
    TextView tvBrief;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_source)
    TextView tvSource;
    @BindView(R.id.iv_favor)
    ImageView ivFavor;
    @BindView(R.id.iv_download)
    ImageView ivDownload;
    @BindView(R.id.iv_share)
    ImageView ivShare;
    @BindView(R.id.tv_desc)
    TextView tvDesc;
    @BindView(R.id.layout_ji)
    LinearLayout layoutJi;
    @BindView(R.id.stl_video_detail_yuan)
    SlidingTabLayout stlVideoDetailYuan;
    @BindView(R.id.tv_more)
    TextView tvMore;
    @BindView(R.id.vp_video_detail_ji)
    ViewPager vpVideoDetailJi;
    @BindView(R.id.tv_playcount)
    TextView tvPlayCount;

    @BindView(R.id.tv_no_comment)
    TextView tvNoComment;
    @BindView(R.id.layout_comment_title)
    RelativeLayout layoutCommentTitle;
    @BindView(R.id.recycleView_comment)
    RecyclerView recyclerViewComment;
    @BindView(R.id.layout_comment)
    LinearLayout layoutComment;
    @BindView(R.id.layout_recommend)
    LinearLayout layoutRecommend;
    @BindView(R.id.view_recommend)
    View viewRecommend;
    @BindView(R.id.recycleView_recommend)
    RecyclerView recyclerViewRecommend;
    @BindView(R.id.tv_recommend)
    TextView tvRecommend;
    @BindView(R.id.iv_ad)
    ImageView ivAd;
    @BindView(R.id.tv_state)
    TextView tvState;
    @BindView(R.id.tv_more_recommend)
    TextView tvMoreRecommend;
    @BindView(R.id.tv_comment)
    TextView tvComment;
    @BindView(R.id.iv_comment)
    ImageView ivComment;
    @BindView(R.id.iv_play_share)
    ImageView ivPlayShare;
    @BindView(R.id.iv_redpacket)
    ImageView ivRedpacket;
    @BindView(R.id.recycleView_ji)
    RecyclerView recyclerViewJi;
    @BindView(R.id.iv_left)
    ImageView ivLeft;
    @BindView(R.id.iv_right)
    ImageView ivRight;
    @BindView(R.id.tv_download)
    TextView tvDownload;
    private VideoDetailCommentAdapter commentAdapter;
    private VideoDetailRecommendListAdapter recommendListAdapter;
    /**
     * Holds the list built by getCommentData. The comment fragments receive it cast to ArrayList,
     * so it must stay an ArrayList.
     */
    private List<VideoDetailComment> comments;
    /**
     * Read from the "videoId" intent extra. favorState, favor, cancelFavor and videoClick all run
     * Long.parseLong on it, so a non-numeric id makes those calls throw.
     */
    private String videoId;
    private Ad bannerAd;
    private OrientationUtils orientationUtils;

    //投砖部分
    // 文件存储根目录
    private static String rootPath;
    private MyPopupWindow popupWindow;

    /**
     * Request headers decoded from the first parsed play item. They are sent with the player setup
     * and later handed to the floating player by onWindowClick.
     */
    Map<String, String> headers;
    /**
     * Cached episode list for getNgVideo. While it is null the list must be requested;
     * startNewMovie clears it so that a new video does not reuse the old list.
     */
    private NGVideoBean ngVideoBean;
    MyPopupWindow ratioWindow;
    SelectSpeedAdapter ratioAdapter;
    MyPopupWindow functionWindow;
    /**
     * Mirrors the server's favorite flag for this video. initFavorState, favor and cancelFavor set
     * it, and every like button reads it to choose between favor and cancelFavor.
     */
    private boolean isFavor;

    /**
     * These fragment fields let the click handlers skip opening a second copy of a dialog while
     * getDialog() still reports the first one showing.
     */
    ViewVideoDetailFragment descFragment;
    SelectVideoItemFragment selectVideoFragment;
    ImageView ivWindowLike;
    /**
     * Kept so that favor and cancelFavor can swap its like icon while the dialog is open.
     */
    VideoSelectDialogFragment videoSelectDialogFragment;

    FragmentTransaction descTransaction;
    FragmentTransaction selectVideotransaction;
    FragmentTransaction downloadTransaction;

    SelectVideoItemDownloadFragment downloadFragment;
    SelectVideoItemDownloadFullScreenDialogFragment downloadFullScreenDialogFragment;

    FragmentTransaction downloadFullCreenTransaction;


    /**
     * Set by setData once the detail request succeeds. setVideoPlayers, setItem, saveHistoryMovie,
     * showInit and the download and floating-window paths read it, so they assume the detail has
     * loaded.
     */
    private VideoDetail videoDetailData;




    private String videoName;
    private String videoImg;
    private Ad playAd;
    private Timer timer = new Timer(true);
    /**
     * Sleep countdown started from the function window. Choosing a new sleep option cancels it,
     * and so does onDestroy.
     */
    private CountDownTimer countDownTimer;
    private boolean isPlayAd = false;
    /**
     * Wall-clock time in milliseconds at which initUI last ran for a video.
     */
    private long enterTime = 0;
    private float money;
    /**
     * Base host of the last item matched in getNRealPlayUrl. It is passed to every episode page
     * and download fragment, and stays null until such a reply has arrived.
     */
    private String nRealUrl;

    /**
     * Record of screen-mode changes, appended by onScreenChangge as "value-". It is reset whenever
     * a new episode or a new video starts.
     */
    StringBuffer screenChanges = new StringBuffer("");

    /**
     * Source code of the current video. It is rewritten from the detail, from history and from
     * each chosen episode, and casting passes it as a string.
     */
    private int source;
    /**
     * Source code of the episode being played. The play dispatch in every handler branches on it:
     * below 100, 201 to 299, above 300, and everything else.
     */
    private int selectSource;
    /**
     * Play URL of the chosen episode. A non-empty value is what lets saveHistoryMovie, finish and
     * onNewIntent record history.
     */
    private String selectPlayUrl;


    private SharedPreferencesUtil sharedPreferencesUtil;


    /**
     * Created by setVideoPlayers once play sources arrive and null until then. Every handler that
     * calls getFragment assumes sources have loaded, and several wrap the call in try/catch.
     */
    FragmentPagerAdapterCompat fragmentPagerAdapterCompat;

    /**
     * Adapters for the function window's kernel, sleep, speed and size rows. showFunctionWindow
     * builds them once.
     */
    VideoPlayCrossFunctionAdapter videoPlayCrossFunctionCoreAdapter;
    VideoSleepFunctionAdapter videoPlayCrossFunctionSleepAdapter;
    VideoPlayCrossFunctionAdapter videoPlayCrossFunctionSpeedAdapter;
    VideoPlayCrossFunctionAdapter videoPlayCrossFunctionSizeAdapter;

    /**
     * Written only through setCurrentMovieInfo. showInit casts this URL and uses the title as its
     * fallback.
     */
    private String currentMovieUrl;
    private String currentMovieTitle;

    private static final int MSG_MESSAGE = 1000;

    /**
     * Labels for the sleep row. showFunctionWindow fills four entries, and the countdown ticks
     * rewrite indices 2 and 3 with the remaining time. Every set call at index 2 or 3, onSleep
     * included, therefore needs those four entries to be present.
     */
    ArrayList<String> sleep = new ArrayList<>();

    private boolean isNeedRecheckPermission = false;

    /**
     * Tab index of the source being played. It can differ from stlVideoDetailYuan.getCurrentTab()
     * while the user browses another tab, which is why several handlers refresh both pages.
     */
    private int selectSourcePos = 0;
    MethodChannelPlugin methodChannelPlugin;

    /**
     * Zero-based episode index within the playing source. Labels show it plus one, so selectPos 2
     * becomes "第3集".
     */
    private int selectPos; //选择的参数

    private boolean isFirstWatch = true;

    /**
     * Episode list of the playing source, reloaded by onNextMovie before it advances.
     */
    List<VideoDetailPlay> plays;

    /**
     * Built on the first onSpeedClick(int) and reshown on later calls.
     */
    MyPopupWindow speedWindow = null;
    SelectSpeedAdapter selectSpeedAdapter;


    /**
     * Video title from the detail. Each episode label is this title, a space, and the episode
     * number.
     */
    private String title;

    Bitmap shareImg=null;

    /**
     * Counts the automatic source switches made by onSourceError. Switching stops once the count
     * reaches the number of tabs.
     */
    int errorTime=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_detail);
        // Binding must come first, because every bound view and @OnClick listener is used by the
        // init calls below.
        ButterKnife.bind(this);
        // Registers for EventBus so that onEventMainThread receives VideoPlayEvent1. onDestroy
        // unregisters.
        EventBus.getDefault().register(this);
        // Sets the process-wide player engine to IJK. The kernel row in showFunctionWindow reads
        // PlayerFactory to show which engine is active.
        PlayerFactory.setPlayManager(IjkPlayerManager.class);//指定ijk直播引擎
        // Binds the plugin to the app-wide Flutter engine's messenger. Every "plays", "sign" and
        // "url" call below goes through it, so it must exist before getMovie chains getVideoPlays.
        methodChannelPlugin = MethodChannelPlugin.registerWith(this, App.getInstance().getFlutterEngine().getDartExecutor().getBinaryMessenger());


        GSYVideoType.setShowType(GSYVideoType.SCREEN_TYPE_DEFAULT);//全屏不拉伸

        // Order matters here. handleIntent sets videoId, which initUI, initFavorState and getMovie
        // all read; getMovie then chains the comment, recommendation and play-source requests.
        handleIntent();
        initPath();
        initUI();
        initFavorState();
        getMovie();
        getAdVideo();
        // Calls the focus callback directly with true, so its focus-gained handling runs once at
        // creation.
        onWindowFocusChanged(true);


    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The current video's position is saved before the new intent takes over, because the save
        // reads videoId, selectPos and selectSource from fields that startNewMovie overwrites.
        // Every outcome of the save moves on to the new video; with nothing played there is nothing to save.
        if (TextUtils.isEmpty(selectPlayUrl)) {
            startNewMovie(intent);
            return;
        }
        saveHistoryMovie(new SaveMovieCallback() {
            @Override
            public void onNext(HistoryMovie movie) {
                startNewMovie(intent);
            }

            @Override
            public void onCompleted() {
                startNewMovie(intent);
            }

            @Override
            public void onError() {
                startNewMovie(intent);
            }
        });
    }

    private void startNewMovie(Intent intent) {

        // setIntent makes handleIntent read the new extras instead of the extras that first
        // created the activity.
        setIntent(intent);
        screenChanges = new StringBuffer();
        // Clearing the cache and the tab index makes the new video fetch its own episode list. It
        // then starts on the first tab unless its history names another source.
        ngVideoBean = null;
        selectSourcePos = 0;
        //因为可以被重复打开
        handleIntent();
        // initPath and getAdVideo are not repeated, so the storage path and the banner from the
        // first creation remain.
        initUI();
        initFavorState();
        getMovie();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Clears the destroyed flag set in onPause, so the player responds again once the screen
        // returns.
        videoPlayer.getCurrentPlayer().setIsDestroy(false);
    }

    private void handleIntent() {
        // Without extras, videoId keeps its previous value, which is null on first creation.
        // initUI then shows the error toast and stops.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            videoId = bundle.getString("videoId");
        } else {
            showToast("数据错误");
        }
        // Shows the last known favorite state at once. initThemeUi, run from initUI right after,
        // resets the icon to unliked until initFavorState's reply sets it again.
        if (isFavor) {
            ivFavor.setImageDrawable(getResources().getDrawable(R.drawable.icon_like_click));
        } else {
            ivFavor.setImageDrawable(getResources().getDrawable(R.drawable.icon_like));
        }
    }


    private void initPath() {
        try {
            // Uses shared external storage when it is mounted, and the app's private files
            // directory otherwise. The result of mkdirs and any exception are ignored, so a
            // missing directory only shows up later.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                rootPath = Environment.getExternalStorageDirectory() + File.separator + "Cookie" + File.separator + "Picture" + File.separator;
            } else {
                rootPath = this.getFilesDir() + File.separator + "Cookie" + File.separator + "Picture" + File.separator;
            }
            File file = new File(rootPath);
            if (!file.exists()) {
                file.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 播放器部分
     */
    private void initUI() {
        //获取videoId
        if (TextUtils.isEmpty(videoId)) {
            // Without an id nothing below runs, so the player keeps its default buttons and
            // listeners.
            showToast("数据错误");
            return;
        }
        enterTime = System.currentTimeMillis();
        ivDownload.setVisibility(View.VISIBLE);

        videoPlayer.setShareClickListener(this);
        sharedPreferencesUtil = new SharedPreferencesUtil(this);
        // When the stored getInternetPlay() preference is true, the player skips its Wi-Fi warning
        // before playing.
        if (sharedPreferencesUtil.getInternetPlay()) {
            videoPlayer.setNeedShowWifiTip(false);
        }
        // Fullscreen is landscape only and locked, with no entry animation.
        videoPlayer.setOnlyRotateLand(true);
        videoPlayer.setLockLand(true);
        videoPlayer.setShowFullAnimation(false);
        videoPlayer.setNeedLockFull(true);
        // Replaces the player's own fullscreen action. It enters fullscreen and destroys any
        // floating window, so two players are not shown at once.
        videoPlayer.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoPlayer.startWindowFullscreen(VideoDetailActivity.this, false, true);
                FloatWindow.destroy();
            }
        });
        // Back from the player goes through onBackPressed, which leaves fullscreen before closing
        // anything.
        videoPlayer.getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        //字体
        initThemeUi();
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            // Lets the player handle the rotation, then scrolls the playing tab's episode list
            // back to selectPos because the relayout can move it. The catch covers a rotation that
            // arrives before setVideoPlayers has built the pager.
            videoPlayer.onConfigurationChanged(VideoDetailActivity.this, newConfig, orientationUtils, true, true);
            fragmentPagerAdapterCompat.getFragment(selectSourcePos).scrollTo(selectPos);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void getAdVideo() {
        // Requests banner ads for the "play" slot and shows only the first non-null ad. Failures
        // and exceptions are ignored, so the banner keeps its layout state.
        HttpApiServiceProvider.getInstance().provideApiService()
                .adBanner("play", "android", "1.2.0")
                .compose(RxUtil.netWorkSchedules())
                .subscribe(new ApiResultCallBack<List<Ad>>() {
                    @Override
                    protected void onSuccess(List<Ad> data, String message) {
                        if (data != null && data.size() > 0 && data.get(0) != null) {
                            ivAd.setVisibility(View.VISIBLE);
                            bannerAd = data.get(0);
                            MyLog.d("TEST----bannerAd imageurl:" + bannerAd.getAdImgUrl());
                            //适配动图
                            Glide.with(VideoDetailActivity.this).load(bannerAd.getAdImgUrl())
                                    .listener(new RequestListener() {
                                        @Override
                                        public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
                                            return false;
                                        }

                                        @Override
                                        public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                                            if (resource instanceof GifDrawable) {
                                                ((GifDrawable) resource).setLoopCount(99999);//播放多少次，这里其实是无限次播放了
                                            }
                                            return false;
                                        }
                                    })
                                    .into(ivAd);
                            // An app config value of 0 hides the banner even after it has loaded.
                            if (App.getInstance().getAppConfig().getPlayAdBar() == 0) {
                                ivAd.setVisibility(View.GONE);
                            }

                        } else {
                            ivAd.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    protected void onFail(int code, String message) {

                    }

                    @Override
                    protected void onException(Throwable e) {

                    }
                });
    }

    @OnClick(R.id.iv_ad)
    public void onClickAd() {
        // Only an ad with a non-empty link opens the web page and reports the click. adClick
        // ignores whatever the server replies.
        if (bannerAd != null && !TextUtils.isEmpty(bannerAd.getAdUrl())) {
            IntentManager.start2OuterWebviewActivity(bannerAd.getAdUrl());
            adClick(bannerAd.getId(), bannerAd.getAdType());
        }
    }

    private void adClick(long id, int adType) {
        HttpApiServiceProvider.getInstance().provideApiService()
                .adClick(id, adType, "android", "1.2.0")
                .compose(RxUtil.netWorkSchedules())
                .subscribe(new ApiResultCallBack<JsonElement>() {
                    @Override
                    protected void onSuccess(JsonElement data, String message) {

                    }

                    @Override
                    protected void onFail(int code, String message) {

                    }

                    @Override
                    protected void onException(Throwable e) {

                    }
                });
    }

    private void getMovie() {
        // Every callback below dismisses the loading dialog, whatever the outcome.
        showLoadingDialog();
        Map<String, String> map = new HashMap<>();
        map.put("videoId", videoId);
        map.put("ver", "1.2.0");
        map.put("platform", "android");

        // Each callback moves to the UI thread with runOnUiThread before touching any view.
        HttpAPI.getInstance().get("cloud/video/detail",
                map,
                VideoDetail.class,
                new HttpRequestCallBack<VideoDetail>() {
                    @Override
                    public void onFailure(int code, final String msg) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissLoadingDialog();
                                showToast(msg);
                            }
                        });
                    }

                    @Override
                    public void onSuccess(final VideoDetail data, String msg) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissLoadingDialog();
                                if (data != null) {
                                    // setData runs first because getVideoPlays ends in
                                    // setVideoPlayers, which reads the videoDetailData and title
                                    // set there. A null body starts none of the follow-up
                                    // requests.
                                    setData(data);
                                    getCommentData();
                                    getVideoSuggest();//推荐影单
                                    getVideoPlays();
                                }

                            }
                        });

                    }

                    @Override
                    public void onException(final Exception e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                e.printStackTrace();
                                dismissLoadingDialog();
                                Toast.makeText(VideoDetailActivity.this, getResources().getString(R.string.request_failed), Toast.LENGTH_SHORT).show();
                            }
                        });

                    }
                });
    }

    private void setData(VideoDetail video) {
        if (video == null) {
            return;
        }
        // Name, image and source are kept for sharing, the floating player and history.
        this.videoName = video.getTitle();
        videoImg = video.getImgUrl();
        source = video.getSource();

        videoDetailData = video;
        //状态
        tvState.setText("热播");
        tvState.setBackground(getResources().getDrawable(R.drawable.bg_flag_rebo));
        // The state badge gets its text and background but is then hidden.
        tvState.setVisibility(View.GONE);
        title = video.getTitle();
        MyLog.d("TEST----title:" + title);
        // Shows a one-episode count until setVideoPlayers rewrites it with the real number.
        tvPlayCount.setText(video.getTitle() + "/1集");
        tvName.setText(video.getTitle());//两个title，tv_name ,tv_title
        tvSource.setText(video.getYear() + "/" + video.getArea() + "/" + video.getCategory());
        tvDesc.setText("简介：" + video.getIntroduction());
    }


    private void initFavorState() {
        // For a logged-out user no request is sent, and isFavor keeps whatever value it already
        // had.
        if (!AppInfoSPManager.getInstance().isLogined()) {
            return;
        }
        if (!AppUtil.isNetworkAvailable(this)) {
            ToastManager.showToast("当前无网络");
            return;
        }

        HttpApiServiceProvider.getInstance().provideApiService().favorState(Long.parseLong(videoId))
                .compose(RxUtil.netWorkSchedules())
                .subscribe(new ApiResultCallBack<JsonElement>() {
                    @Override
                    protected void onSuccess(JsonElement data, String message) {
                        dismissLoadingDialog();
                        if (data != null) {
                            JsonObject object = data.getAsJsonObject();
                            // A "favorite" value of 1 means favorited; any other value counts as
                            // not favorited.
                            int state = object.get("favorite").getAsInt();
                            if (state == 1) {
                                isFavor = true;
                                ivFavor.setImageDrawable(getResources().getDrawable(R.drawable.icon_like_click));
                            } else {
                                isFavor = false;
                                ivFavor.setImageDrawable(getResources().getDrawable(R.drawable.icon_like));
                            }

                        }

                    }

                    @Override
                    protected void onFail(int code, String message) {
                        dismissLoadingDialog();
                        showToast(message);

                    }

                    @Override
                    protected void onException(Throwable e) {
                        e.printStackTrace();
                        dismissLoadingDialog();
                        if (e instanceof HttpException) {
                            String error = e.getMessage();
                            // A 401 reply, recognised by its exact message text, logs the user out
                            // locally.
                            if (TextUtils.equals(error, "HTTP 401 Unauthorized")) {
                                //退出登录
                                AppUtil.logoutClear();
                            }
                        }

                    }
                });
    }


    /**
     * 推荐影单
     */
    private void getVideoSuggest() {


        Map<String, String> map = new HashMap<>();
        map.put("videoId", videoId);
        map.put("ver", "1.2.0");
        map.put("platform", "android");
        HttpAPI.getInstance().get("cloud/video/recommend",
                map,
                VideoDeitailSuggestResult.class,
                new HttpRequestCallBack<VideoDeitailSuggestResult>() {
                    @Override
                    public void onFailure(int code, final String msg) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissLoadingDialog();
                                showToast(msg);
                            }
                        });
                    }

                    @Override
                    public void onSuccess(final VideoDeitailSuggestResult data, String msg) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissLoadingDialog();
                                // An empty or missing list leaves the recommendation section
                                // unchanged.
                                if (data != null && data.getItems() != null && data.getItems().size() > 0) {
                                    setVideoSuggest(data.getItems());
                                }
                            }
                        });

                    }

                    @Override
                    public void onException(final Exception e) {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                e.printStackTrace();
                                dismissLoadingDialog();
                            }
                        });

                    }
                });

    }

    private void setVideoSuggest(final List<HomeMovie> list) {
        if (list != null && list.size() > 0) {
            layoutRecommend.setVisibility(View.VISIBLE);
            recyclerViewRecommend.setVisibility(View.VISIBLE);
            // With more than six items, the "more" label is shown and tapping the whole section
            // opens a fragment with the full list. With six or fewer, no click is set here.
            if (list.size() > 6) {
                tvMoreRecommend.setVisibility(View.VISIBLE);
                layoutRecommend.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        VideoDetailRecomendMoreFragment videoDetailRecomendMoreFragment = VideoDetailRecomendMoreFragment.newInstance((ArrayList) list);
                        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.add(videoDetailRecomendMoreFragment, "VideoDetailRecomendMoreFragment");
                        fragmentTransaction.commitAllowingStateLoss();

                    }
                });
            }
            // Three columns. The decoration adds spacing of 2 dp and 1 dp.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
            // The grid keeps its one decoration when a new intent loads another video.
            if (recyclerViewRecommend.getItemDecorationCount() == 0) {
                recyclerViewRecommend.addItemDecoration(new RecyclerHomeItemDecoration(DisplayUtil.dip2px(this, 2f), DisplayUtil.dip2px(this, 1f), 3));
            }
            recyclerViewRecommend.setLayoutManager(gridLayoutManager);
            VideoDetailRecommendMovieAdapter adapter = new VideoDetailRecommendMovieAdapter(this, list);
            adapter.setItemClickListener(new VideoDetailRecommendMovieAdapter.OnContentClickListener() {
                @Override
                public void onContentClick(HomeMovie data) {
                    // Picking a recommendation finishes this screen, which saves history
                    // first; the adapter then opens the pick as a new screen.
                    finish();
                }
            });
            recyclerViewRecommend.setAdapter(adapter);
            recyclerViewRecommend.setFocusable(true);
            recyclerViewRecommend.setSelected(true);
        } else {
            layoutRecommend.setVisibility(View.GONE);
            recyclerViewRecommend.setVisibility(View.GONE);
        }
    }

    /**
     * 获取播放地址
     */
    private void getVideoPlays() {
        Map<String, String> map = new HashMap<>();
        map.put("videoId", videoId);
        map.put("ver", "1.2.0");
        map.put("platform", "android");

        // The reply type is named as VideoDetailPlayResult, but the callback takes a String, so
        // the raw body is forwarded to Flutter unparsed.
        HttpAPI.getInstance().get("cloud/video/allplayurl",
                map, VideoDetailPlayResult.class,
                new HttpRequestCallBack<String>() {
                    @Override
                    public void onFailure(int code, final String msg) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissLoadingDialog();
                                showToast(msg);
                            }
                        });
                    }

                    @Override
                    public void onSuccess(final String stData, String msg) {

                        // Receives the decoded JSON back from Flutter and parses it. Playback is
                        // set up only when the first source has at least one episode.
                        MethodChannel.Result playResult = new MethodChannel.Result() {
                            @Override
                            public void success(Object result) {
                                Gson gson = new Gson();
                                Log.e("fgjsioad", "fsikoda" + result.toString());
                                VideoDetailPlayResult data = gson.fromJson(result.toString(), VideoDetailPlayResult.class);
                                if (data != null && data.getSources().get(0).getPlays() != null && data.getSources().get(0).getPlays().size() > 0) {
                                    setVideoPlayers(data);
                                }


                            }

                            @Override
                            public void error(String errorCode, String errorMessage, Object errorDetails) {
                                Log.d("TAG", "error: ");
                                showToast("获取视频失败");

                            }

                            @Override
                            public void notImplemented() {
                                Log.d("TAG", "notImplemented: ");

                            }
                        };


                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Flutter receives the id and the raw body joined by "|", for
                                // example "123|{...}".
                                String stBody = videoId + "|" + stData;
                                methodChannelPlugin.invokeMethod("plays", stBody, playResult);
                            }
                        });
                    }

                    @Override
                    public void onException(final Exception e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                e.printStackTrace();
                                dismissLoadingDialog();
                                Toast.makeText(VideoDetailActivity.this, getResources().getString(R.string.request_failed), Toast.LENGTH_SHORT).show();
                            }
                        });

                    }
                });
    }


    /**
     * Picks the source tab and episode to play, resuming from history when possible, and starts
     * that episode. It then builds the source tabs and their episode pages.
     */
    private void setVideoPlayers(VideoDetailPlayResult result) {
        // History entries are keyed by the video id as a string.
        HistoryMovie historyMovie = MovieService.getInstance().getMovie(videoDetailData.getVideoId() + "");
        if (historyMovie != null) {
            selectPos = historyMovie.getLastViewJi();
            //找到当前资源
            if (historyMovie.getSource() != 0) {
                // Walks the sources until one whose first episode carries the stored code. Until a
                // match is found, source falls back to the first source's code. Example: codes [5,
                // 150, 320] with 150 stored: i=0 sets source to 5, then i=1 matches, giving source
                // 150 and selectSourcePos 1. With no match, selectSourcePos keeps its previous
                // value.
                for (int i = 0; i < result.getSources().size(); i++) {
                    if (result.getSources().get(i).getPlays().get(0).getSource() == historyMovie.getSource()) {
                        source = result.getSources().get(i).getPlays().get(0).getSource();
                        selectSourcePos = i;
                        break;
                    } else {
                        source = result.getSources().get(0).getPlays().get(0).getSource();
                    }
                }
            } else {
                source = result.getSources().get(0).getPlays().get(0).getSource();
            }
        } else {
            selectSourcePos = 0;
        }


        // The chosen tab's episode list drives the count label, the "more" text and what plays.
        List<VideoDetailPlay> movies = result.getSources().get(selectSourcePos).getPlays();
        if (movies != null && movies.size() >= 1) {

            tvPlayCount.setText(title + "/" + movies.size() + "集");
            layoutJi.setVisibility(View.VISIBLE);
            // More than six episodes shows the total, so 24 episodes shows "共24集".
            if (movies.size() > 6) {
                tvMore.setVisibility(View.VISIBLE);
                tvMore.setText("共" + movies.size() + "集");
            } else {
                tvMore.setVisibility(View.GONE);
            }
            MyLog.d("TEST----source:" + source);
            // Overwrites source with the code of the first episode in the chosen list.
            this.source = movies.get(0).getSource();
            if (historyMovie != null) {
                selectPos = historyMovie.getLastViewJi();//保存位置
            }


            //播放
            if (historyMovie != null && movies.size() > selectPos) {
                selectPlayUrl = movies.get(this.selectPos).getPlayUrl();
                source = movies.get(this.selectPos).getSource();
                selectSource = source;
                MyLog.d("TEST----history getLastViewTime():" + historyMovie.getLastViewTime());
                // The stored position is kept for startPlay, which seeks to it once the player
                // starts.
                lastViewTime = historyMovie.getLastViewTime();
                // Codes below 100 play the URL as given. 201 to 299 go to getNRealPlayUrl, above
                // 300 to getNgVideo, and the rest (100 to 200 and exactly 300) to getRealPlayUrl.
                if (selectSource < 100) {
                    videoPlayer.getCurrentPlayer().setUp(movies.get(this.selectPos).getPlayUrl(),
                            title + " " + "第" + (historyMovie.getLastViewJi() + 1) + "集");
                    // The direct branch sets up and starts the ad here. The other branches do the
                    // same once their URL has been resolved.
                    videoPlayer.getCurrentPlayer().startAd(1, this);

                    setCurrentMovieInfo(movies.get(this.selectPos).getPlayUrl(),
                            title + " " + "第" + (historyMovie.getLastViewJi() + 1) + "集");
                } else if (selectSource > 200 && selectSource < 300) {
                    getNRealPlayUrl(movies.get(this.selectPos).getPlayUrl(),
                            title + " " + "第" + (historyMovie.getLastViewJi() + 1) + "集", historyMovie.getLastViewTime());
                } else if (selectSource > 300) {
                    getNgVideo(movies.get(this.selectPos).getPlayUrl(), this.selectPos);

                } else {
                    MyLog.d("TEST----history getPlayUrl():" + historyMovie.getLastPlayUrl());
                    //自身源
                    getRealPlayUrl(movies.get(this.selectPos).getPlayUrl(),
                            title + " " + "第" + (historyMovie.getLastViewJi() + 1) + "集", historyMovie.getLastViewTime());
                }
                // Reports which episode is being watched. videoClick ignores the reply.
                videoClick(videoId, historyMovie.getLastViewJi());
            } else {
                // Fresh start: first episode, and no seek because lastViewTime is untouched.
                selectPos = 0;
                this.source = movies.get(0).getSource();
                selectPlayUrl = movies.get(0).getPlayUrl();
                selectSource = source;
                if (selectSource < 100) {
                    videoPlayer.getCurrentPlayer().setUp(movies.get(0).getPlayUrl(),
                            title + " " + "第1集");//默认播放第一集
                    videoPlayer.getCurrentPlayer().startAd(1, this);
                    setCurrentMovieInfo(movies.get(0).getPlayUrl(),
                            title + " " + "第1集");
                } else if (selectSource > 200 && selectSource < 300) {
                    getNRealPlayUrl(movies.get(0).getPlayUrl(),
                            title + " " + "第1集");
                } else if (selectSource > 300) {
                    getNgVideo(movies.get(0).getPlayUrl(), 0);
                } else {
                    MyLog.d("TEST----movies.get(0).getPlayUrl():" + movies.get(0).getPlayUrl());
                    //自身源
                    getRealPlayUrl(movies.get(0).getPlayUrl(),
                            title + " " + "第1集");
                }
                videoClick(videoId, 0);

            }
            // The poster shows until playback covers it.
            videoPlayer.setThumbImage(videoDetailData.getImgUrl());

        } else {
            layoutJi.setVisibility(View.GONE);
        }
        // Builds one episode page per source. Only the playing tab gets selectPos highlighted; the
        // other tabs receive -1 instead.
        List<Fragment> baseFragments = new ArrayList<>();
        List<String> title = new ArrayList<>();

        for (int i = 0; i < result.getSources().size(); i++) {
            if (i == selectSourcePos) {
                VideoDetailJiFragment detailJiFragment = VideoDetailJiFragment.newInstance(result.getSources().get(i).getPlays(), selectPos, nRealUrl);
                detailJiFragment.setItemClick(this);
                baseFragments.add(detailJiFragment);
            } else {
                VideoDetailJiFragment detailJiFragment = VideoDetailJiFragment.newInstance(result.getSources().get(i).getPlays(), -1, nRealUrl);
                detailJiFragment.setItemClick(this);
                baseFragments.add(detailJiFragment);
            }

            title.add(result.getSources().get(i).getSourceName());

        }
        // Pages and titles come from the two local lists, so the adapter's count, titles and pages
        // always agree in order.
        fragmentPagerAdapterCompat = new FragmentPagerAdapterCompat(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return baseFragments.get(position);
            }


            @Override
            public int getCount() {
                return baseFragments.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return title.get(position);
            }

            // The pager finds pages by id; an id per fragment keeps a reload after a new intent
            // from reattaching the previous video's pages.
            @Override
            public long getItemId(int position) {
                return baseFragments.get(position).hashCode();
            }
        };
        vpVideoDetailJi.setAdapter(fragmentPagerAdapterCompat);
        // Tab titles are the source names, in the same order as the pages.
        stlVideoDetailYuan.setViewPager(vpVideoDetailJi, title.toArray(new String[title.size()]));
        stlVideoDetailYuan.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // On a tab change, the "more" label follows that tab's episode count. The
                // highlight is cleared when that tab's first episode has a different code from
                // selectSource; otherwise selectPos is highlighted.
                if (fragmentPagerAdapterCompat.getFragment(position).getAdapter() != null) {
                    if (fragmentPagerAdapterCompat.getFragment(position).getAdapter().getPlays().size() > 6) {
                        tvMore.setVisibility(View.VISIBLE);
                        tvMore.setText("共" + fragmentPagerAdapterCompat.getFragment(position).getAdapter().getPlays().size() + "集");
                    } else {
                        tvMore.setVisibility(View.GONE);
                    }


                    if (fragmentPagerAdapterCompat.getFragment(position).getAdapter().getPlays().get(0).getSource() != selectSource) {
                        fragmentPagerAdapterCompat.getFragment(position).getAdapter().refreshPlay();
                    } else {
                        fragmentPagerAdapterCompat.getFragment(position).getAdapter().refreshPlay(selectPos);
                    }
                }

            }

            @Override
            public void onTabReselect(int position) {

            }
        });
        stlVideoDetailYuan.defaultTabSelection();
        // An offscreen limit equal to the page count keeps every page in the pager instead of
        // dropping the ones off screen. It is set before the pager switches to the playing tab on
        // the next line.
        vpVideoDetailJi.setOffscreenPageLimit(baseFragments.size());
        stlVideoDetailYuan.setCurrentTab(selectSourcePos);
    }


    private void videoClick(String videoId, int lastViewItem) {
        // Reports the watched episode index. The result is ignored and exceptions are only
        // printed.
        HttpApiServiceProvider.getInstance().provideApiService().videoClick(Long.parseLong(videoId), lastViewItem, "android", "1.2.0")
                .compose(RxUtil.netWorkSchedules())
                .subscribe(new ApiResultCallBack<JsonElement>() {
                    @Override
                    protected void onSuccess(JsonElement data, String message) {
                    }

                    @Override
                    protected void onFail(int code, String message) {
                    }

                    @Override
                    protected void onException(Throwable e) {
                        e.printStackTrace();
                    }
                });
    }

    /**
     * Saved playback position in ms. startPlay seeks to it once and then sets it to -1, so values
     * of 0 or below never seek.
     */
    private long lastViewTime = 0;

    //获取真实播放地址
    private void getNRealPlayUrl(final String sUrl, String videoName) {
        // Starts without a history offset.
        getNRealPlayUrl(sUrl, videoName, 0);
    }

    //获取真实播放地址
    private void getNRealPlayUrl(final String sUrl, String videoName, long historyTime) {
        // Timestamp in seconds. It is reused in the sign text, in the POST and in the second
        // Flutter body, so all three carry the same time.
        long lStampTime = System.currentTimeMillis() / 1000;
        // Describes the episode for Flutter: selectPos, the episode URL, selectSource and videoId,
        // serialized to JSON inside the sign text.
        SendToFlutterBean sendToFlutterBean = new SendToFlutterBean();
        sendToFlutterBean.setIndex(selectPos + "");
        sendToFlutterBean.setUrl(sUrl);
        sendToFlutterBean.setSid(selectSource + "");
        sendToFlutterBean.setVideoId(videoId);
        Gson gson = new Gson();
        String sendMessage = gson.toJson(sendToFlutterBean);
        String mStSign;
        try {
            // The sign text joins its fields with "|": the URL, the timestamp, a fixed version,
            // the APK path of the package named here, fixed tokens, the JSON and the play host
            // from Config. If that package is not installed, NameNotFoundException leaves mStSign
            // null and Flutter receives null.
            mStSign = sUrl + "|" + lStampTime + "|1.2.0|" + getPackageManager().getApplicationInfo("com.lili.rollcall", 0).sourceDir + "|bvdf" + "|ewrwer" + "|" + sendMessage + "|" + Config.getHttpPlay();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            mStSign = null;
        }

        // Flutter answers with "body|sign". The split needs at least two parts, and only [0] and
        // [1] are used.
        MethodChannel.Result signResult = new MethodChannel.Result() {
            @Override
            public void success(Object o) {
                String stResult = String.valueOf(o);
                String[] bodyArr = stResult.split("\\|");
                Log.e("signasd", bodyArr[1]);
                String mSign = bodyArr[1];
                String mBody = bodyArr[0];

                Map<String, String> mMap = new HashMap<>();
                mMap.put("body", mBody);

                // Posts the body with the sign and the timestamp. A failure only dismisses the
                // loading dialog, with no toast.
                HttpAPI.getInstance().playVideoPost("?ver=1.2.0&platform=android&appkey=quqi",
                        mMap, ParsedVideoUrlList.class, mSign + "", lStampTime + "",
                        new HttpRequestCallBack<String>() {
                            @Override
                            public void onFailure(int code, final String msg) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismissLoadingDialog();
                                    }
                                });
                            }

                            @Override
                            public void onSuccess(final String data, String msg) {
                                // Final step: the POST reply goes to Flutter under "url", and the
                                // decoded JSON is parsed into the list of playable items.
                                MethodChannel.Result urlResult = new MethodChannel.Result() {
                                    @Override
                                    public void success(Object o) {
                                        // Parsing uses the enclosing method's Gson. It runs in the
                                        // result callback before moving to the UI thread.
                                        final ParsedVideoUrlList bean = gson.fromJson(o.toString(), ParsedVideoUrlList.class);
                                        Log.e("fsdaf", "" + o.toString());
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                dismissLoadingDialog();
                                                String realPlayUrl = "";
                                                try {
                                                    if (bean != null && bean.getItems() != null && bean.getItems().size() > 0) {
                                                        List<ParsedVideoUrlList.VideoPlayItem> urlList = bean.getItems();
                                                        // Every matched item is stored under the single key
                                                        // "FHD", so the map holds at most one entry: the
                                                        // last match.
                                                        LinkedHashMap<String, String> linkedHashMap = new LinkedHashMap<>();
                                                        for (ParsedVideoUrlList.VideoPlayItem videoPlayItem : urlList) {
                                                            if (!TextUtils.isEmpty(videoPlayItem.getMediaUrl())) {
                                                                videoPlayItem.getMediaUrl().substring(videoPlayItem.getMediaUrl().indexOf("m3u8/ng") + 7);
                                                                // Each of the four labels is matched against media
                                                                // resolution, resolution or media name, and every
                                                                // branch does the same thing. nRealUrl becomes the
                                                                // item's base host, and realPlayUrl becomes a URL on
                                                                // port 8898 of the device's local IP that carries
                                                                // the media URL and the base host. The last matching
                                                                // item wins. Items without a media URL or a known
                                                                // label are skipped, so realPlayUrl stays empty when
                                                                // nothing matches.
                                                                if (TextUtils.equals("SD", videoPlayItem.getMediaResolution()) ||
                                                                        TextUtils.equals("SD", videoPlayItem.getResolution()) ||
                                                                        TextUtils.equals("SD", videoPlayItem.getMediaName())) {
                                                                    linkedHashMap.put("FHD", videoPlayItem.getMediaUrl());
                                                                    nRealUrl = videoPlayItem.getBaseHost();
                                                                    Log.e("sfdadf", AppUtil.getLocalIpStr(VideoDetailActivity.this) + ":8898/mdzzng?url=" + videoPlayItem.getBaseHost() + "&localip=" + AppUtil.getLocalIpStr(VideoDetailActivity.this));
                                                                    realPlayUrl = AppUtil.getLocalIpStr(VideoDetailActivity.this) + ":8898/mdzzng?localip="+AppUtil.getLocalIpStr(VideoDetailActivity.this)+":8898&url=" + videoPlayItem.getMediaUrl() + "&host=" + videoPlayItem.getBaseHost();
                                                                } else if (TextUtils.equals("HD", videoPlayItem.getMediaResolution()) ||
                                                                        TextUtils.equals("HD", videoPlayItem.getResolution()) ||
                                                                        TextUtils.equals("HD", videoPlayItem.getMediaName())) {
                                                                    linkedHashMap.put("FHD", videoPlayItem.getMediaUrl());
                                                                    nRealUrl = videoPlayItem.getBaseHost();
                                                                    Log.e("sfdadf", AppUtil.getLocalIpStr(VideoDetailActivity.this) + ":8898/mdzzng?url=" + videoPlayItem.getBaseHost() + "&localip=" + AppUtil.getLocalIpStr(VideoDetailActivity.this));
                                                                    realPlayUrl = AppUtil.getLocalIpStr(VideoDetailActivity.this) + ":8898/mdzzng?localip="+AppUtil.getLocalIpStr(VideoDetailActivity.this)+":8898&url=" + videoPlayItem.getMediaUrl() + "&host=" + videoPlayItem.getBaseHost();

                                                                } else if (TextUtils.equals("SHD", videoPlayItem.getMediaResolution()) ||
                                                                        TextUtils.equals("SHD", videoPlayItem.getResolution()) ||
                                                                        TextUtils.equals("SHD", videoPlayItem.getMediaName())) {
                                                                    linkedHashMap.put("FHD", videoPlayItem.getMediaUrl());
                                                                    nRealUrl = videoPlayItem.getBaseHost();
                                                                    Log.e("sfdadf", AppUtil.getLocalIpStr(VideoDetailActivity.this) + ":8898/mdzzng?url=" + videoPlayItem.getBaseHost() + "&localip=" + AppUtil.getLocalIpStr(VideoDetailActivity.this));
                                                                    realPlayUrl = AppUtil.getLocalIpStr(VideoDetailActivity.this) + ":8898/mdzzng?localip="+AppUtil.getLocalIpStr(VideoDetailActivity.this)+":8898&url=" + videoPlayItem.getMediaUrl() + "&host=" + videoPlayItem.getBaseHost();

                                                                } else if (TextUtils.equals("FHD", videoPlayItem.getMediaResolution()) ||
                                                                        TextUtils.equals("FHD", videoPlayItem.getResolution()) ||
                                                                        TextUtils.equals("FHD", videoPlayItem.getMediaName())) {
                                                                    linkedHashMap.put("FHD", videoPlayItem.getMediaUrl());
                                                                    nRealUrl = videoPlayItem.getBaseHost();
                                                                    Log.e("sfdadf", AppUtil.getLocalIpStr(VideoDetailActivity.this) + ":8898/mdzzng?url=" + videoPlayItem.getBaseHost() + "&localip=" + AppUtil.getLocalIpStr(VideoDetailActivity.this));
                                                                    realPlayUrl = AppUtil.getLocalIpStr(VideoDetailActivity.this) + ":8898/mdzzng?localip="+AppUtil.getLocalIpStr(VideoDetailActivity.this)+":8898&url=" + videoPlayItem.getMediaUrl() + "&host=" + videoPlayItem.getBaseHost();

                                                                }
                                                            }

                                                        }
                                                        MyLog.d("TEST----hahahahh" + linkedHashMap.size());
                                                        MyLog.d("TEST----realPlayUrl:" + realPlayUrl + ";source:" + source);
                                                        // Headers come from the first item only, whichever
                                                        // item was matched.
                                                        if (bean.getItems().get(0) != null && bean.getItems().get(0).getHeaders() != null) {
                                                            Gson gson = new Gson();
                                                            headers = gson.fromJson(bean.getItems().get(0).getHeaders().toString(), new TypeToken<Map<String, String>>() {
                                                            }.getType());
                                                            MyLog.d("TEST----headers 0:" + headers);
                                                            if (headers != null) {
                                                                App.getProxy(VideoDetailActivity.this).getProxyUrl(realPlayUrl);//映射代理
                                                                JZDataSource jzDataSource = new JZDataSource(linkedHashMap, videoName);
                                                                jzDataSource.looping = true;
                                                                jzDataSource.currentUrlIndex = 0;
                                                                jzDataSource.headerMap.putAll(headers);

                                                                MyLog.d("TEST----headers 1:" + headers);
                                                                //标清和高清都是一样的
                                                                SwitchVideoModel switchVideoModel = new SwitchVideoModel("高清", realPlayUrl);
                                                                List<SwitchVideoModel> list = new ArrayList<>();
                                                                list.add(switchVideoModel);
                                                                videoPlayer.getCurrentPlayer().setUp(list, videoName, headers);
                                                            } else {
                                                                // Without headers the URL is played plainly.
                                                                videoPlayer.getCurrentPlayer().setUp(realPlayUrl, videoName);
                                                            }
                                                        } else {
                                                            videoPlayer.getCurrentPlayer().setUp(realPlayUrl, videoName);
                                                        }
                                                        setCurrentMovieInfo(realPlayUrl,
                                                                videoName);

                                                        videoPlayer.getCurrentPlayer().startAd(1, VideoDetailActivity.this);
                                                    } else {
                                                        // With no items, shows a toast and reports the
                                                        // failing selectPlayUrl and selectPos through
                                                        // feedBack.
                                                        showToast("获取视频失败");
                                                        feedBack();
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }


                                            }
                                        });
                                    }

                                    @Override
                                    public void error(String errorCode, String errorMessage, Object errorDetails) {
                                        showToast("获取视频失败");
                                    }

                                    @Override
                                    public void notImplemented() {

                                    }
                                };

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        String stBody;
                                        try {
                                            // The second body has the same URL and timestamp but
                                            // different fixed tokens, and it ends with the raw
                                            // POST reply.
                                            stBody = sUrl + "|" + lStampTime + "|1.2.0|" + getPackageManager().getApplicationInfo("com.lili.rollcall", 0).sourceDir + "|asdf" + "|bcxvb" + "|" + data;
                                        } catch (PackageManager.NameNotFoundException e) {
                                            e.printStackTrace();
                                            stBody = null;
                                        }
                                        methodChannelPlugin.invokeMethod("url", stBody, urlResult);
                                    }
                                });
                            }


                            @Override
                            public void onException(final Exception e) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        e.printStackTrace();
                                        dismissLoadingDialog();
                                        Toast.makeText(VideoDetailActivity.this, getResources().getString(R.string.request_failed), Toast.LENGTH_SHORT).show();
                                    }
                                });

                            }
                        });
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                showToast("获取视频失败");
            }

            @Override
            public void notImplemented() {

            }
        };
        // Starts the chain: sign, then POST, then url, then player setup on the UI thread.
        methodChannelPlugin.invokeMethod("sign", mStSign, signResult);
    }


    //获取真实播放地址
    private void getRealPlayUrl(final String sUrl, String videoName) {
        getRealPlayUrl(sUrl, videoName, 0);
    }

    //获取真实播放地址
    private void getRealPlayUrl(final String sUrl, String videoName, long historyTime) {
        long lStampTime = System.currentTimeMillis() / 1000;
        SendToFlutterBean sendToFlutterBean = new SendToFlutterBean();
        sendToFlutterBean.setIndex(selectPos + "");
        sendToFlutterBean.setUrl(sUrl);
        sendToFlutterBean.setSid(selectSource + "");
        sendToFlutterBean.setVideoId(videoId);
        Gson gson = new Gson();
        String sendMessage = gson.toJson(sendToFlutterBean);
        String mStSign;
        try {
            mStSign = sUrl + "|" + lStampTime + "|1.2.0|" + getPackageManager().getApplicationInfo("com.lili.rollcall", 0).sourceDir + "|bvdf" + "|ewrwer" + "|" + sendMessage + "|" + Config.getHttpPlay();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            mStSign = null;
        }

        MethodChannel.Result signResult = new MethodChannel.Result() {
            @Override
            public void success(Object o) {
                String stResult = String.valueOf(o);
                String[] bodyArr = stResult.split("\\|");
                Log.e("signasd", bodyArr[1]);
                String mSign = bodyArr[1];
                String mBody = bodyArr[0];

                Map<String, String> mMap = new HashMap<>();
                mMap.put("body", mBody);

                HttpAPI.getInstance().playVideoPost("?ver=1.2.0&platform=android&appkey=quqi",
                        mMap,
                        ParsedVideoUrlList.class,
                        mSign + "",
                        lStampTime + "",
                        new HttpRequestCallBack<String>() {
                            @Override
                            public void onFailure(int code, final String msg) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismissLoadingDialog();
                                    }
                                });
                            }

                            @Override
                            public void onSuccess(final String data, String msg) {
                                MethodChannel.Result urlResult = new MethodChannel.Result() {
                                    @Override
                                    public void success(Object o) {
                                        final ParsedVideoUrlList bean = gson.fromJson(o.toString(), ParsedVideoUrlList.class);
                                        Log.e("fsdaf", "" + o.toString());
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                dismissLoadingDialog();
                                                String realPlayUrl = "";
                                                try {
                                                    if (bean != null && bean.getItems() != null && bean.getItems().size() > 0) {
                                                        List<ParsedVideoUrlList.VideoPlayItem> urlList = bean.getItems();
                                                        // Same key rule as in getNRealPlayUrl: one "FHD"
                                                        // entry, holding the last match.
                                                        LinkedHashMap<String, String> linkedHashMap = new LinkedHashMap<>();
                                                        for (ParsedVideoUrlList.VideoPlayItem videoPlayItem : urlList) {
                                                            if (!TextUtils.isEmpty(videoPlayItem.getMediaUrl())) {
                                                                if (TextUtils.equals("SD", videoPlayItem.getMediaResolution()) ||
                                                                        TextUtils.equals("SD", videoPlayItem.getResolution()) ||
                                                                        TextUtils.equals("SD", videoPlayItem.getMediaName())) {
                                                                    linkedHashMap.put("FHD", videoPlayItem.getMediaUrl());
                                                                    // The last matching item's media URL wins. Items
                                                                    // labelled SD and then FHD play the FHD URL.
                                                                    realPlayUrl = videoPlayItem.getMediaUrl();
                                                                } else if (TextUtils.equals("HD", videoPlayItem.getMediaResolution()) ||
                                                                        TextUtils.equals("HD", videoPlayItem.getResolution()) ||
                                                                        TextUtils.equals("HD", videoPlayItem.getMediaName())) {
                                                                    linkedHashMap.put("FHD", videoPlayItem.getMediaUrl());
                                                                    realPlayUrl = videoPlayItem.getMediaUrl();

                                                                } else if (TextUtils.equals("SHD", videoPlayItem.getMediaResolution()) ||
                                                                        TextUtils.equals("SHD", videoPlayItem.getResolution()) ||
                                                                        TextUtils.equals("SHD", videoPlayItem.getMediaName())) {
                                                                    linkedHashMap.put("FHD", videoPlayItem.getMediaUrl());
                                                                    realPlayUrl = videoPlayItem.getMediaUrl();


                                                                } else if (TextUtils.equals("FHD", videoPlayItem.getMediaResolution()) ||
                                                                        TextUtils.equals("FHD", videoPlayItem.getResolution()) ||
                                                                        TextUtils.equals("FHD", videoPlayItem.getMediaName())) {
                                                                    linkedHashMap.put("FHD", videoPlayItem.getMediaUrl());
                                                                    realPlayUrl = videoPlayItem.getMediaUrl();


                                                                }
                                                            }
                                                        }
                                                        MyLog.d("TEST----hahahahh" + linkedHashMap.size());
                                                        MyLog.d("TEST----realPlayUrl:" + realPlayUrl + ";source:" + source);
                                                        // Headers come from the first item; when they are
                                                        // present, the URL is set up as a single quality
                                                        // option that carries them.
                                                        if (bean.getItems().get(0) != null && bean.getItems().get(0).getHeaders() != null) {
                                                            Gson gson = new Gson();
                                                            headers = gson.fromJson(bean.getItems().get(0).getHeaders().toString(), new TypeToken<Map<String, String>>() {
                                                            }.getType());
                                                            MyLog.d("TEST----headers 0:" + headers);
                                                            if (headers != null) {
                                                                App.getProxy(VideoDetailActivity.this).getProxyUrl(realPlayUrl);//映射代理
                                                                JZDataSource jzDataSource = new JZDataSource(linkedHashMap, videoName);
                                                                jzDataSource.looping = true;
                                                                jzDataSource.currentUrlIndex = 0;
                                                                jzDataSource.headerMap.putAll(headers);

                                                                MyLog.d("TEST----headers 1:" + headers);
                                                                //标清和高清都是一样的
                                                                SwitchVideoModel switchVideoModel = new SwitchVideoModel("高清", realPlayUrl);
                                                                List<SwitchVideoModel> list = new ArrayList<>();
                                                                list.add(switchVideoModel);
                                                                videoPlayer.getCurrentPlayer().setUp(list, videoName, headers);
                                                            } else {
                                                                videoPlayer.getCurrentPlayer().setUp(realPlayUrl, videoName);
                                                            }
                                                        } else {
                                                            videoPlayer.getCurrentPlayer().setUp(realPlayUrl, videoName);
                                                        }
                                                        setCurrentMovieInfo(realPlayUrl,
                                                                videoName);

                                                        videoPlayer.getCurrentPlayer().startAd(1, VideoDetailActivity.this);
                                                    } else {
                                                        // No playable items: toast and report the failure.
                                                        showToast("获取视频失败");
                                                        feedBack();
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }


                                            }
                                        });
                                    }

                                    @Override
                                    public void error(String errorCode, String errorMessage, Object errorDetails) {
                                        showToast("获取视频失败");
                                    }

                                    @Override
                                    public void notImplemented() {

                                    }
                                };

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        String stBody;
                                        try {
                                            // Same second body as in getNRealPlayUrl, ending with
                                            // the raw POST reply.
                                            stBody = sUrl + "|" + lStampTime + "|1.2.0|" + getPackageManager().getApplicationInfo("com.lili.rollcall", 0).sourceDir + "|asdf" + "|bcxvb" + "|" + data;
                                        } catch (PackageManager.NameNotFoundException e) {
                                            e.printStackTrace();
                                            stBody = null;
                                        }
                                        methodChannelPlugin.invokeMethod("url", stBody, urlResult);
                                    }
                                });
                            }


                            @Override
                            public void onException(final Exception e) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        e.printStackTrace();
                                        dismissLoadingDialog();
                                        Toast.makeText(VideoDetailActivity.this, getResources().getString(R.string.request_failed), Toast.LENGTH_SHORT).show();
                                    }
                                });

                            }
                        });
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                showToast("获取视频失败");
            }

            @Override
            public void notImplemented() {

            }
        };
        // Starts the sign, POST, url chain, which ends with the player set up on the UI thread.
        methodChannelPlugin.invokeMethod("sign", mStSign, signResult);
    }


    private void getCommentData() {
        // Builds a fixed list of ten entries in code with no request. The list is the same for
        // every video, so the empty branch below is not reached with it.
        comments = new ArrayList<>();
        comments.add(new VideoDetailComment(1, "https://ss1.bdstatic.com/70cFvXSh_Q1YnxGkpoWK1HF6hhy/it/u=639903381,1259216788&fm=27&gp=0.jpg",
                "小姑娘", "1天前", "这个电影不粗错哦", 300));
        comments.add(new VideoDetailComment(2, "https://ss0.bdstatic.com/70cFuHSh_Q1YnxGkpoWK1HF6hhy/it/u=165778232,2692113632&fm=27&gp=0.jpg",
                "小姑娘", "2天前", "这哈哈哈哈哈", 300));
        comments.add(new VideoDetailComment(3, "https://ss2.bdstatic.com/70cFvnSh_Q1YnxGkpoWK1HF6hhy/it/u=978994519,2726186863&fm=27&gp=0.jpg",
                "小姑娘", "3天前", "这个sad 发生地方", 400));
        comments.add(new VideoDetailComment(4, "https://ss1.bdstatic.com/70cFvXSh_Q1YnxGkpoWK1HF6hhy/it/u=3998401787,1600482612&fm=27&gp=0.jpg",
                "小姑娘", "4天前", "这个时候森茅塞顿开福克斯的", 34440));
        comments.add(new VideoDetailComment(5, "https://ss1.bdstatic.com/70cFvXSh_Q1YnxGkpoWK1HF6hhy/it/u=3998401787,1600482612&fm=27&gp=0.jpg",
                "小姑娘", "5天前", "这个电影不粗错哦", 304));
        comments.add(new VideoDetailComment(6, "https://ss1.bdstatic.com/70cFvXSh_Q1YnxGkpoWK1HF6hhy/it/u=3998401787,1600482612&fm=27&gp=0.jpg",
                "小姑娘", "1天前", "这个电影不粗错哦", 500));
        comments.add(new VideoDetailComment(1, "https://ss1.bdstatic.com/70cFvXSh_Q1YnxGkpoWK1HF6hhy/it/u=3998401787,1600482612&fm=27&gp=0.jpg",
                "小姑娘", "1天前", "这是看着不数据哦", 300));
        comments.add(new VideoDetailComment(1, "https://ss1.bdstatic.com/70cFvXSh_Q1YnxGkpoWK1HF6hhy/it/u=3998401787,1600482612&fm=27&gp=0.jpg",
                "小姑娘", "1天前", "这个电影不粗错哦", 3340));
        comments.add(new VideoDetailComment(1, "https://ss1.bdstatic.com/70cFvXSh_Q1YnxGkpoWK1HF6hhy/it/u=3998401787,1600482612&fm=27&gp=0.jpg",
                "小姑娘", "1天前", "这个电影不粗错哦", 300));
        comments.add(new VideoDetailComment(1, "", "小姑娘", "1天前", "这个电影不粗错哦", 300));
        if (comments.size() > 0) {
            recyclerViewComment.setVisibility(View.VISIBLE);
            tvNoComment.setVisibility(View.GONE);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            recyclerViewComment.setLayoutManager(layoutManager);
            // The decoration is added only once, because this runs again for each new video.
            if (recyclerViewComment.getItemDecorationCount() == 0) {
                recyclerViewComment.addItemDecoration(new SpacesItemRightDecoration(DisplayUtil.dip2px(this, 10f)));
            }
            VideoDetailCommentAdapter adapter = new VideoDetailCommentAdapter(this, comments);
            // Tapping any comment opens the full list through onContentClick.
            adapter.setItemClickListener(this);
            recyclerViewComment.setAdapter(adapter);
        } else {
            recyclerViewComment.setVisibility(View.GONE);
            tvNoComment.setVisibility(View.VISIBLE);
        }
    }

    private void favor() {
        if (!AppUtil.isNetworkAvailable(this)) {
            ToastManager.showToast("当前无网络");
            return;
        }

        // Adds the favorite. On success, the detail icon, an open function dialog and the
        // fullscreen window's icon all switch to liked, keeping them in step with isFavor.
        HttpApiServiceProvider.getInstance().provideApiService().favor(Long.parseLong(videoId))
                .compose(RxUtil.netWorkSchedules())
                .subscribe(new ApiResultCallBack<JsonElement>() {
                    @Override
                    protected void onSuccess(JsonElement data, String message) {
                        dismissLoadingDialog();
                        isFavor = true;
                        ivFavor.setImageDrawable(getResources().getDrawable(R.drawable.icon_like_click));
                        if (videoSelectDialogFragment != null) {
                            videoSelectDialogFragment.setLikeButton(R.drawable.playvertical_like_click);

                        }
                        if (ivWindowLike != null) {
                            try {
                                ivWindowLike.setImageResource(R.drawable.playcross_like_click);
                            } catch (Exception e) {

                            }

                        }
                    }

                    @Override
                    protected void onFail(int code, String message) {
                        dismissLoadingDialog();
                        showToast(message);
                    }

                    @Override
                    protected void onException(Throwable e) {
                        e.printStackTrace();
                        dismissLoadingDialog();
                        // An exception shows two toasts: its message, then the generic failure
                        // text.
                        showToast(e.getMessage());
                        Toast.makeText(VideoDetailActivity.this, getResources().getString(R.string.request_failed), Toast.LENGTH_SHORT).show();
                    }
                });
    }


    private void cancelFavor() {
        if (!AppUtil.isNetworkAvailable(this)) {
            ToastManager.showToast("当前无网络");
            return;
        }

        // Mirror of favor: on success every like icon switches back to unliked and isFavor becomes
        // false.
        HttpApiServiceProvider.getInstance().provideApiService().cancelFavor(Long.parseLong(videoId))
                .compose(RxUtil.netWorkSchedules())
                .subscribe(new ApiResultCallBack<JsonElement>() {
                    @Override
                    protected void onSuccess(JsonElement data, String message) {
                        dismissLoadingDialog();
                        isFavor = false;
                        ivFavor.setImageDrawable(getResources().getDrawable(R.drawable.icon_like));
                        if (videoSelectDialogFragment != null) {
                            videoSelectDialogFragment.setLikeButton(R.drawable.playvertical_like_btn);

                        }
                        if (ivWindowLike != null) {
                            try {
                                ivWindowLike.setImageResource(R.drawable.playcross_like_btn);
                            } catch (Exception e) {

                            }

                        }
                    }

                    @Override
                    protected void onFail(int code, String message) {
                        dismissLoadingDialog();
                        showToast(message);
                    }

                    @Override
                    protected void onException(Throwable e) {
                        e.printStackTrace();
                        dismissLoadingDialog();
                        showToast(e.getMessage());
                        Toast.makeText(VideoDetailActivity.this, getResources().getString(R.string.request_failed), Toast.LENGTH_SHORT).show();
                    }
                });
    }


    @Override
    public void onBackPressed() {
        try {
            // While the player is fullscreen, back only leaves fullscreen and the activity stays
            // open.
            if (GSYVideoManager.backFromWindowFull(this)) {
                return;
            }

            super.onBackPressed();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Flags the player as destroyed and pauses the shared player manager. onResume clears the
        // flag again.
        videoPlayer.getCurrentPlayer().setIsDestroy(true);
        GSYVideoManager.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (popupWindow != null) {
            popupWindow.dismiss();
        }

        MyLog.d("TEST----11111133eee");
        // Saves history without a callback on every stop once an episode URL is set, so progress
        // survives leaving the screen.
        saveHistoryMovie(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {

            // Unregisters the subscriber registered in onCreate, releases every player and stops
            // a running sleep countdown.
            EventBus.getDefault().unregister(this);
            GSYVideoManager.releaseAllVideos();
            timer.cancel();
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }

        } catch (Exception e) {

        }


    }


    /**
     * Called from the portrait episode selector. It records the episode and plays it through
     * setItem, which also highlights the episode and reports the view.
     */
    @Override
    public void onBtnClick(int pos, VideoDetailPlay movie) {
        MyLog.d("TEST-----selectPos-0:"+pos);
        this.selectPos = pos;
        selectPlayUrl = movie.getPlayUrl();
        selectSource = movie.getSource();
        setItem(movie);
    }

    @Override
    public void onBtnClickFullScreen(VideoDetailPlay movie, int pos) {
        MyLog.d("TEST-----selectPos-onBtnClickFullScreen:"+pos);
        // Closes the fullscreen episode popup if onSelectPlayClick opened one.
        if (mScreenSelectPlayWindow != null) {
            mScreenSelectPlayWindow.pwindow.dismiss();
        }
        this.selectPos = pos;
        selectPlayUrl = movie.getPlayUrl();
        selectSource = movie.getSource();

        // Refreshes both the tab on screen and the playing tab, since they can differ, then
        // highlights pos on the playing tab.
        fragmentPagerAdapterCompat.getFragment(stlVideoDetailYuan.getCurrentTab()).getAdapter().notifyDataSetChanged();

        fragmentPagerAdapterCompat.getFragment(selectSourcePos).getAdapter().notifyDataSetChanged();

        fragmentPagerAdapterCompat.getFragment(selectSourcePos).getAdapter().refreshPlay(pos);
        setItem(movie);
        videoClick(videoId, pos);

    }

    @OnClick(R.id.layout_back)
    @Override
    public void onClickBack() {
        // finish saves history before the screen closes.
        finish();
    }

    @OnClick({R.id.tv_desc, R.id.tv_brief})
    public void onClickDesc() {

        // Opens a new dialog only when none is showing, that is, when there is no fragment yet or
        // its getDialog() is null.
        if (descFragment == null || descFragment.getDialog() == null) {
            descFragment = ViewVideoDetailFragment.newInstance(videoDetailData);
            descTransaction = getSupportFragmentManager().beginTransaction();
            descTransaction.add(descFragment, "ViewVideoDetailFragment");
            descTransaction.commitAllowingStateLoss();
        }
    }

    @OnClick(R.id.layout_favor)
    public void onClickFavor() {
        // A logged-out user goes to login instead of toggling the favorite.
        if (AppInfoSPManager.getInstance().isLogined()) {
            if (isFavor) {
                cancelFavor();
            } else {
                favor();
            }
        } else {
            IntentManager.start2LoginActivity(this);
        }
    }


    @OnClick(R.id.layout_download)
    public void onClickDownload() {
        if (!AppUtil.isNetworkAvailable(this)) {
            ToastManager.showToast("当前无网络");
            return;
        }
        // The stored VIP flag is only a first check. getUserInfo(1) fetches the user again and
        // rechecks before opening the download list.
        if (AppInfoSPManager.getInstance().isLogined()) {
            if (AppInfoSPManager.getInstance().getUserVip() == 1) {
                getUserInfo(1);
            } else {
                ToastManager.showToast("只有VIP会员才可以缓存哦～");
            }
        } else {
            IntentManager.start2LoginActivity(this);
        }

    }

    @OnClick({R.id.tv_share, R.id.iv_share})
    public void onClickShare() {
        if (!AppUtil.isNetworkAvailable(this)) {
            ToastManager.showToast("当前无网络");
            return;
        }
        // Needs the detail to have loaded, because setData sets videoName.
        if (TextUtils.isEmpty(videoName)) {
            ToastManager.showToast("没有获取到视频信息");
            return;
        }
        // Shares a fixed link as plain text through the system chooser.
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, "https://share.example/download");
        startActivity(Intent.createChooser(shareIntent, "曲奇影视"));

    }


    @OnClick(R.id.layout_comment)
    public void onClickComment() {
        try {
            // Opens every comment in a fragment. The try keeps a failed transaction from ending
            // the screen.
            VideoDetailCommentMoreFragment videoDetailCommentMoreFragment = VideoDetailCommentMoreFragment.newInstance((ArrayList) comments);
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(videoDetailCommentMoreFragment, "VideoDetailCommentMoreFragment");
            fragmentTransaction.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @OnClick({R.id.tv_more})
    public void onClickItemMore() {
        try {
            if (selectVideoFragment == null || selectVideoFragment.getDialog() == null) {
                // The current episode is highlighted only when the user is viewing the playing
                // tab; otherwise -1 is passed. The title always uses selectPos.
                if (selectSourcePos == stlVideoDetailYuan.getCurrentTab()) {
                    selectVideoFragment = SelectVideoItemFragment.newInstance(selectPos, (ArrayList) fragmentPagerAdapterCompat.getFragment(stlVideoDetailYuan.getCurrentTab()).getAdapter().getPlays(), title + " " + "第" + (selectPos + 1) + "集");
                } else {
                    selectVideoFragment = SelectVideoItemFragment.newInstance(-1, (ArrayList) fragmentPagerAdapterCompat.getFragment(stlVideoDetailYuan.getCurrentTab()).getAdapter().getPlays(), title + " " + "第" + (selectPos + 1) + "集");
                }


                selectVideotransaction = getSupportFragmentManager().beginTransaction();
                selectVideotransaction.add(selectVideoFragment, "SelectVideoItemFragment");
                selectVideotransaction.commitAllowingStateLoss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * This EventBus calls onEventMainThread on the main thread for each posted VideoPlayEvent1, so
     * views can be touched directly.
     */
    public void onEventMainThread(VideoPlayEvent1 event) {
        MyLog.d("TEST-----selectPos-1:"+event.selectPos);
        if (event != null) {
            VideoDetailPlay movie = event.play;
            screenChanges = new StringBuffer();

            selectPos = event.selectPos;
            // The tab on screen becomes the playing source, because the event comes from its
            // episode list.
            selectSourcePos = stlVideoDetailYuan.getCurrentTab();
            selectPlayUrl = movie.getPlayUrl();
            selectSource = movie.getSource();
            // Codes below 100 start at once with startPlayLogic and no ad. Other codes go through
            // the same resolvers as elsewhere.
            if (movie.getSource() < 100) {
                videoPlayer.getCurrentPlayer().setUp(movie.getPlayUrl(), title + " " + "第" + (selectPos + 1) + "集");
                setCurrentMovieInfo(movie.getPlayUrl(), title + " " + "第" + (selectPos + 1) + "集");
                videoPlayer.getCurrentPlayer().startPlayLogic();
            } else {
                if (selectSource > 200 && selectSource < 300) {
                    Log.e("sfdadf", AppUtil.getLocalIpStr(this) + ":8898/mdzzng?url=" + movie.getPlayUrl() + "&localip=" + AppUtil.getLocalIpStr(this));
                    getNRealPlayUrl(movie.getPlayUrl(), title + " " + "第" + (selectPos + 1) + "集");
                } else if (selectSource > 300) {
                    getNgVideo(movie.getPlayUrl(), selectPos);
                } else {
                    getRealPlayUrl(movie.getPlayUrl(), title + " " + "第" + (selectPos + 1) + "集");
                }
            }
        }

        videoClick(videoId, selectPos);
        // Marks the new episode as last played in the playing tab, then refreshes both the tab on
        // screen and the playing tab.
        fragmentPagerAdapterCompat.getFragment(selectSourcePos).getAdapter().setLastVideoPlay(selectPos);
        fragmentPagerAdapterCompat.getFragment(stlVideoDetailYuan.getCurrentTab()).getAdapter().notifyDataSetChanged();

        fragmentPagerAdapterCompat.getFragment(selectSourcePos).getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onContentClick(VideoDetailComment data) {
        // Same as onClickComment, but without the try.
        VideoDetailCommentMoreFragment videoDetailCommentMoreFragment = VideoDetailCommentMoreFragment.newInstance((ArrayList) comments);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(videoDetailCommentMoreFragment, "VideoDetailCommentMoreFragment");
        fragmentTransaction.commitAllowingStateLoss();
    }


    //    投砖部分
    @OnClick(R.id.iv_right)
    public void onClickRight() {
        // Casting needs a login and the stored VIP flag. getUserInfo(0) rechecks against the
        // server before asking for permissions.
        if (AppInfoSPManager.getInstance().isLogined()) {
            if (AppInfoSPManager.getInstance().getUserVip() == 1) {
                getUserInfo(0);

            } else {
                ToastManager.showToast("只有VIP会员才可以投屏哦～");
            }

        } else {
            IntentManager.start2LoginActivity(this);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Hands the result to the dispatcher class that the PermissionsDispatcher library makes
        // from the annotations below. That class routes it to showInit, showRationaleForInit,
        // onInitDenied or onInitNeverAskAgain.
        VideoDetailActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);

    }

    /**
     * Runs once the microphone and both location permissions are granted, and starts casting.
     */
    @NeedsPermission({Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    void showInit() {
        try {
            // Falls back to the video title when no episode has set one yet.
            if (TextUtils.isEmpty(currentMovieTitle)) {
                if (videoDetailData != null) {
                    currentMovieTitle = videoDetailData.getTitle();
                }
            }

            if (fragmentPagerAdapterCompat.getFragment(selectSourcePos).getAdapter() == null) {
                showToast("没有获取到播放信息");
                return;
            }
            TvVideoDetailPlay tvVideoDetailPlay = new TvVideoDetailPlay();
            tvVideoDetailPlay.setPlays(fragmentPagerAdapterCompat.getFragment(selectSourcePos).getAdapter().getPlays());
            // Posted sticky, so the cast screen started just after can still read the episode list
            // once it registers.
            EventBus.getDefault().postSticky(tvVideoDetailPlay);
            startDLNAService();
            // Passes the current URL, the title, the source code as a string, and selectPos.
            IntentManager.start2SearchTVActivity02(this, currentMovieUrl, title, String.valueOf(source), selectPos);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startDLNAService() {
        // Clears previously found devices before starting the discovery service.
        DLNAContainer.getInstance().clear();
        Intent intent = new Intent(App.getContext(), DLNAService.class);
        startService(intent);
    }


    @OnShowRationale({Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    void showRationaleForInit(PermissionRequest request) {
        // Lists only the groups still missing. With the microphone already granted, only location
        // is shown.
        List<PermissionGroup> mList = new ArrayList<>();
        if (!PermissionUtils.hasSelfPermissions(this, Manifest.permission.RECORD_AUDIO)) {
            mList.add(new PermissionGroup(R.drawable.icon_permission_mp, getResources().getString(R.string.str_permission_mp),
                    getResources().getString(R.string.str_permission_mp_desc)));
        }
        if (!PermissionUtils.hasSelfPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            mList.add(new PermissionGroup(R.drawable.icon_permission_loc, getResources().getString(R.string.str_permission_loc),
                    getResources().getString(R.string.str_permission_loc_desc)));
        }
        PermissionGuardDialogUtil.showRationaleDialog(this, request, mList);
    }

    @OnPermissionDenied({Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    void onInitDenied() {
        // A denial runs the permission check again right away.
        VideoDetailActivityPermissionsDispatcher.showInitWithPermissionCheck(this);
    }

    @OnNeverAskAgain({Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    void onInitNeverAskAgain() {

        // Same missing-group list as the rationale, shown in the dialog for permissions that can
        // no longer be requested.
        List<PermissionGroup> mList = new ArrayList<>();
        if (!PermissionUtils.hasSelfPermissions(this, Manifest.permission.RECORD_AUDIO)) {
            mList.add(new PermissionGroup(R.drawable.icon_permission_mp, getResources().getString(R.string.str_permission_mp),
                    getResources().getString(R.string.str_permission_mp_desc)));
        }
        if (!PermissionUtils.hasSelfPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            mList.add(new PermissionGroup(R.drawable.icon_permission_loc, getResources().getString(R.string.str_permission_loc),
                    getResources().getString(R.string.str_permission_loc_desc)));
        }
        PermissionGuardDialogUtil.showNeverAskAgainDialog(this, mList);

    }


    /**
     * The only writer of currentMovieUrl and currentMovieTitle, which showInit reads.
     */
    private void setCurrentMovieInfo(String url, String title) {
        this.currentMovieTitle = title;
        this.currentMovieUrl = url;
    }

    @Override
    public void onShareClick(int i) {
        // 0 opens the system share sheet. Any other value opens a side panel 150 dp wide, whose
        // two buttons go to onClick.
        if (i == 0) {
            onClickShare();
        } else {
            MyPopupWindow shareWindow = new MyPopupWindow(this);
            shareWindow.inflaterLayoutRight(R.layout.window_play_share, R.id.layout_root
                    , DisplayUtil.dip2px(this, 150), DisplayUtil.getScreenHeight(this)
                    , 0, new MyPopupWindow.CallbackListener() {
                        @Override
                        public void callback() {
                        }
                    }, new AbstractPopupWindow.DismissCallbackListener() {
                        @Override
                        public void dismissCallback() {

                        }
                    });
            TextView tvWx = shareWindow.view.findViewById(R.id.tv_share_wx);
            TextView tvCircle = shareWindow.view.findViewById(R.id.tv_share_wxc);
            tvWx.setOnClickListener(this);
            tvCircle.setOnClickListener(this);

        }
    }

    /**
     * Fetches the user again and acts on type once the fresh VIP flag is 1. Type 0 is casting from
     * onClickRight, 1 the detail download list, 2 the episode panel download from onDownloadClick,
     * and 3 the function window download. A logged-out user returns before any request.
     */
    private void getUserInfo(final int type) {
        Log.e("fjsdiof", "" + AppInfoSPManager.getInstance().isLogined() + "asdfsda");
        if (!AppInfoSPManager.getInstance().isLogined()) {
            return;
        }

        com.garvevia.tv.http.HttpApiServiceProvider.getInstance().provideApiService().getUserInfo()
                .compose(RxUtil.netWorkSchedules())
                .subscribe(new ApiResultCallBack<User>() {
                    @Override
                    protected void onSuccess(User user, String message) {
                        if (user != null) {
                            // Saves the user first, so the VIP check below reads the fresh value.
                            AppUtil.saveUserInfo(user);
                            TextUtils.isEmpty(AppInfoSPManager.getInstance().getUserAvator());
                            MyLog.d("TEST----api getUserInfo:" + AppInfoSPManager.getInstance().getUserIntroduction());
                            if (AppInfoSPManager.getInstance().getUserVip() == 1) {
                                if (type == 0) {
                                    //投屏
                                    VideoDetailActivityPermissionsDispatcher.showInitWithPermissionCheck(VideoDetailActivity.this);
                                } else if (type == 1) {
                                    //影片详情页，底部下载按钮
                                    if (fragmentPagerAdapterCompat.getFragment(selectSourcePos).getAdapter().getPlays() == null) {
                                        return;
                                    }
                                    // Type 1 opens the download list only when none is showing.
                                    if (downloadFragment == null || downloadFragment.getDialog() == null) {

                                        downloadFragment = SelectVideoItemDownloadFragment.newInstance(videoDetailData, selectPos, (ArrayList) fragmentPagerAdapterCompat.getFragment(selectSourcePos).getAdapter().getPlays(), nRealUrl);
                                        downloadTransaction = getSupportFragmentManager().beginTransaction();
                                        downloadTransaction.add(downloadFragment, "SelectVideoItemDownloadFragment");
                                        downloadTransaction.commitAllowingStateLoss();
                                    }
                                } else if (type == 2) {
                                    //选集面板下载按钮（竖屏）

                                    downloadFragment = SelectVideoItemDownloadFragment.newInstance(videoDetailData, selectPos, (ArrayList) fragmentPagerAdapterCompat.getFragment(selectSourcePos).getAdapter().getPlays(), nRealUrl);
                                    // Type 2 opens a new download list without checking for one
                                    // already open.
                                    downloadTransaction = getSupportFragmentManager().beginTransaction();
                                    downloadTransaction.add(downloadFragment, "SelectVideoItemDownloadFragment");
                                    downloadTransaction.commitAllowingStateLoss();
                                } else if (type == 3) {//选集面板(全屏横向)下载按钮
                                    // Type 3 uses the full-screen download dialog while the player
                                    // is fullscreen, and the normal list otherwise.
                                    if (videoPlayer.isIfCurrentIsFullscreen()) {
                                        if (fragmentPagerAdapterCompat.getFragment(selectSourcePos).getAdapter().getPlays() == null) {
                                            return;
                                        }
                                        if (downloadFullScreenDialogFragment == null || downloadFullScreenDialogFragment.getDialog() == null) {
                                            downloadFullScreenDialogFragment = SelectVideoItemDownloadFullScreenDialogFragment.newInstance(videoDetailData, selectPos, (ArrayList) fragmentPagerAdapterCompat.getFragment(selectSourcePos).getAdapter().getPlays(), nRealUrl);
                                            downloadFullCreenTransaction = getSupportFragmentManager().beginTransaction();
                                            downloadFullCreenTransaction.add(downloadFullScreenDialogFragment, "SelectVideoItemFullScreenDownloadFragment");
                                            downloadFullCreenTransaction.commitAllowingStateLoss();
                                        }
                                    } else {
                                        if (fragmentPagerAdapterCompat.getFragment(selectSourcePos).getAdapter().getPlays() == null) {
                                            return;
                                        }
                                        if (downloadFragment == null || downloadFragment.getDialog() == null) {

                                            downloadFragment = SelectVideoItemDownloadFragment.newInstance(videoDetailData, selectPos, (ArrayList) fragmentPagerAdapterCompat.getFragment(selectSourcePos).getAdapter().getPlays(), nRealUrl);
                                            downloadTransaction = getSupportFragmentManager().beginTransaction();
                                            downloadTransaction.add(downloadFragment, "SelectVideoItemDownloadFragment");
                                            downloadTransaction.commitAllowingStateLoss();
                                        }
                                    }

                                }

                            } else {
                                ToastManager.showToast("只有VIP会员才可以投屏哦～");
                            }
                        }

                    }

                    @Override
                    protected void onFail(int code, String message) {
                        // Failures only dismiss the dialog and log the message.
                        dismissLoadingDialog();

                        MyLog.d("TEST----api error:" + message);
                    }


                    @Override
                    protected void onException(Throwable e) {
                        e.printStackTrace();
                        dismissLoadingDialog();
                        MyLog.d("TEST----hahah erro");
                        if (e instanceof HttpException) {
                            String error = e.getMessage();
                            if (TextUtils.equals(error, "HTTP 401 Unauthorized")) {
                                //退出登录
                                AppUtil.logoutClear();
                            }
                        }

                    }
                });
    }


    @Override
    public void onScreenTv() {

        // Same gates as onClickRight, but it checks the stored VIP flag with no fresh fetch.
        if (!AppUtil.isNetworkAvailable(this)) {
            ToastManager.showToast("当前无网络");
            return;
        }

        if (AppInfoSPManager.getInstance().isLogined()) {
            if (AppInfoSPManager.getInstance().getUserVip() == 1) {

                VideoDetailActivityPermissionsDispatcher.showInitWithPermissionCheck(this);
            } else {
                ToastManager.showToast("只有VIP会员才可以投屏哦～");
            }

        } else {
            IntentManager.start2LoginActivity(this);
        }
    }

    @Override
    public void onWindowClick() {
        // Leaves fullscreen by clicking the fullscreen button, keeps the current speed, and
        // pauses, so the floating player can take over at the same speed.
        if (videoPlayer.isIfCurrentIsFullscreen()) {
            videoPlayer.getCurrentPlayer().getFullscreenButton().callOnClick();
        }
        float speed = videoPlayer.getCurrentPlayer().getSpeed();
        videoPlayer.getCurrentPlayer().onVideoPause();
        MyLog.d("TEST---speed:" + speed);
        // On Android M and later without overlay permission, this only opens the settings page,
        // and the user must tap again after granting. Below M nothing happens after the pause.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                startActivity(new Intent(
                        Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName())));
            } else {
                // Builds the same record as saveHistoryMovie, but hands it to the floating player
                // instead of saving it. Position and duration are filled only when a duration is
                // known.
                HistoryMovie dbMovie = new HistoryMovie();
                dbMovie.setVideoId(videoId);
                dbMovie.setTitle(videoDetailData.getTitle());
                dbMovie.setImgUrl(videoDetailData.getImgUrl());
                dbMovie.setViewTime(DateUtil.getFormatTime(new Date()));
                dbMovie.setUserId(AppInfoSPManager.getInstance().getUserId());
                dbMovie.setLastViewJi(selectPos);
                MyLog.d("TEST---ji:" + selectPos);
                dbMovie.setLastPlayUrl(selectPlayUrl);
                dbMovie.setSource(selectSource);

                if (videoPlayer != null && videoPlayer.getGSYVideoManager() != null
                        && videoPlayer.getGSYVideoManager().getDuration() != 0) {
                    MyLog.d("TEST--currentposion:" + videoPlayer.getGSYVideoManager().getCurrentPosition());
                    MyLog.d("TEST--currentposion:" + JZUtils.stringForTime(videoPlayer.getGSYVideoManager().getCurrentPosition()));
                    dbMovie.setLastViewTime(videoPlayer.getGSYVideoManager().getCurrentPosition());
                    dbMovie.setTotalTime(videoPlayer.getGSYVideoManager().getDuration());
                    MyLog.d("TEST---dbmovie.setLastViewTime:" + dbMovie.getLastViewTime());
                }
                // Removes any earlier floating window first.
                FloatWindow.destroy();
                FloatPlayerView floatView = new FloatPlayerView(App.getInstance().getMainActivity(), dbMovie, headers, videoPlayer.getMUrl(), speed);
                // Size and position are given as fractions: width 0.6, height 0.4, x 0.8, y 0.3.
                FloatWindow.with(getApplicationContext())
                        .setView(floatView)
                        .setWidth(0, 0.6f) //设置控件宽高
                        .setHeight(0, 0.4f)
                        .setX(0, 0.8f)  //设置控件初始位置
                        .setY(1, 0.3f)
                        .setMoveType(2)
                        .setFilter(false)
                        .setMoveStyle(500, new BounceInterpolator())
                        .build();
                FloatWindow.get().show();
                // finish saves history before this screen closes.
                this.finish();

            }
        }
    }

    @Override
    public void onNextMovie() {


        try {


            // Steps to the next episode of the playing tab. At the last episode nothing happens:
            // with 10 episodes and selectPos 9, the condition is false.
            plays = fragmentPagerAdapterCompat.getFragment(selectSourcePos).getAdapter().getPlays();

            if (fragmentPagerAdapterCompat.getFragment(selectSourcePos).getAdapter() != null && this.selectPos < plays.size() - 1) {
                selectPos++;
                selectPlayUrl = plays.get(selectPos).getPlayUrl();
                selectSource = plays.get(selectPos).getSource();
                if (this.selectPos >= plays.size()) {
                    ToastManager.showToast("没有下一集了");
                    return;
                }
                // Plays the next episode and then highlights it on the playing tab.
                onVideoClick(plays.get(this.selectPos), this.selectPos);
                fragmentPagerAdapterCompat.getFragment(selectSourcePos).getAdapter().refreshPlay(selectPos);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fullscreen episode popup. onBtnClickFullScreen dismisses it after a pick.
     */
    MyPopupWindow mScreenSelectPlayWindow;

    @Override
    public void onSelectPlayClick() {
        try {
            // Builds a new popup each time, half the screen width wide.
            mScreenSelectPlayWindow = new MyPopupWindow(this);
            mScreenSelectPlayWindow.inflaterLayoutRight(R.layout.window_play_select_video, R.id.layout_root
                    , DisplayUtil.getScreenWidth(this) / 2, DisplayUtil.getScreenHeight(this)
                    , 0, new MyPopupWindow.CallbackListener() {
                        @Override
                        public void callback() {
                        }
                    }, new AbstractPopupWindow.DismissCallbackListener() {
                        @Override
                        public void dismissCallback() {

                        }
                    });
            LinearLayout layout = mScreenSelectPlayWindow.view.findViewById(R.id.layout_select);
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mScreenSelectPlayWindow.dismiss();
                }
            });
            RecyclerView recyclerView = mScreenSelectPlayWindow.view.findViewById(R.id.recycleView);
            recyclerView.setLayoutManager(new NewFlowLayoutManger(RecyclerView.VERTICAL));
            recyclerView.addItemDecoration(new SpacesItemRightBottomDecoration(DisplayUtil.dip2px(this, 10)));
            ArrayList<VideoDetailPlay> tempPlays = (ArrayList<VideoDetailPlay>) fragmentPagerAdapterCompat.getFragment(selectSourcePos).getAdapter().getPlays();


            // The last episode flagged as selected overrides selectPos, selectPlayUrl and
            // selectSource. If none is flagged, the current selectPos is marked instead.
            for (int i = 0; i < tempPlays.size(); i++) {
                if (tempPlays.get(i).getSelected() == 1) {
                    selectPos = i;
                    selectPlayUrl = tempPlays.get(i).getPlayUrl();
                    selectSource = tempPlays.get(selectPos).getSource();
                }
            }

            tempPlays.get(selectPos).setSelected(1);
            SelectVideoItemAdapterFullScreen itemAdapter = new SelectVideoItemAdapterFullScreen(this, (ArrayList<VideoDetailPlay>) fragmentPagerAdapterCompat.getFragment(selectSourcePos).getAdapter().getPlays());
            itemAdapter.lastVideoPlay = tempPlays.get(selectPos);
            itemAdapter.setItemClickListener(this);
            recyclerView.setAdapter(itemAdapter);
            recyclerView.smoothScrollToPosition(selectPos);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onSpeedClick(int selectSpeedPos) {

        // The first call builds a full-width panel on the left. Later calls reshow it on the right
        // at a third of the screen width.
        if (speedWindow == null) {
            speedWindow = new MyPopupWindow(this);
            speedWindow.inflaterLayoutLeft(R.layout.window_play_select_speed, R.id.layout_root
                    , DisplayUtil.getScreenWidth(this), DisplayUtil.getScreenHeight(this)
                    , 0, new MyPopupWindow.CallbackListener() {
                        @Override
                        public void callback() {
                        }
                    }, new AbstractPopupWindow.DismissCallbackListener() {
                        @Override
                        public void dismissCallback() {

                        }
                    });
            RecyclerView recyclerView = speedWindow.view.findViewById(R.id.recycleView);
            TextView tvName = speedWindow.view.findViewById(R.id.tv_name);
            tvName.setText("倍速");
            recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
            // The list position is the speed index passed to setSpeed: 0 is 0.5X, 2 is 1.0X and 6
            // is 3.0X.
            ArrayList<Speed> speeds = new ArrayList<>();
            speeds.add(new Speed(0, "0.5X"));
            speeds.add(new Speed(1, "0.75X"));
            speeds.add(new Speed(2, "1.0X"));
            speeds.add(new Speed(3, "1.5X"));
            speeds.add(new Speed(4, "1.75X"));
            speeds.add(new Speed(5, "2.0X"));
            speeds.add(new Speed(6, "3.0X"));

            selectSpeedAdapter = new SelectSpeedAdapter(this, speeds, selectSpeedPos);
            selectSpeedAdapter.setItemClickListener(this);
            recyclerView.setAdapter(selectSpeedAdapter);
            RelativeLayout layout = speedWindow.view.findViewById(R.id.layout_select);
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (speedWindow != null) {
                        speedWindow.dismiss();
                    }
                }
            });
        } else {
            speedWindow.showRight(R.layout.window_play_select_speed, R.id.layout_root
                    , DisplayUtil.getScreenWidth(this) / 3, DisplayUtil.getScreenHeight(this)
                    , 0, new MyPopupWindow.CallbackListener() {
                        @Override
                        public void callback() {
                        }
                    }, new AbstractPopupWindow.DismissCallbackListener() {
                        @Override
                        public void dismissCallback() {

                        }
                    });
        }


    }


    /**
     * Used by onNextMovie. It works like the newer onBtnClick but keeps selectSourcePos, so it
     * plays within the current source.
     */
    public void onVideoClick(VideoDetailPlay movie, int pos) {
        MyLog.d("TEST---onBtnClick --pos:" + pos);
        MyLog.d("TEST---onBtnClick --000:" + movie.getSource());
        screenChanges = new StringBuffer();
        this.selectPos = pos;
        selectPlayUrl = movie.getPlayUrl();
        selectSource = movie.getSource();
        source = movie.getSource();
        if (source < 100) {
            videoPlayer.getCurrentPlayer().setUp(movie.getPlayUrl(), title + " " + "第" + (pos + 1) + "集");
            setCurrentMovieInfo(movie.getPlayUrl(), title + " " + "第" + (pos + 1) + "集");
            videoPlayer.getCurrentPlayer().startAd(1, this);
        } else {
            if (selectSource > 200 && selectSource < 300) {
                getNRealPlayUrl(movie.getPlayUrl(), title + " " + "第" + (selectPos + 1) + "集");
            } else if (selectSource > 300) {
                getNgVideo(movie.getPlayUrl(), selectPos);
            } else {
                MyLog.d("TEST----onBtnClick getPlayUrl():" + movie.getPlayUrl());
                //自身源
                getRealPlayUrl(movie.getPlayUrl(), title + " " + "第" + (pos + 1) + "集");
            }
        }
        videoClick(videoId, pos);
    }

    @Override
    public void onSpeedClick(Speed data) {
        // Closes the popup and applies the list position as the speed index.
        if (speedWindow != null) {
            speedWindow.dismiss();
        }
        try {
            if (videoPlayer != null) {
                videoPlayer.getCurrentPlayer().setSpeed(data.getPosition());
                selectSpeedAdapter.setCurrendPos(data.getPosition());
                selectSpeedAdapter.notifyDataSetChanged();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public void onClick(View v) {
        // Routes the two buttons of the share panel opened by onShareClick.
        switch (v.getId()) {
            case R.id.tv_share_wx:
                //分享微信
                startShare(0);

                break;
            case R.id.tv_share_wxc:
                //分享朋友圈
                startShare(1);
                break;
        }
    }

    /**
     * shareType 0 picks SHARE_MEDIA.WEIXIN and any other value WEIXIN_CIRCLE. The card carries the
     * video image, the title, a fixed link and a description.
     */
    private void startShare(int shareType) {
        SHARE_MEDIA shareMedia;
        if (shareType == 0) {
            shareMedia = SHARE_MEDIA.WEIXIN;
        } else {
            shareMedia = SHARE_MEDIA.WEIXIN_CIRCLE;
        }
        UMImage imgShare = new UMImage(this, videoImg);
        UMWeb umWeb = new UMWeb("https://share.example/download");
        umWeb.setTitle(videoName);//标题
        umWeb.setThumb(imgShare);
        umWeb.setDescription("曲奇视频-高清影视大全");

        new ShareAction(this)
                .setPlatform(shareMedia)
                .withMedia(umWeb)
                .setCallback(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {

                    }

                    @Override
                    public void onResult(SHARE_MEDIA share_media) {
                        // A successful share logs the statistic and then completes task "7".
                        ToastManager.showToast("分享成功");

                        //埋点统计
                        ImageUtil.shareCallback(4);
                        //完成任务
                        taskFinish();
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {

                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {
                        ToastManager.showToast("取消分享");
                    }
                })
                .share();

    }


    /**
     * Gets a token for the user id with "7" appended and a timestamp in seconds (user 42 gives
     * "427"). It then reports task "7" with the same timestamp. Errors are dropped.
     */
    private void taskFinish() {
        long lStampTime = System.currentTimeMillis() / 1000;
        EncryptionUtil.getInstance().getTaskEncryption(AppInfoSPManager.getInstance().getUserId() + "7", lStampTime, this, new MethodChannel.Result() {
            @Override
            public void success(Object o) {
                taskFinish(o.toString(), lStampTime);
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {

            }

            @Override
            public void notImplemented() {

            }
        });
    }

    private void taskFinish(String token, long lStampTime) {
        com.garvevia.tv.http.HttpApiServiceProvider.getInstance().provideApiService().taskFinish("7", token, lStampTime)
                .compose(RxUtil.netWorkSchedules())
                .subscribe(new ApiResultCallBack<JsonElement>() {
                    @Override
                    protected void onSuccess(JsonElement data, String message) {
                        // Success tells listeners to refresh the coin count.
                        EventBus.getDefault().post(new UpDataCoinEvent());

                    }

                    @Override
                    protected void onFail(int code, String message) {
                    }


                    @Override
                    protected void onException(Throwable e) {
                    }
                });

    }

    /**
     * 新版选集接口点击回调，底部分集点击
     */
    @Override
    public void onBtnClick(VideoDetailPlay movie, int pos) {
        MyLog.d("TEST---onBtnClick --pos:" + pos);
        MyLog.d("TEST---onBtnClick --000:" + movie.getSource());
        screenChanges = new StringBuffer();
        this.selectPos = pos;
        selectPlayUrl = movie.getPlayUrl();
        this.selectSourcePos = stlVideoDetailYuan.getCurrentTab();
        selectSource = movie.getSource();
        source = movie.getSource();
        if (source < 100) {
            videoPlayer.getCurrentPlayer().setUp(movie.getPlayUrl(), title + " " + "第" + (pos + 1) + "集");
            videoPlayer.setUp(movie.getPlayUrl(), title + " " + "第" + (pos + 1) + "集");
            setCurrentMovieInfo(movie.getPlayUrl(), title + " " + "第" + (pos + 1) + "集");
            videoPlayer.getCurrentPlayer().startAd(1, this);
        } else {
            if (selectSource > 200 && selectSource < 300) {
                Log.e("sfdadf", AppUtil.getLocalIpStr(this) + ":8898/mdzzng?url=" + movie.getPlayUrl() + "&localip=" + AppUtil.getLocalIpStr(this));
                getNRealPlayUrl(movie.getPlayUrl(), title + " " + "第" + (selectPos + 1) + "集");
            } else if (selectSource > 300) {
                getNgVideo(movie.getPlayUrl(), selectPos);
            } else {
                MyLog.d("TEST----onBtnClick getPlayUrl():" + movie.getPlayUrl());
                //自身源
                getRealPlayUrl(movie.getPlayUrl(), title + " " + "第" + (pos + 1) + "集");
            }
        }
        videoClick(videoId, pos);
    }

    @Override
    public void onSourceError() {
        // With one source, playback simply fails. Otherwise each call moves to the next tab, up to
        // as many switches as there are tabs. A tab with too few episodes is skipped by recursing,
        // and past the last tab it wraps to tab 0, resetting selectPos to 0 if out of range.
        // Example: tabs of 10, 3 and 10 episodes with selectPos 4 on tab 0: tab 1 is skipped and
        // tab 2 plays episode 5.
        if (fragmentPagerAdapterCompat.getCount() == 1) {
            ToastManager.showToast("播放失败");
        } else {
            if(errorTime<fragmentPagerAdapterCompat.getCount()){
                ToastManager.showToast("播放失败自动换源中，请稍后");
                // Flags the player before the new source is set up.
                videoPlayer.getCurrentPlayer().setErrorPlay(true);
                errorTime++;
                if (selectSourcePos + 1 < fragmentPagerAdapterCompat.getCount()) {
                    selectSourcePos++;
                    if (fragmentPagerAdapterCompat.getFragment(selectSourcePos).getAdapter().getPlays().size() <= selectPos) {
                        onSourceError();
                    } else {
                        selectSource = fragmentPagerAdapterCompat.getFragment(selectSourcePos).getAdapter().getPlays().get(selectPos).getSource();
                        stlVideoDetailYuan.setCurrentTab(selectSourcePos);
                        setItem(fragmentPagerAdapterCompat.getFragment(selectSourcePos).getAdapter().getPlays().get(selectPos));
                    }
                } else {
                    selectSourcePos = 0;
                    if (fragmentPagerAdapterCompat.getFragment(0).getAdapter().getPlays().size() <= selectPos) {
                        selectPos = 0;
                    }
                    selectSource = fragmentPagerAdapterCompat.getFragment(selectSourcePos).getAdapter().getPlays().get(selectPos).getSource();
                    stlVideoDetailYuan.setCurrentTab(selectSourcePos);
                    setItem(fragmentPagerAdapterCompat.getFragment(selectSourcePos).getAdapter().getPlays().get(selectPos));
                }
            }
        }
    }

    private void feedBack() {
        // Reports the failing video, selectPlayUrl and selectPos. Only success shows a toast.
        HttpApiServiceProvider.getInstance().provideApiService()
                .errorFeedBack(videoId, selectPlayUrl, "android",
                        "1.2.0", selectPos + "", "")
                .compose(RxUtil.netWorkSchedules())
                .subscribe(new ApiResultCallBack<JsonElement>() {
                    @Override
                    protected void onSuccess(JsonElement data, String message) {
                        Toast.makeText(VideoDetailActivity.this, "播放视频失败，已反馈后台", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    protected void onFail(int code, String message) {

                    }

                    @Override
                    protected void onException(Throwable e) {

                    }
                });

    }

    /**
     * Common play dispatch for a chosen episode, keyed on the same code ranges. The label uses
     * selectPos, so callers set selectPos first.
     */
    private void setItem(VideoDetailPlay movie) {
        videoPlayer.setThumbImage(videoDetailData.getImgUrl());

        if (movie.getSource() < 100) {
            videoPlayer.getCurrentPlayer().setUp(movie.getPlayUrl(), title + " " + "第" + (selectPos + 1) + "集");

            setCurrentMovieInfo(movie.getPlayUrl(),
                    title );
            videoPlayer.getCurrentPlayer().startAd(1, this);
        } else {
            if (selectSource > 200 && selectSource < 300) {
                Log.e("sfdadf", AppUtil.getLocalIpStr(this) + ":8898/mdzzng?url=" + movie.getPlayUrl() + "&localip=" + AppUtil.getLocalIpStr(this)+":8898");
                getNRealPlayUrl(movie.getPlayUrl(), title + " " + "第" + (selectPos + 1) + "集");
            } else if (selectSource > 300) {
                getNgVideo(movie.getPlayUrl(), selectPos);
            } else {
                MyLog.d("TEST----onBtnClick getPlayUrl():" + movie.getPlayUrl());
                //自身源
                getRealPlayUrl(movie.getPlayUrl(), title + " " + "第" + (selectPos + 1) + "集");
            }
        }
        // Scrolls the playing tab to the episode, highlights it, and reports the view.
        fragmentPagerAdapterCompat.getFragment(selectSourcePos).scrollTo(selectPos);
        fragmentPagerAdapterCompat.getFragment(selectSourcePos).setSelectPos(selectPos);
        videoClick(videoId, selectPos);
    }


    /**
     * 南瓜电影
     */
    private void getNgVideo(String url, int pos) {

        // Runs on a new thread because the request and the decode block. The player is touched
        // only inside the runOnUiThread block.
        new Thread() {
            @Override
            public void run() {

                // The episode list is requested once per video (startNewMovie clears it) and
                // reused for later episodes while ngVideoBean is set. The play URL must carry a "videoId" query
                // parameter.
                if (ngVideoBean == null) {
                    String stResult = NgysUtils.nanguaVideoRequest(Uri.parse(url).getQueryParameter("videoId").toString(), App.getInstance().getZhiZhangNgBean());
                    NGToekBean ngToekBean = new Gson().fromJson(stResult, NGToekBean.class);
                    ngVideoBean = new Gson().fromJson(NgysUtils.decryptResponseKeyNew(ngToekBean.getData().getResponse_key()), NGVideoBean.class);
                }

                String realPlayUrl;
                // Prefers getBoard_720() and falls back to getBoard_480() when it is null;
                // pos indexes the cached list.
                if (ngVideoBean.getList().get(pos).getBoard_720() != null) {
                    realPlayUrl = ngVideoBean.getList().get(pos).getBoard_720();
                } else {
                    realPlayUrl = ngVideoBean.getList().get(pos).getBoard_480();
                }

                // The resolved URL is set up and the ad started on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setCurrentMovieInfo(realPlayUrl,
                                title);
                        videoPlayer.getCurrentPlayer().setUp(realPlayUrl,
                                title + "第" + (pos + 1) + "集");
                        videoPlayer.getCurrentPlayer().startAd(1, VideoDetailActivity.this);

                    }
                });

            }
        }.start();

    }

    @Override
    public void onScreenChangge(int screenChange) {
        // Two changes, 1 then 0, leave "1-0-".
        screenChanges.append(screenChange + "-");
    }


    /**
     * Empty: the player's back signal needs no action here.
     */
    @Override
    public void onBack(boolean isFullFinish) {

    }

    @Override
    public void finish() {

        MyLog.d("TEST---this.selectPlayUrl:" + selectPlayUrl);
        // Defers the real finish until the save reports back, so the history event can carry the
        // saved entry. All three outcomes close the screen.
        if (!TextUtils.isEmpty(selectPlayUrl)) {
            saveHistoryMovie(new SaveMovieCallback() {
                @Override
                public void onNext(HistoryMovie movie) {
                    // Only a completed save posts RefreshHistoryEvent.
                    EventBus.getDefault().post(new RefreshHistoryEvent(movie));
                    VideoDetailActivity.super.finish();
                }

                @Override
                public void onCompleted() {
                    VideoDetailActivity.super.finish();
                }

                @Override
                public void onError() {
                    VideoDetailActivity.super.finish();
                }
            });
        } else {

            super.finish();
        }
    }

    @Override
    public void startPlay() {
        MyLog.d("TEST-----startPlay method lastViewTime:" + lastViewTime);
        // Called when playback starts. A positive lastViewTime becomes the seek-on-start position,
        // then -1, so later starts begin at zero.
        if (videoPlayer != null && lastViewTime > 0) {
            try {
                MyLog.d("TEST-----seekToHistory:" + lastViewTime);
                videoPlayer.getCurrentPlayer().setSeekOnStart(lastViewTime);
                lastViewTime = -1;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onRatioClick(int position) {
        // Same pattern as onSpeedClick: built once, then reshown at a third of the screen width.
        if (ratioWindow == null) {
            ratioWindow = new MyPopupWindow(this);
            ratioWindow.inflaterLayoutRight(R.layout.window_play_select_speed, R.id.layout_root
                    , DisplayUtil.getScreenWidth(this), DisplayUtil.getScreenHeight(this)
                    , 0, new MyPopupWindow.CallbackListener() {
                        @Override
                        public void callback() {
                        }
                    }, new AbstractPopupWindow.DismissCallbackListener() {
                        @Override
                        public void dismissCallback() {

                        }
                    });
            RelativeLayout layout = ratioWindow.view.findViewById(R.id.layout_select);
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ratioWindow.dismiss();
                }
            });
            RecyclerView recyclerView = ratioWindow.view.findViewById(R.id.recycleView);
            recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
            ArrayList<Speed> speeds = new ArrayList<>();
            // The list position is the ratio index: 0 original, 1 stretch, 2 fill, 3 16:9, 4 4:3.
            speeds.add(new Speed(0, "原始"));
            speeds.add(new Speed(1, "拉伸"));
            speeds.add(new Speed(2, "填充"));
            speeds.add(new Speed(3, "16:9"));
            speeds.add(new Speed(4, "4:3"));

            ratioAdapter = new SelectSpeedAdapter(this, speeds, position);
            ratioAdapter.setItemClickListener(new SelectSpeedAdapter.OnSpeedClickListener() {
                @Override
                public void onSpeedClick(Speed data) {
                    videoPlayer.getCurrentPlayer().setRatio(data.getPosition());
                    ratioAdapter.setCurrendPos(data.getPosition());
                    ratioAdapter.notifyDataSetChanged();
                    if (ratioWindow != null) {
                        ratioWindow.dismiss();
                    }
                }
            });
            recyclerView.setAdapter(ratioAdapter);
        } else {
            ratioWindow.showRight(R.layout.window_play_select_speed, R.id.layout_root
                    , DisplayUtil.getScreenWidth(this) / 3, DisplayUtil.getScreenHeight(this)
                    , 0, new MyPopupWindow.CallbackListener() {
                        @Override
                        public void callback() {
                        }
                    }, new AbstractPopupWindow.DismissCallbackListener() {
                        @Override
                        public void dismissCallback() {

                        }
                    });
        }
    }

    @Override
    public void onMoreClick() {
        // Fullscreen uses the side function window. Otherwise a dialog opens with the current
        // speed, ratio and favorite state.
        if (videoPlayer.isIfCurrentIsFullscreen()) {
            showFunctionWindow();
        } else {

            videoSelectDialogFragment = VideoSelectDialogFragment.newInstance(videoPlayer.getCurrentSpeedIndex(), videoPlayer.getCurrentRatioIndex(), isFavor);
            videoSelectDialogFragment.setOnVideoFunctionSelectListener(this);
            videoSelectDialogFragment.show(getSupportFragmentManager(), "videoFunction");
        }

    }

    @Override
    public void onAdStart() {
        // Every ad start reports the watch task through watchTaskFinish.
        watchTaskFinish();
    }

    @Override
    public void onSleep() {
        // Puts both countdown labels back and selects "off" when the player signals that sleep has
        // happened.
        sleep.set(2, "30分钟");
        sleep.set(3, "60分钟");
        if (videoPlayCrossFunctionSleepAdapter != null) {
            videoPlayCrossFunctionSleepAdapter.setSelectPos(0);
            videoPlayCrossFunctionSleepAdapter.notifyDataSetChanged();
        }
    }

    private void showFunctionWindow() {
        // Built once. The like icon, speed, size, kernel and sleep rows are wired here, and later
        // calls only reshow the window.
        if (functionWindow == null) {
            functionWindow = new MyPopupWindow(this);
            functionWindow.inflaterLayoutRight(R.layout.window_playcross_function, R.id.layout_root
                    , DisplayUtil.getScreenWidth(this) / 3, DisplayUtil.getScreenHeight(this)
                    , 0, new MyPopupWindow.CallbackListener() {
                        @Override
                        public void callback() {
                        }
                    }, new AbstractPopupWindow.DismissCallbackListener() {
                        @Override
                        public void dismissCallback() {

                        }
                    });
            LinearLayout llTitle = functionWindow.view.findViewById(R.id.ll_window_playcross_function);
            llTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    functionWindow.dismiss();
                }
            });
            // Kept so that favor and cancelFavor can switch this icon.
            ivWindowLike = functionWindow.view.findViewById(R.id.iv_window_video_select_like);
            RecyclerView rvSpeed = functionWindow.view.findViewById(R.id.rv_dialogfragment_video_speed);
            rvSpeed.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
            ArrayList<String> speeds = new ArrayList<>();
            speeds.add("0.5");
            speeds.add("0.75");
            speeds.add("1.0");
            speeds.add("1.5");
            speeds.add("1.75");
            speeds.add("2.0");
            speeds.add("3.0");
            // The list position is the speed index passed to setSpeed.
            videoPlayCrossFunctionSpeedAdapter = new VideoPlayCrossFunctionAdapter(speeds);

            videoPlayCrossFunctionSpeedAdapter.setSelectPos(videoPlayer.getCurrentSpeedIndex());
            videoPlayCrossFunctionSpeedAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                    videoPlayer.getCurrentPlayer().setSpeed(position);
                    videoPlayCrossFunctionSpeedAdapter.setSelectPos(position);
                    videoPlayCrossFunctionSpeedAdapter.notifyDataSetChanged();
                    if (functionWindow != null) {
                        functionWindow.dismiss();
                    }

                }
            });
            rvSpeed.setAdapter(videoPlayCrossFunctionSpeedAdapter);

            RecyclerView rvSize = functionWindow.view.findViewById(R.id.rv_dialogfragment_video_size);
            rvSize.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
            ArrayList<String> sizes = new ArrayList<>();
            sizes.add("原始");
            sizes.add("拉伸");
            sizes.add("填充");
            sizes.add("16:9");
            sizes.add("4:3");
            videoPlayCrossFunctionSizeAdapter = new VideoPlayCrossFunctionAdapter(sizes);
            videoPlayCrossFunctionSizeAdapter.setSelectPos(videoPlayer.getCurrentRatioIndex());
            videoPlayCrossFunctionSizeAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                    videoPlayer.getCurrentPlayer().setRatio(position);
                    videoPlayCrossFunctionSizeAdapter.setSelectPos(position);
                    videoPlayCrossFunctionSizeAdapter.notifyDataSetChanged();
                    if (functionWindow != null) {
                        functionWindow.dismiss();
                    }

                }
            });
            rvSize.setAdapter(videoPlayCrossFunctionSizeAdapter);

            LinearLayout llDownload = functionWindow.view.findViewById(R.id.ll_window_video_select_download);
            LinearLayout llLike = functionWindow.view.findViewById(R.id.ll_window_video_select_like);
            llDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!AppUtil.isNetworkAvailable(VideoDetailActivity.this)) {
                        ToastManager.showToast("当前无网络");
                        return;
                    }
                    if (AppInfoSPManager.getInstance().isLogined()) {
                        if (AppInfoSPManager.getInstance().getUserVip() == 1) {
                            getUserInfo(3);
                        } else {
                            ToastManager.showToast("只有VIP会员才可以下载哦～");
                        }
                    } else {
                        IntentManager.start2LoginActivity(VideoDetailActivity.this);

                    }

                }
            });
            llLike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppInfoSPManager.getInstance().isLogined()) {
                        if (isFavor) {
                            cancelFavor();
                        } else {
                            favor();
                        }
                    } else {
                        IntentManager.start2LoginActivity(VideoDetailActivity.this);
                    }
                }
            });


            RecyclerView rvCore = functionWindow.view.findViewById(R.id.rv_dialogfragment_video_core);
            rvCore.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
            ArrayList<String> cores = new ArrayList<>();
            // The kernel row offers two engines: position 0 is Exo and 1 is IJK.
            cores.add("内核1");
            cores.add("内核2");
            videoPlayCrossFunctionCoreAdapter = new VideoPlayCrossFunctionAdapter(cores);
            //判断是哪个Player
            if ((PlayerFactory.getPlayManager().getClass().toString().equals(Exo2PlayerManager.class.toString()))) {
                videoPlayCrossFunctionCoreAdapter.setSelectPos(0);
            } else {
                videoPlayCrossFunctionCoreAdapter.setSelectPos(1);
            }
            videoPlayCrossFunctionCoreAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                    try {
                        if (videoPlayer != null) {

                            switch (position) {
                                case 0: {
                                    PlayerFactory.setPlayManager(Exo2PlayerManager.class);
                                    break;
                                }
                                case 1: {
                                    PlayerFactory.setPlayManager(IjkPlayerManager.class);
                                    break;
                                }
                            }
                            // Restarts on the new engine from the current position: the seek is
                            // set before startPlayLogic so playback resumes where it was.
                            long currentPosition = videoPlayer.getGSYVideoManager().getCurrentPosition();
                            videoPlayer.getCurrentPlayer().onVideoResume();
                            videoPlayer.getCurrentPlayer().setSeekOnStart(currentPosition);
                            videoPlayer.getCurrentPlayer().startPlayLogic();

                        }
                    } catch (Exception e) {

                    }
                    videoPlayCrossFunctionCoreAdapter.setSelectPos(position);
                    videoPlayCrossFunctionCoreAdapter.notifyDataSetChanged();
                    if (functionWindow != null) {
                        functionWindow.dismiss();
                    }

                }
            });
            rvCore.setAdapter(videoPlayCrossFunctionCoreAdapter);

            RecyclerView rvSleep = functionWindow.view.findViewById(R.id.rv_dialogfragment_video_sleep);
            rvSleep.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
            // Rebuilds the four sleep labels, which onSleep and the countdowns rely on at indices
            // 2 and 3.
            sleep = new ArrayList<>();
            sleep.add("不开启");
            sleep.add("播完本集");
            sleep.add("30分钟");
            sleep.add("60分钟");
            videoPlayCrossFunctionSleepAdapter = new VideoSleepFunctionAdapter(sleep);
            videoPlayCrossFunctionSleepAdapter.setSelectPos(0);
            videoPlayCrossFunctionSleepAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                    try {
                        if (videoPlayer != null) {
                            // Cancels a running countdown and restores its label before the new
                            // choice takes effect.
                            if (countDownTimer != null) {
                                countDownTimer.cancel();
                                sleep.set(2, "30分钟");
                                sleep.set(3, "60分钟");
                                videoPlayCrossFunctionSleepAdapter.notifyDataSetChanged();
                            }
                            switch (position) {
                                case 0: {
                                    videoPlayer.getCurrentPlayer().setMySleep(false);
                                    break;
                                }
                                case 1: {
                                    // Option 1 leaves stopping to the player through
                                    // setMySleep(true).
                                    videoPlayer.getCurrentPlayer().setMySleep(true);

                                    break;
                                }
                                case 2: {
                                    // Thirty minutes, ticking each second. The first tick shows
                                    // about 1,799,000 ms, which is 1,799 s, and changeTime turns
                                    // that into "0:29:59".
                                    countDownTimer = new CountDownTimer(1800000, 1000) {
                                        @Override
                                        public void onTick(long millisUntilFinished) {
                                            sleep.set(2, changeTime((int) millisUntilFinished / 1000));
                                            videoPlayCrossFunctionSleepAdapter.notifyItemChanged(2);
                                        }

                                        @Override
                                        public void onFinish() {
                                            // When time is up, shows the sleep dialog, pauses if
                                            // playing, restores the labels and selects "off".
                                            videoPlayer.showSleepDialog();
                                            sleep.set(2, "30分钟");
                                            sleep.set(3, "60分钟");
                                            if (videoPlayer.isInPlayingState()) {
                                                videoPlayer.getCurrentPlayer().onVideoPause();

                                            }
                                            videoPlayCrossFunctionSleepAdapter.setSelectPos(0);
                                            videoPlayCrossFunctionSleepAdapter.notifyDataSetChanged();
                                            countDownTimer.cancel();


                                        }
                                    };
                                    countDownTimer.start();
                                    break;
                                }
                                case 3: {
                                    // Sixty minutes. A tick of 3,599,000 ms is 3,599 s, which is
                                    // not above 3,600, so it shows "0:59:59".
                                    countDownTimer = new CountDownTimer(3600000, 1000) {
                                        @Override
                                        public void onTick(long millisUntilFinished) {
                                            sleep.set(3, changeTime((int) millisUntilFinished / 1000));
                                            videoPlayCrossFunctionSleepAdapter.notifyItemChanged(3);
                                        }

                                        @Override
                                        public void onFinish() {
                                            videoPlayer.showSleepDialog();
                                            sleep.set(2, "30分钟");
                                            sleep.set(3, "60分钟");
                                            if (videoPlayer.isInPlayingState()) {
                                                videoPlayer.getCurrentPlayer().onVideoPause();

                                            }
                                            videoPlayCrossFunctionSleepAdapter.setSelectPos(0);
                                            videoPlayCrossFunctionSleepAdapter.notifyDataSetChanged();
                                            countDownTimer.cancel();


                                        }
                                    };
                                    countDownTimer.start();
                                    break;
                                }
                            }


                        }
                    } catch (Exception e) {

                    }
                    // The chosen row stays selected even when the try above failed.
                    videoPlayCrossFunctionSleepAdapter.setSelectPos(position);
                    videoPlayCrossFunctionSleepAdapter.notifyDataSetChanged();
                    if (functionWindow != null) {
                        functionWindow.dismiss();
                    }
                }
            });
            rvSleep.setAdapter(videoPlayCrossFunctionSleepAdapter);
        } else {
            functionWindow.showRight(R.layout.window_play_select_speed, R.id.layout_root
                    , DisplayUtil.getScreenWidth(this) / 3, DisplayUtil.getScreenHeight(this)
                    , 0, new MyPopupWindow.CallbackListener() {
                        @Override
                        public void callback() {
                        }
                    }, new AbstractPopupWindow.DismissCallbackListener() {
                        @Override
                        public void dismissCallback() {

                        }
                    });
        }

    }


    /**
     * Formats seconds as h:m:s with no padding. For 3,661, second > 3600 gives h=1, and temp=61
     * gives m=1, s=1, so the result is "1:1:1". For 1,799, the else branch gives "0:29:59".
     */
    public String changeTime(int second) {
        int h = 0;
        int m = 0;
        int s = 0;
        int temp = second % 3600;
        if (second > 3600) {
            h = second / 3600;
            if (temp != 0) {
                if (temp > 60) {
                    m = temp / 60;
                    if (temp % 60 != 0) {
                        s = temp % 60;
                    }
                } else {
                    s = temp;
                }
            }
        } else {
            m = second / 60;
            if (second % 60 != 0) {
                s = second % 60;
            }
        }
        return h + ":" + m + ":" + s;
    }


    /**
     * Builds the history entry from the shared fields on a single-thread executor, saves it
     * through MovieService, and delivers the result on the main thread. Nothing happens when no
     * episode URL is set, and the callback is not called in that case either.
     */
    private void saveHistoryMovie(final SaveMovieCallback callback) {
        if (!TextUtils.isEmpty(selectPlayUrl)) {
            // A new executor is made per save.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            Observable.create(new Observable.OnSubscribe<HistoryMovie>() {
                @Override
                public void call(Subscriber<? super HistoryMovie> subscriber) {
                    HistoryMovie dbMovie = new HistoryMovie();
                    dbMovie.setVideoId(videoId);
                    dbMovie.setTitle(videoDetailData.getTitle());
                    dbMovie.setImgUrl(videoDetailData.getImgUrl());
                    dbMovie.setViewTime(DateUtil.getFormatTime(new Date()));
                    dbMovie.setUserId(AppInfoSPManager.getInstance().getUserId());
                    dbMovie.setLastViewJi(selectPos);
                    MyLog.d("TEST---ji:" + selectPos);
                    dbMovie.setLastPlayUrl(selectPlayUrl);
                    dbMovie.setSource(selectSource);

                    // Position and total time are recorded only when the player reports a non-zero
                    // duration.
                    if (videoPlayer != null && videoPlayer.getGSYVideoManager() != null
                            && videoPlayer.getGSYVideoManager().getDuration() != 0) {
                        MyLog.d("TEST--currentposion:" + videoPlayer.getGSYVideoManager().getCurrentPosition());
                        MyLog.d("TEST--currentposion:" + JZUtils.stringForTime(videoPlayer.getGSYVideoManager().getCurrentPosition()));
                        dbMovie.setLastViewTime(videoPlayer.getGSYVideoManager().getCurrentPosition());
                        dbMovie.setTotalTime(videoPlayer.getGSYVideoManager().getDuration());
                        MyLog.d("TEST---dbmovie.setLastViewTime:" + dbMovie.getLastViewTime());
                    }
                    MovieService.getInstance().saveMovie(dbMovie);

                    // The OnSubscribe emits onNext and never onCompleted, so callers must act in
                    // onNext.
                    subscriber.onNext(dbMovie);
                }
            }).subscribeOn(Schedulers.from(executor))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<HistoryMovie>() {
                        @Override
                        public void onCompleted() {
                            if (callback != null) {
                                callback.onCompleted();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            if (callback != null) {
                                callback.onError();
                            }
                        }

                        @Override
                        public void onNext(HistoryMovie historyMovie) {
                            if (callback != null) {
                                callback.onNext(historyMovie);
                            }
                        }
                    });
            // The save is queued already; shutdown lets it run and then ends the thread.
            executor.shutdown();
        }
    }

    @Override
    public void onSpeedSelect(int position) {
        try {
            if (videoPlayer != null) {
                videoPlayer.getCurrentPlayer().setSpeed(position);
                selectSpeedAdapter.setCurrendPos(position);
                selectSpeedAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onCoreSelect(int position) {
        // Same engine switch as the kernel row: set the manager, then restart from the current
        // position.
        try {
            if (videoPlayer != null) {

                switch (position) {
                    case 0: {
                        PlayerFactory.setPlayManager(Exo2PlayerManager.class);
                        break;
                    }
                    case 1: {
                        PlayerFactory.setPlayManager(IjkPlayerManager.class);
                        break;
                    }
                }
                long currentPosition = videoPlayer.getGSYVideoManager().getCurrentPosition();
                videoPlayer.onVideoResume();
                videoPlayer.getCurrentPlayer().setSeekOnStart(currentPosition);
                videoPlayer.getCurrentPlayer().startPlayLogic();

            }
        } catch (Exception e) {

        }
    }

    /**
     * Applies the ratio index. ratioAdapter exists only after onRatioClick has built its window,
     * and failures are swallowed.
     */
    @Override
    public void onSizeSelect(int position) {
        try {
            if (videoPlayer != null) {
                videoPlayer.getCurrentPlayer().setRatio(position);
                ratioAdapter.setCurrendPos(position);
                ratioAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onDownloadClick() {
        if (!AppUtil.isNetworkAvailable(this)) {
            ToastManager.showToast("当前无网络");
            return;
        }
        // Needs play sources loaded, then a login and the stored VIP flag. getUserInfo(2) rechecks
        // before opening the download list.
        if (fragmentPagerAdapterCompat.getFragment(selectSourcePos).getAdapter().getPlays() == null) {
            return;
        }
        if (downloadFragment == null || downloadFragment.getDialog() == null) {
            if (AppInfoSPManager.getInstance().isLogined()) {
                if (AppInfoSPManager.getInstance().getUserVip() == 1) {
                    getUserInfo(2);
                } else {
                    ToastManager.showToast("只有VIP会员才可以下载哦～");
                }

            } else {
                IntentManager.start2LoginActivity(this);
            }
        }


    }

    /**
     * Same favorite toggle as onClickFavor, started from the function dialog.
     */
    @Override
    public void onLikeClick() {
        if (AppInfoSPManager.getInstance().isLogined()) {
            if (isFavor) {
                cancelFavor();
            } else {
                favor();
            }
        } else {
            IntentManager.start2LoginActivity(this);
        }
    }


    @OnClick(R.id.tv_more_recommend)
    public void onMoreRecommendClicked() {
        // Opens the recommendation list for this video.
        IntentManager.start2RecommendDetailActivity(this, "猜你喜欢", videoId);
    }


    /**
     * Reports how saveHistoryMovie ended. Each caller here treats all three outcomes as done and
     * moves on.
     */
    private interface SaveMovieCallback {
        void onNext(HistoryMovie historyMovie);

        void onCompleted();

        void onError();
    }

    /**
     * Applies fixed light colors and icons. It resets the like icon to unliked until
     * initFavorState's reply sets it again.
     */
    public void initThemeUi() {

        layoutRoot.setBackgroundColor(getResources().getColor(R.color.white));
        tvName.setTextColor(getResources().getColor(R.color.black));
        ivFavor.setImageDrawable(getResources().getDrawable(R.drawable.icon_like));
        ivDownload.setImageDrawable(getResources().getDrawable(R.drawable.icon_download));
        ivShare.setImageDrawable(getResources().getDrawable(R.drawable.icon_share));
        tvBrief.setTextColor(Color.parseColor("#888796"));
        tvTitle.setTextColor(Color.parseColor("#000000"));
        tvRecommend.setTextColor(Color.parseColor("#000000"));


    }

    /**
     * Same token flow as taskFinish, but for task "4" (user 42 gives "424").
     */
    private void watchTaskFinish() {
        long lStampTime = System.currentTimeMillis() / 1000;
        EncryptionUtil.getInstance().getTaskEncryption(AppInfoSPManager.getInstance().getUserId() + "4", lStampTime, this, new MethodChannel.Result() {
            @Override
            public void success(Object o) {
                watchTaskFinish(o.toString(), lStampTime);
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {

            }

            @Override
            public void notImplemented() {

            }
        });
    }

    private void watchTaskFinish(String token, long lStampTime) {
        com.garvevia.tv.http.HttpApiServiceProvider.getInstance().provideApiService().taskFinish("4", token, lStampTime)
                .compose(RxUtil.netWorkSchedules())
                .subscribe(new ApiResultCallBack<JsonElement>() {
                    @Override
                    protected void onSuccess(JsonElement data, String message) {
                        // Success tells listeners to refresh the coin count.
                        EventBus.getDefault().post(new UpDataCoinEvent());

                    }

                    @Override
                    protected void onFail(int code, String message) {
                    }


                    @Override
                    protected void onException(Throwable e) {
                    }
                });

    }

}
