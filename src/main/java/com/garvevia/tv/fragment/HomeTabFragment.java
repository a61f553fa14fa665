/*
 * One home-screen page listing the movies for a tab number in a three-column grid. newInstance
 * stores the tab in the arguments and onCreate reads it back. onCreateView creates an empty
 * adapter and then starts the request, so the grid fills in when the response arrives. Each time
 * the view is created the adapter is replaced and the request is sent again. Failures are only
 * logged, leaving the grid empty.
 */
package com.garvevia.tv.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garvevia.tv.R;
import com.garvevia.tv.adapter.HomeMovieAdapter;
import com.garvevia.tv.bean.HomeMovie;
import com.garvevia.tv.http.ApiResultCallBack;
import com.garvevia.tv.http.HttpApiServiceProvider;
import com.garvevia.tv.util.MyLog;
import com.garvevia.tv.util.RxUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面的一页：接口 homeMovies(tab) 给出的影片，三列宫格
 */
public class HomeTabFragment extends Fragment {

    private static final String ARG_TAB = "tab";

    private int tab;
    private HomeMovieAdapter adapter;

    public static HomeTabFragment newInstance(int tab) {
        HomeTabFragment fragment = new HomeTabFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_TAB, tab);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, tab stays 0 and tab 0 is requested.
        if (getArguments() != null) {
            tab = getArguments().getInt(ARG_TAB);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_tab, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.rv_home_tab);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        // Starts empty so the grid can be shown at once; getMovies replaces the contents later.
        adapter = new HomeMovieAdapter(new ArrayList<HomeMovie>());
        recyclerView.setAdapter(adapter);
        getMovies();
        return view;
    }

    private void getMovies() {
        HttpApiServiceProvider.getInstance().provideApiService().homeMovies(tab)
                .compose(RxUtil.<List<HomeMovie>>netWorkSchedules())
                .subscribe(new ApiResultCallBack<List<HomeMovie>>() {
                    @Override
                    protected void onSuccess(List<HomeMovie> data, String msg) {
                        // A null list keeps whatever is shown, while an empty list clears the
                        // grid.
                        if (data != null) {
                            adapter.setList(data);
                        }
                    }

                    @Override
                    protected void onFail(int code, String msg) {
                        // Logged only; no message is shown and no retry is made.
                        MyLog.d("homeMovies " + tab + " fail:" + code + " " + msg);
                    }

                    @Override
                    protected void onException(Throwable e) {
                        // Exceptions are printed and nothing else changes on screen.
                        e.printStackTrace();
                    }
                });
    }
}
