/*
 * Shows a full-height bottom sheet that lists a video's episodes in a five-column grid and reports
 * the tapped episode over EventBus. onCreateView binds the views, then handleIntent takes the
 * episode list from a sticky TvVideoDetailPlay event, then initUI marks the selected entry and
 * builds the adapter. When the first entry's id is -188, the list is instead rebuilt from the
 * video's stored downloads, and each entry gets a loopback URL on M3U8HttpServer's port. onStart
 * later stretches the sheet and sets its peek height once the view has been laid out.
 */
package com.garvevia.tv.fragment;

import android.app.Dialog;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garvevia.tv.App;
import com.garvevia.tv.R;
import com.garvevia.tv.adapter.SelectVideoItemAdapter1;
import com.garvevia.tv.bean.TvVideoDetailPlay;
import com.garvevia.tv.bean.VideoDetailPlay;
import com.garvevia.tv.event.TvVideoPlayer;
import com.garvevia.tv.model.DownloadMoviePlay;
import com.garvevia.tv.model.DownloadMovieService;
import com.garvevia.tv.server.M3U8HttpServer;
import com.garvevia.tv.util.AppUtil;
import com.garvevia.tv.util.DisplayUtil;
import com.garvevia.tv.util.MyLog;
import com.garvevia.tv.widget.SpacesItemRightBottomDecoration;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the adapter's click listener, and onBtnClick turns each tap into a TvVideoPlayer event.
 */
public class SelectVideoItemFragment1 extends BottomSheetDialogFragment implements SelectVideoItemAdapter1.OnButtonClickListener {

    private View view;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.recycleView)
    RecyclerView recyclerView;
    @BindView(R.id.iv_close)
    ImageView ivClose;
    @BindView(R.id.fl_select_video_item)
    FrameLayout flSelectVideoItem;

    private SelectVideoItemAdapter1 adapter;

    /**
     * Episode position passed in through newInstance. In the online branch it is an index into
     * plays; in the stored-download branch it is matched against each download's jishu.
     */
    private int selectPos;
    /**
     * Starts empty and is replaced from the sticky event; initUI reads plays.get(0), so the list
     * must hold at least one entry by then.
     */
    private List<VideoDetailPlay> plays = new ArrayList<>();

    /**
     * Stays null until the runnable posted in onStart runs.
     */
    private BottomSheetBehavior<View> mBottomSheetBehavior;

    private BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            // Only STATE_HIDDEN is handled: once the sheet is dragged fully away, the fragment
            // dismisses itself, allowing state loss so this also works after onSaveInstanceState.
            switch (newState) {
                case BottomSheetBehavior.STATE_HIDDEN:
                    dismissAllowingStateLoss();
                    break;
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {

        }
    };

    /**
     * The position travels in the arguments bundle so it survives fragment re-creation. The
     * episode list is not stored here and must be posted as a sticky TvVideoDetailPlay before the
     * view is created.
     */
    public static SelectVideoItemFragment1 newInstance(int selectPos) {
        SelectVideoItemFragment1 fragment = new SelectVideoItemFragment1();
        Bundle bundle = new Bundle();
        bundle.putInt("selectPos", selectPos);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            View bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
            // Forces the dialog's sheet container to full screen height so the list has room when
            // expanded.
            bottomSheet.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        final View view = getView();
        // Posted so it runs after layout, when the view's parent carries the CoordinatorLayout
        // params that hold the BottomSheetBehavior.
        view.post(new Runnable() {
            @Override
            public void run() {
                View parent = (View) view.getParent();
                CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) parent.getLayoutParams();
                CoordinatorLayout.Behavior behavior = params.getBehavior();
                mBottomSheetBehavior = (BottomSheetBehavior) behavior;
                mBottomSheetBehavior.setBottomSheetCallback(mBottomSheetBehaviorCallback);
                // The peek height leaves 200 dp above the sheet: a 1920 px tall screen where 200
                // dp is 600 px gives a 1320 px peek.
                int height = DisplayUtil.getScreenHeight(getActivity()) -
                        DisplayUtil.dip2px(getActivity(), 200);
                mBottomSheetBehavior.setPeekHeight(height);
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_select_video_item, container, false);
        // Binding must come before initUI, which writes to the bound views. handleIntent must also
        // run first, because initUI reads selectPos and plays.
        ButterKnife.bind(this, view);
        handleIntent();
        initUI();
        return view;
    }

    private void handleIntent() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            selectPos = bundle.getInt("selectPos");
            TvVideoDetailPlay videoDetailPlay = EventBus.getDefault().getStickyEvent(TvVideoDetailPlay.class);
            plays = videoDetailPlay.getPlays();
            // The sticky event is removed once read so a later sheet cannot pick up a stale list;
            // after removal, getStickyEvent returns null until a new event is posted.
            EventBus.getDefault().removeStickyEvent(videoDetailPlay);
        }
    }

    private void initUI() {
        tvName.setText("选集");
        // Five episodes per row, with SpacesItemRightBottomDecoration given a 10 dp spacing.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 5);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addItemDecoration(new SpacesItemRightBottomDecoration(DisplayUtil.dip2px(getActivity(), 10)));
        // 不是本地播放
        if(plays.get(0).getId() != -188) {
            // Every entry is cleared first so that only the entry at selectPos is marked;
            // selectPos must be a valid index here.
            for (int i = 0; i < plays.size(); i++) {
                plays.get(i).setSelected(0);
            }
            plays.get(selectPos).setSelected(1);
            adapter = new SelectVideoItemAdapter1(getActivity(), plays);
            // The adapter is seeded with the same object that was just given setSelected(1).
            adapter.lastVideoPlay = plays.get(selectPos);
            adapter.setItemClickListener(this);
            recyclerView.setAdapter(adapter);
        } else { // 本地播放
            // The local branch rebuilds the list from this video's stored downloads and drops the
            // passed entries. At least one download must exist for plays.get(selectedIndex) below.
            List<DownloadMoviePlay> downloadPlays = DownloadMovieService.getInstance().getDownloadMoviePlays(plays.get(0).getVideoId()+"");
                plays = new ArrayList<>();
            // selectedIndex stays 0 when no download's jishu equals selectPos. If several match,
            // the last one wins.
            int selectedIndex = 0;
            for (int i = 0; i < downloadPlays.size(); i++) {
                DownloadMoviePlay downloadPlay = downloadPlays.get(i);
                VideoDetailPlay play = new VideoDetailPlay();

                // Each stored download is copied into a VideoDetailPlay so the same adapter can
                // show it. Source is set to 0, and the play URL points at the local HTTP server
                // instead of the download URL.
                play.setId(downloadPlay.getId());
                play.setSource(0);
                play.setEpisode(downloadPlay.getEpisode());
                play.setDownloadUrl(downloadPlay.getDownloadUrl());
                // This call also overwrites filesDir, so after the loop it holds the directory of
                // the last download.
                play.setPlayUrl(createLocalHttpUrl(downloadPlay.getFilePath()));
                play.setVideoId(downloadPlay.getVideoId());

                play.setTitle(downloadPlay.getTitle());
                play.setDownloadedJi(downloadPlay.getJishu());

                plays.add(play);
                if(downloadPlay.getJishu() == selectPos) {
                    selectedIndex = i;
                }
            }
            plays.get(selectedIndex).setSelected(1);
            adapter = new SelectVideoItemAdapter1(getActivity(), plays);
            adapter.lastVideoPlay = plays.get(selectedIndex);
            adapter.setItemClickListener(this);
            recyclerView.setAdapter(adapter);
        }
        initThemeUi();
    }

    /**
     * Directory part, with its trailing slash, of the path most recently given to
     * createLocalHttpUrl; it is null until that method runs.
     */
    public String filesDir = null;

    public String createLocalHttpUrl(String filePath) {
        String path;
        Uri uri = Uri.parse(filePath);
        if (uri.getScheme() != null) {
            path = uri.toString();
        } else {
            path = uri.getPath();
        }
        if (path != null) {
            // With no slash in the path, lastIndexOf gives -1, so the substring ends at 0 and
            // filesDir becomes empty.
            filesDir = path.substring(0, path.lastIndexOf("/") + 1);
            AppUtil.getLocalIpStr(getContext());
            return String.format("http://127.0.0.1:%d%s", M3U8HttpServer.PORT, path);
        }
        return null;
    }

    @Override
    public void onBtnClick(int position, VideoDetailPlay play) {
        MyLog.d("TEST----btnclick-item:" + position);
        TvVideoPlayer videoPlayer = new TvVideoPlayer();
        videoPlayer.selectPos = position;
        videoPlayer.play = play;
        videoPlayer.downloadedJi = play.getDownloadedJi();
        EventBus.getDefault().post(videoPlayer);
    }

    @OnClick(R.id.iv_close)
    public void onClickItemMore() {
        dismissAllowingStateLoss();
    }


    /**
     * Theme 1 switches to a white background, a black title and the icon_close drawable; theme 0
     * and any other value keep the layout's own styling.
     */
    private void initThemeUi() {
        if (App.theme == 0) {
            //nothing
        } else if (App.theme == 1) {
            flSelectVideoItem.setBackgroundColor(getResources().getColor(R.color.white));
            tvName.setTextColor(Color.BLACK);
            ivClose.setImageDrawable(getResources().getDrawable(R.drawable.icon_close));
        }
    }


}
