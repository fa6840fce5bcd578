/*
 * Shows a push message's title and summary in a fixed-size dialog with two actions. The message
 * constructor chains to the themed constructor with the normal_dialog style, inflates and binds
 * the layout, and fills in the texts, so message must not be null. It also looks up the current
 * login user and, when one exists, the matching User record.
 */
package com.dramedor.auto.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dramedor.auto.R;
import com.dramedor.auto.model.PushMessage;
import com.vallator.tdraccount.sdk.database2.CurrentUserDao;
import com.vallator.tdraccount.sdk.database2.UserDao;
import com.vallator.tdraccount.sdk.entity.CurrentLoginUser;
import com.vallator.tdraccount.sdk.entity.User;

public class UMMsgDialog extends Dialog{
    @Bind(R.id.um_msg_title)
    TextView titleText;
    @Bind(R.id.um_msg_content)
    TextView contentText;

    @Bind(R.id.um_msg_fr_later)
    FrameLayout laterFrag;
    @Bind(R.id.um_msg_fr_now)
    FrameLayout nowFrag;

    private Context mContext;
    private CurrentLoginUser loginUser;
    private User user;
    private PushMessage message;
    public UMMsgDialog(Context context,PushMessage message) {
        this(context, R.style.normal_dialog);
        this.mContext = context;
        this.message = message;

        View view = getLayoutInflater().inflate(R.layout.dialog_ummsg, null);
        ButterKnife.bind(this, view);

        // Must come before setContentView, which Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(view);

        loginUser = CurrentUserDao.getInstance().getCurrentUser(mContext);
        // user stays null when nobody is logged in.
        if (loginUser != null) {
            user = UserDao.getInstance().getUserById(mContext, loginUser.userId);
        }
        titleText.setText(message.getTitle());
        contentText.setText(message.getSummary());
    }

    /**
     * Builds a plain themed dialog; nothing is inflated or bound by this constructor.
     */
    public UMMsgDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowManager.LayoutParams p = getWindow().getAttributes();
        // LayoutParams sizes are in pixels, so the window is 776 by 540 px regardless of screen
        // density.
        p.width = 776;
        p.height = 540;
        getWindow().setAttributes(p);
    }

    @OnClick(R.id.um_msg_fr_later)
    public void clickLater(){
        dismiss();
    }

    @OnClick(R.id.um_msg_fr_now)
    public void clickNow(){
    }
}
