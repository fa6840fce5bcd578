/*
 * Copies three string extras from its launching intent into three text views and titles itself
 * with a fixed string.
 */
package com.dramedor.auto.ui.activity;

import android.widget.TextView;

import com.dramedor.auto.BaseActivity;
import com.dramedor.auto.R;

/**
 * Shows one pushed app message: its title, time and text (extras "title", "time", "data").
 */
public class MsgDetailActivity extends BaseActivity {

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_msg_detail);
    }

    /**
     * A missing extra comes back from getStringExtra as null, and a TextView shows null text as
     * empty.
     */
    @Override
    protected void initView() {
        ((TextView) findViewById(R.id.msg_detail_title)).setText(getIntent().getStringExtra("title"));
        ((TextView) findViewById(R.id.msg_detail_time)).setText(getIntent().getStringExtra("time"));
        ((TextView) findViewById(R.id.msg_detail_content)).setText(getIntent().getStringExtra("data"));
    }

    @Override
    protected void initTitleBar() {
        setupTitleBar(true, getString(R.string.vallator_app_message));
    }
}
