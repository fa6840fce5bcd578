/*
 * Connects DetailActivity's view fields to the views in its layout, and later drops those
 * references. bind finds each view by resource id through the ButterKnife Finder, which fails with
 * the quoted field description if a required view is missing. It then casts that view to the
 * field's declared type and assigns it. unbind sets the same thirteen fields back to null. bind
 * must run after the layout has been attached to source, and each field assigned in bind needs a
 * matching clear in unbind.
 */
package com.dramedor.auto.ui.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.dramedor.auto.R;

public class DetailActivity$$ViewBinder<T extends DetailActivity> implements ButterKnife.ViewBinder<T> {

  /**
   * Each find-and-cast pair passes the same id and field description, so a missing view or a view
   * of the wrong type fails with a message that names the exact field. Every view here is
   * required, so a layout without one of these ids fails the whole bind, not just that field.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.detail_rec_comment, "field 'mDetailRecView'");
    target.mDetailRecView = finder.castView(view, R.id.detail_rec_comment, "field 'mDetailRecView'");
    view = finder.findRequiredView(source, R.id.comment_et, "field 'mDetailEdit'");
    target.mDetailEdit = finder.castView(view, R.id.comment_et, "field 'mDetailEdit'");
    view = finder.findRequiredView(source, R.id.comment_iv_dianzan, "field 'mDetaildianzan'");
    target.mDetaildianzan = finder.castView(view, R.id.comment_iv_dianzan, "field 'mDetaildianzan'");
    view = finder.findRequiredView(source, R.id.comment_iv_fenxiang, "field 'mDetailfenxiang'");
    target.mDetailfenxiang = finder.castView(view, R.id.comment_iv_fenxiang, "field 'mDetailfenxiang'");
    view = finder.findRequiredView(source, R.id.comment_iv_dashang, "field 'mDetaildashang'");
    target.mDetaildashang = finder.castView(view, R.id.comment_iv_dashang, "field 'mDetaildashang'");
    view = finder.findRequiredView(source, R.id.detail_loading, "field 'mDetailLoadingLayout'");
    target.mDetailLoadingLayout = finder.castView(view, R.id.detail_loading, "field 'mDetailLoadingLayout'");
    view = finder.findRequiredView(source, R.id.iv_progress, "field 'mDetailLoadingIv'");
    target.mDetailLoadingIv = finder.castView(view, R.id.iv_progress, "field 'mDetailLoadingIv'");
    view = finder.findRequiredView(source, R.id.tv_tip, "field 'mDetailLoadingTv'");
    target.mDetailLoadingTv = finder.castView(view, R.id.tv_tip, "field 'mDetailLoadingTv'");
    view = finder.findRequiredView(source, R.id.comment_ll_icon, "field 'mEditIconView'");
    target.mEditIconView = finder.castView(view, R.id.comment_ll_icon, "field 'mEditIconView'");
    view = finder.findRequiredView(source, R.id.comment_fr_comit, "field 'mEditSendView'");
    target.mEditSendView = finder.castView(view, R.id.comment_fr_comit, "field 'mEditSendView'");
    view = finder.findRequiredView(source, R.id.detail_parent, "field 'mParentView'");
    target.mParentView = finder.castView(view, R.id.detail_parent, "field 'mParentView'");
    view = finder.findRequiredView(source, R.id.comment_iv_dianzan_icon, "field 'mDetaildianzanIcon'");
    target.mDetaildianzanIcon = finder.castView(view, R.id.comment_iv_dianzan_icon, "field 'mDetaildianzanIcon'");
    view = finder.findRequiredView(source, R.id.detail_tv_no_comment, "field 'mDetailNoComment'");
    target.mDetailNoComment = finder.castView(view, R.id.detail_tv_no_comment, "field 'mDetailNoComment'");
  }

  /**
   * Clears every reference assigned in bind, in the same order, so the target no longer holds its
   * views. A field added to bind needs a matching null here, or it keeps its view after unbinding.
   */
  @Override public void unbind(T target) {
    target.mDetailRecView = null;
    target.mDetailEdit = null;
    target.mDetaildianzan = null;
    target.mDetailfenxiang = null;
    target.mDetaildashang = null;
    target.mDetailLoadingLayout = null;
    target.mDetailLoadingIv = null;
    target.mDetailLoadingTv = null;
    target.mEditIconView = null;
    target.mEditSendView = null;
    target.mParentView = null;
    target.mDetaildianzanIcon = null;
    target.mDetailNoComment = null;
  }
}
