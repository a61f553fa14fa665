/*
 * Main screen of the app: a pager of fragments tied to a sliding tab strip, plus top buttons that
 * open the mine and search screens. onCreate binds views, registers with EventBus and a local
 * broadcast receiver for push messages, and hands itself to App. It then shows the tip dialog,
 * builds the tabs, starts a local M3U8 server, checks for an upgrade, opens any pending ad URL and
 * refreshes user info, in that order. EventBus events can jump back to the first tab or rebuild
 * the tab strip after a theme change. onDestroy undoes the registrations and cancels the timer.
 */
package com.garvevia.tv.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import retrofit2.adapter.rxjava.HttpException;
import com.garvevia.tv.App;
import com.garvevia.tv.R;
import com.garvevia.tv.adapter.MainViewPagerAdapter;
import com.garvevia.tv.bean.UpgradeData;
import com.garvevia.tv.bean.User;
import com.garvevia.tv.event.ChangeThemeEvent;
import com.garvevia.tv.event.SelectIndexEvent;
import com.garvevia.tv.fragment.TipsDialogFragment;
import com.garvevia.tv.fragment.dialog.V2UpgradeDialogFragment;
import com.garvevia.tv.http.ApiResultCallBack;
import com.garvevia.tv.http.Config;
import com.garvevia.tv.http.HttpApiServiceProvider;
import com.garvevia.tv.manager.AppInfoSPManager;
import com.garvevia.tv.push.ExampleUtil;
import com.garvevia.tv.server.M3U8HttpServer;
import com.garvevia.tv.util.AppUtil;
import com.garvevia.tv.util.IntentManager;
import com.garvevia.tv.util.MyLog;
import com.garvevia.tv.util.PackageUtils;
import com.garvevia.tv.util.RxUtil;
import com.garvevia.tv.widget.CustomViewPager;
import com.garvevia.tv.widget.OnTabSelectListener;
import com.garvevia.tv.widget.SlidingTabLayout;
import com.umeng.socialize.UMShareAPI;

import de.greenrobot.event.EventBus;

import java.util.Timer;

import mutil.OnlineDialog;

/**
 * 主界面
 */

public class MainActivity extends BaseActivity implements ViewPager.OnPageChangeListener, OnTabSelectListener {

    @BindView(R.id.view_pager)
    CustomViewPager mViewPager;

    @BindView(R.id.tab_main)
    SlidingTabLayout tabMain;

    @BindView(R.id.iv_main_mine)
    ImageView ivMainMine;

    @BindView(R.id.iv_main_search)
    ImageView ivMainSearch;

    @BindView(R.id.iv_redpacket)
    ImageView ivRedpacket;

    @BindView(R.id.fl_main)
    FrameLayout flMain;

    MainViewPagerAdapter mAdapter;

    @BindView(R.id.rl_main)
    RelativeLayout rlMain;

    // 当前选中界面index
    private int mCurrentTabIndex = 1;
    private long mBackPressedTime = 0;  // 上次点击返回键时刻

    public static final String TAB_TAG_INDEX = "index";

    public static final String TAB_TAG_DISCOVER = "discover";

    public static final String TAB_TAG_SHARE = "share";

    public static final String TAB_TAG_MY = "my";

    /**
     * Ten minutes in milliseconds: 10 × 60 × 1000 = 600,000.
     */
    private static final long TIMERINTTERVAL = 10 * 60 * 1000;

    /**
     * The timer runs on a daemon thread (the true argument) and is cancelled in onDestroy.
     */
    private Timer timer = new Timer(true);


    /**
     * Static, so other code can read it without an instance. It is true only between onResume and
     * onPause.
     */
    public static boolean isForeground = false;


    /**
     * getTabItemView indexes this array, mTabString and mTabDrawables by the same position, so
     * positions used there must be valid in all three (0–2).
     */
    private String[] mTabTag = {TAB_TAG_INDEX, TAB_TAG_DISCOVER, TAB_TAG_SHARE,TAB_TAG_MY};

    /**
     * The pager's page count is this array's length (3), and the same strings label the tabs.
     */
    private String[] mTabString = {"频道", "推荐", "发现"};

    private int[] mTabDrawables = {R.drawable.main_tab_index, R.drawable.main_tab_discover, R.drawable.main_tab_my};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        ButterKnife.bind(this);

        // Delivers events to the onEventMainThread methods below on the main thread. The matching
        // unregister is in onDestroy.
        EventBus.getDefault().register(this);

        registerMessageReceiver();

        App.getInstance().setMainActivity(this);

        // Called in order: tip dialog, pager and tabs, local server, upgrade check, pending ad,
        // then user info.
        showTishiDialog();
        initUI();
        startServer();
        updateApk();
        startAdPlay();
        getUserInfo();
    }

    private void startAdPlay() {
        // A stored ad URL is opened once in an external viewer and then cleared, so the next
        // launch does not open it again.
        String url = AppInfoSPManager.getInstance().getAdUrl();
        if (!TextUtils.isEmpty(url)){
            Intent i = new Intent();
            i.setAction(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            // NEW_TASK lets the viewer start in its own task.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            AppInfoSPManager.getInstance().clearAdUrl();
        }
    }

    @Override
    protected void onResume() {
        // Runs before super.onResume() on every resume, so it repeats each time the screen returns
        // to the front, not only on creation.
        OnlineDialog.show(MainActivity.this, Config.route("https://config.example/raw/master/yy"));
        super.onResume();
        isForeground = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isForeground = false;
    }

    private void initUI() {
        setupViewPager();
        setupTabHost();
        // mCurrentTabIndex starts at 1, so the pager opens on the second page ("推荐"). The false
        // argument jumps there without a scroll animation.
        if(mCurrentTabIndex != 0){
            mViewPager.setCurrentItem(mCurrentTabIndex,false);
        }
    }

    private void startServer() {
        // A new server instance is created and executed on each onCreate; no reference to it is
        // kept.
        M3U8HttpServer m3U8HttpServer = new M3U8HttpServer();
        m3U8HttpServer.execute();

    }


    private void setupViewPager() {
        mAdapter = new MainViewPagerAdapter(getSupportFragmentManager(),
                mTabString.length);
        mViewPager.setAdapter(mAdapter);
        mViewPager.addOnPageChangeListener(this);
        // A limit of 3 keeps up to three pages on each side alive, so with three pages none are
        // destroyed while swiping.
        mViewPager.setOffscreenPageLimit(3);
    }

    private void setupTabHost() {
        // The strip takes its titles from mTabString and follows the pager's position.
        tabMain.setViewPager(mViewPager, mTabString);
        tabMain.setOnTabSelectListener(this);
        tabMain.defaultTabSelection();
    }

    /**
     * 生成Tab项视图
     */
    private View getTabItemView(int position) {
        View view;
        ImageView image;
        TextView textView;
        if (App.theme == 0) {
            view = View.inflate(this, R.layout.layout_tab_content, null);
            view.setTag(mTabTag[position]);
            image = (ImageView) view.findViewById(R.id.image);
            textView = (TextView) view.findViewById(R.id.text_view);
            image.setImageDrawable(getResources().getDrawable(mTabDrawables[position]));
            textView.setText(mTabString[position]);
        } else {
            view = View.inflate(this, R.layout.layout_tab_content, null);
            view.setTag(mTabTag[position]);
            image = (ImageView) view.findViewById(R.id.image);
            RelativeLayout rlTabContent = (RelativeLayout) view.findViewById(R.id.rl_tab_content);
            textView = (TextView) view.findViewById(R.id.text_view);
            rlTabContent.setBackgroundColor(Color.parseColor("#FFFFFF"));
            image.setImageDrawable(getResources().getDrawable(mTabDrawables[position]));
            textView.setText(mTabString[position]);
        }
        return view;
    }

    /**
     * Two presses within 3 seconds exit. Example: a press at 10,000 ms shows the toast and records
     * the time. A second press at 12,500 ms (2,500 < 3,000) exits, while one at 14,000 ms shows
     * the toast again and restarts the window.
     */
    @Override
    public void onBackPressed() {
        long currentTime = System.currentTimeMillis();
        if(currentTime - mBackPressedTime < 3000){
            super.onBackPressed();
        }
        else{
            Toast.makeText(MainActivity.this,R.string.exit_app,Toast.LENGTH_SHORT).show();
            mBackPressedTime = currentTime;
        }
    }

    @Override
    public void onTabSelect(int position) {
        tabMain.setCurrentTab(position);
        // onPageSelected is empty, so mCurrentTabIndex changes only on tab taps and
        // SelectIndexEvent, not on swipes.
        mCurrentTabIndex = position;
    }

    @Override
    public void onTabReselect(int position) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(timer != null){
            timer.cancel();
        }
        EventBus.getDefault().unregister(this);
        // Pairs with registerMessageReceiver, so the receiver is not left registered after the
        // activity is gone.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }

    @OnClick({R.id.iv_main_mine, R.id.iv_main_search})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_main_mine:
                IntentManager.start2MineActivity(MainActivity.this);
                break;

            case R.id.iv_main_search:
                IntentManager.start2SearchActivity(MainActivity.this);
                break;

        }
    }


    // receives locally broadcast push messages
    private MessageReceiver mMessageReceiver;
    public static final String MESSAGE_RECEIVED_ACTION = "com.garvevia.tv.MESSAGE_RECEIVED_ACTION";
    public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";

    /**
     * Local broadcasts reach only receivers in this app's process. Intents with
     * MESSAGE_RECEIVED_ACTION are turned into a toast.
     */
    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, filter);
    }

    public class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Builds "message : <text>\n" and adds "extras : <text>\n" only when extras are
                // non-empty. Any exception while doing this is swallowed.
                if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                    String messge = intent.getStringExtra(KEY_MESSAGE);
                    String extras = intent.getStringExtra(KEY_EXTRAS);
                    StringBuilder showMsg = new StringBuilder();
                    showMsg.append(KEY_MESSAGE + " : " + messge + "\n");
                    if (!ExampleUtil.isEmpty(extras)) {
                        showMsg.append(KEY_EXTRAS + " : " + extras + "\n");
                    }
                    setCostomMsg(showMsg.toString());
                }
            } catch (Exception e) {
            }
        }
    }

    private void setCostomMsg(String msg) {
        showToast(msg);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is also forwarded to UMShareAPI after the normal handling.
        UMShareAPI.get(MainActivity.this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 更新应用
     */
    private void updateApk() {
        // Sends the current version name and a fixed client string. Failures are ignored, and
        // exceptions are only printed.
        HttpApiServiceProvider.getInstance().provideApiService().appcheck(PackageUtils.getVersionName(MainActivity.this),"quqiAndroid2")
                .compose(RxUtil.<UpgradeData>netWorkSchedules())
                .subscribe(new ApiResultCallBack<UpgradeData>() {
                    @Override
                    protected void onSuccess(UpgradeData data, String msg) {
                        MyLog.d("TEST----api success:" + msg + ";data:" + data);
                        // The upgrade dialog is added only when an apk is present.
                        // commitAllowingStateLoss avoids an exception if state was already saved.
                        if (data.getApk()!=null){
                            V2UpgradeDialogFragment mUpgradeDialogFragment = V2UpgradeDialogFragment.newInstance(data);
                            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                            ft.add(mUpgradeDialogFragment,"V2UpgradeDialogFragment");
                            ft.commitAllowingStateLoss();
                        }

                    }

                    @Override
                    protected void onFail(int code, String msg) {
                    }

                    @Override
                    protected void onException(Throwable e) {
                        e.printStackTrace();
                    }
                });
    }


    /**
     * Resets both the tab strip and the pager to the first tab. The null checks skip the event if
     * the views are not bound.
     */
    public void onEventMainThread(SelectIndexEvent selectIndexEvent){
        if(selectIndexEvent != null && tabMain != null && mViewPager != null){
            mCurrentTabIndex = 0;
            tabMain.setCurrentTab(0);
            mViewPager.setCurrentItem(0,false);
        }
    }

    /**
     * 主题切换
     */
    public void onEventMainThread(ChangeThemeEvent changeThemeEvent) {
        // After a theme change the tab strip is re-bound to the pager.
        setupTabHost();
    }

    private void getUserInfo() {
        if(!AppInfoSPManager.getInstance().isLogined()){  // 未登录则不请求
            return;
        }
        HttpApiServiceProvider.getInstance().provideApiService().getUserInfo().compose(RxUtil.<User>netWorkSchedules())
                .subscribe(new ApiResultCallBack<User>() {
                    @Override
                    protected void onSuccess(User data, String msg) {
                        if (data != null){

                            // A non-null user is saved locally; a null one is ignored.
                            AppUtil.saveUserInfo(data);
                            MyLog.d("TEST----api getUserInfo:" + AppInfoSPManager.getInstance().getUserIntroduction());
                        }

                    }

                    @Override
                    protected void onFail(int code, String msg) {
                        dismissLoadingDialog();
                        MyLog.d("TEST----api error:" + msg);
                    }

                    @Override
                    protected void onException(Throwable e) {
                        e.printStackTrace();
                        dismissLoadingDialog();
                        MyLog.d("TEST----hahah erro");
                        // A 401 is detected by comparing the exception message with "HTTP 401
                        // Unauthorized", and it clears the local login.
                        if(e instanceof HttpException && TextUtils.equals(e.getMessage(),"HTTP 401 Unauthorized")){
                            AppUtil.logoutClear();
                        }
                    }
                });
    }

    private void showTishiDialog() {
        try {
            // Shows the tip dialog only for a non-empty splash description. The version code is
            // stored whether or not the dialog appears. If the config or description is null, the
            // exception skips the version write and is only printed.
            if(!App.getInstance().getAppConfig().getSplashDesc().equals("")){
                TipsDialogFragment mDialogFragment = TipsDialogFragment.newInstance(App.getInstance().getAppConfig().getSplashDesc());
                mDialogFragment.show(getSupportFragmentManager(), "signIn");
            }
            AppInfoSPManager.getInstance().setVersionCode(PackageUtils.getVersionCode(MainActivity.this));
        }catch (Exception e){
            e.printStackTrace();
        }

    }


}
