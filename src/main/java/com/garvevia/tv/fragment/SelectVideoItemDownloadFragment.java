/*
 * Builds a five-column episode grid from the detail and list stored by withArgs, and colours each
 * cell by looking up its download record. A tap goes through onItemClick, which checks the record
 * and the download URL before calling the static download, so download can also be called without
 * this fragment. download saves the rows at once and hands the network and file work to a
 * background task built from fetch, write and update. update persists each later state and posts
 * RefreshDownloadedEvent.
 */
package com.garvevia.tv.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.garvevia.tv.R;
import com.garvevia.tv.bean.VideoDetail;
import com.garvevia.tv.bean.VideoDetailPlay;
import com.garvevia.tv.event.RefreshDownloadedEvent;
import com.garvevia.tv.model.DownloadMovie;
import com.garvevia.tv.model.DownloadMoviePlay;
import com.garvevia.tv.model.DownloadMovieService;
import com.garvevia.tv.util.ToastManager;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 缓存选集：点一集即下载它的 m3u8 与分片到 files/download/&lt;videoId&gt;/&lt;jishu&gt;/，
 * 播放列表改写成本地文件名，由本地服务（127.0.0.1:8898）离线播放。已下载或下载中的集高亮，失败的可再点重下。
 * Downloads run one after another on one thread with plain OkHttp.
 */
public class SelectVideoItemDownloadFragment extends BottomSheetDialogFragment {

    /**
     * Static, so one queue is shared by every instance and the full-screen subclass and keeps
     * running after the sheet is dismissed.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.recycleView)
    RecyclerView recyclerView;

    private VideoDetail videoDetail;
    private List<VideoDetailPlay> plays;
    private BaseQuickAdapter<VideoDetailPlay, BaseViewHolder> adapter;

    /** realUrl: the resolved address of the playing episode; episodes download from their own downloadUrl. */
    public static SelectVideoItemDownloadFragment newInstance(VideoDetail videoDetail, int selectPos, ArrayList<VideoDetailPlay> plays, String realUrl) {
        return withArgs(new SelectVideoItemDownloadFragment(), videoDetail, plays);
    }

    /**
     * Generic so a subclass gets its own type back, with the same argument keys that onCreateView
     * reads.
     */
    protected static <T extends SelectVideoItemDownloadFragment> T withArgs(T fragment, VideoDetail videoDetail, ArrayList<VideoDetailPlay> plays) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("videoDetail", videoDetail);
        bundle.putSerializable("plays", plays);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select_video_item, container, false);
        ButterKnife.bind(this, view);
        videoDetail = (VideoDetail) getArguments().getSerializable("videoDetail");
        // This list also backs the adapter, so an item position is the jishu index used by
        // isDownloaded and download.
        plays = (List<VideoDetailPlay>) getArguments().getSerializable("plays");
        tvName.setText(R.string.download_select);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 5));
        adapter = new BaseQuickAdapter<VideoDetailPlay, BaseViewHolder>(R.layout.item_select_video, plays) {
            @Override
            protected void convert(BaseViewHolder holder, VideoDetailPlay play) {
                holder.setText(R.id.tv_episode, play.getEpisode());
                holder.itemView.setBackgroundResource(isDownloaded(getItemPosition(play)) ? R.color.colorAccent : R.color.mine_divider);
            }
        };
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> a, View v, int position) {
                SelectVideoItemDownloadFragment.this.onItemClick(position);
            }
        });
        recyclerView.setAdapter(adapter);
        return view;
    }

    /**
     * Any record not in STATE_FAILED counts, including one still at state 0 in the queue; a failed
     * record counts as absent, so it can be downloaded again.
     */
    private boolean isDownloaded(int jishu) {
        DownloadMoviePlay record = DownloadMovieService.getInstance().getDownloadMoviePlay(videoDetail.getVideoId(), jishu);
        return record != null && record.getState() != DownloadMoviePlay.STATE_FAILED;
    }

    private void onItemClick(int jishu) {
        VideoDetailPlay play = plays.get(jishu);
        if (isDownloaded(jishu)) {
            ToastManager.showToast(getString(R.string.download_exists));
        } else if (TextUtils.isEmpty(play.getDownloadUrl())) {
            ToastManager.showToast(getString(R.string.download_unsupported));
        } else {
            download(getActivity(), videoDetail, plays, jishu);
            // The record was saved with state 0 before this line, so the rebind sees isDownloaded
            // as true and the cell takes the accent colour.
            adapter.notifyItemChanged(jishu);
            ToastManager.showToast(getString(R.string.download_started));
        }
    }

    @OnClick(R.id.iv_close)
    public void onClickClose() {
        dismissAllowingStateLoss();
    }

    /**
     * Stores the video and the episode (state 0), then downloads on the download thread, writing
     * the percent into state after each segment and STATE_DONE or STATE_FAILED at the end; every
     * change posts RefreshDownloadedEvent.
     */
    public static void download(Context context, VideoDetail detail, List<VideoDetailPlay> plays, int jishu) {
        DownloadMovieService service = DownloadMovieService.getInstance();
        // The show row is saved on every call and carries the whole episode list as JSON.
        service.saveDownloadMovie(new DownloadMovie(null, detail.getVideoId(), detail.getTitle(), detail.getImgUrl(), detail.getActor(), detail.getArea(), detail.getYear(),
                detail.getDirector(), detail.getType(), detail.getIntroduction(), detail.getCategory(), detail.getUpdateText(), new Gson().toJson(plays)));
        VideoDetailPlay play = plays.get(jishu);
        // One folder per episode under the app's private files, e.g. videoId 42 and jishu 3 give
        // download/42/3/ holding 0.ts, 1.ts and so on, plus index.m3u8.
        File dir = new File(context.getFilesDir(), "download/" + detail.getVideoId() + "/" + jishu);
        DownloadMoviePlay record = new DownloadMoviePlay(null, detail.getVideoId(), jishu, play.getEpisode(), detail.getTitle(), play.getDownloadUrl(),
                new File(dir, "index.m3u8").getAbsolutePath(), play.getSource(), 0, 0, 0, 0);
        // Saved and announced on the caller's thread before the task runs, so the caller's next
        // isDownloaded check already sees it.
        service.saveDownloadMoviePlay(record);
        EventBus.getDefault().post(new RefreshDownloadedEvent());
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    OkHttpClient client = new OkHttpClient();
                    // A malformed URL makes HttpUrl.get throw, which lands in the catch and marks
                    // the episode failed.
                    HttpUrl url = HttpUrl.get(record.getDownloadUrl());
                    dir.mkdirs();
                    // The pattern also drops the carriage return before each newline, e.g.
                    // "a.ts\r\n#X" splits into "a.ts" and "#X".
                    String[] lines = new String(fetch(client, url), "UTF-8").trim().split("\\s*\n");
                    // Segment lines (non-empty and not starting with #) are counted first to give
                    // the progress denominator. With none, the loop below never divides and the
                    // playlist is written unchanged.
                    int total = 0;
                    for (String line : lines) {
                        total += line.isEmpty() || line.startsWith("#") ? 0 : 1;
                    }
                    StringBuilder local = new StringBuilder();
                    int done = 0;
                    for (String line : lines) {
                        if (!line.isEmpty() && !line.startsWith("#")) {
                            String name = done + ".ts";
                            // Relative segment URIs resolve against the playlist URL, e.g.
                            // "seg/1.ts" under .../v/index.m3u8 becomes .../v/seg/1.ts.
                            write(new File(dir, name), fetch(client, url.resolve(line)));
                            line = name;
                            // With 4 segments the state goes 24, 49, 74, 99; completion is then
                            // marked separately with STATE_DONE.
                            record.setState(++done * 99 / total);
                            update(record);
                        }
                        local.append(line).append('\n');
                    }
                    // Written last, so index.m3u8 exists only after every segment has been saved.
                    write(new File(record.getFilePath()), local.toString().getBytes("UTF-8"));
                    record.setState(DownloadMoviePlay.STATE_DONE);
                } catch (Exception e) {
                    e.printStackTrace();
                    record.setState(DownloadMoviePlay.STATE_FAILED);
                }
                update(record);
            }
        });
    }

    /**
     * Runs on the download thread, so EventBus delivers the event on that thread unless a
     * subscriber uses main-thread delivery.
     */
    private static void update(DownloadMoviePlay record) {
        DownloadMovieService.getInstance().updateDownloadMovieState(record);
        EventBus.getDefault().post(new RefreshDownloadedEvent());
    }

    private static void write(File file, byte[] bytes) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
    }

    /**
     * Reads the whole body into memory, and a non-2xx status becomes an exception, so the caller
     * marks the download failed.
     */
    private static byte[] fetch(OkHttpClient client, HttpUrl url) throws Exception {
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful()) {
                throw new IllegalStateException(url + ": " + response.code());
            }
            return response.body().bytes();
        }
    }
}
