/*
 * Shows watch history from MovieService in a RecyclerView whose single item layout serves as
 * either a group header or a movie row, chosen by the record's type. The list is reloaded in
 * onResume and after each delete, so returning from a detail screen shows current data. Tapping a
 * movie row opens its detail screen, tapping a header does nothing, and the delete button removes
 * that record through MovieService.
 */
package com.garvevia.tv.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.garvevia.tv.App;
import com.garvevia.tv.R;
import com.garvevia.tv.model.HistoryMovie;
import com.garvevia.tv.model.MovieService;
import com.garvevia.tv.util.IntentManager;

import java.util.List;

/**
 * 观看历史：按今天 / 七天内 / 更早分组，点开视频详情，可删除一条。
 */
public class HistoryActivity extends BaseActivity {

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.rv_history)
    RecyclerView rvHistory;
    @BindView(R.id.tv_history_empty)
    TextView tvEmpty;

    /**
     * One layout serves both kinds of record; convert hides whichever part does not apply.
     */
    private final BaseQuickAdapter<HistoryMovie, BaseViewHolder> adapter = new BaseQuickAdapter<HistoryMovie, BaseViewHolder>(R.layout.item_history) {
        @Override
        protected void convert(BaseViewHolder holder, HistoryMovie movie) {
            // Type 1 records are headers that show only getLabel(); every other type shows title,
            // episode and cover.
            boolean label = movie.getType() == 1;
            holder.setGone(R.id.tv_history_label, !label).setGone(R.id.ll_history_movie, label);
            if (label) {
                holder.setText(R.id.tv_history_label, movie.getLabel());
                return;
            }
            holder.setText(R.id.tv_history_title, movie.getTitle())
                    .setText(R.id.tv_history_ji, getString(R.string.history_ji, movie.getLastViewJi() + 1));
            // Glide is bound to this activity, so the load follows its lifecycle; the placeholder
            // shows until the cover arrives.
            Glide.with(HistoryActivity.this).load(movie.getImgUrl()).placeholder(App.sImagePlaceholder)
                    .into((ImageView) holder.getView(R.id.iv_history_cover));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        ButterKnife.bind(this);
        tvTitle.setText(R.string.mine_watch_history);
        rvHistory.setLayoutManager(new LinearLayoutManager(this));
        rvHistory.setAdapter(adapter);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> a, View v, int pos) {
                // Header records do not navigate anywhere.
                if (adapter.getItem(pos).getType() != 1) {
                    IntentManager.start2VideoDetailActivity(HistoryActivity.this, adapter.getItem(pos).getVideoId());
                }
            }
        });
        // Child clicks fire only for the ids registered here.
        adapter.addChildClickViewIds(R.id.tv_history_delete);
        adapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter<?, ?> a, View v, int pos) {
                // After the delete, the whole list is re-read instead of one item being removed,
                // so the adapter shows whatever MovieService now returns, including its headers.
                MovieService.getInstance().deleteMovies(adapter.getItem(pos));
                refresh();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        refresh();
    }

    private void refresh() {
        List<HistoryMovie> list = MovieService.getInstance().getAllMoviesByTime();
        adapter.setList(list);
        // The empty text is toggled by hand, because RecyclerView has no built-in empty view.
        tvEmpty.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @OnClick(R.id.iv_left)
    public void onClickLeft() {
        onClickBack();
    }
}
