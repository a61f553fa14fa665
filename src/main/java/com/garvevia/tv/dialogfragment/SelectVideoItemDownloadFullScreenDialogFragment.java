/*
 * Reuses the episode download sheet unchanged but swaps its bottom-sheet dialog for a full-screen
 * one; newInstance passes only the detail and the episode list to withArgs.
 */
package com.garvevia.tv.dialogfragment;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.garvevia.tv.bean.VideoDetail;
import com.garvevia.tv.bean.VideoDetailPlay;
import com.garvevia.tv.fragment.SelectVideoItemDownloadFragment;

import java.util.ArrayList;

/**
 * 全屏（横屏）播放时的缓存选集：同 SelectVideoItemDownloadFragment，铺满屏幕的对话框而不是底部面板。
 */
public class SelectVideoItemDownloadFullScreenDialogFragment extends SelectVideoItemDownloadFragment {

    public static SelectVideoItemDownloadFullScreenDialogFragment newInstance(VideoDetail videoDetail, int selectPos, ArrayList<VideoDetailPlay> plays, String realUrl) {
        return withArgs(new SelectVideoItemDownloadFullScreenDialogFragment(), videoDetail, plays);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Returning a plain Dialog with this theme replaces the bottom-sheet dialog, so the grid
        // fills the screen.
        return new Dialog(requireContext(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }
}
