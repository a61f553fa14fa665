/*
 * Template for bottom sheets. Subclasses supply the title, the adapter and optionally a column
 * count. onCreateView inflates a shared layout, sets the title, wires the close icon to dismiss,
 * and puts the adapter into a grid with a white background. title() and adapter() are called each
 * time the view is created, so a subclass that builds its adapter there gets a fresh one per view.
 */
package com.garvevia.tv.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garvevia.tv.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * 详情页的底部弹窗：标题、关闭和一个列表（fragment_select_video_item）。
 */
public abstract class DetailSheetFragment extends BottomSheetDialogFragment {

    protected abstract String title();

    protected abstract RecyclerView.Adapter<?> adapter();

    /**
     * The default of one column makes the grid behave as a vertical list; override to get more
     * columns.
     */
    protected int spanCount() {
        return 1;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select_video_item, container, false);
        ((TextView) view.findViewById(R.id.tv_name)).setText(title());
        view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        RecyclerView recyclerView = view.findViewById(R.id.recycleView);
        recyclerView.setBackgroundResource(R.color.white);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), spanCount()));
        recyclerView.setAdapter(adapter());
        return view;
    }
}
