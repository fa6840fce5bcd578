/*
 * Binds the opinion text and contact phone fields onto the target activity and sets both to null
 * on unbind. No click handlers are bound here, so submission is wired elsewhere.
 */
package com.dramedor.auto.ui.activity;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.dramedor.auto.R;

//注：⚠此类由ButterKnife自动生成，请勿手动修改。
public class UpdateOpinionActivity$$ViewBinder<T extends UpdateOpinionActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.opn_et_content, "field 'etContent'");
        target.etContent = finder.castView(view, R.id.opn_et_content, "field 'etContent'");
        view = finder.findRequiredView(source, R.id.opn_et_phone, "field 'etPhone'");
        target.etPhone = finder.castView(view, R.id.opn_et_phone, "field 'etPhone'");
    }

    @Override
    public void unbind(T target) {
        target.etContent = null;
        target.etPhone = null;
    }
}
