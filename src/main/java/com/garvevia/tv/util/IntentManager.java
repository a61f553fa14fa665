/*
 * Static helpers that build an explicit Intent for each screen and start it, attaching extras such
 * as title, url and videoId under the key names the target screens read. Most take an Activity, so
 * the new screen joins the caller's task. start2VideoDetailActivity adds FLAG_ACTIVITY_NEW_TASK
 * only for a non-Activity context. The external browser launch always adds it, because it starts
 * from the application context.
 */
package com.garvevia.tv.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.garvevia.tv.App;
import com.garvevia.tv.activity.CoinHistoryActivity;
import com.garvevia.tv.activity.ExchangeCenterActivity;
import com.garvevia.tv.activity.FriendInviteCodeActivity;
import com.garvevia.tv.activity.HistoryActivity;
import com.garvevia.tv.activity.MainActivity;
import com.garvevia.tv.activity.MineActivity;
import com.garvevia.tv.activity.MissionCenterActivity;
import com.garvevia.tv.activity.QuickLoginActivity;
import com.garvevia.tv.activity.RecommendDetailActivity;
import com.garvevia.tv.activity.RestartSplashActivity;
import com.garvevia.tv.activity.SearchActivity;
import com.garvevia.tv.activity.SearchTVActivity02;
import com.garvevia.tv.activity.VideoDetailActivity;
import com.garvevia.tv.activity.WebviewActivity;

/**
 * 页面跳转
 */
public class IntentManager {

    public static void start2MainActivity(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        // CLEAR_TOP together with SINGLE_TOP goes back to an existing MainActivity and finishes
        // the screens above it. The intent is delivered to onNewIntent instead of recreating
        // MainActivity.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    public static void start2RestartSplashActivity(Activity activity) {
        activity.startActivity(new Intent(activity, RestartSplashActivity.class));
    }

    public static void start2MineActivity(Activity activity) {
        activity.startActivity(new Intent(activity, MineActivity.class));
    }

    public static void start2SearchActivity(Activity activity) {
        activity.startActivity(new Intent(activity, SearchActivity.class));
    }

    public static void start2MissionCenterActivity(Activity activity) {
        activity.startActivity(new Intent(activity, MissionCenterActivity.class));
    }

    /** 应用内网页 */
    public static void start2WebviewActivity(Activity activity, String title, String url) {
        // The "title" and "url" keys must match what WebviewActivity reads. Null values are stored
        // as null extras.
        activity.startActivity(new Intent(activity, WebviewActivity.class).putExtra("title", title).putExtra("url", url));
    }

    public static void start2CoinHistoryActivity(Activity activity) {
        activity.startActivity(new Intent(activity, CoinHistoryActivity.class));
    }

    public static void start2ExchangeCenterActivity(Activity activity) {
        activity.startActivity(new Intent(activity, ExchangeCenterActivity.class));
    }

    public static void start2LoginActivity(Context context) {
        context.startActivity(new Intent(context, QuickLoginActivity.class));
    }

    public static void start2InviteActivity(Activity activity) {
        activity.startActivity(new Intent(activity, FriendInviteCodeActivity.class));
    }

    public static void start2HistoryActivity(Activity activity) {
        activity.startActivity(new Intent(activity, HistoryActivity.class));
    }

    /**
     * 视频详情
     */
    public static void start2VideoDetailActivity(Context context, String videoId) {
        Intent intent = new Intent(context, VideoDetailActivity.class).putExtra("videoId", videoId);
        // Android requires NEW_TASK when an activity is started from a non-Activity context such
        // as the application. An Activity context launches into its own task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 推荐影单
     */
    public static void start2RecommendDetailActivity(Context context, String title, String videoId) {
        // The title and videoId extras use the same key names as the other launchers in this
        // class.
        context.startActivity(new Intent(context, RecommendDetailActivity.class).putExtra("title", title).putExtra("videoId", videoId));
    }

    /**
     * 投屏。调用方先发粘性的 TvVideoDetailPlay（选集列表）
     */
    public static void start2SearchTVActivity02(Activity activity, String url, String title, String source, int selectPos) {
        // Only the current episode's url, title, source and index travel as extras. The screen
        // relies on the earlier sticky event for everything else.
        Intent intent = new Intent(activity, SearchTVActivity02.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("source", source);
        intent.putExtra("selectPos", selectPos);
        activity.startActivity(intent);
    }

    /**
     * 用系统浏览器打开链接
     */
    public static void start2OuterWebviewActivity(String url) {
        // Uri.parse does no validation. If no installed app handles the url, startActivity throws
        // ActivityNotFoundException.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK is required because the launch uses the application context rather than an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        App.getContext().startActivity(intent);
    }
}
