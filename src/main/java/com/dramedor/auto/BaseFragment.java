/*
 * Base fragment whose title-bar helpers work on views found under a root passed to bindViews or
 * initTitle, which must run before any helper, because unlike BaseActivity nothing here guards
 * against unbound views. It also shows toasts through the host activity and checks connectivity
 * through a given Context. The user fields and ARG_PARAM keys are public for subclasses and
 * callers to use.
 */
package com.dramedor.auto;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dramedor.auto.utils.ToastUtils;
import com.vallator.tdraccount.sdk.entity.CurrentLoginUser;
import com.vallator.tdraccount.sdk.entity.User;

import dvr.vallator.com.ait_wifi_lib.util.Logger;

public class BaseFragment extends Fragment {
    /**
     * Keys for a fragment's argument Bundle; this class never reads them.
     */
    public static final String ARG_PARAM1 = "param1";
    public static final String ARG_PARAM2 = "param2";

    protected TextView tvLeft;
    protected FrameLayout flLeft;
    protected TextView tvTitle;
    /**
     * The same TextView as tvTitle; bindViews assigns both.
     */
    protected TextView titleView;
    protected TextView tvRight;
    private FrameLayout flRight;
    private ImageView ivLeft;
    private ImageView ivRight;

    /**
     * Not assigned anywhere in this class; subclasses or callers fill them.
     */
    public User user;
    public CurrentLoginUser currentLoginUser;

    /**
     * Each title helper below dereferences these fields, so this must run first; an id missing
     * from view leaves its field null.
     */
    protected void bindViews(View view) {
        flLeft=(FrameLayout)view.findViewById(R.id.fr_tv_left);
        tvLeft = (TextView) view.findViewById(R.id.tv_left);
        ivLeft= (ImageView) view.findViewById(R.id.iv_left);
        tvTitle = (TextView) view.findViewById(R.id.tv_title);
        titleView = tvTitle;
        flRight=(FrameLayout)view.findViewById(R.id.fr_tv_right);
        tvRight = (TextView) view.findViewById(R.id.tv_right);

        ivRight= (ImageView) view.findViewById(R.id.iv_right);
    }

    protected void initTitle(View view) {
        bindViews(view);
    }

    protected void setBackVisible(boolean value) {
        setLeftButtonVisible(value);
    }

    protected void setRightText(String title, boolean visible, View.OnClickListener listener) {
        setRightButton(title, visible, listener);
    }

    protected void setTitleText(String title) {
        setTitleText(title, true);
    }

    protected void showMessage(String msg) {
        showToast(msg);
    }

    protected void setRightButtonVisible(boolean value) {
        setRightButton(null, value, null);
    }

    protected void setRightButton(String title, boolean visible, View.OnClickListener listener) {
        setRightButtonWithText(0, title, visible, listener);
    }

    /**
     * Unlike BaseActivity's version, a null or empty title keeps the old text, the listener goes
     * on tvRight instead of flRight, and flRight's visibility is never changed.
     */
    protected void setRightButtonWithText(int imgRes, String title, boolean visible, View.OnClickListener listener) {
        if (visible) {
            if (imgRes > 0) {
                tvRight.setBackgroundResource(imgRes);
            }
            if (!TextUtils.isEmpty(title)) {
                tvRight.setText(title);
            }
            if (listener != null) {
                tvRight.setOnClickListener(listener);
            }
            tvRight.setVisibility(View.VISIBLE);
        } else {
            tvRight.setVisibility(View.INVISIBLE);
        }
    }

    protected void resetLeftButton() {
        setLeftButton(0, null, true, null);
    }

    /**
     * imgRes 0 clears the background, a positive id sets it and a negative one keeps it. No
     * default finish handler is installed, and a null listener keeps any earlier one. Hiding makes
     * tvLeft and ivLeft INVISIBLE, but showing restores only tvLeft.
     */
    protected void setLeftButton(int imgRes, String title, boolean visible, View.OnClickListener listener) {
        if (visible) {
            if (imgRes == 0) {
                tvLeft.setBackgroundResource(0);
            } else if (imgRes > 0) {
                tvLeft.setBackgroundResource(imgRes);
            }
            if (!TextUtils.isEmpty(title)) {
                tvLeft.setText(title);
            }
            if (listener != null) {
                flLeft.setOnClickListener(listener);
            }
            tvLeft.setVisibility(View.VISIBLE);
        } else {
            tvLeft.setVisibility(View.INVISIBLE);
            ivLeft.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Passes imgRes 0, so showing the button this way also clears tvLeft's background.
     */
    protected void setLeftButtonVisible(boolean value) {
        setLeftButton(0, null, value, null);
    }

    protected void setTitle(String title) {
        setTitleText(title, true);
    }

    /**
     * A null title keeps the current text while still showing the view.
     */
    protected void setTitleText(String title, boolean visible) {
        if (visible) {
            if (title != null) {
                tvTitle.setText(title);
            }
            tvTitle.setVisibility(View.VISIBLE);
        } else {
            tvTitle.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The four drawable ids go to setCompoundDrawablesWithIntrinsicBounds even when the title is
     * hidden, and 0 means no drawable on that side; a null listener keeps any earlier handler.
     */
    protected void setTitleWithDrawables(String title, int left, int top, int right, int bottom,
                                         boolean visible, View.OnClickListener listener) {
        if (visible) {
            if (title != null) {
                tvTitle.setText(title);
            }
            tvTitle.setVisibility(View.VISIBLE);
        } else {
            tvTitle.setVisibility(View.INVISIBLE);
        }
        tvTitle.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
        if (listener != null) {
            tvTitle.setOnClickListener(listener);
        }
    }

    protected void showToast(String msg) {
        // The toast is skipped while the fragment is detached, since getActivity() is then null.
        if (getActivity() != null) {
            ToastUtils.showToast(getActivity(), msg, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Same check as BaseActivity.isNetworkConnected but through the given context: true at the
     * first CONNECTED network, false otherwise.
     */
    public boolean isNetworkConnected(Context context) {

        //获取网络连接管理器
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm == null) {

            return false;

        } else {

            // 获取网络状态的信息,有wifi, wap, and mobile/cellular (direct)

            // 网络状态的类型: CONNECTED(连接), CONNECTING(连接中),

            // DISCONNECTED(断开连接), DISCONNECTING(断开连接中)

            NetworkInfo[] info = cm.getAllNetworkInfo();

            if (info != null && info.length > 0) {

                for (int i = 0; i < info.length; i++) {
                    Logger.d(i + "===状态===" + info[i].getState());
                    Logger.d(i + "===类型===" + info[i].getTypeName());

                    // 通过该类型是否为连接中CONNECTED,来判断有无网络

                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {

                        return true;

                    }

                }

            }

        }

        return false;

    }

    /**
     * Sets the picture with setBackgroundResource on ivRight, unlike BaseActivity, which sets the
     * image resource; with visible false nothing changes.
     */
    protected void setRightImageButton(int res, boolean visible, View.OnClickListener listener) {
            if (visible) {
                tvRight.setVisibility(View.GONE);
                ivRight.setVisibility(View.VISIBLE);
                if (res > 0) {
                    ivRight.setBackgroundResource(res);
                }
                if (listener != null) {
                    flRight.setOnClickListener(listener);
                }
                flRight.setVisibility(View.VISIBLE);
            }
    }

}
