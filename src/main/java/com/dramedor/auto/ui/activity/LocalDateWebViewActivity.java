/*
 * Shows one of four bundled HTML agreement pages in a full-screen WebView. The "title" extra fills
 * the header. The int "type" extra chooses the page: 0, which is also the default when the extra
 * is absent, picks the usage agreement, and any other value picks the privacy agreement. The
 * Chinese copy is used only when LanguageUtils reports exactly "zh-CN", and English otherwise. The
 * back image closes the screen.
 */
package com.dramedor.auto.ui.activity;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dramedor.auto.BaseActivity;
import com.dramedor.auto.R;
import com.dramedor.auto.utils.LanguageUtils;

public class LocalDateWebViewActivity extends BaseActivity {


    @Bind(R.id.webView)
    WebView webView;
    @Bind(R.id.tvTitle)
    TextView tvTitle;

    String url = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_local_date_web_view);
    }

    @Override
    protected void initView() {
        getSupportActionBar().hide();
        // Must run before the lines below, because tvTitle and webView stay null until the binder
        // fills them.
        ButterKnife.bind(this);
        String title = getIntent().getStringExtra("title");
        tvTitle.setText("" + title);
        int type = getIntent().getIntExtra("type", 0);
        url = "";
        // Example: language "zh-CN" with type 1 loads privacy_agreement_zh.html, while "zh-TW"
        // with type 0 falls to use_agment_en.html.
        if ("zh-CN".equals(LanguageUtils.getLanguage())) {
            if (type == 0) {
                url = "file:///android_asset/use_agment_zh.html";
            } else {
                url = "file:///android_asset/privacy_agreement_zh.html";
            }
        } else {
            if (type == 0) {
                url = "file:///android_asset/use_agment_en.html";
            } else {
                url = "file:///android_asset/privacy_agreement_en.html";
            }
        }


        WebSettings webSettings = webView.getSettings();
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);//设置显示缩放按钮
        webSettings.setDisplayZoomControls(false);//隐藏webview缩放按钮
        // 让JavaScript可用
        webSettings.setJavaScriptEnabled(true);
        // 支持对meta标签的viewport属性的解释
        webSettings.setUseWideViewPort(true);

        // Together with the wide viewport, this starts the page zoomed out to fit its full width
        // on the screen.
        webSettings.setLoadWithOverviewMode(true);
        webView.loadUrl(url);
    }

    @Override
    protected void initData() {

    }


    /**
     * Reached through the generated binder's debounced listener on img_back.
     */
    @OnClick({ R.id.img_back})
    public void onViewClicked() {
        finish();
    }
}
