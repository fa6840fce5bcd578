/*
 * Binds the share grid and the cancel button of a ShareDialog's layout to its fields and wires the
 * cancel button to cancelShare through a debouncing listener; unbind clears both fields.
 */
package com.dramedor.auto.ui.widget;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dramedor.auto.R;

public class ShareDialog$$ViewBinder<T extends ShareDialog> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The grid gets no listener here; ShareDialog handles item taps through the adapter it
    // installs.
    view = finder.findRequiredView(source, R.id.pop_share_rec, "field 'mPopRecView'");
    target.mPopRecView = finder.castView(view, R.id.pop_share_rec, "field 'mPopRecView'");
    view = finder.findRequiredView(source, R.id.pop_share_cancel, "field 'mCancelView' and method 'cancelShare'");
    target.mCancelView = finder.castView(view, R.id.pop_share_cancel, "field 'mCancelView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancelShare();
      }
    });
  }

  @Override public void unbind(T target) {
    target.mPopRecView = null;
    target.mCancelView = null;
  }
}
