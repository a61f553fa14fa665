/*
 * Reuses the coin list screen to show exchangeable goods. It swaps the title, the request and the
 * row format, and adds a click listener that exchanges the tapped item. A successful exchange
 * stores the coin balance returned by the server, redraws it, and posts UpDataCoinUiEvent so other
 * subscribers can update their coin display.
 */
package com.garvevia.tv.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.garvevia.tv.R;
import com.garvevia.tv.event.UpDataCoinUiEvent;
import com.garvevia.tv.http.HttpApiServiceProvider;
import com.garvevia.tv.http.HttpResult;
import com.garvevia.tv.manager.AppInfoSPManager;
import com.garvevia.tv.util.RxUtil;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import de.greenrobot.event.EventBus;
import rx.Observable;

/**
 * 兑换中心：可用金币兑换的商品，点一项即兑换，成功后保存剩余金币并发 UpDataCoinUiEvent
 */
public class ExchangeCenterActivity extends CoinHistoryActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate has bound lvCoinList. A click position indexes into items,
        // which the inherited load filled in the same order as the rows.
        lvCoinList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                exchange(items.get(position).getAsJsonObject().get("id").getAsString());
            }
        });
    }

    @Override
    protected int title() {
        return R.string.mission_exchange;
    }

    @Override
    protected Observable<HttpResult<JsonElement>> request() {
        return HttpApiServiceProvider.getInstance().provideApiService().exchangeList();
    }

    @Override
    protected String row(JsonObject o) {
        // Each goods record needs title as text, coin as an integer and desc as text.
        return getString(R.string.exchange_item, o.get("title").getAsString(), o.get("coin").getAsInt(), o.get("desc").getAsString());
    }

    private void exchange(String itemId) {
        showLoadingDialog();
        // Uses the inherited Callback, so failures close the dialog and show a toast the same way
        // as the list load.
        HttpApiServiceProvider.getInstance().provideApiService().exchange(itemId).compose(RxUtil.<JsonElement>netWorkSchedules()).subscribe(new Callback() {
            @Override
            protected void onSuccess(JsonElement result, String msg) {
                dismissLoadingDialog();
                // The response must be an object with an integer coin field; that value is saved
                // as the new balance before showCoin reads it back.
                AppInfoSPManager.getInstance().setCoin(result.getAsJsonObject().get("coin").getAsInt());
                showCoin();
                showToast(getString(R.string.exchange_ok));
                EventBus.getDefault().post(new UpDataCoinUiEvent());
            }
        });
    }
}
