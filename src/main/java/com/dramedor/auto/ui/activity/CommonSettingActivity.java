/*
 * Shows a settings screen with four image toggles stored in preferences, a cache size that can be
 * cleared, and two rows that open other activities. Each toggle reads its boolean key with a
 * default of true, writes the opposite value and swaps the image, using kaiguan_for_fabu for on
 * and button_for_fabu for off. refreshSwitches paints the same mapping when the screen starts. The
 * receive-all switch also hides or shows the other three toggles without touching their stored
 * values. ButterKnife binds the views in initContentView, and initData and the click handlers use
 * those fields.
 */
package com.dramedor.auto.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dramedor.auto.BaseActivity;
import com.dramedor.auto.R;
import com.dramedor.auto.js.JsWebViewActivity;
import com.dramedor.auto.map.BaiduMapOffActivity;
import com.dramedor.auto.misc.FileUtils;
import com.dramedor.auto.utils.PreferenceUtils;

public class CommonSettingActivity extends BaseActivity {

    /**
     * These fields are public so the generated binder can assign them.
     */
    @Bind(R.id.set_iv_receive_all) public ImageView mReceiveAll; //接收所有的消息
    @Bind(R.id.set_iv_receive_praise) public ImageView mReceivePraise; //接收赞的消息
    @Bind(R.id.set_iv_receive_comment) public ImageView mReceiveComment; //接收评论的消息
    @Bind(R.id.set_iv_receive_at_day) public ImageView mReceiveAtDay;

    @Bind(R.id.set_rl_update_opinion) public RelativeLayout mUpdate;

    @Bind(R.id.set_rl_clear_cache) public RelativeLayout mClearCache;
    @Bind(R.id.set_tv_show_cache) public TextView mCache;

    @Bind(R.id.set_rl_baidu_map) public RelativeLayout mBaiduMap;

    @Override
    protected void initContentView() {
        setContentView(R.layout.activity_setting);
        ButterKnife.bind(this);
    }

    @Override
    protected void initData() {
        refreshSwitches();
        showCacheSize();
    }

    /**
     * Adds the internal cache directory size and, when FileUtils.isSdkAtLeast(8) holds, the
     * external cache directory size. A total of zero shows 0KB rather than passing zero to
     * formatSize.
     */
    private void showCacheSize() {
        long total = 0;
        long internal = FileUtils.getDirSize(getCacheDir());
        total += internal;
        if(FileUtils.isSdkAtLeast(8)) {
            long external = FileUtils.getDirSize(getExternalCacheDir());
            total += external;
        }

        String cacheSize = "0KB";
        if(total > 0) {
            cacheSize = FileUtils.formatSize(total);
        }

        mCache.setText(cacheSize);
    }

    private void refreshSwitches() {
        // Each key defaults to true, so with nothing stored every toggle shows as on.
        boolean receiveAll = (boolean) PreferenceUtils.getValue(this, "set_receive_all", true);
        if (receiveAll) {
            mReceiveAll.setImageResource(R.drawable.kaiguan_for_fabu);
            mReceivePraise.setVisibility(View.VISIBLE);
            mReceiveComment.setVisibility(View.VISIBLE);
            mReceiveAtDay.setVisibility(View.VISIBLE);
        } else {
            mReceiveAll.setImageResource(R.drawable.button_for_fabu);
            // INVISIBLE rather than GONE keeps the layout space of the hidden toggles.
            mReceivePraise.setVisibility(View.INVISIBLE);
            mReceiveComment.setVisibility(View.INVISIBLE);
            mReceiveAtDay.setVisibility(View.INVISIBLE);
        }

        // The sub-toggle images are set even while hidden, so they are already correct when
        // receive-all is switched back on.
        boolean receivePraise = (boolean) PreferenceUtils.getValue(this, "set_receive_praise", true);
        if (receivePraise) {
            mReceivePraise.setImageResource(R.drawable.kaiguan_for_fabu);
        } else {
            mReceivePraise.setImageResource(R.drawable.button_for_fabu);
        }

        boolean receiveComment = (boolean) PreferenceUtils.getValue(this, "set_receive_comment", true);
        if (receiveComment) {
            mReceiveComment.setImageResource(R.drawable.kaiguan_for_fabu);
        } else {
            mReceiveComment.setImageResource(R.drawable.button_for_fabu);
        }

        boolean receiveAtDay = (boolean) PreferenceUtils.getValue(this, "set_receive_at_day", true);
        if (receiveAtDay) {
            mReceiveAtDay.setImageResource(R.drawable.kaiguan_for_fabu);
        } else {
            mReceiveAtDay.setImageResource(R.drawable.button_for_fabu);
        }
    }

    @Override
    protected void initView() {
        setBackVisible(true);
        setLeftButton(0, null, true, null);
        setTitleText((getString(R.string.common_setting)).trim(), true);
        setRightButton(0, null, false, null);
    }

    @OnClick(R.id.set_iv_receive_all)
    public void clickReceiveAll() {
        // The current state comes from the stored preference, not from the image shown, and the
        // new state is written before the views change.
        boolean receiveAll = (boolean) PreferenceUtils.getValue(this, "set_receive_all", true);

        if (receiveAll) {
            PreferenceUtils.putValue(this, "set_receive_all", false);
            mReceiveAll.setImageResource(R.drawable.button_for_fabu);
            // Hiding leaves the three sub-preferences unchanged, so turning receive-all back on
            // restores them as they were.
            mReceivePraise.setVisibility(View.INVISIBLE);
            mReceiveComment.setVisibility(View.INVISIBLE);
            mReceiveAtDay.setVisibility(View.INVISIBLE);
        } else {
            PreferenceUtils.putValue(this, "set_receive_all", true);
            mReceiveAll.setImageResource(R.drawable.kaiguan_for_fabu);
            mReceivePraise.setVisibility(View.VISIBLE);
            mReceiveComment.setVisibility(View.VISIBLE);
            mReceiveAtDay.setVisibility(View.VISIBLE);
        }
    }

    @OnClick(R.id.set_iv_receive_praise)
    public void clickReceivePraise() {
        // Same pattern as receive-all, but it only flips its own key and image.
        boolean receivePraise = (boolean) PreferenceUtils.getValue(this, "set_receive_praise", true);
        if (receivePraise) {
            PreferenceUtils.putValue(this, "set_receive_praise", false);
            mReceivePraise.setImageResource(R.drawable.button_for_fabu);
        } else {
            PreferenceUtils.putValue(this, "set_receive_praise", true);
            mReceivePraise.setImageResource(R.drawable.kaiguan_for_fabu);
        }
    }

    @OnClick(R.id.set_iv_receive_comment)
    public void clickReceiveComment() {
        boolean receiveComment = (boolean) PreferenceUtils.getValue(this, "set_receive_comment", true);
        if (receiveComment) {
            PreferenceUtils.putValue(this, "set_receive_comment", false);
            mReceiveComment.setImageResource(R.drawable.button_for_fabu);
        } else {
            PreferenceUtils.putValue(this, "set_receive_comment", true);
            mReceiveComment.setImageResource(R.drawable.kaiguan_for_fabu);
        }
    }

    @OnClick(R.id.set_iv_receive_at_day)
    public void clickReceiveAtDay() {
        boolean receiveAtDay = (boolean) PreferenceUtils.getValue(this, "set_receive_at_day", true);
        if (receiveAtDay) {
            PreferenceUtils.putValue(this, "set_receive_at_day", false);
            mReceiveAtDay.setImageResource(R.drawable.button_for_fabu);
        } else {
            PreferenceUtils.putValue(this, "set_receive_at_day", true);
            mReceiveAtDay.setImageResource(R.drawable.kaiguan_for_fabu);
        }
    }

    @OnClick(R.id.set_rl_update_opinion)
    public void clickEnterUpdateOpinion() {
        // Opens JsWebViewActivity without extras.
        Intent intent = new Intent(this, JsWebViewActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.set_rl_clear_cache)
    public void clickClearCache() {
        // Replaces the label with a done message instead of measuring the size again.
        FileUtils.clearCache(this);
        mCache.setText(getString(R.string.set_clear_cache_done));
    }

    @OnClick(R.id.set_rl_baidu_map)
    public void clickBaiduMap() {
        // Opens the offline map activity without extras.
        Intent intent = new Intent(this, BaiduMapOffActivity.class);
        startActivity(intent);
    }
}
