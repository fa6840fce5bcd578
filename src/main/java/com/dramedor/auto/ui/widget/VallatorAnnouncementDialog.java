/*
 * A fixed-size announcement dialog whose title comes from a string resource and whose two buttons
 * report the user's answer over the default EventBus. The constructor inflates the layout, sets
 * the title, binds the views and sets the content, and onCreate then sizes the window. Agree posts
 * a FlagHolder with flag true and disagree posts one with false. Each handler closes the dialog
 * right after posting, so subscribers tell the two answers apart only by the flag.
 */
package com.dramedor.auto.ui.widget;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dramedor.auto.R;
import com.dramedor.auto.event.FlagHolder;
import com.dramedor.auto.utils.DensityUtils;

import org.greenrobot.eventbus.EventBus;

public class VallatorAnnouncementDialog extends Dialog {

    private Context context;
    @Bind(R.id.click_tv_agree)
    TextView mAgree;
    @Bind(value = R.id.click_tv_cancle)
    TextView mCancle;
    @Bind(value = R.id.announce_scroll_content)
    ScrollView mScroll;

    public VallatorAnnouncementDialog(Context context,int resId) {
        super(context, R.style.announce_dialog);
        this.context = context;
        View view = getLayoutInflater().inflate(R.layout.dialog_announce, null);
        TextView mTitle = (TextView) view.findViewById(R.id.announce_tv_title);
        // resId must be a string resource id, since it goes to TextView.setText(int).
        mTitle.setText(resId);
        ButterKnife.bind(this,view);
        // FEATURE_NO_TITLE is requested before setContentView because Android rejects feature
        // requests once the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(view);
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowManager.LayoutParams p = getWindow().getAttributes();
        // Width and height are fixed through DensityUtils.dpToPx with 300 and 400, so the window
        // size does not follow the content; the scroll view holds any longer text.
        p.width = DensityUtils.dpToPx(context, 300);
        p.height = DensityUtils.dpToPx(context, 400);
        getWindow().setAttributes(p);
    }

    @OnClick(R.id.click_tv_cancle)
    public void clickDisagree() {
        FlagHolder flagHolder =new FlagHolder();
        flagHolder.setFlag(false);
        // The event goes out before dismiss, so a subscriber that handles it on the posting thread
        // runs while the dialog is still showing.
        EventBus.getDefault().post(flagHolder);
        dismiss();
    }

    @OnClick(R.id.click_tv_agree)
    public void clickAgree() {
        FlagHolder flagHolder =new FlagHolder();
        flagHolder.setFlag(true);
        EventBus.getDefault().post(flagHolder);
        dismiss();
    }
}
