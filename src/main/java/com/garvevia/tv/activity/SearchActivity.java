/*
 * Searches movies by keyword and shows the results in a three-column grid. Tapping the search
 * button trims the input and rejects an empty keyword with a toast; otherwise it shows a loading
 * dialog and calls searchMovies on the network schedulers. Success replaces the whole adapter
 * list, toggles the empty message and scrolls back to the top. Failures and exceptions close the
 * dialog and show a toast, falling back to a fixed search-failed text when the server message is
 * empty.
 */
package com.garvevia.tv.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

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
 * 搜索：输入关键词，三列宫格列出接口 searchMovies 的结果，点击打开影片详情（HomeMovieAdapter）
 */
public class SearchActivity extends BaseActivity {

    @BindView(R.id.et_search)
    EditText etSearch;
    @BindView(R.id.rv_search)
    RecyclerView rvSearch;
    @BindView(R.id.tv_search_empty)
    TextView tvSearchEmpty;

    private HomeMovieAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        ButterKnife.bind(this);
        rvSearch.setLayoutManager(new GridLayoutManager(this, 3));
        // The adapter starts with an empty list and is kept in a field so each search can replace
        // its contents.
        adapter = new HomeMovieAdapter(new ArrayList<HomeMovie>());
        rvSearch.setAdapter(adapter);
    }

    @OnClick(R.id.iv_left)
    public void onClickLeft() {
        onClickBack();
    }

    @OnClick(R.id.btn_search)
    public void onClickSearch() {
        // Trimming makes input of only spaces count as empty.
        String keyword = etSearch.getText().toString().trim();
        if (TextUtils.isEmpty(keyword)) {
            showToast(getString(R.string.search_empty_keyword));
            return;
        }
        searchMovies(keyword);
    }

    private void searchMovies(String keyword) {
        showLoadingDialog(getString(R.string.search_loading));
        HttpApiServiceProvider.getInstance().provideApiService().searchMovies(keyword)
                .compose(RxUtil.<List<HomeMovie>>netWorkSchedules())
                .subscribe(new ApiResultCallBack<List<HomeMovie>>() {
                    @Override
                    protected void onSuccess(List<HomeMovie> data, String msg) {
                        dismissLoadingDialog();
                        // A null result becomes an empty list, so showResult can always call
                        // isEmpty on it.
                        showResult(data == null ? new ArrayList<HomeMovie>() : data);
                    }

                    @Override
                    protected void onFail(int code, String msg) {
                        dismissLoadingDialog();
                        // Logs the code and message before the toast, since an empty message is
                        // replaced by the generic text on screen.
                        MyLog.d("searchMovies fail:" + code + " " + msg);
                        showToast(TextUtils.isEmpty(msg) ? getString(R.string.search_fail) : msg);
                    }

                    @Override
                    protected void onException(Throwable e) {
                        e.printStackTrace();
                        dismissLoadingDialog();
                        showToast(getString(R.string.search_fail));
                    }
                });
    }

    private void showResult(List<HomeMovie> movies) {
        adapter.setList(movies);
        // Shown for a search that returns nothing, hidden otherwise.
        tvSearchEmpty.setVisibility(movies.isEmpty() ? View.VISIBLE : View.GONE);
        // Resets the scroll so a new result set starts at its first row, not at the previous
        // position.
        rvSearch.scrollToPosition(0);
    }
}
