/*
 * Base for the app's activities: onCreate registers the activity with ActivityStack (onDestroy
 * removes it), hides the support action bar and calls a fixed chain of overridable hooks.
 * Title-bar helpers act only after setTitleBarEnabled(true) has looked up the title views in the
 * current layout; until then most of them do nothing. Many protected methods are alternate names
 * that forward to one implementation, such as setupTitleBar, setRightButtonWithText or
 * setTitleText. It also shows toasts and a message dialog, routes permission results for request
 * code 8 to hooks, checks connectivity, and lets the video player take back presses and be
 * released on pause.
 */
package com.dramedor.auto;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dramedor.auto.ui.widget.JCVideoPlayer;
import com.dramedor.auto.utils.ActivityStack;
import com.dramedor.auto.utils.ToastUtils;
import com.umeng.message.PushAgent;

import dvr.vallator.com.ait_wifi_lib.util.Logger;

import fm.jiecao.jcvideoplayer_lib.f;

/**
 * Declares no abstract methods, so a subclass has to override nothing; every hook has an empty or
 * minimal default.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Title-bar views, filled by initTitleViews only while titleInflated is true; they stay null
     * until setTitleBarEnabled(true) runs, and a field also stays null if the layout lacks its id.
     */
    protected TextView tvLeft;
    protected TextView tvTitle;
    protected TextView tvRight;
    protected FrameLayout flLeft;
    protected FrameLayout flRight;
    protected ImageView ivRight;
    protected ImageView ivLeft;
    /** The title bar's left and right areas under the names some screens use. */
    protected FrameLayout leftLayout;
    protected View rightView;
    /**
     * Load-more footer and its two child views; null until setFooterEnabled(true), and inflated
     * without a parent, so the caller has to attach footerView itself.
     */
    protected LinearLayout footerView;
    protected TextView footLoadText;
    protected ProgressBar footLoadProgress;

    /**
     * onRequestPermissionsResult matches only this code, so a subclass must request permissions
     * with it for onPermissionGranted or onPermissionDenied to fire.
     */
    public static final int PERMISSION_REQUEST_CODE = 8;

    /**
     * Set by setTitleBarEnabled; the title helpers check it before touching the title views, which
     * are unset while it is false.
     */
    private boolean titleInflated = false;
    /**
     * Set by setFooterEnabled; initFooter inflates the footer only while it is true.
     */
    private boolean footerEnabled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Added before any hook runs and removed in onDestroy, so the stack holds the activity for
        // its whole life.
        ActivityStack.getInstance().addActivity(this);
        // When a support action bar exists it is hidden with animation turned off, so it neither
        // shows nor animates away at start.
        ActionBar toolBar=f.c(this).getSupportActionBar();
        if(toolBar!=null){
            toolBar.setShowHideAnimationEnabled(false);
            toolBar.hide();
        }
        // This method sets no layout: a layout hook (or initView) does. The layout has to exist by
        // the time setTitleBarEnabled runs, since the title views are looked up in it. Intent and
        // data hooks run before the view hooks, which read what they stored; the set-up stops
        // once a hook finishes the activity.
        setLayout();
        initLayout();
        initContentView();
        setContentLayout();
        readIntent();
        initData();
        initDialogs();
        // The hooks above run unguarded, so readIntent, initData and initDialogs still run after
        // an earlier hook calls finish(); isFinishing is checked only from here on.
        if (!isFinishing()) initView();
        if (!isFinishing()) initViews();
        if (!isFinishing()) initTitleBar();
        if (!isFinishing()) initList();
        if (!isFinishing()) loadData();
        if (!isFinishing()) initListener();

        // Runs on every create after the hooks, including for an activity that finished during
        // set-up.
        PushAgent.getInstance(this).onAppStart();
    }

    /** Set-up hooks, called by onCreate in this order; each subclass overrides the ones it uses. */
    protected void setLayout() {}

    protected void initLayout() {}

    protected void initContentView() {}

    protected void setContentLayout() {}

    protected void readIntent() {}

    protected void initData() {}

    protected void initDialogs() {}

    protected void initView() {}

    protected void initViews() {}

    /** Shows the title bar; subclasses override it to fill the bar. */
    protected void initTitleBar() {
        // An override that does not call super must call setTitleBarEnabled(true) itself, or every
        // guarded title helper stays a no-op.
        setTitleBarEnabled(true);
    }

    protected void initList() {}

    protected void loadData() {}

    protected void initListener() {}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with addActivity in onCreate.
        ActivityStack.getInstance().removeActivity(this);
    }

    protected void showLongToast(String msg) {
        ToastUtils.showToast(BaseActivity.this, msg, Toast.LENGTH_LONG);
    }

    protected void showShortToast(String msg) {
        ToastUtils.showToast(BaseActivity.this, msg, Toast.LENGTH_SHORT);
    }

    /**
     * Looks the title views up at once, so call it after the content view is set; calling it again
     * after a layout change refreshes the references, while false only clears the flag and keeps
     * the old references.
     */
    protected void setTitleBarEnabled(boolean value) {
        titleInflated = value;
        initTitleViews();
    }

    /**
     * Turns the bar on or off, then restores the default back action, sets the title and hides the
     * right button; those last three steps do nothing when value is false.
     */
    protected void setupTitleBar(boolean value, String title) {
        setTitleBarEnabled(value);
        resetLeftButton();
        setTitle(title);
        setRightButtonVisible(false);
    }

    /**
     * showToast, showMessage and showTip all show the same short toast.
     */
    protected void showToast(String msg) {
        showShortToast(msg);
    }

    protected void showMessage(String msg) {
        showShortToast(msg);
    }

    protected void showTip(String msg) {
        showShortToast(msg);
    }

    /**
     * Goes through showDialog, so the dialog is stored in the dialog field and dismissed in
     * onPause.
     */
    protected void showMessageDialog(String msg, DialogInterface.OnClickListener yesListener) {
        showDialog(msg, yesListener);
    }

    protected boolean isNetworkAvailable() {
        return isNetworkConnected();
    }

    /**
     * This and the next five methods, showLoading included, only call setupTitleBar with the same
     * arguments.
     */
    protected void initTitleBar(boolean value, String title) {
        setupTitleBar(value, title);
    }

    protected void initTitle(boolean value, String title) {
        setupTitleBar(value, title);
    }

    protected void setTitleBar(boolean value, String title) {
        setupTitleBar(value, title);
    }

    protected void setupTitle(boolean value, String title) {
        setupTitleBar(value, title);
    }

    protected void showLoading(boolean value, String title) {
        setupTitleBar(value, title);
    }

    protected void showTitle(boolean value, String title) {
        setupTitleBar(value, title);
    }

    protected void showTitleBar(boolean value) {
        setTitleBarEnabled(value);
    }

    protected void setTitleBarVisible(boolean value) {
        setTitleBarEnabled(value);
    }

    protected void initToolbar() {
        setTitleBarEnabled(true);
    }

    protected void setBackVisible(boolean visible) {
        // Also enables the bar, so the back area works in screens that set no other title.
        setTitleBarEnabled(true);
        // Passing 0 and null keeps the current left image and text and installs a click handler
        // that calls finish(); with false only ivLeft is hidden.
        setLeftButton(0, null, visible, null);
    }

    protected void showBackButton(boolean visible) {
        setBackVisible(visible);
    }

    /**
     * Unlike setTitleBar(boolean, String), this overload changes only the title and does not
     * enable the bar.
     */
    protected void setTitleBar(String title, boolean visible) {
        setTitleText(title, visible);
    }

    protected void showBack(boolean visible) {
        setBackVisible(visible);
    }

    /**
     * initLoadMoreView and removeRefreshOffset both just forward to setFooterEnabled.
     */
    protected void initLoadMoreView(boolean value) {
        setFooterEnabled(value);
    }

    protected void removeRefreshOffset(boolean value) {
        setFooterEnabled(value);
    }

    protected void setFooterEnabled(boolean value) {
        footerEnabled = value;
        initFooter();
    }

    /**
     * Each enabled call inflates a new footer and replaces the earlier references; disabling
     * leaves the last footer and its views in place.
     */
    private void initFooter() {
        if (footerEnabled) {
            footerView = (LinearLayout) View.inflate(this, R.layout.refresh_footer, null);
            footerView.setGravity(Gravity.CENTER);
            footLoadText = (TextView) footerView.findViewById(R.id.foot_load_tv);
            footLoadProgress = (ProgressBar) footerView.findViewById(R.id.foot_load_pro);
        }
    }

    /**
     * Looks the ids up in the activity's current content view; before any layout is set, each
     * lookup yields null.
     */
    private void initTitleViews() {
        if (titleInflated) {
            flLeft = (FrameLayout) findViewById(R.id.fr_tv_left);
            flRight = (FrameLayout) findViewById(R.id.fr_tv_right);
            ivRight= (ImageView) findViewById(R.id.iv_right);
            ivLeft = (ImageView) this.findViewById(R.id.iv_left);
            tvLeft = (TextView) findViewById(R.id.tv_left);
            tvTitle = (TextView) findViewById(R.id.tv_title);
            tvRight = (TextView) findViewById(R.id.tv_right);
            leftLayout = flLeft;
            rightView = flRight;
        }
    }

    protected void setRightButton(String title, boolean visible, View.OnClickListener listener) {
        setRightButtonWithText(0, title, visible, listener);
    }

    protected void setRightButton(int imgRes, String title, boolean visible, View.OnClickListener listener) {
        setRightButtonWithText(imgRes, title, visible, listener);
    }

    protected void setRightButton(int res, boolean visible, View.OnClickListener listener) {
        setRightImageButton(res, visible, listener);
    }

    protected void setRightImage(int res, boolean visible, View.OnClickListener listener) {
        setRightImageButton(res, visible, listener);
    }

    protected void setTitleRightButton(int res, boolean visible, View.OnClickListener listener) {
        setRightImageButton(res, visible, listener);
    }

    protected void setTitleRight(int imgRes, String title, boolean visible, View.OnClickListener listener) {
        setRightButtonWithText(imgRes, title, visible, listener);
    }

    protected void setRightText(String title, boolean visible, View.OnClickListener listener) {
        setRightButton(title, visible, listener);
    }

    /**
     * Changes only the text and leaves visibility and the click listener as they are.
     */
    protected void setRightText(String title) {
        if (titleInflated)
            tvRight.setText(title);
    }

    /**
     * false hides tvRight and flRight as INVISIBLE; true shows them and passes a null title, which
     * clears the text.
     */
    protected void setRightButtonVisible(boolean value) {
        setRightButton(null, value, null);
    }

    /**
     * imgRes of 0 or less keeps the current background, and a null listener keeps any earlier
     * handler on flRight. Unlike setLeftButton, the text is always set, so a null title clears it.
     * Hiding uses INVISIBLE, which keeps the space the views take.
     */
    protected void setRightButtonWithText(int imgRes, String title, boolean visible, View.OnClickListener listener) {
        if (titleInflated) {
            if (visible) {
                if (imgRes > 0) {
                    tvRight.setBackgroundResource(imgRes);
                }
                tvRight.setText(title);
                if (listener != null) {
                    flRight.setOnClickListener(listener);
                }
                tvRight.setVisibility(View.VISIBLE);
                flRight.setVisibility(View.VISIBLE);
            } else {
                tvRight.setVisibility(View.INVISIBLE);
                flRight.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Swaps the text for the image: tvRight becomes GONE and ivRight is shown; res of 0 or less
     * keeps the current image, and with visible false nothing changes.
     */
    protected void setRightImageButton(int res, boolean visible, View.OnClickListener listener) {
        if (titleInflated) {
            if (visible) {
                tvRight.setVisibility(View.GONE);
                ivRight.setVisibility(View.VISIBLE);
                if (res > 0) {
                    ivRight.setImageResource(res);
                }
                if (listener != null) {
                    flRight.setOnClickListener(listener);
                }
                flRight.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Unlike the other right-side helpers, this does not check titleInflated, so call it only
     * after the bar is enabled; setBackground needs API 16, which the annotation marks.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    protected void setRightBackground(int imgRes) {
        tvRight.setBackground(getResources().getDrawable(imgRes));
    }

    /**
     * Keeps the left image and text and makes a tap on the left area finish the activity.
     */
    protected void resetLeftButton() {
        setLeftButton(0, null, true, null);
    }

    /**
     * A non-empty title replaces the text, while null or empty keeps it. Without a listener, a
     * handler that calls finish() replaces any earlier one. visible false hides only ivLeft and
     * leaves tvLeft and its click handler active.
     */
    protected void setLeftButton(int imgRes, String title, boolean visible, View.OnClickListener listener) {
        if (titleInflated) {
            if (visible) {
                if (imgRes > 0) {
                    tvLeft.setBackgroundResource(imgRes);
                }
                if (!TextUtils.isEmpty(title)) {
                    tvLeft.setText(title);
                }
                if (listener != null) {
                    flLeft.setOnClickListener(listener);
                } else {
                    flLeft.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });
                }
            } else {
                ivLeft.setVisibility(View.INVISIBLE);
            }
        }
    }

    protected void setTitleLeft(int imgRes, String title, boolean visible, View.OnClickListener listener) {
        setLeftButton(imgRes, title, visible, listener);
    }

    protected void setLeftTextColor(int color) {
        if (titleInflated) {
            tvLeft.setTextColor(color);
        }
    }

    protected void setRightTextColor(int color) {
        if (titleInflated) {
            tvRight.setTextColor(color);
        }
    }

    protected void setTitle(String title) {
        setTitleText(title, true);
    }

    protected void setTitle(String title, boolean visible) {
        setTitleText(title, visible);
    }

    protected void setPageTitle(String title) {
        setTitleText(title, true);
    }

    protected void setTitleText(String title) {
        setTitleText(title, true);
    }

    /**
     * A null title keeps the old text but still shows the view; hiding uses INVISIBLE.
     */
    protected void setTitleText(String title, boolean visible) {
        if (titleInflated) {
            if (visible) {
                if (title != null) {
                    tvTitle.setText(title);
                }
                tvTitle.setVisibility(View.VISIBLE);
            } else {
                tvTitle.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Other request codes pass through untouched, so a subclass that uses them overrides this
        // method and calls super to keep code 8 working.
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // An empty result array counts as denied; only grantResults[0] is checked, so with
                // several permissions only the first decides.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) { //同意请求权限
                    onPermissionGranted();
                } else {//拒绝请求权限
                    onPermissionDenied();
                }

                break;
        }
    }

    /** Runs again the action that waited for the permission (request code 8). */
    public void onPermissionGranted() {
        onRetry();
    }

    public void onRetry() {}

    /**
     * Empty by default, so a denial has no effect unless a subclass overrides it.
     */
    public void onPermissionDenied() {}

    /**
     * Returns true at the first network from getAllNetworkInfo whose state is CONNECTED, logging
     * state and type for each network checked up to that one; a missing service, a null array or
     * an empty array gives false.
     */
    public boolean isNetworkConnected() {

        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm == null) {

            return false;

        } else {

            NetworkInfo[] info = cm.getAllNetworkInfo();

            if (info != null && info.length > 0) {

                for (int i = 0; i < info.length; i++) {

                    Logger.d(i + "===状态===" + info[i].getState());

                    Logger.d(i + "===类型===" + info[i].getTypeName());

                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns the string itself unless it is null or empty; the result is never null.
     */
    protected String emptyIfNull(String obj) {
        if (TextUtils.isEmpty(obj)) {
            return "";
        }
        return obj;
    }

    @Override
    public void onBackPressed() {
        // When backPress returns true, the video player has taken the press and the activity stays
        // open.
        if (JCVideoPlayer.backPress()) {
            return;

        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Each pause releases all videos and dismisses the showDialog dialog if it is still
        // showing; resuming restores neither.
        JCVideoPlayer.releaseAllVideos();
        if(dialog!=null&&dialog.isShowing()){
            dialog.dismiss();
        }
    }

    /**
     * Holds the last dialog built by showDialog so onPause can dismiss it; a new call replaces the
     * reference without closing an earlier dialog.
     */
    AlertDialog dialog;

    public void showDialog(String mInfo, DialogInterface.OnClickListener yesListener) {
        // A null message becomes empty text and a null listener becomes a no-op, so in that case
        // the OK button only closes the dialog.
        final String info = mInfo == null ? "" : mInfo;
        final DialogInterface.OnClickListener yesL;
        if (yesListener == null) {
            yesL = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                }
            };
        } else {
            yesL = yesListener;
        }
        // This local builder shares the field's name; this.dialog below is the field that keeps
        // the shown dialog.
        AlertDialog.Builder dialog = new AlertDialog.Builder(BaseActivity.this);
        dialog.setMessage(info);
        dialog.setPositiveButton("OK", yesL);
        this.dialog = dialog.show();
        // The message view is looked up by the platform message id after show() and centred.
        TextView textView = (TextView) this.dialog.findViewById(android.R.id.message);
        textView.setGravity(Gravity.CENTER);
    }
}
