/*
 * Generated ButterKnife binder for any ReceiveBaseActivity. bind looks up the required view
 * ac_normal_recview, casts it to the field's type and stores it in mRecView; unbind clears that
 * field again.
 */
package com.dramedor.auto.ui.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.dramedor.auto.R;

public class ReceiveBaseActivity$$ViewBinder<T extends ReceiveBaseActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.ac_normal_recview, "field 'mRecView'");
        target.mRecView = finder.castView(view, R.id.ac_normal_recview, "field 'mRecView'");
    }

    @Override
    public void unbind(T target) {
        target.mRecView = null;
    }
}
