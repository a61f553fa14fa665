// Stand-in for the Pangle (bytedance openadsdk) SDK: a plain splash ad, not the real library. Its
// view is a labelled frame; once the view is on screen it reports onAdShow and, 3 s later,
// onAdTimeOver. A tap reports onAdClicked.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class TTSplashAd {

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        /**
         * Nothing in this stub calls onAdSkip, since its view has no skip button; the real splash
         * ad shows one and reports a tap on it here.
         */
        void onAdSkip();

        void onAdTimeOver();
    }

    /** Opens a landing page (not a download ad, which would be 4). */
    private static final int INTERACTION_TYPE_LANDING_PAGE = 3;
    private static final long SHOW_MILLIS = 3000;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final FrameLayout view;
    private AdInteractionListener listener;
    private boolean shown;

    private final Runnable timeOver = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onAdTimeOver();
            }
        }
    };

    TTSplashAd(Context context) {
        view = new FrameLayout(context);
        view.setBackgroundColor(Color.DKGRAY);
        TextView label = new TextView(context);
        label.setText("广告");
        label.setTextColor(Color.WHITE);
        label.setTextSize(24);
        view.addView(label, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAdClicked(v, getInteractionType());
                }
            }
        });
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (shown) {
                    return;
                }
                shown = true;
                // Posted: the caller usually adds the view before it sets the listener.
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!view.isAttachedToWindow()) {
                            return;
                        }
                        if (listener != null) {
                            listener.onAdShow(view, getInteractionType());
                        }
                        main.postDelayed(timeOver, SHOW_MILLIS);
                    }
                });
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                main.removeCallbacks(timeOver);
            }
        });
    }

    public View getSplashView() {
        return view;
    }

    public void setSplashInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    public int getInteractionType() {
        return INTERACTION_TYPE_LANDING_PAGE;
    }

    /**
     * The listener is dropped here, whereas the real SDK keeps it to report the progress of
     * download ads.
     */
    public void setDownloadListener(TTAppDownloadListener listener) {
    }
}
