/*
 * Shows the user's stored coin balance and a server list as plain text rows, through a template
 * that subclasses reshape by overriding title, request and row. onCreate binds views, shows the
 * cached coin count, opens the loading dialog and subscribes to request() on the network
 * schedulers. On success the raw JSON array is kept in items, and row turns each object into one
 * list line. The inner Callback closes the dialog and shows a toast on failure, so subclasses only
 * need to write onSuccess.
 */
package com.garvevia.tv.activity;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garvevia.tv.R;
import com.garvevia.tv.http.ApiResultCallBack;
import com.garvevia.tv.http.HttpApiServiceProvider;
import com.garvevia.tv.http.HttpResult;
import com.garvevia.tv.manager.AppInfoSPManager;
import com.garvevia.tv.util.RxUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

/**
 * 金币记录：当前金币和收支列表。ExchangeCenterActivity 沿用这个页面，换成商品列表。
 */
public class CoinHistoryActivity extends BaseActivity {

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_coin_list_coin)
    TextView tvCoin;
    @BindView(R.id.lv_coin_list)
    ListView lvCoinList;
    @BindView(R.id.tv_coin_list_empty)
    TextView tvEmpty;

    /** 列表的原始数据 */
    protected JsonArray items;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coin_list);
        ButterKnife.bind(this);
        tvTitle.setText(title());
        showCoin();
        showLoadingDialog();
        request().compose(RxUtil.<JsonElement>netWorkSchedules()).subscribe(new Callback() {
            @Override
            protected void onSuccess(JsonElement result, String msg) {
                dismissLoadingDialog();
                // The response must be a JSON array, and each element must be an object carrying
                // the fields that row reads.
                items = result.getAsJsonArray();
                List<String> rows = new ArrayList<>();
                for (JsonElement e : items) {
                    rows.add(row(e.getAsJsonObject()));
                }
                lvCoinList.setAdapter(new ArrayAdapter<>(CoinHistoryActivity.this, android.R.layout.simple_list_item_1, rows));
                // An empty result array gives an adapter with no rows, so tvEmpty is shown in
                // place of the list.
                lvCoinList.setEmptyView(tvEmpty);
            }
        });
    }

    protected int title() {
        return R.string.coin_history_title;
    }

    protected Observable<HttpResult<JsonElement>> request() {
        return HttpApiServiceProvider.getInstance().provideApiService().coinHistory();
    }

    /**
     * Reads title as text, coin as an integer and time as text, and fills the coin_history_item
     * string in that order. A missing field makes get return null, and the following getAs call
     * then throws.
     */
    protected String row(JsonObject o) {
        return getString(R.string.coin_history_item, o.get("title").getAsString(), o.get("coin").getAsInt(), o.get("time").getAsString());
    }

    /**
     * Reads the balance from local storage, not from the server, so it shows whatever was last
     * saved there.
     */
    protected void showCoin() {
        tvCoin.setText(getString(R.string.mine_coin, AppInfoSPManager.getInstance().getCoin()));
    }

    @OnClick(R.id.iv_left)
    public void onClickLeft() {
        onClickBack();
    }

    /** 失败时关掉加载框并提示 */
    protected abstract class Callback extends ApiResultCallBack<JsonElement> {
        @Override
        protected void onFail(int code, String msg) {
            dismissLoadingDialog();
            showToast(msg);
        }

        @Override
        protected void onException(Throwable e) {
            dismissLoadingDialog();
            showToast(getString(R.string.mission_net_error));
        }
    }
}
