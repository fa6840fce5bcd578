/*
 * Shows the authentication layout; of BaseActivity's three setup hooks only initView does any
 * work, setting activity_authentication as the content view.
 */
package com.dramedor.auto.ui.activity;

import android.os.Bundle;

import com.dramedor.auto.BaseActivity;
import com.dramedor.auto.R;

public class AuthenticationActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        // 第一步布局内容初始化
        setContentView(R.layout.activity_authentication);
    }

    @Override
    protected void initList() {
        // 第二步初始化数据 定义列表之类
    }

    @Override
    protected void loadData() {
        // 第三步获取数据
    }
}
