/*
 * Binds UMMsgDialog's title and content TextViews and its two FrameLayouts by id, and fails the
 * bind if any of those ids is missing from the inflated view. The later and now frames also get
 * click listeners that call clickLater and clickNow.
 */
package com.dramedor.auto.ui.widget;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dramedor.auto.R;

public class UMMsgDialog$$ViewBinder<T extends UMMsgDialog> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.um_msg_title, "field 'titleText'");
    target.titleText = finder.castView(view, R.id.um_msg_title, "field 'titleText'");
    view = finder.findRequiredView(source, R.id.um_msg_content, "field 'contentText'");
    target.contentText = finder.castView(view, R.id.um_msg_content, "field 'contentText'");
    view = finder.findRequiredView(source, R.id.um_msg_fr_later, "field 'laterFrag' and method 'clickLater'");
    target.laterFrag = finder.castView(view, R.id.um_msg_fr_later, "field 'laterFrag'");
    // DebouncingOnClickListener drops further clicks until its reset has run on the main thread,
    // so a quick double tap does not call the target method twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clickLater();
      }
    });
    view = finder.findRequiredView(source, R.id.um_msg_fr_now, "field 'nowFrag' and method 'clickNow'");
    target.nowFrag = finder.castView(view, R.id.um_msg_fr_now, "field 'nowFrag'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clickNow();
      }
    });
  }

  /**
   * Only the four fields are cleared; the click listeners set on the frames stay attached to the
   * views.
   */
  @Override public void unbind(T target) {
    target.titleText = null;
    target.contentText = null;
    target.laterFrag = null;
    target.nowFrag = null;
  }
}
