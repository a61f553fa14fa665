/*
 * Horizontal single-row episode strip for one playback line on the detail page. The episode list
 * and initial index sit in the arguments. getAdapter builds one VideoPlayAdapter1 from them on
 * first use and caches it, so the host can attach a click listener or move the selection before or
 * after the view exists. onCreateView then installs that same adapter and scrolls to the initial
 * index.
 */
package com.garvevia.tv.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garvevia.tv.adapter.VideoPlayAdapter1;
import com.garvevia.tv.bean.VideoDetailPlay;

import java.util.ArrayList;
import java.util.List;

/**
 * 详情页一条线路的分集页。getAdapter() 在视图创建前也可用。
 */
public class VideoDetailJiFragment extends Fragment {

    /**
     * Created on the first getAdapter call and reused afterwards, so a listener or selection set
     * before the view exists carries into it.
     */
    private VideoPlayAdapter1 adapter;
    /**
     * Null until onCreateView runs, which is why scrollTo checks it.
     */
    private RecyclerView recyclerView;

    /** selectPos -1 highlights nothing; nRealUrl is not used here. */
    public static VideoDetailJiFragment newInstance(List<VideoDetailPlay> plays, int selectPos, String nRealUrl) {
        VideoDetailJiFragment fragment = new VideoDetailJiFragment();
        Bundle bundle = new Bundle();
        // Copied into an ArrayList because putSerializable needs a Serializable and a plain List
        // parameter does not guarantee one.
        bundle.putSerializable("plays", new ArrayList<>(plays));
        bundle.putInt("selectPos", selectPos);
        fragment.setArguments(bundle);
        return fragment;
    }

    public VideoPlayAdapter1 getAdapter() {
        // Needs the arguments from newInstance; on an instance built another way getArguments is
        // null and this line throws.
        if (adapter == null) {
            adapter = new VideoPlayAdapter1((List<VideoDetailPlay>) getArguments().getSerializable("plays"), getArguments().getInt("selectPos"));
        }
        return adapter;
    }

    public void setItemClick(VideoPlayAdapter1.OnButtonClickListener listener) {
        getAdapter().setItemClickListener(listener);
    }

    public void scrollTo(int pos) {
        // A scroll requested before the view exists is dropped, not deferred.
        if (recyclerView != null) {
            recyclerView.scrollToPosition(pos);
        }
    }

    public void setSelectPos(int pos) {
        getAdapter().refreshPlay(pos);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        recyclerView = new RecyclerView(inflater.getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        recyclerView.setAdapter(getAdapter());
        // Uses the index stored at creation, not one passed later to setSelectPos, which changes
        // only the adapter.
        scrollTo(getArguments().getInt("selectPos"));
        return recyclerView;
    }
}
