package com.dramedor.auto.ui.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dramedor.auto.BaseActivity;
import com.dramedor.auto.R;
import com.dramedor.auto.constant.AppConstants;

/**
 * Shows a web page (a banner's or a pushed message's link), given by the WEB_URL extra.
 */
public class VallatorWebViewActivity extends BaseActivity {

    private WebView webView;

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_vallator_web_view);
    }

    @Override
    protected void initView() {
        webView = (WebView) findViewById(R.id.web_view);
        // Links open inside this screen rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        String url = getIntent().getStringExtra(AppConstants.IntentExtras.WEB_URL);
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    protected void initTitleBar() {
        // The callers give no title: the bar only offers the way back.
        setupTitleBar(true, "");
    }
}
