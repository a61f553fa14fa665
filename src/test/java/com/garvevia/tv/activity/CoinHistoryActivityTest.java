/*
 * Logs in and signs in once through the API to earn coins, then checks two screens. The coin
 * history must show only that sign-in record. In the exchange center, the third item costs 10 and
 * leaves 0 coins, after which the first item is refused.
 */
package com.garvevia.tv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.garvevia.tv.R;
import com.garvevia.tv.TestServer;
import com.garvevia.tv.manager.AppInfoSPManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CoinHistoryActivityTest {

    @Test
    public void historyListsRecordsAndExchangeLowersCoins() {
        TestServer.start();
        MissionCenterActivityTest.login();
        // Seeds the locally stored coin count from the sign-in reply; the later 0 after a 10-coin
        // exchange means the reply gave 10.
        AppInfoSPManager.getInstance().setCoin(MissionCenterActivityTest.api().signIn().toBlocking().first().getData().getAsJsonObject().get("coin").getAsInt());
        ListView history = Robolectric.buildActivity(CoinHistoryActivity.class).setup().get().findViewById(R.id.lv_coin_list);
        TestServer.waitFor(() -> history.getAdapter() != null);
        // Exactly one record, the sign-in just made.
        assertEquals(1, history.getAdapter().getCount());
        assertTrue(history.getAdapter().getItem(0).toString().startsWith("签到 +10\n"));

        ExchangeCenterActivity center = Robolectric.buildActivity(ExchangeCenterActivity.class).setup().get();
        ListView items = center.findViewById(R.id.lv_coin_list);
        TestServer.waitFor(() -> items.getAdapter() != null);
        assertEquals("影视壁纸 10金币\n高清壁纸一套", items.getAdapter().getItem(2));
        // A null view is enough for performItemClick to reach the list's item click listener at
        // position 2.
        items.performItemClick(null, 2, 0);
        TestServer.waitFor(() -> "兑换成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, AppInfoSPManager.getInstance().getCoin());
        assertEquals("金币：0", ((TextView) center.findViewById(R.id.tv_coin_list_coin)).getText().toString());
        // With 0 coins left, the first item is refused.
        items.performItemClick(null, 0, 0);
        TestServer.waitFor(() -> "金币不足".equals(ShadowToast.getTextOfLatestToast()));
    }
}
