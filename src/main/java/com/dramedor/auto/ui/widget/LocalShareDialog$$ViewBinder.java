/*
 * Binds LocalShareDialog's recycler view and cancel view from the inflated layout, and sends
 * clicks on the cancel view to cancelShare; unbind clears both fields.
 */
package com.dramedor.auto.ui.widget;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dramedor.auto.R;

public class LocalShareDialog$$ViewBinder<T extends LocalShareDialog> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.pop_share_rec, "field 'mPopRecView'");
    target.mPopRecView = finder.castView(view, R.id.pop_share_rec, "field 'mPopRecView'");
    // The description names both the field and the method, and findRequiredView fails with it if
    // the id is missing from source.
    view = finder.findRequiredView(source, R.id.pop_share_cancel, "field 'mCancelView' and method 'cancelShare'");
    target.mCancelView = finder.castView(view, R.id.pop_share_cancel, "field 'mCancelView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.cancelShare();
      }
    });
  }

  @Override public void unbind(T target) {
    target.mPopRecView = null;
    target.mCancelView = null;
  }
}
