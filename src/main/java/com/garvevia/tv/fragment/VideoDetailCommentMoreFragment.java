/*
 * Sheet listing all comments passed in as a serialized list, drawn by VideoDetailCommentAdapter
 * under a fixed string-resource title. spanCount is not overridden here, so the base class decides
 * the column count, and no row click handling is attached.
 */
package com.garvevia.tv.fragment;

import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import com.garvevia.tv.R;
import com.garvevia.tv.adapter.VideoDetailCommentAdapter;
import com.garvevia.tv.bean.VideoDetailComment;

import java.util.ArrayList;
import java.util.List;

/**
 * 全部评论弹窗。
 */
public class VideoDetailCommentMoreFragment extends DetailSheetFragment {

    public static VideoDetailCommentMoreFragment newInstance(ArrayList<VideoDetailComment> comments) {
        VideoDetailCommentMoreFragment fragment = new VideoDetailCommentMoreFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("comments", comments);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected String title() {
        return getString(R.string.detail_list_comment);
    }

    @Override
    protected RecyclerView.Adapter<?> adapter() {
        // Unchecked cast: the bundle must hold a List of VideoDetailComment under "comments", as
        // newInstance stores it.
        return new VideoDetailCommentAdapter(getContext(), (List<VideoDetailComment>) getArguments().getSerializable("comments"));
    }
}
