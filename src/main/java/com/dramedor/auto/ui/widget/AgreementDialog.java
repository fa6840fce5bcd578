/*
 * Shows a non-cancelable agreement dialog whose text is built from five string resources, with the
 * second and fourth pieces turned into tappable links that open LocalDateWebViewActivity. Both
 * constructors go through initView, which inflates the layout, wires the links and buttons, and
 * sizes the window, so the setters at the end act on views that initView created. Agreeing stores
 * a preference flag and replaces the hosting Activity with MainActivity. Disagreeing dismisses the
 * dialog and, unless setFinishOnDisagree(false) was called, finishes that Activity.
 */
package com.dramedor.auto.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.dramedor.auto.MainActivity;
import com.dramedor.auto.R;
import com.dramedor.auto.ui.activity.LocalDateWebViewActivity;
import com.dramedor.auto.utils.PreferenceUtils;
import com.dramedor.auto.utils.ScreenUtils;

public class AgreementDialog extends Dialog {
    private TextView agreeButton;
    private TextView disagreeButton;
    private SupperTextView agreementText;
    private Context context;
    /**
     * Defaults to true, so declining also finishes the hosting Activity unless
     * setFinishOnDisagree(false) is called before the tap.
     */
    private boolean finishOnDisagree = true;
    public AgreementDialog(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public AgreementDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        initView(context);
    }

    /**
     * Keeps the context for the click handlers; the button handlers cast it to Activity, so the
     * dialog must be created with an Activity context.
     */
    private void initView(Context context){
        this.context = context;
        View dialogView = LayoutInflater.from(context).inflate(R.layout.layout_agreement,null);
        agreementText = (SupperTextView) dialogView.findViewById(R.id.supperTextView);
        // Clears any text from the layout so the appends below start from an empty string.
        agreementText.setText("");
        String detail1 = context.getResources().getString(R.string.dvr_agreement_detail1);
        final String detail3 = context.getResources().getString(R.string.dvr_agreement_detail3);
        final String detail5 = context.getResources().getString(R.string.dvr_agreement_detail5);
        final String detail2 = context.getResources().getString(R.string.dvr_agreement_detail2);
        final String detail4 = context.getResources().getString(R.string.dvr_agreement_detail4);

        // Each link span covers its whole string, from index 0 to its length, so the entire phrase
        // is tappable.
        SpannableString detail2Span = new SpannableString(detail2);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(context, LocalDateWebViewActivity.class);
                // The title extra is the link text with the 《 and 》 brackets stripped; the type
                // extra tells the two links apart, 0 here and 1 for the detail4 link.
                intent.putExtra("title",detail2.replace("《","").replace("》",""));
                intent.putExtra("type",0);
                context.startActivity(intent);
            }
        };
        SpannableString detail4Span = new SpannableString(detail4);
        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(context, LocalDateWebViewActivity.class);
                intent.putExtra("title",detail4.replace("《","").replace("》",""));
                intent.putExtra("type",1);
                context.startActivity(intent);
            }
        };
        detail2Span.setSpan(clickableSpan,0,detail2.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        detail4Span.setSpan(clickableSpan1,0,detail4.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Appended in the order detail1, link, detail3, link, detail5, so both links sit inline in
        // the running sentence.
        agreementText.append(detail1);
        agreementText.append(detail2Span);
        agreementText.append(detail3);
        agreementText.append(detail4Span);
        agreementText.append(detail5);

        // Without LinkMovementMethod the TextView does not pass taps to ClickableSpans, and the
        // links would not respond.
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());

        disagreeButton = (TextView) dialogView.findViewById(R.id.tv_disagree);
        agreeButton = (TextView) dialogView.findViewById(R.id.tv_agree);
        disagreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The cast succeeds only if the dialog was built with an Activity context.
                if (finishOnDisagree)((Activity) context).finish();
            }
        });
        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores 1 under show_agreement_key before leaving, so code reading that key can
                // tell the agreement was accepted; MainActivity is then started and the current
                // Activity finished.
                PreferenceUtils.putValue(context,"show_agreement_key",1);//已读取协议
                dismiss();
                Intent intent = new Intent(context,MainActivity.class);
                context.startActivity(intent);
                ((Activity) context).finish();
            }
        });
        setContentView(dialogView);
        setCanceledOnTouchOutside(false);

        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // Width is three quarters of the screen width, e.g. a 1080 px screen gives 810 px; the
        // height keeps the window default.
        layoutParams.width = (int) (ScreenUtils.getScreenWidth(context) * 0.75);
        getWindow().setAttributes(layoutParams);
        // A transparent window background leaves only the inflated layout's own drawing visible.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Together with setCanceledOnTouchOutside(false), this stops the back key and outside taps
        // from closing the dialog, so only the two buttons can.
        setCancelable(false);
        // SupperTextView draws its text itself, so the two link phrases are passed to it as plain
        // strings to colour.
        agreementText.setBuleColorFont(detail2Span.toString(),detail4Span.toString());
    }

    public void setFinishOnDisagree(boolean value){
        finishOnDisagree = value;
    }
    /**
     * Hides the accept action, leaving disagree as the only button.
     */
    public void hideAgreeButton(){
        agreeButton.setVisibility(View.GONE);
    }
    public void setDisagreeText(String text){
        disagreeButton.setText(text);
    }
}
