/*
 * Bottom sheet with three single-choice rows (speed, display ratio, player core) plus download and
 * favourite buttons. Every choice is reported to a listener set by the host. newInstance packs the
 * current speed and ratio indices, the favourite state and the local flag into the arguments.
 * onCreateView builds each row through row, and every click calls the listener. setLikeButton
 * works only after onCreateView has assigned ivLike.
 */
package com.garvevia.tv.dialogfragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.garvevia.tv.R;
import com.garvevia.tv.adapter.VideoPlayCrossFunctionAdapter;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.shuyu.gsyvideoplayer.player.PlayerFactory;

import java.util.ArrayList;
import java.util.Arrays;

import tv.danmaku.ijk.media.exo2.Exo2PlayerManager;

/**
 * 竖屏播放器的“更多”弹窗：倍速、比例、内核（0 = Exo，1 = ijk）、下载和收藏。
 */
public class VideoSelectDialogFragment extends BottomSheetDialogFragment {

    /**
     * Positions index the labels built in onCreateView, e.g. onSpeedSelect(3) means "1.5" and
     * onCoreSelect(0) means the Exo core.
     */
    public interface OnVideoFunctionSelectListener {
        void onSpeedSelect(int position);

        void onCoreSelect(int position);

        void onSizeSelect(int position);

        void onDownloadClick();

        void onLikeClick();
    }

    /**
     * Not kept in the arguments, so after the system recreates the fragment it is null until the
     * host sets it again.
     */
    private OnVideoFunctionSelectListener listener;
    private ImageView ivLike;

    /**
     * Non-local variant, so download and favourite stay visible.
     */
    public static VideoSelectDialogFragment newInstance(int speedIndex, int ratioIndex, boolean isFavor) {
        return newInstance(speedIndex, ratioIndex, isFavor, false);
    }

    /** local: a downloaded video, so download and favourite are hidden. */
    public static VideoSelectDialogFragment newInstance(int speedIndex, int ratioIndex, boolean isFavor, boolean local) {
        VideoSelectDialogFragment fragment = new VideoSelectDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("speed", speedIndex);
        bundle.putInt("ratio", ratioIndex);
        bundle.putBoolean("favor", isFavor);
        bundle.putBoolean("local", local);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setOnVideoFunctionSelectListener(OnVideoFunctionSelectListener listener) {
        this.listener = listener;
    }

    /**
     * The like click neither changes the icon nor dismisses, so the host calls this to show the
     * new state.
     */
    public void setLikeButton(int drawableRes) {
        ivLike.setImageResource(drawableRes);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_video_select, container, false);
        Bundle args = getArguments();
        row(view, R.id.rv_dialogfragment_video_speed, args.getInt("speed"), "0.5", "0.75", "1.0", "1.5", "1.75", "2.0", "3.0");
        row(view, R.id.rv_dialogfragment_video_size, args.getInt("ratio"), "原始", "拉伸", "填充", "16:9", "4:3");
        // The core selection comes from the active player manager rather than the arguments: 0 for
        // Exo2PlayerManager, otherwise 1.
        row(view, R.id.rv_dialogfragment_video_core, PlayerFactory.getPlayManager() instanceof Exo2PlayerManager ? 0 : 1, "内核1", "内核2");
        View download = view.findViewById(R.id.tv_download);
        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDownloadClick();
                dismissAllowingStateLoss();
            }
        });
        ivLike = view.findViewById(R.id.iv_favor);
        // Initial icon comes from the "favor" argument; later changes arrive through
        // setLikeButton.
        ivLike.setImageResource(args.getBoolean("favor") ? R.drawable.playvertical_like_click : R.drawable.playvertical_like_btn);
        ivLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onLikeClick();
            }
        });
        if (args.getBoolean("local")) {
            download.setVisibility(View.GONE);
            ivLike.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Builds a horizontal row of labels with the selectPos item marked. The row's view id picks
     * the listener method, and any id that is not speed or size is treated as the core row.
     */
    private void row(View view, final int id, int selectPos, String... items) {
        RecyclerView recyclerView = view.findViewById(id);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        // Gives the adapter a resizable list, unlike the fixed-size one Arrays.asList returns.
        VideoPlayCrossFunctionAdapter adapter = new VideoPlayCrossFunctionAdapter(new ArrayList<>(Arrays.asList(items)));
        adapter.setSelectPos(selectPos);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> a, View v, int pos) {
                if (id == R.id.rv_dialogfragment_video_speed) {
                    listener.onSpeedSelect(pos);
                } else if (id == R.id.rv_dialogfragment_video_size) {
                    listener.onSizeSelect(pos);
                } else {
                    listener.onCoreSelect(pos);
                }
                // Every selection closes the sheet, so each opening yields at most one row choice.
                dismissAllowingStateLoss();
            }
        });
        recyclerView.setAdapter(adapter);
    }
}
