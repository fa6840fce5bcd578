/*
 * Dialog with the explain_dialog style that shows the dialog_explain layout without a title bar.
 */
package com.dramedor.auto.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import butterknife.ButterKnife;

import com.dramedor.auto.R;

public class ExplainDialog extends Dialog{

    private Context context;

    public ExplainDialog(Context context, int theme) {
        super(context, theme);
    }

    public ExplainDialog(Context context) {
        this(context, R.style.explain_dialog);
        this.context = context;
        View view = getLayoutInflater().inflate(R.layout.dialog_explain, null);
        // ButterKnife binding targets this dialog against the inflated view before it becomes the
        // content.
        ButterKnife.bind(this, view);
        // The no-title feature must be requested before setContentView, which otherwise throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
