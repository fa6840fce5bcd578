/*
 * Connects the views in a ReportDialog's layout to its public fields and sends taps to its click
 * methods. bind finds each view by id as a required view and casts it to the field's type. For
 * four of the five views it also attaches a debouncing listener that calls the matching method on
 * the target. unbind clears those same five fields.
 */
package com.dramedor.auto.ui.widget;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dramedor.auto.R;

public class ReportDialog$$ViewBinder<T extends ReportDialog> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when source has no view with this id, and the description string
    // names the field and method so the failure shows which binding was missing.
    view = finder.findRequiredView(source, R.id.dialog_report, "field 'reportView' and method 'clickReport'");
    target.reportView = finder.castView(view, R.id.dialog_report, "field 'reportView'");
    // A DebouncingOnClickListener ignores a second tap that arrives while it is still disabled
    // after the first, so a quick double tap runs clickReport once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickReport();
      }
    });
    view = finder.findRequiredView(source, R.id.dialog_report_cancel, "field 'reportCancelView' and method 'clickReportCancel'");
    target.reportCancelView = finder.castView(view, R.id.dialog_report_cancel, "field 'reportCancelView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickReportCancel();
      }
    });
    view = finder.findRequiredView(source, R.id.dialog_collection, "field 'collectionView' and method 'clickCollection'");
    target.collectionView = finder.castView(view, R.id.dialog_collection, "field 'collectionView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickCollection();
      }
    });
    view = finder.findRequiredView(source, R.id.dialog_delete, "field 'deleteView' and method 'clickDelete'");
    target.deleteView = finder.castView(view, R.id.dialog_delete, "field 'deleteView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickDelete();
      }
    });
    // This label gets a field but no listener; ReportDialog sets its text to show the favourite
    // state.
    view = finder.findRequiredView(source, R.id.dialog_col_text, "field 'colText'");
    target.colText = finder.castView(view, R.id.dialog_col_text, "field 'colText'");
  }

  /**
   * unbind clears exactly the fields that bind set, so the dialog keeps no view references
   * afterwards.
   */
  @Override public void unbind(T target) {
    target.reportView = null;
    target.reportCancelView = null;
    target.collectionView = null;
    target.deleteView = null;
    target.colText = null;
  }
}
