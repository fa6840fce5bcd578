/*
 * Fills ShowProvinceDialog.mPopRecView from the view with id pop_province_rec during
 * ButterKnife.bind and clears it on unbind; findRequiredView fails the bind if that id is absent.
 */
package com.dramedor.auto.ui.widget;

import android.view.View;

import butterknife.ButterKnife;

import com.dramedor.auto.R;

public class ShowProvinceDialog$$ViewBinder<T extends ShowProvinceDialog> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.pop_province_rec, "field 'mPopRecView'");
    target.mPopRecView = finder.castView(view, R.id.pop_province_rec, "field 'mPopRecView'");
  }

  @Override public void unbind(T target) {
    target.mPopRecView = null;
  }
}
