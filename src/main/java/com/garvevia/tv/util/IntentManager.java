package com.garvevia.tv.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.garvevia.tv.App;
import com.garvevia.tv.activity.MainActivity;
import com.garvevia.tv.activity.MineActivity;
import com.garvevia.tv.activity.RestartSplashActivity;
import com.garvevia.tv.activity.SearchActivity;

/**
 * 页面跳转
 */
public class IntentManager {

    public static void start2MainActivity(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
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

    /**
     * 视频详情。VideoDetailActivity joins with issue 9: until then it is named, not linked, and
     * a tap does nothing while no such screen is installed.
     */
    public static void start2VideoDetailActivity(Context context, String videoId) {
        Intent intent = new Intent().setClassName(context, "com.garvevia.tv.activity.VideoDetailActivity");
        intent.putExtra("videoId", videoId);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }
    }

    /**
     * 用系统浏览器打开链接
     */
    public static void start2OuterWebviewActivity(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        App.getContext().startActivity(intent);
    }
}
