package com.dramedor.auto.map;

import com.dramedor.auto.BaseActivity;
import com.dramedor.auto.R;

/**
 * Offline map screen, opened from the clip-with-map players and from the settings. It shows the
 * offline map packages stored on the phone (none are downloaded by this app).
 */
public class BaiduMapOffActivity extends BaseActivity {

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_baidu_map_off);
    }

    @Override
    protected void initTitleBar() {
        setTitleBar(true, getString(R.string.offline_map_title));
    }
}
