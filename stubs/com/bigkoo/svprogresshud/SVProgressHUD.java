package com.bigkoo.svprogresshud;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Stand-in for the SVProgressHUD library: a small dialog with a spinner and a message over the
 * screen. The mask type chooses the backdrop (clear or dimmed) and whether a touch outside or the
 * back key closes it (the *Cancel types).
 */
public class SVProgressHUD {
    public enum SVProgressHUDMaskType {
        None, Clear, Black, Gradient, ClearCancel, BlackCancel, GradientCancel
    }

    private final Context context;
    private Dialog dialog;
    private TextView messageView;

    public SVProgressHUD(Context context) {
        this.context = context;
    }

    /**
     * Every mask type here opens a modal dialog that blocks touches behind it, unlike the
     * library's None type, which lets them through.
     */
    public void showWithProgress(String message, SVProgressHUDMaskType maskType) {
        if (dialog == null) {
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            LinearLayout box = new LinearLayout(context);
            box.setOrientation(LinearLayout.VERTICAL);
            box.setGravity(Gravity.CENTER);
            box.setPadding(40, 40, 40, 40);
            box.setBackgroundColor(0xCC000000);
            // An indeterminate spinner, where the library's showWithProgress draws a ring that
            // fills as progress is set.
            box.addView(new ProgressBar(context));
            messageView = new TextView(context);
            messageView.setTextColor(Color.WHITE);
            messageView.setGravity(Gravity.CENTER);
            box.addView(messageView);
            dialog.setContentView(box);
        }
        messageView.setText(message);
        boolean cancelable = maskType == SVProgressHUDMaskType.ClearCancel || maskType == SVProgressHUDMaskType.BlackCancel
                || maskType == SVProgressHUDMaskType.GradientCancel;
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Gradient dims the same flat 0.5 as Black here, rather than the library's gradient
            // backdrop.
            boolean dim = maskType == SVProgressHUDMaskType.Black || maskType == SVProgressHUDMaskType.BlackCancel
                    || maskType == SVProgressHUDMaskType.Gradient || maskType == SVProgressHUDMaskType.GradientCancel;
            if (dim) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                window.setDimAmount(0.5f);
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
