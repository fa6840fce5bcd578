/*
 * Binds VallatorAnnouncementDialog's cancel text, agree text and scroll view from the inflated
 * layout, and routes clicks on the two text views to clickDisagree and clickAgree. Each listener
 * is a DebouncingOnClickListener, so a quick double tap fires the handler only once.
 */
package com.dramedor.auto.ui.widget;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dramedor.auto.R;

public class VallatorAnnouncementDialog$$ViewBinder<T extends VallatorAnnouncementDialog> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with this description if the id is absent from source.
    view = finder.findRequiredView(source, R.id.click_tv_cancle, "field 'mCancle' and method 'clickDisagree'");
    target.mCancle = finder.castView(view, R.id.click_tv_cancle, "field 'mCancle'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clickDisagree();
      }
    });
    view = finder.findRequiredView(source, R.id.click_tv_agree, "field 'mAgree' and method 'clickAgree'");
    target.mAgree = finder.castView(view, R.id.click_tv_agree, "field 'mAgree'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clickAgree();
      }
    });
    view = finder.findRequiredView(source, R.id.announce_scroll_content, "field 'mScroll'");
    target.mScroll = finder.castView(view, R.id.announce_scroll_content, "field 'mScroll'");
  }

  /**
   * Clears only the fields; the click listeners stay set on the views.
   */
  @Override public void unbind(T target) {
    target.mCancle = null;
    target.mAgree = null;
    target.mScroll = null;
  }
}
