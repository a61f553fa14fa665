/*
 * Robolectric tests that drive MainActivity and the screens it opens against the local TestServer,
 * checking the results on views, toasts, dialogs and stored user state. Before each test, setUp
 * starts the server and sets its upgrade reply to version 1.2.0. launch builds a resumed activity
 * and keeps its controller in a field, so a test that launches twice tears the first activity down
 * before relaunching. Work that finishes on its own time is awaited with TestServer.waitFor. The
 * click helper runs the main looper after each click so that a second click is not swallowed.
 */
package com.garvevia.tv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garvevia.tv.App;
import com.garvevia.tv.R;
import com.garvevia.tv.TestServer;
import com.garvevia.tv.bean.AppConfig;
import com.garvevia.tv.event.ChangeThemeEvent;
import com.garvevia.tv.event.SelectIndexEvent;
import com.garvevia.tv.manager.AppInfoSPManager;
import com.garvevia.tv.widget.CustomViewPager;
import com.garvevia.tv.widget.SlidingTabLayout;
import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Replaced on every launch, so only the latest activity can be torn down through it.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        TestServer.start();
        // With 1.2.0 the upgrade test expects no upgrade dialog, so this default keeps other
        // launches free of that dialog.
        TestServer.call("POST", "/admin/upgrade?versionName=1.2.0");
    }

    private MainActivity launch() {
        // setup() runs create, start, postCreate, resume and visible in order, so the returned
        // activity is already on screen.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    /** A click, then the main looper runs (ButterKnife lets the next click through only after that). */
    static void click(View view) {
        view.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void tabsOpenOnRecommendSwitchAndListVideos() {
        MainActivity main = launch();
        CustomViewPager pager = main.findViewById(R.id.view_pager);
        SlidingTabLayout tabs = main.findViewById(R.id.tab_main);
        // The pager and the tab strip both open on index 1, not index 0.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(1, tabs.getCurrentTab());
        TestServer.waitFor(() -> {
            // Fragment index 1 in the manager is taken as the page shown at pager index 1; the
            // poll ends once the server's videos reach its adapter.
            RecyclerView list = main.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.rv_home_tab);
            return list.getAdapter().getItemCount() > 0;
        });
        // Calls the listener directly, so no touch dispatch or looper run is involved.
        main.onTabSelect(2);
        assertEquals(2, tabs.getCurrentTab());
        // The asserts that follow run with no idle, so the event must move the pager and the tabs
        // to index 0 within this post.
        EventBus.getDefault().post(new SelectIndexEvent());
        assertEquals(0, pager.getCurrentItem());
        assertEquals(0, tabs.getCurrentTab());
        App.getInstance().setMyTheme(2);
        // After the theme change, the strip's first child must still hold three tab views,
        // matching indices 0 to 2 used above.
        assertEquals(3, ((LinearLayout) tabs.getChildAt(0)).getChildCount());
        // Tears down in lifecycle order before the test ends.
        controller.pause().stop().destroy();
    }

    @Test
    public void upgradeDialogOnlyWhenTheReplyHasAnApk() {
        MainActivity main = launch();
        // Runs one second of looper time so the upgrade check can finish; absence cannot be
        // awaited, so this fixed idle comes before the null check.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertNull(main.getSupportFragmentManager().findFragmentByTag("V2UpgradeDialogFragment"));
        controller.pause().stop().destroy();
        // Raising the server's version before the second launch must make the dialog tagged
        // V2UpgradeDialogFragment appear.
        TestServer.call("POST", "/admin/upgrade?versionName=1.10.0");
        MainActivity again = launch();
        TestServer.waitFor(() -> again.getSupportFragmentManager().findFragmentByTag("V2UpgradeDialogFragment") != null);
    }

    @Test
    public void tipsDialogShowsTheConfigSplashText() {
        // The config has to be set before launch; the dialog reads splashDesc while the activity
        // is set up.
        App.getInstance().setAppConfig(new Gson().fromJson("{\"splashDesc\":\"今日公告\"}", AppConfig.class));
        MainActivity main = launch();
        // The tips dialog is registered under the tag "signIn" and is present right after setup,
        // with no wait.
        DialogFragment tips = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("signIn");
        TextView text = tips.getDialog().findViewById(R.id.tv_tips_text);
        assertEquals("今日公告", text.getText().toString());
    }

    @Test
    public void loggedInUserIsRefreshedAndA401LogsOut() {
        TestServer.login("13800000021");
        // Seeds a nickname the server will not return, so a change proves that the user was
        // fetched again.
        AppInfoSPManager.getInstance().setUserNickname("old");
        launch();
        TestServer.waitFor(() -> !"old".equals(AppInfoSPManager.getInstance().getUserNickname()));
        controller.pause().stop().destroy();
        // A token the server rejects; the wait below ends only when the app has cleared its login
        // state.
        AppInfoSPManager.getInstance().setUsertoken("expired");
        launch();
        TestServer.waitFor(() -> !AppInfoSPManager.getInstance().isLogined());
    }

    @Test
    public void pushMessageShowsAsToast() {
        MainActivity main = launch();
        // The receiver turns the message and extras into one toast of the form "message :
        // <msg>\nextras : <extras>\n".
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent(MainActivity.MESSAGE_RECEIVED_ACTION)
                .putExtra(MainActivity.KEY_MESSAGE, "hi").putExtra(MainActivity.KEY_EXTRAS, "x"));
        // Runs the queued broadcast delivery and the toast it posts.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("message : hi\nextras : x\n", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backTwiceLeaves() {
        MainActivity main = launch();
        // The first back press only shows the exit_app toast; the second press finishes the
        // activity.
        main.onBackPressed();
        assertEquals(main.getString(R.string.exit_app), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void mineAndSearchOpenAndSearchListsVideos() {
        MainActivity main = launch();
        click(main.findViewById(R.id.iv_main_mine));
        assertEquals(MineActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // This click gets through only because click idled the looper after the previous one.
        click(main.findViewById(R.id.iv_main_search));
        Intent search = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        // Built from the captured intent, so the search screen sees whatever extras MainActivity
        // put in it.
        SearchActivity screen = Robolectric.buildActivity(SearchActivity.class, search).setup().get();
        click(screen.findViewById(R.id.btn_search));
        // A search with an empty field gives this toast instead of results.
        assertEquals("请输入关键词", ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.et_search)).setText("星河");
        click(screen.findViewById(R.id.btn_search));
        RecyclerView results = screen.findViewById(R.id.rv_search);
        // The server returns exactly one video for this keyword.
        TestServer.waitFor(() -> results.getAdapter().getItemCount() == 1);
        ((EditText) screen.findViewById(R.id.et_search)).setText("没有这部");
        click(screen.findViewById(R.id.btn_search));
        // An unknown keyword ends in the empty view being shown.
        TestServer.waitFor(() -> screen.findViewById(R.id.tv_search_empty).getVisibility() == View.VISIBLE);
    }

    @Test
    public void mineShowsLoginEntryOrTheUser() {
        MineActivity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
        assertEquals("未登录", ((TextView) mine.findViewById(R.id.tv_mine_nickname)).getText().toString());
        TestServer.login("13800000022");
        // A fresh instance is built after login; the first one is not checked again.
        MineActivity in = Robolectric.buildActivity(MineActivity.class).setup().get();
        assertTrue(((TextView) in.findViewById(R.id.tv_mine_coin)).getText().toString().startsWith("金币"));
    }

    @Test
    public void serverNoticeShowsOnResume() {
        launch();
        // Both checks are needed: the latest dialog may still be null or a different dialog while
        // the wait runs.
        TestServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "新增多条播放线路，欢迎体验。".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
    }
}
