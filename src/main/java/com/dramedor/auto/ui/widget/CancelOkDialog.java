/*
 * Shows a modal two-button dialog built from dialog_custom_view and reports which button was
 * pressed to an optional OnCancelOkListener. Each show() builds a fresh Dialog kept in a field;
 * the buttons close it themselves after notifying the listener, and dismiss() closes it from
 * outside.
 */
package com.dramedor.auto.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.dramedor.auto.R;

public class CancelOkDialog {
    private Context context;
    private Dialog dialog;
    private OnCancelOkListener listener;
    public interface OnCancelOkListener {
        void onCancel();
        void onOk();
    }

    public CancelOkDialog(Context context, OnCancelOkListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void show() {
        // Each call replaces the field with a new Dialog, so dismiss() only reaches the most
        // recently shown one.
        dialog = new Dialog(context, R.style.Theme_CustomDialog);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_custom_view, null);
        dialog.setContentView(view);

        Button cancelBtn =  (Button) dialog.findViewById(R.id.dag_btn_cancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is optional, and it is notified before the dialog closes.
                if (listener != null)
                    listener.onCancel();

                dialog.dismiss();
            }
        });
        Button okBtn = (Button) dialog.findViewById(R.id.dag_btn_ok);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onOk();
                dialog.dismiss();
            }
        });
        // Back and outside touches cannot close it, so the two buttons or dismiss() are the ways
        // out.
        dialog.setCancelable(false);
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
