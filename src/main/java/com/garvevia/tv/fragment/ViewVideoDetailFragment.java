/*
 * Synopsis sheet for one movie. The title and four body rows all come from the VideoDetail in the
 * arguments. The rows are plain strings shown by an inline BaseQuickAdapter bound to a single text
 * view.
 */
package com.garvevia.tv.fragment;

import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.garvevia.tv.R;
import com.garvevia.tv.bean.VideoDetail;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 影片简介弹窗：地区类型、导演、主演和简介。
 */
public class ViewVideoDetailFragment extends DetailSheetFragment {

    public static ViewVideoDetailFragment newInstance(VideoDetail detail) {
        ViewVideoDetailFragment fragment = new ViewVideoDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("detail", detail);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Reads the bundle again on each call instead of caching, so title() and adapter() each fetch
     * it.
     */
    private VideoDetail detail() {
        return (VideoDetail) getArguments().getSerializable("detail");
    }

    @Override
    protected String title() {
        return detail().getTitle();
    }

    @Override
    protected RecyclerView.Adapter<?> adapter() {
        VideoDetail d = detail();
        // The first row joins year, area and category with single spaces: year 2020, area A and
        // category B give "2020 A B". Because this is string concatenation, a null field appears
        // as the text "null".
        return new BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_detail_text, new ArrayList<>(Arrays.asList(
                d.getYear() + " " + d.getArea() + " " + d.getCategory(), "导演：" + d.getDirector(),
                "主演：" + d.getActor(), "简介：" + d.getIntroduction()))) {
            @Override
            protected void convert(BaseViewHolder holder, String line) {
                holder.setText(R.id.tv_text, line);
            }
        };
    }
}
