/*
 * Bottom sheet that shows every episode of one line in a five-column grid. The selected index, the
 * episode list and the title travel in the argument bundle set by newInstance. adapter() marks the
 * selected episode, builds the adapter, and wires each tap to post a VideoPlayEvent1 on the
 * default EventBus carrying the tapped episode and its position, then close the sheet.
 */
package com.garvevia.tv.fragment;

import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import com.garvevia.tv.adapter.SelectVideoItemAdapter1;
import com.garvevia.tv.bean.VideoDetailPlay;
import com.garvevia.tv.event.VideoPlayEvent1;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 全部分集弹窗；点一集发出 VideoPlayEvent1 并关闭。selectPos 为 -1 时不高亮。
 */
public class SelectVideoItemFragment extends DetailSheetFragment {

    public static SelectVideoItemFragment newInstance(int selectPos, ArrayList<VideoDetailPlay> plays, String title) {
        SelectVideoItemFragment fragment = new SelectVideoItemFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("selectPos", selectPos);
        bundle.putSerializable("plays", plays);
        bundle.putString("title", title);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected String title() {
        return getArguments().getString("title");
    }

    @Override
    protected int spanCount() {
        return 5;
    }

    @Override
    protected RecyclerView.Adapter<?> adapter() {
        // Every episode's flag is rewritten: 1 only where the index equals selectPos, 0 elsewhere.
        // With selectPos -1 no episode is marked, and flags left by any earlier call are
        // overwritten.
        int selectPos = getArguments().getInt("selectPos");
        List<VideoDetailPlay> plays = (List<VideoDetailPlay>) getArguments().getSerializable("plays");
        for (int i = 0; i < plays.size(); i++) {
            plays.get(i).setSelected(i == selectPos ? 1 : 0);
        }
        SelectVideoItemAdapter1 adapter = new SelectVideoItemAdapter1(getContext(), plays);
        // Math.max turns -1 into 0, so lastVideoPlay is the first episode when nothing is
        // selected. An empty list, or a selectPos at or past the end, makes this get throw
        // IndexOutOfBoundsException.
        adapter.lastVideoPlay = plays.get(Math.max(selectPos, 0));
        adapter.setItemClickListener(new SelectVideoItemAdapter1.OnButtonClickListener() {
            @Override
            public void onBtnClick(int position, VideoDetailPlay play) {
                VideoPlayEvent1 event = new VideoPlayEvent1();
                event.play = play;
                event.selectPos = position;
                EventBus.getDefault().post(event);
                // dismissAllowingStateLoss lets the sheet close even if the host has already saved
                // its instance state, where a plain dismiss would throw.
                dismissAllowingStateLoss();
            }
        });
        return adapter;
    }
}
