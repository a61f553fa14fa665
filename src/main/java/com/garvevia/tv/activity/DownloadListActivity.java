/*
 * Lists every downloaded or downloading episode from DownloadMovieService as a text row. The list
 * is rebuilt from scratch whenever a RefreshDownloadedEvent arrives on the main thread. The plays
 * field and the adapter rows are built from the same list in the same pass, so a clicked position
 * maps straight to its play. Only a finished episode opens the offline player, and the EventBus
 * registration made in onCreate is paired with unregistration in onDestroy.
 */
package com.garvevia.tv.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemClick;

import com.garvevia.tv.R;
import com.garvevia.tv.event.RefreshDownloadedEvent;
import com.garvevia.tv.model.DownloadMoviePlay;
import com.garvevia.tv.model.DownloadMovieService;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的下载：每集一行（片名、集数、进度）。点开下载完成的一集，经本地服务
 * （127.0.0.1:8898）在 VideoDownloadDetailActivity 里离线播放。
 */
public class DownloadListActivity extends BaseActivity {

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.lv_download)
    ListView lvDownload;
    @BindView(R.id.tv_download_empty)
    TextView tvEmpty;

    /**
     * Snapshot from the last refresh, index-aligned with the list rows.
     */
    private List<DownloadMoviePlay> plays;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_list);
        ButterKnife.bind(this);
        tvTitle.setText(R.string.mine_download);
        lvDownload.setEmptyView(tvEmpty);
        EventBus.getDefault().register(this);
        refresh();
    }

    public void onEventMainThread(RefreshDownloadedEvent event) {
        refresh();
    }

    private void refresh() {
        plays = DownloadMovieService.getInstance().getAllDownloadMoviePlays();
        List<String> rows = new ArrayList<>();
        for (DownloadMoviePlay play : plays) {
            int state = play.getState();
            // A state that is neither done nor failed is passed as-is as the number in
            // download_running.
            String text = state == DownloadMoviePlay.STATE_DONE ? getString(R.string.download_done)
                    : state == DownloadMoviePlay.STATE_FAILED ? getString(R.string.download_failed) : getString(R.string.download_running, state);
            // getJishu() counts from zero here, so a stored 0 is printed as episode 1.
            rows.add(getString(R.string.download_item, play.getTitle(), play.getJishu() + 1, text));
        }
        // A new adapter on each refresh replaces the old rows completely.
        lvDownload.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }

    @OnItemClick(R.id.lv_download)
    void onItemClick(int position) {
        DownloadMoviePlay play = plays.get(position);
        // Unfinished or failed items only show a toast.
        if (play.getState() != DownloadMoviePlay.STATE_DONE) {
            showToast(getString(R.string.download_not_done));
            return;
        }
        // The video id is sent as a string, and the file path is appended to the local server
        // address to form the playback URL; jishu is passed on still zero-based.
        startActivity(new Intent(this, VideoDownloadDetailActivity.class)
                .putExtra("videoId", String.valueOf(play.getVideoId()))
                .putExtra("downloadPath", "http://127.0.0.1:8898" + play.getFilePath())
                .putExtra("title", play.getTitle())
                .putExtra("jishu", play.getJishu()));
    }

    @OnClick(R.id.iv_left)
    public void onClickLeft() {
        onClickBack();
    }

    @Override
    protected void onDestroy() {
        // Unregisters before the activity goes, so the bus no longer holds it or calls refresh on
        // its dead views.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
