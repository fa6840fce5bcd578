/*
 * Shows the device settings page as a full-screen popup over a dimmed backdrop and starts an
 * animation on its panel. Clicks on the SD card format row and the park guard row go to the one
 * listener given at construction, so the clicked view identifies the row, and a release above the
 * panel closes the popup.
 */
package com.dramedor.auto.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dramedor.auto.R;

import java.util.Objects;

public class DeviceSettingsPopup extends PopupWindow implements View.OnClickListener {
    private View contentView;
    private View popLayout;
    TextView formatSdcardView;
    RelativeLayout parkGuardParent;
    TextView cancelView;

    OnIndexSelectedListener indexListener;
    OnSettingChangeListener settingListener;

    public DeviceSettingsPopup(Activity context,  View.OnClickListener listener) {
        super(context);
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.activity_device_settings, null);
        popLayout = contentView.findViewById(R.id.pop_layout);
        popLayout.startAnimation(AnimationUtils.loadAnimation(context,R.anim.push_bottom_in));

        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Focusable so the popup takes key and touch input, which lets back close it.
        setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0xA0000000);
        setBackgroundDrawable(dw);
        // Returning true for every event keeps the gesture coming to this listener through
        // ACTION_UP. The dismiss check runs only on release and compares the touch y with the top
        // of pop_layout, so a tap on the dimmed area above the panel closes the popup.
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int top = contentView.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < top) {
                        dismiss();
                    }
                }
                return true;
            }
        });
        bindClickListeners(contentView, listener);
    }

    /**
     * Called from the constructor; calling it again rebinds both rows to another listener.
     */
    public void bindClickListeners(final View contentView, View.OnClickListener listener) {
        formatSdcardView = contentView.findViewById(R.id.dvr_format_sdcard);
        formatSdcardView.setOnClickListener(listener);

        parkGuardParent = contentView.findViewById(R.id.dvr_set_park_guard_parent);
        parkGuardParent.setOnClickListener(listener);
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    public void setIndexListener(OnIndexSelectedListener indexListener) {
        this.indexListener = indexListener;
    }

    public void setSettingListener(OnSettingChangeListener settingListener) {
        this.settingListener = settingListener;
    }

    public interface OnIndexSelectedListener {
        void onIndexSelected(int index);
    }

    public interface OnSettingChangeListener {
        void onSettingChanged(int type, Objects value);
    }
}
