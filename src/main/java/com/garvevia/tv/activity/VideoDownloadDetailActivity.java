/*
 * Plays one downloaded episode of a video from a local path, fills the detail page around it, and
 * records where the viewer stopped. onCreate reads the intent extras, sets up the player, asks for
 * the favorite state and calls getMovie. getMovie loads the details from the server when online or
 * rebuilds them from the stored download record when offline. setData then fills the texts and
 * startPlayLocalMovie starts the local file, resuming from history when the episode matches.
 * Episode picks arrive through adapter callbacks and EventBus: sources below 100 play their URL
 * directly, and the others go through getRealPlayUrl, which signs, posts and decodes through a
 * Flutter method channel. finish and onNewIntent first write the history row and download progress
 * on a worker thread through saveHistoryMovie, and go on only when it reports back.
 */
package com.garvevia.tv.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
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

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.jzvd.JZDataSource;
import cn.jzvd.JZUtils;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.garvevia.tv.App;
import com.garvevia.tv.R;
import com.garvevia.tv.adapter.SelectSpeedAdapter;
import com.garvevia.tv.adapter.SelectVideoItemAdapterFullScreen;
import com.garvevia.tv.adapter.SelectVideoItemAdapterPortrait;
import com.garvevia.tv.adapter.VideoDetailCommentAdapter;
import com.garvevia.tv.adapter.VideoDownloadDetailRecommendMovieAdapter;
import com.garvevia.tv.adapter.VideoPlayAdapter1;
import com.garvevia.tv.adapter.VideoPlayCrossFunctionAdapter;
import com.garvevia.tv.adapter.VideoSleepFunctionAdapter;
import com.garvevia.tv.bean.HomeMovie;
import com.garvevia.tv.bean.ParsedVideoUrlList;
import com.garvevia.tv.bean.SendToFlutterBean;
import com.garvevia.tv.bean.Speed;
import com.garvevia.tv.bean.TvVideoDetailPlay;
import com.garvevia.tv.bean.VideoDeitailSuggestResult;
import com.garvevia.tv.bean.VideoDetail;
import com.garvevia.tv.bean.VideoDetailComment;
import com.garvevia.tv.bean.VideoDetailPlay;
import com.garvevia.tv.dialogfragment.VideoSelectDialogFragment;
import com.garvevia.tv.event.MethodChannelPlugin;
import com.garvevia.tv.event.RefreshDownloadedEvent;
import com.garvevia.tv.event.RefreshHistoryEvent;
import com.garvevia.tv.event.VideoPlayEvent1;
import com.garvevia.tv.fragment.SelectVideoItemDownloadFragment;
import com.garvevia.tv.fragment.SelectVideoItemFragment;
import com.garvevia.tv.fragment.VideoDetailRecomendMoreFragment;
import com.garvevia.tv.fragment.ViewVideoDetailFragment;
import com.garvevia.tv.http.ApiResultCallBack;
import com.garvevia.tv.http.Config;
import com.garvevia.tv.http.HttpApiServiceProvider;
import com.garvevia.tv.httprequest.HttpAPI;
import com.garvevia.tv.httprequest.HttpRequestCallBack;
import com.garvevia.tv.manager.AppInfoSPManager;
import com.garvevia.tv.model.DownloadMovie;
import com.garvevia.tv.model.DownloadMoviePlay;
import com.garvevia.tv.model.DownloadMovieService;
import com.garvevia.tv.model.HistoryMovie;
import com.garvevia.tv.model.MovieService;
import com.garvevia.tv.permission.PermissionGuardDialogUtil;
import com.garvevia.tv.permission.bean.PermissionGroup;
import com.garvevia.tv.player.CookieVideoPlayer;
import com.garvevia.tv.player.SwitchVideoModel;
import com.garvevia.tv.server.M3U8HttpServer;
import com.garvevia.tv.util.AppUtil;
import com.garvevia.tv.util.DateUtil;
import com.garvevia.tv.util.DisplayUtil;
import com.garvevia.tv.util.ImageUtil;
import com.garvevia.tv.util.IntentManager;
import com.garvevia.tv.util.MyLog;
import com.garvevia.tv.util.RxUtil;
import com.garvevia.tv.util.ToastManager;
import com.garvevia.tv.util.floatUtil.FloatWindow;
import com.garvevia.tv.widget.AbstractPopupWindow;
import com.garvevia.tv.widget.FloatPlayerView;
import com.garvevia.tv.widget.MyPopupWindow;
import com.garvevia.tv.widget.RecyclerHomeItemDecoration;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.player.IjkPlayerManager;
import com.shuyu.gsyvideoplayer.player.PlayerFactory;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import de.greenrobot.event.EventBus;

import io.flutter.plugin.common.MethodChannel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import tv.danmaku.ijk.media.exo2.Exo2PlayerManager;

/**
 * Acts as the listener for the episode adapters, the player's share and control callbacks, the
 * speed adapter and the more-options dialog. Most playback actions therefore land in the override
 * methods below, and they all share the selection fields selectPos, selectPlayUrl and
 * selectSource.
 */
public class VideoDownloadDetailActivity extends BaseActivity implements VideoPlayAdapter1.OnButtonClickListener, VideoDetailCommentAdapter.OnContentClickListener, CookieVideoPlayer.OnShareClickListener, View.OnClickListener, SelectVideoItemAdapterPortrait.OnButtonClickListener, SelectVideoItemAdapterFullScreen.OnButtonClickListener,
        SelectSpeedAdapter.OnSpeedClickListener, VideoSelectDialogFragment.OnVideoFunctionSelectListener {
    /**
     * Folder ending in cookie/Picture with a trailing separator, chosen by initPath. It is static,
     * so every instance of this activity shares it and each new instance overwrites it.
     */
    private static String rootPath;
    @BindView(R.id.layout_back)
    LinearLayout layoutBack;
    @BindView(R.id.videoplayer)
    CookieVideoPlayer videoplayer;
    @BindView(R.id.iv_left)
    ImageView ivLeft;
    @BindView(R.id.iv_right)
    ImageView ivRight;
    @BindView(R.id.tv_playcount)
    TextView tvPlaycount;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_source)
    TextView tvSource;
    @BindView(R.id.tv_desc)
    TextView tvDesc;
    @BindView(R.id.tv_more)
    TextView tvMore;
    @BindView(R.id.iv_favor)
    ImageView ivFavor;
    @BindView(R.id.tv_favor)
    TextView tvFavor;
    @BindView(R.id.iv_download)
    ImageView ivDownload;
    @BindView(R.id.tv_download)
    TextView tvDownload;
    @BindView(R.id.iv_share)
    ImageView ivShare;
    @BindView(R.id.tv_share)
    TextView tvShare;
    @BindView(R.id.iv_comment)
    ImageView ivComment;
    @BindView(R.id.tv_comment)
    TextView tvComment;
    @BindView(R.id.layout_ji)
    LinearLayout layoutJi;
    @BindView(R.id.recycleView_ji)
    RecyclerView recycleViewJi;
    @BindView(R.id.tv_recommend)
    TextView tvRecommend;
    @BindView(R.id.tv_more_recommend)
    TextView tvMoreRecommend;
    @BindView(R.id.recycleView_recommend)
    RecyclerView recycleViewRecommend;
    @BindView(R.id.layout_recommend)
    RelativeLayout layoutRecommend;
    @BindView(R.id.layout_comment_title)
    RelativeLayout layoutCommentTitle;
    @BindView(R.id.iv_ad)
    ImageView ivAd;
    @BindView(R.id.layout_comment)
    LinearLayout layoutComment;
    @BindView(R.id.tv_other)
    TextView tvOther;
    @BindView(R.id.iv_redpacket)
    ImageView ivRedpacket;
    @BindView(R.id.layout_header)
    RelativeLayout layoutHeader;
    @BindView(R.id.tv_brief)
    TextView tvBrief;
    @BindView(R.id.rl_video_player)
    RelativeLayout rlVideoPlayer;
    @BindView(R.id.recycleView_comment)
    RecyclerView recycleViewComment;
    @BindView(R.id.layout_root)
    RelativeLayout layoutRoot;
    @BindView(R.id.iv_play_share)
    ImageView ivPlayShare;
    @BindView(R.id.tv_state)
    TextView tvState;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.view_recommend)
    View viewRecommend;
    /**
     * Id of the video from the intent extras. Every server call and database lookup here keys on
     * it, and getMovie, initFavorState and favor parse it with Long.parseLong, so it must be a
     * decimal number.
     */
    private String videoId;
    private String videoName;
    private String videoImg;
    private boolean isFavor;
    private int source;
    /**
     * Details from the server, or rebuilt from the download record when offline. setData assigns
     * it, and titles, history rows, the detail fragment and the floating window read it.
     */
    private VideoDetail videoDetailData;
    /**
     * Every stored episode of this video, loaded at the end of getMovie. onNextMovie walks it by
     * jishu and showInit reads its first entry.
     */
    private List<DownloadMoviePlay> downloadMoviePlays;
    /**
     * Built in startPlayLocalMovie from the play list stored with the download. The download
     * picker and the episode picker return early while it is null.
     */
    private VideoPlayAdapter1 playAdapter;
    /**
     * Resume point in milliseconds, taken from history only for the same episode. startPlay
     * applies it once and then sets it to -1.
     */
    private long lastViewTime;
    /**
     * Zero-based episode index. Titles show it plus one, so index 0 appears as episode 1.
     */
    private int selectPos;
    /**
     * Path or local proxy URL of the episode file that plays. onNextMovie replaces it and
     * onSourceError repairs the playlist file behind it.
     */
    private String downloadPath;
    /**
     * Episode title with the episode number appended. setData and onNextMovie rebuild it, and
     * setItem plays direct sources under it.
     */
    private String title;
    /**
     * Video title without an episode number. Labels for episodes picked from the lists are built
     * from it plus position + 1.
     */
    private String noJiTitle;
    /**
     * Source code of the selected play entry; it is copied into every history row.
     */
    private int selectSource;
    /**
     * URL last chosen for playback. finish and onNewIntent save history only when it is non-empty.
     */
    private String selectPlayUrl;
    private MyPopupWindow popupWindow;
    /**
     * Download row of the episode that plays. saveHistoryMovie writes position, total time and
     * percent progress back into it through DownloadMovieService.
     */
    private DownloadMoviePlay currentDownloadMoviePlay;
    /**
     * Episode number from the intent. startPlayLocalMovie looks up the download row and the
     * history resume point by it.
     */
    private int jishu;
    VideoSelectDialogFragment videoSelectDialogFragment;
    /**
     * Sleep timer from the function window. A new timer option cancels the old one first, and
     * onDestroy cancels it too.
     */
    private CountDownTimer countDownTimer;
    private float money;
    VideoPlayCrossFunctionAdapter videoPlayCrossFunctionSpeedAdapter;
    VideoPlayCrossFunctionAdapter videoPlayCrossFunctionSizeAdapter;
    VideoPlayCrossFunctionAdapter videoPlayCrossFunctionCoreAdapter;
    VideoSleepFunctionAdapter videoPlayCrossFunctionSleepAdapter;
    /**
     * Labels of the four sleep options. onTick rewrites index 2 or 3 with the remaining time, and
     * the reset paths restore both defaults.
     */
    ArrayList<String> sleep=new ArrayList<>();
    MyPopupWindow functionWindow;
    ImageView ivWindowLike;
    MethodChannelPlugin methodChannelPlugin;
    /**
     * Log of fullscreen changes appended by onScreenChangge. onBack prints it, and startNewMovie
     * and onNextMovie clear it.
     */
    StringBuffer screenChanges=new StringBuffer("");
    /**
     * Directory part of the last local path given to createLocalHttpUrl, ending with a slash.
     */
    public String filesDir = null;
    /**
     * Speed picker window, built on the first onSpeedClick and shown again on later calls.
     */
    MyPopupWindow speedWindow=null;
    SelectSpeedAdapter selectSpeedAdapter;
    MyPopupWindow ratioWindow;
    SelectSpeedAdapter ratioAdapter;
    Bitmap shareImg=null;
    private String currentMovieUrl;
    private String currentMovieTitle;
    /**
     * Set once onSourceError starts repairing the playlist. startNewMovie does not reset it, so
     * the repair runs at most once per activity instance.
     */
    private boolean isRepair = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_download_detail);
        // Views must be bound before anything below touches them. The EventBus registration makes
        // onEventMainThread receive episode picks, and onDestroy undoes it.
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        // Selects the Ijk core for the player; onCoreSelect can switch to Exo later.
        PlayerFactory.setPlayManager(IjkPlayerManager.class);
        // Opens the channel to the Dart side of the app's Flutter engine. getRealPlayUrl sends its
        // sign and url calls through it, so it must exist before any remote episode is picked.
        methodChannelPlugin = MethodChannelPlugin.registerWith(this, App.getInstance().getFlutterEngine().getDartExecutor().getBinaryMessenger());
        videoplayer.setNeedShowWifiTip(false);
        // Order matters: handleIntent fills videoId and the episode fields that initUI checks, and
        // initFavorState and getMovie then query with the same id. getMovie runs last because it
        // starts playback.
        handleIntent();
        initPath();
        initUI();
        initFavorState();
        getMovie();
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        // The current episode is saved before the intent state is replaced, so the history row
        // still describes the old video. The new video starts whichever way the save ends, and at
        // once when nothing has played (then nothing is saved).
        if (TextUtils.isEmpty(selectPlayUrl)) {
            startNewMovie(intent);
            return;
        }
        saveHistoryMovie(new SaveMovieCallback() {
            @Override
            public void onNext(HistoryMovie historyMovie) {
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

    /**
     * Repeats the per-video steps of onCreate. EventBus registration, the player factory, the
     * channel and initPath are left alone because they hold for the activity's lifetime.
     * screenChanges is reset so the screen-change log starts fresh.
     */
    private void startNewMovie(Intent intent) {
        setIntent(intent);
        screenChanges=new StringBuffer();
        handleIntent();
        initUI();
        initFavorState();
        getMovie();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the destroy flag that onPause sets on the player, so playback can go on after the
        // page returns.
        videoplayer.getCurrentPlayer().setIsDestroy(false);
    }

    private void handleIntent() {
        // Reads videoId, downloadPath, title and jishu, and selectPos starts at jishu. Without
        // extras the fields keep whatever they held and only an error toast is shown.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            videoId = extras.getString("videoId");
            downloadPath = extras.getString("downloadPath");
            title = extras.getString("title");
            jishu = extras.getInt("jishu");
            selectPos=jishu;
        } else {
            showToast("数据错误");
        }
        // Shows the isFavor field as it stands. It is false on a first create, and initFavorState
        // sets the icon again once the server answers.
        if(isFavor){
            Glide.with(this).load(getResources().getDrawable(R.drawable.playvertical_like_click)).into(ivFavor);
        }else{
            Glide.with(this).load(getResources().getDrawable(R.drawable.icon_like)).into(ivFavor);
        }
        Log.e("asdd","handleintent");
    }

    private void initPath() {
        try {
            // Uses external storage when it is mounted and the app's internal files dir otherwise.
            // mkdirs creates the whole chain on the first run, and any exception is only printed.
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                rootPath = Environment.getExternalStorageDirectory()
                        + File.separator + "cookie" + File.separator + "Picture"
                        + File.separator;
            } else {
                rootPath = getFilesDir() + File.separator + "cookie" + File.separator
                        + "Picture" + File.separator;
            }
            File file = new File(rootPath);
            if (!file.exists()) {
                file.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    private void initUI() {
        Log.e("asdd","initUI");
        // Without an id the player is left unconfigured and only a toast is shown.
        if (TextUtils.isEmpty(videoId)) {
            showToast("数据错误");
            return;
        }
        tvDownload.setVisibility(View.GONE);
        videoplayer.setNeedShowWifiTip(false);
        videoplayer.setShareClickListener(this);
        // Fullscreen rotates to landscape only, is locked, and runs without animation.
        videoplayer.setOnlyRotateLand(true);
        videoplayer.setLockLand(true);
        videoplayer.setShowFullAnimation(false);
        videoplayer.setNeedLockFull(true);
        // The custom fullscreen button enters fullscreen and also destroys any floating player
        // window, so only one player shows the video.
        videoplayer.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoplayer.startWindowFullscreen(VideoDownloadDetailActivity.this, false, true);
                FloatWindow.destroy();
            }
        });
        // The player's own back button goes through onBackPressed, so it first leaves fullscreen
        // before closing the page.
        videoplayer.getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        initThemeUi();
    }


    /**
     * Fills details either from the server or, when offline, from the stored download record. Both
     * paths end in setData, which starts local playback, and then load suggestions.
     */
    private void getMovie() {
        Log.e("fksopdakf","getmovie");
        if (AppUtil.isNetworkAvailable(this)) {
            showLoadingDialog();
            // Online path. The loading dialog is dismissed on success, failure and exception
            // alike.
            HttpApiServiceProvider.getInstance().provideApiService().getMovie(Long.parseLong(videoId)).compose(RxUtil.<VideoDetail>netWorkSchedules()).subscribe(new ApiResultCallBack<VideoDetail>() {

                @Override
                protected void onSuccess(VideoDetail data, String msg) {
                    dismissLoadingDialog();
                    Log.e("fksopdakf","getmoviesuccess");
                    if (data != null) {
                        // setData runs before the suggestions request, so playback starts without
                        // waiting for the second call.
                        setData(data);
                        getVideoSuggest();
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

                }
            });

        } else {
            // Offline path: copies the stored download fields into a new VideoDetail. When no
            // record exists, nothing is shown or played.
            DownloadMovie downloadMovie = DownloadMovieService.getInstance().getDownloadMovieInfo(videoId);
            if (downloadMovie != null) {
                videoDetailData = new VideoDetail();
                videoDetailData.setVideoId(downloadMovie.getVideoId());
                videoDetailData.setImgUrl(downloadMovie.getImgUrl());
                videoDetailData.setActor(downloadMovie.getActor());
                videoDetailData.setArea(downloadMovie.getArea());
                videoDetailData.setYear(downloadMovie.getYear());
                videoDetailData.setDirector(downloadMovie.getDirector());
                videoDetailData.setTitle(downloadMovie.getTitle());
                videoDetailData.setType(downloadMovie.getType());
                videoDetailData.setIntroduction(downloadMovie.getIntroduction());
                videoDetailData.setCategory(downloadMovie.getCategory());
                videoDetailData.setUpdateText(downloadMovie.getUpdateText());
                // The stored play JSON is copied too, though startPlayLocalMovie reads it straight
                // from the download record again.
                videoDetailData.setPlayJson(downloadMovie.getPlayJson());
                if (videoDetailData != null) {
                    setData(videoDetailData);
                    getVideoSuggest();
                    Log.e("asdd","getMovie");
                }
            }
        }
        // Runs at once in both branches, so the episode list is ready before the online request
        // answers.
        downloadMoviePlays = DownloadMovieService.getInstance().getDownloadMoviePlays(videoId);
    }

    /**
     * Stores the name and image used for sharing, fills the header texts and, as its last step,
     * starts the local file.
     */
    private void setData(VideoDetail movie) {
        if (movie != null) {
            videoName = movie.getTitle();
            videoImg = movie.getImgUrl();
        }else{
            return;
        }
        source = movie.getSource();
        videoDetailData = movie;
        // The status flag is styled but kept hidden.
        tvState.setText("热播");
        tvState.setBackground(getResources().getDrawable(R.drawable.bg_flag_rebo));
        tvState.setVisibility(View.GONE);
        // Episode label is the title plus selectPos + 1, so with jishu 2 the label ends in episode
        // 3.
        title=movie.getTitle() + " 第" + (selectPos + 1) + "集";
        noJiTitle=movie.getTitle();
        MyLog.d("TEST----title:"+title);
        tvPlaycount.setText(movie.getTitle());
        tvName.setText(title);
        tvSource.setText("演员" + movie.getActor());
        tvDesc.setText("简介：" + movie.getIntroduction());
        startPlayLocalMovie();
    }

    private void startPlayLocalMovie() {
        // History is keyed by the id taken from the details, which matches videoId when both come
        // from the same video.
        HistoryMovie dbHistoryMovie =  MovieService.getInstance().getMovie(String.valueOf(videoDetailData.getVideoId()));
        MyLog.d("TEST---videoId:"+videoDetailData.getVideoId()+";Jishu:"+jishu);
        // Starts the file at downloadPath only when a download row exists for jishu; otherwise
        // only a toast asks the user to retry or download again.
        currentDownloadMoviePlay = DownloadMovieService.getInstance().getDownloadMoviePlay(videoDetailData.getVideoId(), jishu);

        if (currentDownloadMoviePlay != null) {
            // The episode list is the JSON stored with the download, parsed by Gson into
            // VideoDetailPlay entries and given jishu. It reads the download record by videoId
            // again, so that record must exist here.
            playAdapter = new VideoPlayAdapter1(new Gson().fromJson(DownloadMovieService.getInstance().getDownloadMovieInfo(videoId).getPlayJson(), new TypeToken<List<VideoDetailPlay>>() {}.getType()), jishu);
            selectPos = jishu;
            // Setting selectPlayUrl makes finish and onNewIntent save history for this episode.
            selectPlayUrl = downloadPath;
            selectSource = source;
            // A resume point is taken only when history's last episode is this one: history at
            // episode 4 with jishu 4 resumes, while jishu 5 starts from zero.
            if (dbHistoryMovie != null && dbHistoryMovie.getLastViewJi() == jishu) {
                lastViewTime = dbHistoryMovie.getLastViewTime();
            }
            MyLog.d("TEST-----real downloadPath;"+downloadPath);
            // Plays the path from the intent; the download row is only a check that the episode
            // was stored.
            videoplayer.getCurrentPlayer().setUp(downloadPath, title);
            videoplayer.getCurrentPlayer().getStartButton().performClick();
        } else {
            ToastManager.showToast("数据错误，请重试或者重新下载视频");
        }
    }


    private void initFavorState() {
        // Needs a logged-in user and a network; otherwise the icon stays as it is.
        if (!AppInfoSPManager.getInstance().isLogined()) {
            return;
        }
        if (!AppUtil.isNetworkAvailable(this)) {
            ToastManager.showToast("当前无网络");
            return;
        }

        HttpApiServiceProvider.getInstance().provideApiService().favorState(Long.parseLong(videoId)).compose(RxUtil.<JsonElement>netWorkSchedules()).subscribe(new ApiResultCallBack<JsonElement>() {

            @Override
            protected void onSuccess(JsonElement json, String msg) {
                dismissLoadingDialog();
                if (json != null) {
                    // The reply must be an object with an integer favorite field: 1 means favored,
                    // and any other value means not.
                    int favorite = json.getAsJsonObject().get("favorite").getAsInt();
                    if (favorite == 1) {
                        isFavor = true;
                        Glide.with(VideoDownloadDetailActivity.this).load(getResources().getDrawable(R.drawable.playvertical_like_click)).into(ivFavor);
                    } else {
                        isFavor = false;
                        Glide.with(VideoDownloadDetailActivity.this).load(getResources().getDrawable(R.drawable.icon_like)).into(ivFavor);
                    }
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

            }
        });
    }

    private void getVideoSuggest() {
        // Asks for suggestions with a fixed version and platform. Only a non-empty list reaches
        // setVideoSuggest, so an empty reply leaves the section as it was.
        HttpApiServiceProvider.getInstance().provideApiService().videoSuggest(videoId, "1.2.0", "android").compose(RxUtil.<VideoDeitailSuggestResult>netWorkSchedules()).subscribe(new ApiResultCallBack<VideoDeitailSuggestResult>() {

            @Override
            protected void onSuccess(VideoDeitailSuggestResult data, String msg) {
                dismissLoadingDialog();
                if (data != null&&data.getItems()!=null&&data.getItems().size()>0) {
                    setVideoSuggest(data.getItems());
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

            }
        });
    }

    private void setVideoSuggest(final List<HomeMovie> movies) {
        if (movies != null && movies.size() > 0) {
            layoutRecommend.setVisibility(View.VISIBLE);
            recycleViewRecommend.setVisibility(View.VISIBLE);
            // More than six suggestions show the more link and make the header open the full list
            // in a fragment. Six or fewer clear that click handler, which matters when a new
            // intent reuses the page.
            if (movies.size() > 6) {
                tvMoreRecommend.setVisibility(View.VISIBLE);
                layoutRecommend.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The list is cast to ArrayList for the fragment's argument, so the caller
                        // must pass an ArrayList.
                        VideoDetailRecomendMoreFragment videoDetailRecomendMoreFragment = VideoDetailRecomendMoreFragment.newInstance((ArrayList<HomeMovie>) movies);
                        FragmentManager fragmentManager = getSupportFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.add(videoDetailRecomendMoreFragment, "VideoDetailRecomendMoreFragment");
                        fragmentTransaction.commitAllowingStateLoss();
                    }
                });
            } else {
                layoutRecommend.setOnClickListener(null);
            }
            // Three columns, spaced by the decoration added just below.
            GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
            // The grid keeps its one decoration when a new intent loads another video.
            if(recycleViewRecommend.getItemDecorationCount()==0){
                recycleViewRecommend.addItemDecoration(new RecyclerHomeItemDecoration(DisplayUtil.dip2px(this, 2), DisplayUtil.dip2px(this, 1), 3));
            }
            recycleViewRecommend.setLayoutManager(layoutManager);
            // A new adapter replaces the old one each time, so a new intent shows only the new
            // video's suggestions.
            recycleViewRecommend.setAdapter(new VideoDownloadDetailRecommendMovieAdapter(this,movies));
        } else {
            layoutRecommend.setVisibility(View.GONE);
            recycleViewRecommend.setVisibility(View.GONE);
        }
    }


    private void getRealPlayUrl(String playUrl, String title) {
        // Remote-source entry point with a resume time of zero.
        getRealPlayUrl(playUrl,title,0);
    }

    /**
     * Resolves a remote episode URL through two Dart calls and one HTTP post. The sign call gets a
     * pipe-joined string and answers body|sign. The body is posted with the signature and
     * timestamp, and the reply goes to the url call, which returns JSON listing playable items.
     * The first usable item is set up and started on the UI thread.
     */
    private void getRealPlayUrl(String playUrl, String title, long lastViewTime) {
        // Seconds since the epoch, truncated: 123,456 ms gives 123. The same value goes into both
        // channel strings and the post.
        long timestamp = System.currentTimeMillis()/1000;
        SendToFlutterBean sendToFlutterBean=new SendToFlutterBean();
        // The JSON part holds the current index, the play URL, the source and videoId, all as
        // strings.
        sendToFlutterBean.setIndex(""+selectPos);
        sendToFlutterBean.setUrl(playUrl);
        sendToFlutterBean.setSid(""+selectSource);
        sendToFlutterBean.setVideoId(videoId);
        Gson gson=new Gson();
        String testParams=gson.toJson(sendToFlutterBean);
        String sourceParams=null;
        try {
            // Fields in order: play URL, timestamp, fixed version, an installed package's APK
            // path, two fixed tokens, the JSON above and the play endpoint from Config. If that
            // package is not installed the exception is printed and the sign call receives null.
            sourceParams= playUrl+"|"+timestamp+"|1.2.0|"+getPackageManager().getApplicationInfo("com.wolong.resource", 0).sourceDir+"|bvdf|ewrwer|"+testParams+"|"+Config.getHttpPlay();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        MethodChannel.Result result=new MethodChannel.Result() {
            @Override
            public void success(Object o) {
                // The reply must hold at least two pipe-separated parts: index 0 is the post body
                // and index 1 the signature.
                String[] split=String.valueOf(o).split("\\|");
                Log.e("signasd",split[1]);
                Log.e("postbody",split[0]);
                String sign=split[1];
                String body=split[0];
                Map<String,String> map=new HashMap<>();
                map.put("body",body);
                // The query string carries version and platform, while the signature and timestamp
                // travel as separate arguments.
                HttpAPI.getInstance().playVideoPost("?ver=1.2.0&platform=android&appkey=YOUR_APP_KEY",map, ParsedVideoUrlList.class,sign+"",timestamp+"", new HttpRequestCallBack<String>() {
                    @Override
                    public void onFailure(final int code, String msg) {
                        // Dialog work on failure is posted to the UI thread.
                        VideoDownloadDetailActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                VideoDownloadDetailActivity.this.dismissLoadingDialog();
                            }
                        });
                    }


                    @Override
                    public void onSuccess(final String stData, String msg) {
                        Log.e("fsdaf",stData+"");
                        // Handles the Dart reply to the url call; its success parses the list and
                        // then hops to the UI thread before touching the player.
                        MethodChannel.Result result1=new MethodChannel.Result() {
                            ParsedVideoUrlList parsedVideoUrlList=null;
                            @Override
                            public void error(String s, String s1, Object o) {
                                showToast("获取视频失败");
                            }

                            @Override
                            public void success(Object o) {
                                // The parsed list is kept in the anonymous class's field so the
                                // posted Runnable can read it.
                                parsedVideoUrlList= gson.fromJson(o.toString(),ParsedVideoUrlList.class);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismissLoadingDialog();
                                        try{
                                            // An empty or missing item list shows a failure toast,
                                            // and the player keeps what it had.
                                            if(parsedVideoUrlList!=null&&parsedVideoUrlList.getItems()!=null&&parsedVideoUrlList.getItems().size()>0){
                                                String realPlayUrl="";
                                                List<ParsedVideoUrlList.VideoPlayItem> items = parsedVideoUrlList.getItems();
                                                MyLog.d("TEST----hahahahh");
                                                // take the first item that matches FHD, SHD, HD or SD
                                                for(ParsedVideoUrlList.VideoPlayItem item:items){
                                                    // Items without a URL are skipped. A match ends the
                                                    // loop at once, so list order wins over quality:
                                                    // with an SD item before an FHD item, the SD item is
                                                    // chosen. With no match realPlayUrl stays empty.
                                                    if(TextUtils.isEmpty(item.getMediaUrl())){
                                                        continue;
                                                    }
                                                    if(TextUtils.equals("FHD",item.getMediaResolution())||TextUtils.equals("FHD",item.getResolution())||TextUtils.equals("FHD",item.getMediaName())){
                                                        realPlayUrl=item.getMediaUrl();
                                                        break;
                                                    }
                                                    if(TextUtils.equals("SHD",item.getMediaResolution())||TextUtils.equals("SHD",item.getResolution())||TextUtils.equals("SHD",item.getMediaName())){
                                                        realPlayUrl=item.getMediaUrl();
                                                        break;
                                                    }
                                                    if(TextUtils.equals("HD",item.getMediaResolution())||TextUtils.equals("HD",item.getResolution())||TextUtils.equals("HD",item.getMediaName())){
                                                        realPlayUrl=item.getMediaUrl();
                                                        break;
                                                    }
                                                    if(TextUtils.equals("SD",item.getMediaResolution())||TextUtils.equals("SD",item.getResolution())||TextUtils.equals("SD",item.getMediaName())){
                                                        realPlayUrl=item.getMediaUrl();
                                                        break;
                                                    }
                                                }
                                                MyLog.d("TEST----realPlayUrl:"+realPlayUrl+";source:"+source);
                                                Map<String, String> headers=null;
                                                // Headers are read from the first item, whichever
                                                // item supplied the URL, and turned into a string
                                                // map through Gson.
                                                if(parsedVideoUrlList.getItems().get(0)!=null&&parsedVideoUrlList.getItems().get(0).getHeaders()!=null){
                                                    Gson gson=new Gson();

                                                    headers=gson.fromJson(parsedVideoUrlList.getItems().get(0).getHeaders().toString(), new TypeToken<Map<String, String>>() {
                                                    }.getType());
                                                    MyLog.d("TEST----headers 0:"+headers);
                                                    if(headers!=null){
                                                        LinkedHashMap<String,String> urls = new LinkedHashMap<>();
                                                        App.getProxy(VideoDownloadDetailActivity.this).getProxyUrl(realPlayUrl);
                                                        urls.put("高清", realPlayUrl);
                                                        JZDataSource jzDataSource = new JZDataSource(urls, title);
                                                        jzDataSource.looping = true;
                                                        jzDataSource.currentUrlIndex = 0;
                                                        SwitchVideoModel switchVideoModel = new SwitchVideoModel("高清", realPlayUrl);
                                                        jzDataSource.headerMap.putAll(headers);
                                                        MyLog.d("TEST----headers 1:"+headers);
                                                        List<SwitchVideoModel> models=new ArrayList<>();
                                                        models.add(switchVideoModel);
                                                        // With headers, the header-aware setUp overload gets
                                                        // a one-entry model list and the map.
                                                        videoplayer.getCurrentPlayer().setUp(models, title,headers);
                                                    }else{
                                                        videoplayer.getCurrentPlayer().setUp(realPlayUrl, title);
                                                    }
                                                }else{
                                                    videoplayer.getCurrentPlayer().setUp(realPlayUrl, title);
                                                }

                                                // Records the played URL and title before starting
                                                // playback.
                                                setCurrentMovieInfo(realPlayUrl,title);
                                                videoplayer.getCurrentPlayer().getStartButton().performClick();
                                            }else{
                                                showToast("获取视频失败");
                                            }

                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }

                                    }
                                });
                            }

                            @Override
                            public void notImplemented() {

                            }
                        };
                        // The url call is made on the UI thread, where Flutter platform channel
                        // calls are to be made.
                        VideoDownloadDetailActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String urlParams=null;
                                try {
                                    // Same layout as the sign string, with different fixed tokens
                                    // and the post reply in place of the JSON.
                                    urlParams= playUrl+"|"+timestamp+"|1.2.0|"+getPackageManager().getApplicationInfo("com.wolong.resource", 0).sourceDir+"|asdf|bcxvb|"+stData;
                                } catch (PackageManager.NameNotFoundException e) {
                                    e.printStackTrace();
                                }
                                methodChannelPlugin.invokeMethod("url",urlParams,result1);
                            }
                        });
                    }

                    @Override
                    public void onException(Exception e) {
                        VideoDownloadDetailActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                e.printStackTrace();
                                VideoDownloadDetailActivity.this.dismissLoadingDialog();
                            }
                        });

                    }
                });
            }

            @Override
            public void error(String s, String s1, Object o) {
                showToast("获取视频失败");
            }

            @Override
            public void notImplemented() {

            }
        };
        // First step of the chain; everything above runs from its reply.
        methodChannelPlugin.invokeMethod("sign",sourceParams,result);
    }




    private void favor() {
        // Marks the video as a favorite on the server. isFavor and the icon change only on
        // success, so a failed call leaves the old state.
        if (!AppUtil.isNetworkAvailable(this)) {
            ToastManager.showToast("当前无网络");
            return;
        }
        HttpApiServiceProvider.getInstance().provideApiService().favor(Long.parseLong(videoId)).compose(RxUtil.<JsonElement>netWorkSchedules()).subscribe(new ApiResultCallBack<JsonElement>() {

            @Override
            protected void onSuccess(JsonElement data, String msg) {
                dismissLoadingDialog();
                isFavor = true;
                Glide.with(VideoDownloadDetailActivity.this).load(getResources().getDrawable(R.drawable.playvertical_like_click)).into(ivFavor);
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

            }
        });
    }


    private void cancelFavor() {
        // Removes the favorite, passing the id as a string unlike favor. As there, state changes
        // only on success.
        if (!AppUtil.isNetworkAvailable(this)) {
            ToastManager.showToast("当前无网络");
            return;
        }
        HttpApiServiceProvider.getInstance().provideApiService().cancelFavor(videoId).compose(RxUtil.<JsonElement>netWorkSchedules()).subscribe(new ApiResultCallBack<JsonElement>() {

            @Override
            protected void onSuccess(JsonElement data, String msg) {
                dismissLoadingDialog();
                isFavor = false;
                Glide.with(VideoDownloadDetailActivity.this).load(getResources().getDrawable(R.drawable.icon_like)).into(ivFavor);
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

            }
        });
    }


    @Override
    public void onBackPressed() {
        try {
            // backFromWindowFull returns true when it left fullscreen, so the first back only
            // exits fullscreen and the next one leaves the page. Exceptions from either step are
            // printed and swallowed.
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
        // This flag is the one onResume clears. Called on the main thread, runOnUiThread runs the
        // pause at once.
        videoplayer.getCurrentPlayer().setIsDestroy(true);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                videoplayer.onVideoPause();
            }
        });

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closes the popup if one is open, so it is not left attached to a stopped page.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters from EventBus, releases every player and stops the sleep timer. Any
        // exception is ignored so destruction goes on.
        try {
            EventBus.getDefault().unregister(this);
            GSYVideoManager.releaseAllVideos();
            if(countDownTimer!=null){
                countDownTimer.cancel();
            }
        } catch (Exception e) {

        }
    }

    @Override
    @OnClick(R.id.layout_back)
    public void onClickBack() {
        finish();
    }

    @OnClick({
            R.id.tv_more,
            R.id.tv_brief,
    })
    public void onClickDesc() {
        // Added without a container and committed allowing state loss, so the detail fragment can
        // open even after state has been saved.
        ViewVideoDetailFragment viewVideoDetailFragment = ViewVideoDetailFragment.newInstance(videoDetailData);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(viewVideoDetailFragment, "ViewVideoDetailFragment");
        fragmentTransaction.commitAllowingStateLoss();
    }


    @Override
    public void onBtnClick(int pos, VideoDetailPlay data) {
        MyLog.d("TEST-----selectPos-0" + ":"+pos);
        this.selectPos = pos;
        selectPlayUrl = data.getPlayUrl();
        selectSource = data.getSource();
        setItem(data);
    }

    @Override
    public void onContentClick(VideoDetailComment data) {

    }

    @Override
    public void onLikeClick() {

    }

    @Override
    public void onAdStart() {

    }

    @Override
    public void onDownloadClick() {

    }


    @Override
    public void onBtnClickFullScreen(VideoDetailPlay data, int position) {
        MyLog.d("TEST-----selectPos-onBtnClickFullScreen" + ":"+position);
        this.selectPos = position;
        selectPlayUrl = data.getPlayUrl();
        selectSource = data.getSource();
        if (data.getSource() < 100) {
            videoplayer.getCurrentPlayer().setUp(data.getPlayUrl(), noJiTitle + " 第" + (position + 1) + "集");
            setCurrentMovieInfo(data.getPlayUrl(), noJiTitle + " 第" + (position + 1) + "集");
            videoplayer.getCurrentPlayer().getStartButton().performClick();
        } else {
            MyLog.d("TEST----onBtnClick getPlayUrl():" + data.getPlayUrl());
            getRealPlayUrl(data.getPlayUrl(),noJiTitle + " 第" + (position + 1) + "集");
        }

    }


    @OnClick(R.id.iv_favor)
    public void onClickFavor() {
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


    @OnClick(R.id.iv_download)
    public void onClickDownload() {
        if (AppInfoSPManager.getInstance().isLogined()) {
            // playAdapter (the episodes stored with the download) is set once a downloaded episode plays.
            if (playAdapter == null) {
                return;
            }
            // The download picker gets the details, the current index and the stored episode list.
            SelectVideoItemDownloadFragment selectVideoItemDownloadFragment = SelectVideoItemDownloadFragment.newInstance(videoDetailData, selectPos, (ArrayList<VideoDetailPlay>) playAdapter.getPlays(), "");
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(selectVideoItemDownloadFragment, "SelectVideoItemDownloadFragment");
            fragmentTransaction.commitAllowingStateLoss();
        } else {
            IntentManager.start2LoginActivity(this);
        }
    }

    @OnClick({R.id.iv_share,
            R.id.tv_share})
    public void onClickShare() {
        // videoName is set only by setData, so sharing waits until the details have loaded.
        if (TextUtils.isEmpty(videoName)) {
            ToastManager.showToast("没有获取到视频信息");
            return;
        }

        UMImage image = new UMImage(this, videoImg);//网络图片
        UMWeb web = new UMWeb("https://share.example/download");
        web.setTitle(videoName);
        web.setThumb(image);  //缩略图
        web.setDescription("曲奇视频-高清影视大全");//描述
        // Opens the share panel limited to two platforms. A successful share shows a toast and
        // reports code 4 through ImageUtil.shareCallback.
        new ShareAction(VideoDownloadDetailActivity.this)
                .withMedia(web)
                .setDisplayList( SHARE_MEDIA.WEIXIN,SHARE_MEDIA.WEIXIN_CIRCLE)
                .setCallback(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {

                    }

                    @Override
                    public void onResult(SHARE_MEDIA share_media) {
                        ToastManager.showToast("分享成功");
                        ImageUtil.shareCallback(4);
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {

                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {
                        ToastManager.showToast("取消分享");
                    }
                })
                .open();

    }

    @OnClick({R.id.tv_more_recommend
    })
    public void onMoreRecommendClicked() {
        // Opens the recommendation page for this video.
        IntentManager.start2RecommendDetailActivity(this, "猜你喜欢", videoId);
    }

    @OnClick(R.id.tv_more1)
    public void onClickItemMore() {
        // As in onClickDownload: without a download record there is no episode list to show.
        if (playAdapter == null) {
            return;
        }
        // The picker gets the current index, the stored episodes and a label for the current
        // episode.
        SelectVideoItemFragment selectVideoItemFragment = SelectVideoItemFragment.newInstance(selectPos, (ArrayList<VideoDetailPlay>) playAdapter.getPlays(), noJiTitle + " 第" + (selectPos + 1) + "集");
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(selectVideoItemFragment, "SelectVideoItemFragment");
        fragmentTransaction.commitAllowingStateLoss();
    }


    /**
     * EventBus delivers this on the main thread because of the method's name. It applies an
     * episode chosen in a picker the same way as the fullscreen list.
     */
    public void onEventMainThread(VideoPlayEvent1 event) {
        MyLog.d("TEST-----selectPos-1" + ":"+event.selectPos);
        if (event != null) {
            VideoDetailPlay item = event.play;
            selectPos = event.selectPos;
            selectPlayUrl = item.getPlayUrl();
            selectSource = item.getSource();
            if (item.getSource() < 100) {
                videoplayer.getCurrentPlayer().setUp(item.getPlayUrl(), noJiTitle + " 第" + (selectPos + 1) + "集");
                setCurrentMovieInfo(item.getPlayUrl(), noJiTitle + " 第" + (selectPos + 1) + "集");
                videoplayer.getCurrentPlayer().getStartButton().performClick();
            } else {
                getRealPlayUrl(item.getPlayUrl(), noJiTitle + " 第" + (selectPos + 1) + "集");
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        VideoDownloadDetailActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Casting needs location and audio permissions. Once they are granted, a sticky
     * TvVideoDetailPlay with one entry for the local file is posted, so the next activity can read
     * it even though it registers later. downloadMoviePlays must be non-empty here.
     */
    @NeedsPermission({Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.RECORD_AUDIO})
    void showInit() {
        ArrayList<VideoDetailPlay> plays = new ArrayList<>();
        VideoDetailPlay videoDetailPlay = new VideoDetailPlay();
        videoDetailPlay.setVideoId(downloadMoviePlays.get(0).getVideoId());
        videoDetailPlay.setId(-188);
        videoDetailPlay.setDownloadUrl(downloadPath);
        videoDetailPlay.setSource(0);
        plays.add(videoDetailPlay);
        TvVideoDetailPlay tvVideoDetailPlay = new TvVideoDetailPlay();
        tvVideoDetailPlay.setPlays(plays);
        EventBus.getDefault().postSticky(tvVideoDetailPlay);

        // Opens the cast search page with the file path, title, source and current index.
        IntentManager.start2SearchTVActivity02(this, downloadPath, noJiTitle, String.valueOf(source), selectPos);
    }

    @OnShowRationale({Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.RECORD_AUDIO})
    void showRationaleForInit(final PermissionRequest request) {
        List<PermissionGroup> permissionGroupLists = new ArrayList<>();
        if (!PermissionUtils.hasSelfPermissions(this, Manifest.permission.RECORD_AUDIO)) {
            permissionGroupLists.add(new PermissionGroup(R.drawable.icon_permission_mp, getResources().getString(R.string.str_permission_mp), getResources().getString(R.string.str_permission_mp_desc)));
        }
        if (!PermissionUtils.hasSelfPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            permissionGroupLists.add(new PermissionGroup(R.drawable.icon_permission_loc, getResources().getString(R.string.str_permission_loc), getResources().getString(R.string.str_permission_loc_desc)));
        }
        PermissionGuardDialogUtil.showRationaleDialog(this, request, permissionGroupLists);
    }

    @OnPermissionDenied({Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.RECORD_AUDIO})
    void onInitDenied() {
        // A refusal triggers the permission check again at once.
        VideoDownloadDetailActivityPermissionsDispatcher.showInitWithPermissionCheck(this);
    }

    @OnNeverAskAgain({Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.RECORD_AUDIO})
    void onInitNeverAskAgain() {
        // After never-ask-again, the same missing groups are shown in a guidance dialog instead of
        // a request.
        List<PermissionGroup> permissionGroups = new ArrayList<>();
        if (!PermissionUtils.hasSelfPermissions(this, Manifest.permission.RECORD_AUDIO)) {
            permissionGroups.add(new PermissionGroup(R.drawable.icon_permission_mp, getResources().getString(R.string.str_permission_mp), getResources().getString(R.string.str_permission_mp_desc)));
        }
        if (!PermissionUtils.hasSelfPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            permissionGroups.add(new PermissionGroup(R.drawable.icon_permission_loc, getResources().getString(R.string.str_permission_loc), getResources().getString(R.string.str_permission_loc_desc)));
        }
        PermissionGuardDialogUtil.showNeverAskAgainDialog(this, permissionGroups);
    }

    private void setCurrentMovieInfo(String url,String title){
        // Records what is playing; the list and resolver paths call it before starting playback.
        this.currentMovieTitle = title;
        this.currentMovieUrl = url;
    }

    @Override
    public void onShareClick(int shareSource) {
        // Source 0 opens the share panel. Any other value opens a side popup 150dp wide whose two
        // buttons onClick handles.
        if (shareSource == 0) {
            onClickShare();
        } else {
            MyPopupWindow popWindow = new MyPopupWindow(this);
            popWindow.inflaterLayoutRight(R.layout.window_play_share, R.id.layout_root, DisplayUtil.dip2px(this,150), DisplayUtil.getScreenHeight(this), 0, new MyPopupWindow.CallbackListener() {
                @Override
                public void callback() {

                }
            }, new AbstractPopupWindow.DismissCallbackListener() {
                @Override
                public void dismissCallback() {

                }
            });
            TextView tvShareWx = (TextView) popWindow.view.findViewById(R.id.tv_share_wx);
            TextView tvShareWxc = (TextView) popWindow.view.findViewById(R.id.tv_share_wxc);
            tvShareWx.setOnClickListener(this);
            tvShareWxc.setOnClickListener(this);
        }
    }

    @Override
    public void onScreenTv() {
        // Goes through the dispatcher so showInit runs only with the permissions granted.
        VideoDownloadDetailActivityPermissionsDispatcher.showInitWithPermissionCheck(VideoDownloadDetailActivity.this);
    }


    @Override
    public void onWindowClick() {
        // Below Android M nothing happens. Without the overlay permission the user is sent to the
        // settings page for it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                startActivity(intent);
            } else {
                // With the permission, playback pauses and a history row is built like the one
                // saveHistoryMovie writes, but it is handed to the floating player instead of
                // being saved here.
                videoplayer.getCurrentPlayer().onVideoPause();
                HistoryMovie dbHistoryMovie = new HistoryMovie();
                dbHistoryMovie.setVideoId(videoId);
                dbHistoryMovie.setTitle(videoDetailData.getTitle());
                dbHistoryMovie.setImgUrl(videoDetailData.getImgUrl());
                dbHistoryMovie.setViewTime(DateUtil.getFormatTime(new Date()));
                dbHistoryMovie.setUserId(AppInfoSPManager.getInstance().getUserId());
                dbHistoryMovie.setLastViewJi(selectPos);
                MyLog.d("TEST---ji:"+selectPos);
                dbHistoryMovie.setLastPlayUrl(selectPlayUrl);
                dbHistoryMovie.setSource(selectSource);
                // With a duration of 0 the position and total stay unset.
                if(videoplayer!=null&&videoplayer.getGSYVideoManager()!=null&&videoplayer.getGSYVideoManager().getDuration()!=0){
                    if(videoplayer!=null&&videoplayer.getGSYVideoManager()!=null){
                        MyLog.d("TEST--currentposion:"+videoplayer.getGSYVideoManager().getCurrentPosition());
                        MyLog.d("TEST--currentposion:"+ JZUtils.stringForTime(videoplayer.getGSYVideoManager().getCurrentPosition()));
                        dbHistoryMovie.setLastViewTime(videoplayer.getGSYVideoManager().getCurrentPosition());
                        dbHistoryMovie.setTotalTime(videoplayer.getGSYVideoManager().getDuration());
                        MyLog.d("TEST---dbmovie.setLastViewTime:"+dbHistoryMovie.getLastViewTime());
                    }
                }
                // Leaves fullscreen first so the floating window takes over from the normal
                // layout.
                if (videoplayer.isIfCurrentIsFullscreen()) {
                    videoplayer.startWindowFullscreen(this, false, true);
                }
                // Any earlier floating window is destroyed so only one exists.
                FloatWindow.destroy();
                // The floating player gets the history row, the current URL and the current speed,
                // so it continues the same stream.
                FloatPlayerView floatPlayerView = new FloatPlayerView(App.getInstance().getMainActivity(), dbHistoryMovie, null, videoplayer.getMUrl(), videoplayer.getSpeed());
                // Width 0.6, height 0.4, x 0.8 and y 0.3 are the fractional values given to the
                // builder with their type codes.
                FloatWindow.with(getApplicationContext())
                        .setView(floatPlayerView)
                        .setWidth(0,0.6f)
                        .setHeight(1,0.4f)
                        .setX(0,0.8f)
                        .setY(1,0.3f)
                        .setMoveType(2)
                        .setFilter(false)
                        .setMoveStyle(500, new BounceInterpolator())
                        .build();
                FloatWindow.get().show();
                // finish saves history before the page closes, because selectPlayUrl is set.
                finish();
            }
        }
    }

    @Override
    public void onNextMovie() {
        // Plays the stored episode after the one whose jishu equals selectPos. With jishu values
        // 0, 1 and 3 and selectPos 1, the match is index 1, the next entry has jishu 3 and its
        // label shows episode 4.
        if (downloadMoviePlays != null && downloadMoviePlays.size() != 0) {
            screenChanges=new StringBuffer();
            int currentPosition = 0;
            MyLog.d("TEST---currentjishu:"+selectPos);
            for(int i=0;i<downloadMoviePlays.size();i++){
                // If no jishu matches, index 0 stays, so the second entry plays.
                if(downloadMoviePlays.get(i).getJishu()==selectPos){
                    currentPosition=i;
                    break;
                }
            }
            MyLog.d("TEST---currentPosition:"+currentPosition);
            // On the last entry only a toast says there is no next local episode.
            if (currentPosition < downloadMoviePlays.size() - 1) {

                // The chosen row becomes currentDownloadMoviePlay so saveHistoryMovie updates the
                // new episode's progress.
                DownloadMoviePlay play = currentDownloadMoviePlay = downloadMoviePlays.get(currentPosition + 1);
                selectPos = play.getJishu();
                selectPlayUrl = play.getFilePath();
                selectSource = play.getSource();
                title=videoDetailData.getTitle() + " 第" + (selectPos + 1) + "集";
                ToastManager.showToast(title);
                // The file is served by the local M3U8 server. downloadPath and selectPlayUrl both
                // take the proxy URL, so a later source error repairs this file.
                selectPlayUrl=downloadPath=createLocalHttpUrl(play.getFilePath());
                MyLog.d("TEST----33333:"+downloadPath);
                videoplayer.getCurrentPlayer().setUp(downloadPath, title);
                videoplayer.getCurrentPlayer().getStartButton().performClick();

            } else {
                ToastManager.showToast("本地视频没有下一集了");
            }
        }else{
            ToastManager.showToast("本地视频没有下一集了");
        }
    }

    public String createLocalHttpUrl(String videoRealUrl) {
        Uri parse = Uri.parse(videoRealUrl);
        String path = null;
        if (parse.getScheme() != null) {
            path = parse.toString();
        } else {
            path = parse.getPath();
        }
        if (path != null) {
            filesDir = path.substring(0, path.lastIndexOf("/") + 1);
            AppUtil.getLocalIpStr(this);
            return String.format("http://127.0.0.1:%d%s", M3U8HttpServer.PORT, path);
        }
        return null;
    }

    @Override
    public void onSelectPlayClick() {
        // Local files have no episode picker here; only a toast shows.
        ToastManager.showToast("本地缓存视频无法选集");
    }

    @Override
    public void onSpeedClick(int speed) {
        // Builds the speed window on the first call, with seven speeds from 0.5X to 3.0X and the
        // given index selected. Later calls only show it again on the right at a third of the
        // screen width.
        if(speedWindow==null){
            speedWindow=new MyPopupWindow(this);
            speedWindow.inflaterLayoutLeft(R.layout.window_play_select_speed, R.id.layout_root, DisplayUtil.getScreenWidth(this), DisplayUtil.getScreenHeight(this), 0, new MyPopupWindow.CallbackListener() {
                @Override
                public void callback() {

                }
            }, new AbstractPopupWindow.DismissCallbackListener() {
                @Override
                public void dismissCallback() {

                }
            });
            RecyclerView rvSpeed= (RecyclerView) speedWindow.view.findViewById(R.id.recycleView);
            TextView tvWindowTitle= (TextView) speedWindow.view.findViewById(R.id.tv_name);
            tvWindowTitle.setText("画面");
            rvSpeed.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false));
            ArrayList<Speed> speeds=new ArrayList<>();
            Speed speed0=new Speed(0,"0.5X");
            Speed speed1=new Speed(1,"0.75X");
            Speed speed2=new Speed(2,"1.0X");
            Speed speed3=new Speed(3,"1.5X");
            Speed speed4=new Speed(4,"1.75X");
            Speed speed5=new Speed(5,"2.0X");
            Speed speed6=new Speed(6,"3.0X");
            speeds.add(speed0);
            speeds.add(speed1);
            speeds.add(speed2);
            speeds.add(speed3);
            speeds.add(speed4);
            speeds.add(speed5);
            speeds.add(speed6);
            // speed is the index of the current speed in the list above.
            selectSpeedAdapter=new SelectSpeedAdapter(this,speeds,speed);
            selectSpeedAdapter.setItemClickListener(this);
            rvSpeed.setAdapter(selectSpeedAdapter);
            RelativeLayout rlTitle= (RelativeLayout) speedWindow.view.findViewById(R.id.layout_select);
            // Tapping the title area closes the window without a change.
            rlTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(speedWindow!=null){
                        speedWindow.dismiss();
                    }
                }
            });
        }else{
            speedWindow.showRight(R.layout.window_play_select_speed, R.id.layout_root, DisplayUtil.getScreenWidth(this)/3, DisplayUtil.getScreenHeight(this), 0, new MyPopupWindow.CallbackListener() {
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
    public void onSpeedClick(Speed speed) {
        // The popup closes before the change, so it closes even if setting the speed throws.
        if(speedWindow!=null){
            speedWindow.dismiss();
        }
        try{
            if(this.videoplayer!=null){
                // The list position, not the multiplier, is passed on, so position 2 means 1.0X.
                videoplayer.getCurrentPlayer().setSpeed(speed.getPosition());
                selectSpeedAdapter.setCurrendPos(speed.getPosition());
                selectSpeedAdapter.notifyDataSetChanged();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onBack(boolean full) {
        MyLog.d("TEST1----onBack:"+screenChanges.toString());
        // Leaves the page only when not in fullscreen.
        if(!full){
            finish();
        }

    }

    @Override
    public void onScreenChangge(int full) {
        // Appends the value and a dash, so values 1 then 0 give 1-0-.
        screenChanges.append(full+"-");
    }

    @Override
    public void finish() {
        MyLog.d("TEST---this.selectPlayUrl:"+selectPlayUrl);
        // The real finish waits for the history save. A saved row posts both refresh events so the
        // history and download lists can update, and completion or error still finish the page.
        if(!TextUtils.isEmpty(selectPlayUrl)){
            saveHistoryMovie(new SaveMovieCallback() {
                @Override
                public void onNext(HistoryMovie historyMovie) {
                    EventBus.getDefault().post(new RefreshHistoryEvent(historyMovie));
                    EventBus.getDefault().post(new RefreshDownloadedEvent());
                    VideoDownloadDetailActivity.super.finish();
                }

                @Override
                public void onCompleted() {
                    VideoDownloadDetailActivity.super.finish();
                }

                @Override
                public void onError() {
                    VideoDownloadDetailActivity.super.finish();
                }
            });

        }else{
            // Nothing was played, so there is no history to keep.
            super.finish();
        }

    }

    @Override
    public void startPlay() {
        MyLog.d("TEST-----startPlay method lastViewTime:" +lastViewTime);
        // Applies the history resume point once as the seek on start, then sets it to -1 so later
        // starts begin from zero.
        if (videoplayer != null && videoplayer.getGSYVideoManager() != null && lastViewTime > 0) {
            try {
                MyLog.d("TEST-----seekToHistory:" + lastViewTime);
                videoplayer.getCurrentPlayer().setSeekOnStart(lastViewTime);
                lastViewTime = -1;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRatioClick(int size) {
        // Same lazy window as the speed picker, with five display modes. A pick sets the ratio,
        // marks it in the list and closes the window.
        if(ratioWindow==null){
            ratioWindow=new MyPopupWindow(this);
            ratioWindow.inflaterLayoutRight(R.layout.window_play_select_speed, R.id.layout_root, DisplayUtil.getScreenWidth(this), DisplayUtil.getScreenHeight(this), 0, new MyPopupWindow.CallbackListener() {
                @Override
                public void callback() {

                }
            }, new AbstractPopupWindow.DismissCallbackListener() {
                @Override
                public void dismissCallback() {

                }
            });
            RecyclerView rvRatio= (RecyclerView) ratioWindow.view.findViewById(R.id.recycleView);
            RelativeLayout rlTitle= (RelativeLayout) ratioWindow.view.findViewById(R.id.layout_select);
            rlTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ratioWindow.dismiss();
                }
            });
            rvRatio.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false));
            ArrayList<Speed> ratios=new ArrayList<>();
            Speed ratio0=new Speed(0,"自适应");
            Speed ratio1=new Speed(1,"拉伸");
            Speed ratio2=new Speed(2,"铺满");
            Speed ratio3=new Speed(3,"16:9");
            Speed ratio4=new Speed(4,"4:3");

            ratios.add(ratio0);
            ratios.add(ratio1);
            ratios.add(ratio2);
            ratios.add(ratio3);
            ratios.add(ratio4);

            ratioAdapter=new SelectSpeedAdapter(this,ratios,size);
            ratioAdapter.setItemClickListener(new SelectSpeedAdapter.OnSpeedClickListener() {
                @Override
                public void onSpeedClick(Speed data) {
                    videoplayer.getCurrentPlayer().setRatio(data.getPosition());
                    ratioAdapter.setCurrendPos(data.getPosition());
                    ratioAdapter.notifyDataSetChanged();
                    if(ratioWindow!=null){
                        ratioWindow.dismiss();
                    }
                }
            });
            rvRatio.setAdapter(ratioAdapter);
        }else{
            ratioWindow.showRight(R.layout.window_play_select_speed, R.id.layout_root, DisplayUtil.getScreenWidth(this)/3, DisplayUtil.getScreenHeight(this), 0, new MyPopupWindow.CallbackListener() {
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
        // In fullscreen the side function window opens. Otherwise a dialog fragment with the
        // current speed, ratio and favorite state reports back through onSpeedSelect, onCoreSelect
        // and onSizeSelect.
        if(videoplayer.isIfCurrentIsFullscreen()){
            showFunctionWindow();
        }else{
            videoSelectDialogFragment = VideoSelectDialogFragment.newInstance(videoplayer.getCurrentSpeedIndex(), videoplayer.getCurrentRatioIndex(), isFavor, true);
            videoSelectDialogFragment.setOnVideoFunctionSelectListener(this);
            videoSelectDialogFragment.show(getSupportFragmentManager(),"videoFunction");
        }

    }

    @Override
    public void onSleep() {
        // Restores the two countdown labels and selects the off option in the sleep list.
        sleep.set(2, "30分钟");
        sleep.set(3, "60分钟");
        if(videoPlayCrossFunctionSleepAdapter!=null){
            videoPlayCrossFunctionSleepAdapter.setSelectPos(0);
            videoPlayCrossFunctionSleepAdapter.notifyDataSetChanged();
        }
    }

    private void showFunctionWindow(){
        // Builds the fullscreen function window on first use. The speed and display-mode rows act
        // at once and close the window, and the sleep row starts or stops timers. Later calls
        // reshow the window.
        if(functionWindow==null){
            functionWindow=new MyPopupWindow(this);
            functionWindow.inflaterLayoutRight(R.layout.window_playcross_function, R.id.layout_root, DisplayUtil.getScreenWidth(this)/3, DisplayUtil.getScreenHeight(this), 0, new MyPopupWindow.CallbackListener() {
                @Override
                public void callback() {

                }
            }, new AbstractPopupWindow.DismissCallbackListener() {
                @Override
                public void dismissCallback() {

                }
            });
            LinearLayout llWindow= (LinearLayout) functionWindow.view.findViewById(R.id.ll_window_playcross_function);
            llWindow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    functionWindow.dismiss();
                }
            });
            ivWindowLike=  (ImageView) functionWindow.view.findViewById(R.id.iv_window_video_select_like);
            RecyclerView rv_speed= (RecyclerView) functionWindow.view.findViewById(R.id.rv_dialogfragment_video_speed);
            rv_speed.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            ArrayList<String> speeds = new ArrayList<>();
            speeds.add("0.5");
            speeds.add("0.75");
            speeds.add("1.0");
            speeds.add("1.5");
            speeds.add("1.75");
            speeds.add("2.0");
            speeds.add("3.0");
            // Seven speeds in the same order as the speed popup, so the indexes passed to setSpeed
            // line up.
            videoPlayCrossFunctionSpeedAdapter = new VideoPlayCrossFunctionAdapter(speeds);
            videoPlayCrossFunctionSpeedAdapter.setSelectPos(videoplayer.getCurrentSpeedIndex());
            videoPlayCrossFunctionSpeedAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                    videoplayer.getCurrentPlayer().setSpeed(position);
                    videoPlayCrossFunctionSpeedAdapter.setSelectPos(position);
                    videoPlayCrossFunctionSpeedAdapter.notifyDataSetChanged();
                    if(functionWindow!=null){
                        functionWindow.dismiss();
                    }
                }
            });
            rv_speed.setAdapter(videoPlayCrossFunctionSpeedAdapter);
            RecyclerView rv_size= (RecyclerView) functionWindow.view.findViewById(R.id.rv_dialogfragment_video_size);
            rv_size.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            ArrayList<String> sizes = new ArrayList<>();
            sizes.add("原始");
            sizes.add("拉伸");
            sizes.add("填充");
            sizes.add("16:9");
            sizes.add("4:3");
            // Five display modes in the same order as the ratio popup.
            videoPlayCrossFunctionSizeAdapter = new VideoPlayCrossFunctionAdapter(sizes);
            videoPlayCrossFunctionSizeAdapter.setSelectPos(videoplayer.getCurrentRatioIndex());
            videoPlayCrossFunctionSizeAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                    videoplayer.getCurrentPlayer().setRatio(position);
                    videoPlayCrossFunctionSizeAdapter.setSelectPos(position);
                    videoPlayCrossFunctionSizeAdapter.notifyDataSetChanged();
                    if(functionWindow!=null){
                        functionWindow.dismiss();
                    }
                }
            });
            rv_size.setAdapter(videoPlayCrossFunctionSizeAdapter);
            RecyclerView rv_core= (RecyclerView) functionWindow.view.findViewById(R.id.rv_dialogfragment_video_core);
            TextView tv_core= (TextView) functionWindow.view.findViewById(R.id.tv_core);
            rv_core.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            ArrayList<String> cores = new ArrayList<>();
            cores.add("内核1");
            videoPlayCrossFunctionCoreAdapter = new VideoPlayCrossFunctionAdapter(cores);
            // Compares the class names of the active manager and Exo's: Exo selects entry 0, and
            // any other core selects index 1.
            if(PlayerFactory.getPlayManager().getClass().toString().equals(Exo2PlayerManager.class.toString())){
                videoPlayCrossFunctionCoreAdapter.setSelectPos(0);
            }else{
                videoPlayCrossFunctionCoreAdapter.setSelectPos(1);
            }

            videoPlayCrossFunctionCoreAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {

                }
            });
            rv_core.setAdapter(videoPlayCrossFunctionCoreAdapter);

            RecyclerView rv_sleep= (RecyclerView) functionWindow.view.findViewById(R.id.rv_dialogfragment_video_sleep);
            rv_sleep.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            // Replaces the sleep field with four options: off, end of this episode, 30 minutes and
            // 60 minutes.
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
                    try{
                        if(videoplayer!=null){
                            // A running timer is cancelled and its label restored first, so at
                            // most one countdown runs.
                            if(countDownTimer!=null){
                                countDownTimer.cancel();
                                sleep.set(2, "30分钟");
                                sleep.set(3, "60分钟");
                                videoPlayCrossFunctionSleepAdapter.notifyDataSetChanged();
                            }
                            switch (position) {
                                case 0:
                                    // Options 0 and 1 turn the player's own end-of-episode sleep
                                    // flag off or on.
                                    videoplayer.getCurrentPlayer().setMySleep(false);
                                    break;
                                case 1:
                                    videoplayer.getCurrentPlayer().setMySleep(true);
                                    break;
                                case 2:
                                    // 30 minutes is 1,800,000 ms with a tick each second. Each
                                    // tick writes the remaining time into label 2, so 1,799,000 ms
                                    // left shows 0:29:59.
                                    countDownTimer = new CountDownTimer(30 * 60 * 1000, 1000) {
                                        @Override
                                        public void onTick(long millisUntilFinished) {
                                            sleep.set(2, changeTime((int) millisUntilFinished / 1000));
                                            videoPlayCrossFunctionSleepAdapter.notifyItemChanged(2);
                                        }

                                        @Override
                                        public void onFinish() {
                                            // When time is up the player shows its sleep dialog
                                            // and pauses if playing, and the list returns to off
                                            // with default labels.
                                            videoplayer.showSleepDialog();
                                            sleep.set(2, "30分钟");
                                            sleep.set(3, "60分钟");
                                            if(videoplayer.isInPlayingState()){
                                                videoplayer.getCurrentPlayer().onVideoPause();
                                            }
                                            videoPlayCrossFunctionSleepAdapter.setSelectPos(0);
                                            videoPlayCrossFunctionSleepAdapter.notifyDataSetChanged();
                                            countDownTimer.cancel();
                                        }
                                    };
                                    countDownTimer.start();
                                    break;
                                case 3:
                                    // Same as the 30-minute timer, with 3,600,000 ms and label 3.
                                    countDownTimer = new CountDownTimer(60 * 60 * 1000, 1000) {
                                        @Override
                                        public void onTick(long millisUntilFinished) {
                                            sleep.set(3, changeTime((int) millisUntilFinished / 1000));
                                            videoPlayCrossFunctionSleepAdapter.notifyItemChanged(3);
                                        }

                                        @Override
                                        public void onFinish() {
                                            videoplayer.showSleepDialog();
                                            sleep.set(2, "30分钟");
                                            sleep.set(3, "60分钟");
                                            if(videoplayer.isInPlayingState()){
                                                videoplayer.getCurrentPlayer().onVideoPause();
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

                    }catch (Exception e){

                    }

                    // The tapped option is marked even if starting it threw, since the exceptions
                    // above are swallowed.
                    videoPlayCrossFunctionSleepAdapter.setSelectPos(position);
                    videoPlayCrossFunctionSleepAdapter.notifyDataSetChanged();
                    if(functionWindow!=null){
                        functionWindow.dismiss();
                    }
                }
            });
            rv_sleep.setAdapter(videoPlayCrossFunctionSleepAdapter);
            // The core row, the download entry and the like entry are hidden in this window.
            rv_core.setVisibility(View.GONE);
            tv_core.setVisibility(View.GONE);
            LinearLayout llDownload= (LinearLayout) functionWindow.view.findViewById(R.id.ll_window_video_select_download);
            LinearLayout llLike= (LinearLayout) functionWindow.view.findViewById(R.id.ll_window_video_select_like);

            llDownload.setVisibility(View.GONE);
            llLike.setVisibility(View.GONE);
        }else{
            functionWindow.showRight(R.layout.window_play_select_speed, R.id.layout_root, DisplayUtil.getScreenWidth(this)/3, DisplayUtil.getScreenHeight(this), 0, new MyPopupWindow.CallbackListener() {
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

    public String changeTime(int time) {
        // Formats seconds as h:m:s without zero padding. Up to 3600 the hour is 0: 1799 gives
        // 0:29:59 and 3600 gives 0:60:0. Above that, 3725 gives 1:2:5 and 7200 gives 2:0:0.
        int second = time % 3600;
        int hour = 0;
        int minute;
        if (time > 3600) {
            hour = time / 3600;
            if (second != 0) {
                if (second > 60) {
                    minute = second / 60;
                    second = second % 60;
                } else {
                    minute = 0;
                }
            } else {
                second = 0;
                minute = 0;
            }
        } else {
            minute = time / 60;
            second = time % 60;
        }
        return "" + hour + ":" + minute + ":" + second;
    }

    private void saveHistoryMovie(final SaveMovieCallback callback) {
        // Writes the history row and, when a duration is known, the download row's progress on a
        // fresh single-thread executor, then reports on the main thread. When selectPlayUrl is
        // empty nothing happens and the callback is not called.
        if(!TextUtils.isEmpty(selectPlayUrl)){
            ExecutorService executor = Executors.newSingleThreadExecutor();
            Observable.create(new Observable.OnSubscribe<HistoryMovie>() {
                @Override
                public void call(Subscriber<? super HistoryMovie> subscriber) {

                    HistoryMovie dbHistoryMovie = new HistoryMovie();
                    dbHistoryMovie.setVideoId(videoId);
                    dbHistoryMovie.setTitle(videoDetailData.getTitle());
                    dbHistoryMovie.setImgUrl(videoDetailData.getImgUrl());
                    dbHistoryMovie.setViewTime(DateUtil.getFormatTime(new Date()));
                    dbHistoryMovie.setUserId(AppInfoSPManager.getInstance().getUserId());
                    dbHistoryMovie.setLastViewJi(selectPos);
                    MyLog.d("TEST---ji:"+selectPos);
                    dbHistoryMovie.setLastPlayUrl(selectPlayUrl);
                    dbHistoryMovie.setSource(selectSource);
                    // A duration of 0 skips both position fields and the download update.
                    if (videoplayer != null && videoplayer.getGSYVideoManager() != null && videoplayer.getGSYVideoManager().getDuration() != 0) {
                        MyLog.d("TEST--currentposion:" + videoplayer.getGSYVideoManager().getCurrentPosition());
                        MyLog.d("TEST--currentposion:" + JZUtils.stringForTime(videoplayer.getGSYVideoManager().getCurrentPosition()));
                        dbHistoryMovie.setLastViewTime(videoplayer.getGSYVideoManager().getCurrentPosition());
                        dbHistoryMovie.setTotalTime(videoplayer.getGSYVideoManager().getDuration());
                        MyLog.d("TEST---dbmovie.setLastViewTime:" + dbHistoryMovie.getLastViewTime());


                        // Errors in the download update are only printed, so the history save
                        // below still runs.
                        try {
                            currentDownloadMoviePlay.setLastViewTime(videoplayer.getGSYVideoManager().getCurrentPosition());
                            currentDownloadMoviePlay.setVideoTotalTime(videoplayer.getGSYVideoManager().getDuration());
                            // Progress is position over duration as a truncated percent: 450,000
                            // ms of 1,800,000 gives 0.25, stored as 25.
                            float viewProgressProgress=(float)videoplayer.getGSYVideoManager().getCurrentPosition()/(float) videoplayer.getGSYVideoManager().getDuration();
                            MyLog.d("TEST--viewProgressProgress:"+viewProgressProgress);
                            int viewProgress= (int) (viewProgressProgress*100);
                            MyLog.d("TEST--viewProgress:"+viewProgress);
                            currentDownloadMoviePlay.setLastViewProgress(viewProgress);
                            MyLog.d("TEST--currentDownloadMoviePlay getLastViewTime:"+currentDownloadMoviePlay.getLastViewTime());
                            MyLog.d("TEST--currentDownloadMoviePlay getVideoTotalTime:"+currentDownloadMoviePlay.getVideoTotalTime());
                            MyLog.d("TEST--currentDownloadMoviePlay getLastViewProgress:"+currentDownloadMoviePlay.getLastViewProgress());
                            DownloadMovieService.getInstance().updateDownloadMovieState(currentDownloadMoviePlay);
                        }catch (Exception e){
                            e.printStackTrace();
                        }


                    }
                    // The history row is saved whether or not a position was known.
                    MovieService.getInstance().saveMovie(dbHistoryMovie);
                    // Only onNext is emitted, so callers act in onNext; an exception thrown
                    // earlier in call reaches onError.
                    subscriber.onNext(dbHistoryMovie);
                }

            }).subscribeOn(Schedulers.from(executor)).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<HistoryMovie>() {
                @Override
                public void onCompleted() {
                    if(callback!=null){
                        callback.onCompleted();
                    }

                }

                @Override
                public void onError(Throwable e) {
                    if(callback!=null){
                        callback.onError();
                    }

                }

                @Override
                public void onNext(HistoryMovie historyMovie) {
                    if(callback!=null){
                        callback.onNext(historyMovie);
                    }

                }
            });
            // The save is queued already; shutdown lets it run and then ends the thread.
            executor.shutdown();
        }
    }

    /**
     * One method runs per save, on the main thread; finish and onNewIntent go on in each of the
     * three.
     */
    private interface SaveMovieCallback{
        void onNext(HistoryMovie historyMovie);
        void onCompleted();
        void onError();
    }

    @Override
    public void onSpeedSelect(int pos) {
        try{
            if(this.videoplayer!=null){
                // Dialog speed choice; it uses the same index mapping as the popup and ignores
                // failures.
                videoplayer.getCurrentPlayer().setSpeed(pos);
                selectSpeedAdapter.setCurrendPos(pos);
                selectSpeedAdapter.notifyDataSetChanged();
            }
        }catch (Exception e){

        }
    }

    @Override
    public void onCoreSelect(int pos) {
        try{
            if(this.videoplayer!=null){
                // Switches the player factory to Exo for 0 or Ijk for 1, then restarts playback
                // seeking to the position read just before, so the new core continues where the
                // old one stopped.
                switch (pos){
                    case 0:
                        PlayerFactory.setPlayManager(Exo2PlayerManager.class);
                        break;
                    case 1:
                        PlayerFactory.setPlayManager(IjkPlayerManager.class);
                        break;

                }
                long currentPosition=videoplayer.getGSYVideoManager().getCurrentPosition();
                videoplayer.onVideoResume();
                videoplayer.getCurrentPlayer().setSeekOnStart(currentPosition);
                videoplayer.startPlayLogic();
            }
        }catch (Exception e){

        }
    }

    @Override
    public void onSizeSelect(int pos) {
        try{
            if(this.videoplayer!=null){
                // Dialog display-mode choice, passed to the player and marked in the ratio list.
                videoplayer.getCurrentPlayer().setRatio(pos);
                ratioAdapter.setCurrendPos(pos);
                ratioAdapter.notifyDataSetChanged();
            }
        }catch (Exception e){

        }
    }

    @Override
    public void onClick(View v) {
        // Handles the two buttons of the share popup opened by onShareClick.
        switch (v.getId()) {
            case R.id.tv_share_wx:
                startShare(0);
                break;
            case R.id.tv_share_wxc:
                startShare(1);
                break;
        }

    }
    private void startShare(int type) {
        UMImage image = new UMImage(this, videoImg);//网络图片
        UMWeb web = new UMWeb("https://share.example/download");
        web.setTitle(videoName);
        web.setThumb(image);  //缩略图
        web.setDescription("曲奇视频-高清影视大全");//描述
        // Shares straight to one platform, 0 for the first and any other value for the second,
        // without the chooser panel.
        new ShareAction(VideoDownloadDetailActivity.this)
                .setPlatform(type==0?SHARE_MEDIA.WEIXIN:SHARE_MEDIA.WEIXIN_CIRCLE)
                .withMedia(web)
                .setCallback(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {

                    }

                    @Override
                    public void onResult(SHARE_MEDIA share_media) {
                        ToastManager.showToast("分享成功");
                        ImageUtil.shareCallback(4);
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

    @Override
    public void onBtnClick(VideoDetailPlay data, int position) {
        MyLog.d("TEST---onBtnClick --pos:"+position);
        MyLog.d("TEST---onBtnClick --000:"+data.getSource());
        // Same as the fullscreen pick, but it also overwrites source with the entry's source.
        this.selectPos = position;
        selectPlayUrl = data.getPlayUrl();
        selectSource = data.getSource();
        source=data.getSource();
        if (data.getSource() < 100) {
            videoplayer.getCurrentPlayer().setUp(data.getPlayUrl(), noJiTitle + " 第" + (position + 1) + "集");
            setCurrentMovieInfo(data.getPlayUrl(),noJiTitle + " 第" + (position + 1) + "集");
            videoplayer.getCurrentPlayer().getStartButton().performClick();
        } else {
            MyLog.d("TEST----onBtnClick getPlayUrl():" + data.getPlayUrl());
            getRealPlayUrl(data.getPlayUrl(), noJiTitle + " 第" + (position + 1) + "集");
        }
    }


    @Override
    public void onSourceError() {
        MyLog.d("TEST-----real downloadPath;"+downloadPath+";flag:"+downloadPath.contains("127.0.0.1"));
        if(downloadPath.contains("127.0.0.1")&&!isRepair){
            MyLog.d("TEST---hahahddddd");
            isRepair=true;
            // The dialog stays up until the rewrite reports back on the main thread.
            showLoadingDialog("播放失败,正在尝试修复");
            ExecutorService executor = Executors.newSingleThreadExecutor();
            // rewrite the local m3u8 without ",IV=null" in its key lines, then play again
            Observable.create(new Observable.OnSubscribe<Integer>(){

                @Override
                public void call(Subscriber<? super Integer> subscriber) {
                    String path=Uri.parse(downloadPath).getPath();
                    MyLog.d("TEST---path:"+path);
                    try{
                        File m3u8_old = new File(path);
                        // The cleaned copy is written next to the original with .m3u8 appended,
                        // then moved over it.
                        File m3u8_new = new File(path+".m3u8");
                        if(!m3u8_new.exists()){
                            m3u8_new.createNewFile();
                        }
                        BufferedReader bufferedReader=new BufferedReader(new InputStreamReader(new FileInputStream(m3u8_old)));
                        FileOutputStream fileOutputStream=new FileOutputStream(m3u8_new);
                        String line="";
                        while ((line=bufferedReader.readLine())!=null){
                            if(line.startsWith("#EXT-X-KEY")){
                                line=line.replace(",IV=null","");
                            }
                            MyLog.d("TEST----line:"+line);
                            // Each line is written as UTF-8 with CRLF endings.
                            fileOutputStream.write((line+"\r\n").getBytes(Charset.forName("UTF-8")));
                        }
                        fileOutputStream.flush();
                        bufferedReader.close();
                        fileOutputStream.close();
                        // The original is deleted first so the rename can take its name.
                        m3u8_old.delete();
                        m3u8_new.renameTo(new File(path));
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    // Emitted even when the rewrite failed, so playback is retried either way.
                    subscriber.onNext(0);
                }
            }).subscribeOn(Schedulers.from(executor)).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Integer>() {
                @Override
                public void onCompleted() {
                    dismissLoadingDialog();
                }

                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                    dismissLoadingDialog();
                }

                @Override
                public void onNext(Integer integer) {
                    dismissLoadingDialog();
                    // Plays the same URL and title again, now served from the rewritten file.
                    videoplayer.getCurrentPlayer().setUp(downloadPath, title);
                    videoplayer.getCurrentPlayer().getStartButton().performClick();
                }
            });
            executor.shutdown();

        }
    }

    private void setItem(VideoDetailPlay data) {
        // Direct sources play under the current title field, and resolved sources get a label from
        // noJiTitle and selectPos + 1.
        if (data.getSource() < 100) {
            videoplayer.getCurrentPlayer().setUp(data.getPlayUrl(), title);
            setCurrentMovieInfo(data.getPlayUrl(), title);
            videoplayer.getCurrentPlayer().getStartButton().performClick();
        } else {
            MyLog.d("TEST----onBtnClick getPlayUrl():" + data.getPlayUrl());
            getRealPlayUrl(data.getPlayUrl(), noJiTitle + " 第" + (selectPos + 1) + "集");
        }
    }

    public void initThemeUi(){
        // Applies the light theme colors and resets the favorite icon to the unliked image;
        // initFavorState sets the real state once the server answers.
        layoutRoot.setBackgroundColor(getResources().getColor(R.color.white));
        tvName.setTextColor(getResources().getColor(R.color.black));
        tvDesc.setTextColor(Color.parseColor("#888796"));
        ivFavor.setImageDrawable(getResources().getDrawable(R.drawable.icon_like));
        tvBrief.setTextColor(Color.parseColor("#888796"));
        tvTitle.setTextColor(Color.parseColor("#000000"));
        tvRecommend.setTextColor(Color.parseColor("#000000"));
    }
}
