/*
 * ButterKnife's generated binder for CommonSettingActivity's @Bind and @OnClick annotations. bind
 * looks up each required view by id and casts it into the matching public field. For clickable
 * views it also attaches a DebouncingOnClickListener that calls the target's handler, and unbind
 * clears the fields again. ButterKnife.bind must run after setContentView so that every id can be
 * found.
 */
package com.dramedor.auto.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dramedor.auto.R;

public class CommonSettingActivity$$ViewBinder<T extends CommonSettingActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Reuses one local view variable for each binding. The description strings appear in the
   * exception findRequiredView raises when an id is missing from the layout.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.set_iv_receive_all, "field 'mReceiveAll' and method 'clickReceiveAll'");
    target.mReceiveAll = finder.castView(view, R.id.set_iv_receive_all, "field 'mReceiveAll'");
    // DebouncingOnClickListener drops further clicks until the current one has been posted, so a
    // quick double tap reaches the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clickReceiveAll();
      }
    });
    view = finder.findRequiredView(source, R.id.set_iv_receive_praise, "field 'mReceivePraise' and method 'clickReceivePraise'");
    target.mReceivePraise = finder.castView(view, R.id.set_iv_receive_praise, "field 'mReceivePraise'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clickReceivePraise();
      }
    });
    view = finder.findRequiredView(source, R.id.set_iv_receive_comment, "field 'mReceiveComment' and method 'clickReceiveComment'");
    target.mReceiveComment = finder.castView(view, R.id.set_iv_receive_comment, "field 'mReceiveComment'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clickReceiveComment();
      }
    });
    view = finder.findRequiredView(source, R.id.set_iv_receive_at_day, "field 'mReceiveAtDay' and method 'clickReceiveAtDay'");
    target.mReceiveAtDay = finder.castView(view, R.id.set_iv_receive_at_day, "field 'mReceiveAtDay'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clickReceiveAtDay();
      }
    });
    view = finder.findRequiredView(source, R.id.set_rl_update_opinion, "field 'mUpdate' and method 'clickEnterUpdateOpinion'");
    target.mUpdate = finder.castView(view, R.id.set_rl_update_opinion, "field 'mUpdate'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clickEnterUpdateOpinion();
      }
    });
    view = finder.findRequiredView(source, R.id.set_rl_clear_cache, "field 'mClearCache' and method 'clickClearCache'");
    target.mClearCache = finder.castView(view, R.id.set_rl_clear_cache, "field 'mClearCache'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clickClearCache();
      }
    });
    // mCache only displays text, so it is bound without a listener.
    target.mCache = finder.castView(finder.findRequiredView(source, R.id.set_tv_show_cache, "field 'mCache'"), R.id.set_tv_show_cache, "field 'mCache'");
    view = finder.findRequiredView(source, R.id.set_rl_baidu_map, "field 'mBaiduMap' and method 'clickBaiduMap'");
    target.mBaiduMap = finder.castView(view, R.id.set_rl_baidu_map, "field 'mBaiduMap'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clickBaiduMap();
      }
    });
  }

  /**
   * Nulls all eight fields; the click listeners stay attached to the views themselves.
   */
  @Override public void unbind(T target) {
    target.mReceiveAll = null;
    target.mReceivePraise = null;
    target.mReceiveComment = null;
    target.mReceiveAtDay = null;
    target.mUpdate = null;
    target.mClearCache = null;
    target.mCache = null;
    target.mBaiduMap = null;
  }
}
