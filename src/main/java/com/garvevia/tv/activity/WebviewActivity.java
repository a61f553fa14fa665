/*
 * Shows a web page inside the app, taking the header text and the address from the intent extras
 * title and url; the back icon goes through the base activity's onClickBack.
 */
package com.garvevia.tv.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garvevia.tv.R;

/**
 * 应用内网页：标题栏 + WebView，extra "title" 与 "url"
 */
public class WebviewActivity extends BaseActivity {

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.webview)
    WebView webview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        ButterKnife.bind(this);
        tvTitle.setText(getIntent().getStringExtra("title"));
        // With a plain WebViewClient set, link taps load inside this WebView instead of being
        // handed to another app.
        webview.setWebViewClient(new WebViewClient());
        webview.loadUrl(getIntent().getStringExtra("url"));
    }

    @OnClick(R.id.iv_left)
    public void onClickLeft() {
        onClickBack();
    }
}
