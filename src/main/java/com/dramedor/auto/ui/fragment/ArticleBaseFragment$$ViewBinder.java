/*
 * Binds `ArticleBaseFragment`'s two `@Bind` fields for ButterKnife. `bind` finds the list
 * `RecyclerView` and the `SwipeRefreshLayout` in the source by id, casts them and fails if either
 * is missing. The quoted field names appear in its error messages. `unbind` sets both fields back
 * to null.
 */
package com.dramedor.auto.ui.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.dramedor.auto.R;

public class ArticleBaseFragment$$ViewBinder<T extends ArticleBaseFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        target.mRecView = finder.castView((View) finder.findRequiredView(source, R.id.video_list_view, "field 'mRecView'"), R.id.video_list_view, "field 'mRecView'");
        target.mSwipeRefreshWidget = finder.castView((View) finder.findRequiredView(source, R.id.video_refresh, "field 'mSwipeRefreshWidget'"), R.id.video_refresh, "field 'mSwipeRefreshWidget'");
    }

    @Override
    public void unbind(T target) {
        target.mRecView = null;
        target.mSwipeRefreshWidget = null;
    }
}
