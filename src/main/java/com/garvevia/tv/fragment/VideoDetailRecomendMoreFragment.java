/*
 * Sheet showing all recommended movies in a three-column grid. Tapping a movie starts the detail
 * screen for that movie's id through IntentManager, then closes this sheet.
 */
package com.garvevia.tv.fragment;

import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import com.garvevia.tv.R;
import com.garvevia.tv.adapter.VideoDetailRecommendMovieAdapter;
import com.garvevia.tv.bean.HomeMovie;
import com.garvevia.tv.util.IntentManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 全部推荐弹窗；点一部打开它的详情并关闭。
 */
public class VideoDetailRecomendMoreFragment extends DetailSheetFragment {

    public static VideoDetailRecomendMoreFragment newInstance(ArrayList<HomeMovie> movies) {
        VideoDetailRecomendMoreFragment fragment = new VideoDetailRecomendMoreFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("movies", movies);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected String title() {
        return getString(R.string.detail_list_recommend);
    }

    @Override
    protected int spanCount() {
        return 3;
    }

    @Override
    protected RecyclerView.Adapter<?> adapter() {
        VideoDetailRecommendMovieAdapter adapter = new VideoDetailRecommendMovieAdapter(getContext(), (List<HomeMovie>) getArguments().getSerializable("movies"));
        adapter.setItemClickListener(new VideoDetailRecommendMovieAdapter.OnContentClickListener() {
            @Override
            public void onContentClick(HomeMovie data) {
                // String.valueOf turns the id into text whatever its numeric type, so an id of 42
                // is passed as "42".
                IntentManager.start2VideoDetailActivity(getContext(), String.valueOf(data.getVideoId()));
                // Runs after the start request, so the sheet closes whether or not the new screen
                // has appeared yet.
                dismissAllowingStateLoss();
            }
        });
        return adapter;
    }
}
