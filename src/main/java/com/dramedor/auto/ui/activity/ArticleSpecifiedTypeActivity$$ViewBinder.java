/*
 * Butter Knife binder that finds the recycler view and the swipe-refresh layout of an
 * ArticleSpecifiedTypeActivity in a source view tree, casts them and stores them in the activity's
 * public fields; unbind clears both fields again.
 */
package com.dramedor.auto.ui.activity;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.dramedor.auto.R;

public class ArticleSpecifiedTypeActivity$$ViewBinder<T extends ArticleSpecifiedTypeActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field description when the id is absent from the
    // source, so both views must exist in the bound layout.
    view = finder.findRequiredView(source, R.id.type_recview, "field 'mRecView'");
    target.mRecView = finder.castView(view, R.id.type_recview, "field 'mRecView'");
    view = finder.findRequiredView(source, R.id.type_fresh, "field 'mSwipeRefreshWidget'");
    target.mSwipeRefreshWidget = finder.castView(view, R.id.type_fresh, "field 'mSwipeRefreshWidget'");
  }

  @Override
  public void unbind(T target) {
    target.mRecView = null;
    target.mSwipeRefreshWidget = null;
  }
}
