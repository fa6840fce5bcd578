/*
 * Implements a family of centred dialogs on one Dialog subclass, where the constructor chosen and
 * an integer type code pick the layout and how its buttons respond. The dispatching constructors
 * call one show method, which replaces the content view, recentres the window and wires that
 * layout's buttons to a listener argument, to a listener field set through a setter, or straight
 * to dismiss(). Option dialogs preselect a radio button from an index and report later choices as
 * indexes. The Wi-Fi constructors collect a password for an SSID, and every variant closes itself
 * when its window loses focus.
 */
package com.dramedor.auto.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dramedor.auto.R;

public class CustomDialog extends Dialog {
    /**
     * Read only when an option dialog's confirm button is clicked, not at build time, so
     * setOkListener may be called after construction; while it is null the click does nothing.
     */
    public OnConfirmListener okListener;
    public OnDialogActionListener actionListener;
    public OnOptionSelectedListener optionListener;
    /**
     * Read at click time by the Cancel and Connect buttons of the one-argument constructor's
     * layout; those buttons do not dismiss the dialog themselves.
     */
    public OnWifiConnectListener connectListener;

    /**
     * Type codes read by the two dispatching constructors: 8 to 10 by the option-listener
     * constructor, the others by the title-and-message constructor, where 2 and 3 match no branch
     * and leave no content view set.
     */
    public static final int TYPE_FINISH = 1;
    public static final int TYPE_2 = 2;
    public static final int TYPE_3 = 3;
    public static final int TYPE_ONE_CLICK_LOAD = 4;
    public static final int TYPE_NO_CLICK_LOAD = 5;
    public static final int TYPE_ONE_CLICK_MSG = 6;
    public static final int TYPE_GO_SETTING = 7;
    public static final int TYPE_PARK_GUARD = 8;
    public static final int TYPE_PROTECT = 9;
    public static final int TYPE_RATIO = 10;
    public static final int TYPE_ADD_DEVICE_HELP = 11;
    public static final int TYPE_BLUETOOTH = 12;

    /**
     * Network name sent by the Wi-Fi dialog's Connect button; setSsidAndErrorVisible can replace
     * it.
     */
    private String ssid = null;
    /**
     * Needed by showGoSetting to look up strings; assigned by the constructors that take a theme
     * or an ssid.
     */
    private Context context = null;
    public interface OnDialogActionListener {
        void onCancel();
        void onOk();
    }

    public interface OnWifiConnectListener {
        void onCancel();
        void onConnect(String ssid, String password);
    }

    public interface OnOptionSelectedListener {
        void onOptionSelected(int value);
    }

    public interface OnConfirmListener {
        void onConfirm();
    }

    /**
     * Builds an editable SSID and password form with the CustomSelectDialog style; both fields are
     * trimmed when Connect is clicked and passed on without an empty check.
     */
    public CustomDialog(Context context) {
        super(context, R.style.CustomSelectDialog);
        setContentView(R.layout.change_dvr_dialog);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;

        TextView tv = (TextView) this.findViewById(R.id.id_tv_loadingmsg);

        final EditText pwdEt = (EditText) findViewById(R.id.wifi_pwd_et);
        final EditText wifiEt = (EditText) findViewById(R.id.wifi_ssid_et);
        View btnCancel = findViewById(R.id.cancle_bt);
        View btnConnect = findViewById(R.id.connect_device_bt);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (connectListener != null)
                    connectListener.onCancel();
            }
        });
        btnConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (connectListener != null)
                    connectListener.onConnect(wifiEt.getText().toString().trim(), pwdEt.getText().toString().trim());
            }
        });
    }

    /**
     * Stores only the context and loads no layout; a show method or setContentView must follow
     * before the dialog has content.
     */
    public CustomDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    /**
     * Behaves like the two-argument constructor; the Wi-Fi constructor assigns the ssid field
     * itself after chaining here.
     */
    public CustomDialog(Context context, int theme, String ssid) {
        super(context, theme);
        this.context = context;
    }


    /**
     * Uses the CustomProgressDialog style, as do both dispatching constructors below.
     */
    public CustomDialog(Context context, String ssid) {
        this(context, R.style.CustomProgressDialog, ssid);
        this.context = context;
    }
    /**
     * The theme argument is used as the preselected option index, not as a style; the style is
     * always CustomProgressDialog. For example TYPE_PROTECT with theme 2 opens the protect dialog
     * with protect_02 checked, and any type other than 8 to 10 leaves the dialog without content.
     */
    public CustomDialog(Context context, int theme, int type, OnOptionSelectedListener listener) {
        this(context, R.style.CustomProgressDialog);
        this.context = context;
        if (type == TYPE_PARK_GUARD) {
            showParkGuard(theme, listener);
        } else if (type == TYPE_PROTECT) {
            showProtect(theme, listener);
        } else if (type == TYPE_RATIO) {
            showRatio(theme, listener);
        }
    }
    /**
     * Loads the layout for the given type and passes msg to it; only the finish, go-setting,
     * add-device-help and Bluetooth types use the listener, and they call it without a null check.
     */
    public CustomDialog(Context context, String title, String msg, int type, OnDialogActionListener listener) {
        this(context, R.style.CustomProgressDialog, msg);
        if (type == TYPE_FINISH) {
            showFinish(title, msg, listener);
        } else if (type == TYPE_ONE_CLICK_LOAD) {
            showOneClickLoad(title, msg);
        } else if (type == TYPE_ONE_CLICK_MSG) {
            showOneClickMsg(title, msg);
        } else if (type == TYPE_NO_CLICK_LOAD) {
            showNoClickLoad(title,msg);
        } else if (type == TYPE_GO_SETTING) {
            showGoSetting(listener);
        } else if (type == TYPE_PARK_GUARD) {
            // park guard is shown through the option-listener constructor
        }else if (type == TYPE_ADD_DEVICE_HELP) {
            showAddDeviceHelp(listener);
        } else if (type == TYPE_BLUETOOTH) {
            showBluetooth(title, msg, listener);
        }
    }

    /**
     * Cancel and OK only forward to the listener and do not dismiss, so the listener must close
     * the dialog if needed, and it must not be null. An empty or null msg keeps the layout's own
     * message text.
     */
    public void showFinish(String title, String msg, final OnDialogActionListener listener) {
        setContentView(R.layout.custom_dialog_finish);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;

        Button cancelBt = (Button) findViewById(R.id.cancel_bt);
        if (!TextUtils.isEmpty(msg)) {
            TextView tv = (TextView) findViewById(R.id.message_title);
            tv.setText(msg);
        }
        cancelBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCancel();
            }
        });

        Button confirmBt = (Button) findViewById(R.id.ok_bt);
        confirmBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onOk();
            }
        });
    }

    /**
     * Same wiring as showFinish on the Bluetooth layout, including the required listener and
     * buttons that do not dismiss.
     */
    public void showBluetooth(String title, String msg, final OnDialogActionListener listener) {
        setContentView(R.layout.custom_dialog_bluetooth);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;

        Button cancelBt = (Button) findViewById(R.id.cancel_bt);
        if (!TextUtils.isEmpty(msg)) {
            TextView tv = (TextView) findViewById(R.id.message_title);
            tv.setText(msg);
        }
        cancelBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCancel();
            }
        });

        Button confirmBt = (Button) findViewById(R.id.ok_bt);
        confirmBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onOk();
            }
        });
    }

    /**
     * Requires a layout holding both cancel_bt and ok_bt, such as the finish or Bluetooth layouts;
     * if either id is absent the lookup returns null and setText throws a NullPointerException.
     */
    public void setButtonTexts(String okText, String cancelText) {
        Button cancelBtn = findViewById(R.id.cancel_bt);
        cancelBtn.setText(cancelText);

        Button okBtn = findViewById(R.id.ok_bt);
        okBtn.setText(okText);
    }
    /**
     * Unlike setMessage, this does not check for a missing message_title view.
     */
    public void setMessageTitle(String txt) {
        TextView messageTitle = findViewById(R.id.message_title);
        messageTitle.setText(txt);
    }

    /**
     * Requires the current layout to contain a title_text view.
     */
    public void setTitleText(String txt) {
        TextView titleTv = findViewById(R.id.title_text);
        titleTv.setText(txt);
    }
    /**
     * OK simply dismisses; no listener is involved.
     */
    public void showOneClickMsg(String title, String msg) {
        setContentView(R.layout.custom_dialog_one_click_msg);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;

        if (!TextUtils.isEmpty(msg)) {
            TextView tv = (TextView) findViewById(R.id.message_title);
            tv.setText(msg);
        }

        Button confirmBt = (Button) findViewById(R.id.ok_bt);
        confirmBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * No button is wired and back cannot cancel it, so code must dismiss it, or it closes when the
     * window loses focus.
     */
    public void showNoClickLoad(String title, String msg) {
        setContentView(R.layout.custom_dialog_no_click_load);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        if (!TextUtils.isEmpty(msg)) {
            TextView tv = (TextView) findViewById(R.id.message_title);
            tv.setText(msg);
        }
        this.setCancelable(false);
    }

    /**
     * Same behaviour as showOneClickMsg on the loading layout: the message is optional and OK only
     * dismisses.
     */
    public void showOneClickLoad(String title, String msg) {
        setContentView(R.layout.custom_dialog_one_click_load);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;

        if (!TextUtils.isEmpty(msg)) {
            TextView tv = (TextView) findViewById(R.id.message_title);
            tv.setText(msg);
        }

        Button confirmBt = (Button) findViewById(R.id.ok_bt);
        confirmBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
    /**
     * Reads strings through the context field, so the dialog must come from a constructor that set
     * it. The close icon dismisses, while OK only calls the listener, which must not be null.
     */
    public void showGoSetting(final OnDialogActionListener listener) {
        setContentView(R.layout.custom_dialog_go_setting);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;

        String msg = "<html><head></head><body><p>" + context.getString(R.string.dvr_connect_setting_hint) + "<font color=\"#aabb00\">" + context.getString(R.string.dvr_connect_setting_hint_name) + "</p></body></html>";

        ImageView closeIv = findViewById(R.id.id_close);
        closeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        TextView textView = findViewById(R.id.message_title);
        textView.setText(context.getString(R.string.dvr_connect_setting_hint));

        TextView tv = (TextView) findViewById(R.id.ok_bt);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onOk();
            }
        });
    }

    /**
     * Reached only through TYPE_ADD_DEVICE_HELP; help_ok_bt calls the listener and leaves
     * dismissing to it.
     */
    private void showAddDeviceHelp(final OnDialogActionListener listener) {
        setContentView(R.layout.custom_dialog_add_device_help);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;

        View tv = findViewById(R.id.help_ok_bt);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onOk();
            }
        });
    }

    /**
     * An index from 0 to 3 checks the matching park radio button and any other value checks
     * park_00. Confirm goes to okListener, while each later change of selection goes to the
     * listener passed here as an index from 0 to 3.
     */
    public void showParkGuard(int index, final OnOptionSelectedListener listener) {
        setContentView(R.layout.custom_dialog_set_parkguard);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;

        Button confirmBt = (Button) findViewById(R.id.ok_bt);
        confirmBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (okListener != null)
                    okListener.onConfirm();
            }
        });
        RadioGroup rg = (RadioGroup) findViewById(R.id.park_rg);
        // The initial check runs before the change listener is attached, so it does not report a
        // selection.
        switch (index) {
            case 0:
                rg.check(R.id.park_00);
                break;
            case 1:
                rg.check(R.id.park_01);
                break;
            case 2:
                rg.check(R.id.park_02);
                break;
            case 3:
                rg.check(R.id.park_03);
                break;
            default:
                rg.check(R.id.park_00);
        }
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int optionIndex;
                switch (checkedId) {
                    // default shares the park_00 branch, so an unexpected id reports 0.
                    default:
                    case R.id.park_00:
                        optionIndex = 0;
                        break;
                    case R.id.park_01:
                        optionIndex = 1;
                        break;
                    case R.id.park_02:
                        optionIndex = 2;
                        break;
                    case R.id.park_03:
                        optionIndex = 3;
                        break;
                }
                if (listener != null) {
                    listener.onOptionSelected(optionIndex);
                }
            }
        });
    }

    /**
     * Same scheme as showParkGuard with the protect radio group, indexes 0 to 3 and fallback 0.
     */
    public void showProtect(int index, final OnOptionSelectedListener listener) {
        setContentView(R.layout.custom_dialog_set_protect);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;

        Button confirmBt = (Button) findViewById(R.id.ok_bt);
        confirmBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (okListener != null)
                    okListener.onConfirm();
            }
        });

        RadioGroup rg = (RadioGroup) findViewById(R.id.protect_rg);
        switch (index) {
            case 0:
                rg.check(R.id.protect_00);
                break;
            case 1:
                rg.check(R.id.protect_01);
                break;
            case 2:
                rg.check(R.id.protect_02);
                break;
            case 3:
                rg.check(R.id.protect_03);
                break;
            default:
                rg.check(R.id.protect_00);
        }

        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int optionIndex;
                switch (checkedId) {
                    default:
                    case R.id.protect_00:
                        optionIndex = 0;
                        break;
                    case R.id.protect_01:
                        optionIndex = 1;
                        break;
                    case R.id.protect_02:
                        optionIndex = 2;
                        break;
                    case R.id.protect_03:
                        optionIndex = 3;
                        break;
                }
                if (listener != null) {
                    listener.onOptionSelected(optionIndex);
                }
            }
        });
    }

    /**
     * Two-option version of the scheme: index 1 checks ratio_01, anything else ratio_00, and
     * changes report 0 or 1.
     */
    public void showRatio(int index, final OnOptionSelectedListener listener) {
        setContentView(R.layout.custom_dialog_set_ratio);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;

        Button confirmBt = (Button) findViewById(R.id.ok_bt);
        confirmBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (okListener != null)
                    okListener.onConfirm();
            }
        });

        RadioGroup rg = (RadioGroup) findViewById(R.id.ratio_rg);
        switch (index) {
            case 0:
                rg.check(R.id.ratio_00);
                break;
            case 1:
                rg.check(R.id.ratio_01);
                break;
            default:
                rg.check(R.id.ratio_00);
        }

        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int optionIndex;
                switch (checkedId) {
                    default:
                    case R.id.ratio_00:
                        optionIndex = 0;
                        break;
                    case R.id.ratio_01:
                        optionIndex = 1;
                        break;
                }
                if (listener != null) {
                    listener.onOptionSelected(optionIndex);
                }
            }
        });
    }

    /**
     * Builds a read-only SSID plus password form with the CustomSelectDialog style; enableCancel
     * decides whether back can close it.
     */
    public CustomDialog(Context context, final String ssid, boolean enableCancel, final OnWifiConnectListener listener) {
        this(context, R.style.CustomSelectDialog, ssid);
        setContentView(R.layout.add_dvr_dialog);

        TextView wifiTv = findViewById(R.id.wifi_ssid_tv);
        // Kept in the field so the Connect click reads the current value, which
        // setSsidAndErrorVisible can change later.
        this.ssid = ssid;
        wifiTv.setText(this.ssid);
        final EditText pwdEt = findViewById(R.id.wifi_pwd_et);
        Button btnCancel = findViewById(R.id.cancle_bt);
        Button btnConnect = findViewById(R.id.connect_device_bt);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls the listener before dismissing; the listener is required here.
                listener.onCancel();
                dismiss();
            }
        });
        btnConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pwd = pwdEt.getText().toString().trim();
                // Any missing piece ends the click silently and leaves the dialog open, e.g. a
                // password of three spaces trims to empty and nothing is sent.
                if (listener == null || TextUtils.isEmpty(CustomDialog.this.ssid) || TextUtils.isEmpty(pwd))
                    return;
                listener.onConnect(CustomDialog.this.ssid, pwd);
                dismiss();
            }
        });
        setCancelable(enableCancel);
    }

    /**
     * Requires the Wi-Fi layout; INVISIBLE hides the error text but keeps its space, so the form
     * does not shift.
     */
    public void setSsidAndErrorVisible(String ssid, boolean isVisible) {
        this.ssid = ssid;
        TextView tv = findViewById(R.id.wifi_ssid_tv);
        tv.setText(this.ssid);

        if (isVisible)
            findViewById(R.id.pwd_error_tv).setVisibility(View.VISIBLE);
        else
            findViewById(R.id.pwd_error_tv).setVisibility(View.INVISIBLE);
    }

    /**
     * Does nothing when the current layout has no message_title view, so it can be called on any
     * variant.
     */
    public void setMessage(String msg){
        TextView tv = (TextView) this.findViewById(R.id.message_title);
        if(tv!=null){
            tv.setText(msg);
        }
    }

    /**
     * Any loss of focus, such as another window or dialog coming to the front, closes the dialog,
     * including the non-cancelable variants.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (!hasFocus) {
            dismiss();
        }
    }
    /**
     * Takes effect on the next click, even after the dialog is shown.
     */
    public void setConnectListener(OnWifiConnectListener listener) {
        this.connectListener = listener;
    }

    public void setActionListener(OnDialogActionListener listener) {
        this.actionListener = listener;
    }

    public void setOptionListener(OnOptionSelectedListener listener) {
        this.optionListener = listener;
    }

    public void setOkListener(OnConfirmListener listener) {
        this.okListener = listener;
    }
}
