/*
 * Robolectric tests for MissionCenterActivity, the coin and task screen, run against TestServer.
 * Most tests first log in with a random phone number, so that server-side coins and task states
 * are not shared between tests. start() opens the screen and waits until the task list holds seven
 * rows. task(type) lays the list out by hand, so the row of a task type can be reached by its
 * index. Some tests change server state directly through api() to check that the screen fetches
 * its data again. tearDown idles the looper and destroys any controller a test created.
 */
package com.garvevia.tv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.garvevia.tv.R;
import com.garvevia.tv.TestServer;
import com.garvevia.tv.dialogfragment.FollowQrCodeTaskDialogFragment;
import com.garvevia.tv.dialogfragment.SignInBottomDialogFragment;
import com.garvevia.tv.http.HttpApiService;
import com.garvevia.tv.http.HttpApiServiceProvider;
import com.garvevia.tv.manager.AppInfoSPManager;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.IOException;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import rx.Subscriber;
import rx.plugins.RxJavaHooks;

@RunWith(RobolectricTestRunner.class)
public class MissionCenterActivityTest {
    /**
     * Set by start(); left null by tests that never open this screen, which tearDown checks for.
     */
    private ActivityController<MissionCenterActivity> controller;
    /**
     * Read by list(), text() and task(), so those helpers need start() to have run first.
     */
    private MissionCenterActivity activity;

    @Before
    public void setUp() {
        TestServer.start();
    }

    @After
    public void tearDown() {
        // runs ButterKnife's click re-enable, which a looper reset would drop
        shadowOf(Looper.getMainLooper()).idle();
        if (controller != null) {
            controller.destroy();
        }
    }

    static HttpApiService api() {
        // Gives the app's own API service, so tests can call the server the same way the app does.
        return HttpApiServiceProvider.getInstance().provideApiService();
    }

    /** A new phone each time, so no test sees another's coins or tasks. */
    static void login() {
        // nextInt(89999999) gives 0 to 89999998, so the suffix runs from 10000000 to 99999998 and
        // always has eight digits; for example, 5 gives "13910000005".
        TestServer.login("139" + (10000000 + new Random().nextInt(89999999)));
    }

    private void start() {
        controller = Robolectric.buildActivity(MissionCenterActivity.class).setup();
        activity = controller.get();
        // Waits both for the adapter to be attached and for the seven task rows to load.
        TestServer.waitFor(() -> list().getAdapter() != null && list().getAdapter().getItemCount() == 7);
    }

    private RecyclerView list() {
        return activity.findViewById(R.id.view_mission_list);
    }

    /** The task row of this type (the stand-in lists types 1..7 in order), laid out in full. */
    private View task(int type) {
        // Off screen the list has no laid-out children; measuring it at exactly 1000 by 9000
        // pixels and laying it out creates them.
        list().measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(9000, View.MeasureSpec.EXACTLY));
        list().layout(0, 0, 1000, 9000);
        // Type 1 maps to child 0 and type 7 to child 6; this holds only while all seven rows fit
        // in the 9000 pixel height.
        return list().getChildAt(type - 1);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private String taskButton(int type) {
        return ((TextView) task(type).findViewById(R.id.tv_task_btn)).getText().toString();
    }

    static Intent next() {
        // Read from the application's shadow, so starts from this activity and from its dialogs
        // are all seen; each call takes one intent off the queue.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void showsCoinsSignInStateAndTasks() {
        login();
        // Signs in on the server before the screen opens; the local flag is set by hand so that
        // the label shows the signed-in state.
        api().signIn().toBlocking().first();
        AppInfoSPManager.getInstance().setIsSignIn(true);
        start();
        assertEquals("已签到", text(R.id.tv_mission_center_is_sign_in));
        // The coin count arrives after the task list, so it is waited for separately; one sign-in
        // gives 10.
        TestServer.waitFor(() -> text(R.id.tv_mission_center_coin).equals("10"));
        assertEquals("每日签到 +10金币", ((TextView) task(2).findViewById(R.id.tv_task_title)).getText().toString());
        assertEquals("已完成", taskButton(2));
        assertEquals("去完成", taskButton(7));
    }

    @Test
    public void rulesCoinsAndExchangeOpenTheirScreens() {
        start();
        activity.findViewById(R.id.tv_right).performClick();
        WebviewActivity page = Robolectric.buildActivity(WebviewActivity.class, next()).setup().get();
        assertEquals("金币规则", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        // The rules page must open on the help URL under the title asserted above.
        assertEquals("https://www.video-app.example/test/help.html", shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        // Runs the looper between clicks; otherwise the next click would be blocked.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.tv_mission_center_my_coin).performClick();
        assertEquals(CoinHistoryActivity.class.getName(), next().getComponent().getClassName());
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.ll_mission_center_exchange).performClick();
        assertEquals(ExchangeCenterActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void signInSignsInAndShowsIt() {
        login();
        start();
        assertEquals("去签到", text(R.id.tv_mission_center_is_sign_in));
        activity.findViewById(R.id.ll_mission_center_qd).performClick();
        // Runs the looper so the dialog's fragment transaction is committed before the lookup.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag("signIn");
        assertTrue(dialog instanceof SignInBottomDialogFragment);
        // The button calls the server; the wait ends when the label flips, and then the coins, the
        // toast and the stored flag must all agree.
        dialog.getView().findViewById(R.id.tv_sign_in_btn).performClick();
        TestServer.waitFor(() -> text(R.id.tv_mission_center_is_sign_in).equals("已签到"));
        assertEquals("10", text(R.id.tv_mission_center_coin));
        assertEquals("签到成功，金币+10", ShadowToast.getTextOfLatestToast());
        assertTrue(AppInfoSPManager.getInstance().getisSignIn());
    }

    @Test
    public void eachTaskTypeDoesItsJob() {
        login();
        start();
        // 1 invite
        task(1).performClick();
        assertEquals("com.garvevia.tv.activity.FriendInviteCodeActivity", next().getComponent().getClassName());
        // 2 sign-in dialog
        task(2).performClick();
        // Commits the sign-in dialog before the next lookup.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("signIn") instanceof SignInBottomDialogFragment);
        // 3 follow: the QR-code dialog with the server's account
        task(3).performClick();
        // The follow dialog appears only after the server's account data comes back, under the
        // same "signIn" tag, so the wait checks the fragment's type.
        TestServer.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("signIn") instanceof FollowQrCodeTaskDialogFragment);
        View follow = activity.getSupportFragmentManager().findFragmentByTag("signIn").getView();
        assertEquals("影视助手", ((TextView) follow.findViewById(R.id.tv_follow_name)).getText().toString());
        // 4 back to the main screen
        task(4).performClick();
        Intent main = next();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The main screen must be started with FLAG_ACTIVITY_CLEAR_TOP set.
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // 5 opens its URL
        task(5).performClick();
        Intent page = next();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://www.video-app.example/activity", page.getDataString());
        // 6 ad video; on close coins and missions are fetched again (the server changed meanwhile)
        api().signIn().toBlocking().first();
        task(6).performClick();
        TestServer.waitFor(() -> text(R.id.tv_mission_center_coin).equals("10") && taskButton(2).equals("已完成"));
        // 7 share to WeChat, then taskFinish and a refresh
        task(7).performClick();
        // The share task raises the coins from 10 to 30 and marks row 7 as finished.
        TestServer.waitFor(() -> text(R.id.tv_mission_center_coin).equals("30") && taskButton(7).equals("已完成"));
        // The last entry of UMShareAPI.shared is the share that row 7 just made.
        UMShareAPI.Record share = UMShareAPI.shared.get(UMShareAPI.shared.size() - 1);
        assertEquals(SHARE_MEDIA.WEIXIN, share.platform);
        assertEquals("https://short-link.example/share", share.url);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void taskListFailureClosesLoading() {
        // Every observable that starts now fails at once with an IOException, with no request
        // made; the hook is global, so it is reset in the finally block.
        RxJavaHooks.setOnObservableStart((o, s) -> sub -> ((Subscriber) sub).onError(new IOException("offline")));
        try {
            controller = Robolectric.buildActivity(MissionCenterActivity.class).setup();
            shadowOf(Looper.getMainLooper()).idle();
            // The loading dialog must be dismissed, and the network-error toast shown.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertEquals("网络错误，请稍后再试", ShadowToast.getTextOfLatestToast());
        } finally {
            RxJavaHooks.reset();
        }
    }

    @Test
    public void mineOpensMissionCenterWhenLoggedIn() {
        MineActivity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
        // Without a login the mission centre entry is hidden.
        assertEquals(View.GONE, mine.findViewById(R.id.tv_mine_mission_center).getVisibility());
        login();
        mine = Robolectric.buildActivity(MineActivity.class).setup().get();
        View row = mine.findViewById(R.id.tv_mine_mission_center);
        assertEquals(View.VISIBLE, row.getVisibility());
        row.performClick();
        assertEquals(MissionCenterActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void watchTaskTurnsTheMainScreenToItsFirstTab() {
        // The main screen is kept alive so the effect of task 4 on it can be checked.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        start();
        task(4).performClick();
        // No idle or wait runs before this assert, so the click must switch the pager to index 0
        // at once.
        assertEquals(0, ((ViewPager) main.get().findViewById(R.id.view_pager)).getCurrentItem());
        main.destroy();
    }
}
