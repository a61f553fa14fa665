/*
 * Shows the suggestions for one video in a three-column grid. The title and video id come from the
 * launching Intent's extras. onCreate sets up an empty HomeMovieAdapter, opens the loading dialog
 * and requests the suggestion list on the network schedulers. Every outcome closes the dialog
 * first: success fills the adapter, a server failure shows its message, and an exception shows a
 * fixed request-failed string.
 */
package com.garvevia.tv.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garvevia.tv.R;
import com.garvevia.tv.adapter.HomeMovieAdapter;
import com.garvevia.tv.bean.HomeMovie;
import com.garvevia.tv.bean.VideoDeitailSuggestResult;
import com.garvevia.tv.http.ApiResultCallBack;
import com.garvevia.tv.http.HttpApiServiceProvider;
import com.garvevia.tv.util.RxUtil;

import java.util.ArrayList;

/**
 * 推荐影单：extra "title" 为标题，列出 extra "videoId" 的推荐影片，点击打开影片详情（HomeMovieAdapter）
 */
public class RecommendDetailActivity extends BaseActivity {

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.rv_recommend)
    RecyclerView rvRecommend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend_detail);
        ButterKnife.bind(this);
        // A missing title extra gives null, which setText shows as an empty title.
        tvTitle.setText(getIntent().getStringExtra("title"));
        rvRecommend.setLayoutManager(new GridLayoutManager(this, 3));
        // Starts empty so the grid can be attached before data arrives; it is final so the
        // callback can fill it.
        final HomeMovieAdapter adapter = new HomeMovieAdapter(new ArrayList<HomeMovie>());
        rvRecommend.setAdapter(adapter);
        showLoadingDialog();
        HttpApiServiceProvider.getInstance().provideApiService().videoSuggest(getIntent().getStringExtra("videoId"), "1.2.0", "android")
                .compose(RxUtil.<VideoDeitailSuggestResult>netWorkSchedules())
                .subscribe(new ApiResultCallBack<VideoDeitailSuggestResult>() {
                    @Override
                    protected void onSuccess(VideoDeitailSuggestResult data, String msg) {
                        dismissLoadingDialog();
                        // A null result or a null item list leaves the grid empty instead of
                        // failing.
                        if (data != null && data.getItems() != null) {
                            adapter.setList(data.getItems());
                        }
                    }

                    @Override
                    protected void onFail(int code, String msg) {
                        dismissLoadingDialog();
                        showToast(msg);
                    }

                    @Override
                    protected void onException(Throwable e) {
                        // Exceptions show a generic message, not the throwable's text.
                        dismissLoadingDialog();
                        showToast(getString(R.string.request_failed));
                    }
                });
    }

    @OnClick(R.id.iv_left)
    public void onClickLeft() {
        onClickBack();
    }
}
