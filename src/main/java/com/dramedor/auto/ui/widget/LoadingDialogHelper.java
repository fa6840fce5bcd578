/*
 * Builds loading dialogs with a spinning progress image and a tip text, and keeps the latest one's
 * tip view in static fields so its message can be changed later.
 */
package com.dramedor.auto.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dramedor.auto.R;

public class LoadingDialogHelper {

    private static Dialog loadingDialog;
    private static TextView tv_tip;

    /**
     * Only builds a non-cancelable dialog and returns it; the caller must call show() on the
     * result.
     */
    public static Dialog show(Context context, String msg) {
        return createLoadingDialog(context, msg, false);
    }

    public static Dialog createLoadingDialog(Context context, String msg, boolean can_cancel) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.loading_dialog, null);
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);
        ImageView spinner = (ImageView) v.findViewById(R.id.iv_progress);
        tv_tip = (TextView) v.findViewById(R.id.tv_tip);
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.loading_animation);
        spinner.startAnimation(animation);
        tv_tip.setText(msg);
        // Each call overwrites both static fields, so setMessage always reaches the most recently
        // built dialog.
        loadingDialog = new Dialog(context, R.style.loading_dialog);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(can_cancel);
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        return loadingDialog;
    }

    /**
     * Requires a prior createLoadingDialog call, since tv_tip is null until then.
     */
    public static void setMessage(String msg){
        tv_tip.setText(msg);
    }
}
