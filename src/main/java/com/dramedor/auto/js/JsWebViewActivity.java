package com.dramedor.auto.js;

import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dramedor.auto.BaseActivity;
import com.dramedor.auto.R;
import com.dramedor.auto.constant.AppConstants;

/**
 * Web page screen of the settings' feedback row: loads the URL passed under WEB_URL, with the
 * title passed under TITLE (the feedback title when none is given).
 */
public class JsWebViewActivity extends BaseActivity {

    private WebView webView;

    @Override
    protected void initContentView() {
        setContentView(R.layout.activity_js_web_view);
    }

    @Override
    protected void initView() {
        webView = (WebView) findViewById(R.id.js_web_view);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // Links open inside this screen.
        webView.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra(AppConstants.IntentExtras.WEB_URL);
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    protected void initTitleBar() {
        String title = getIntent().getStringExtra(AppConstants.IntentExtras.TITLE);
        setupTitleBar(true, TextUtils.isEmpty(title) ? getString(R.string.set_update_opinion) : title);
    }

}
