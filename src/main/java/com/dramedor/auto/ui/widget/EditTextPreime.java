package com.dramedor.auto.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * Edit box that reports the back key pressed while it has the keyboard (before the input method
 * takes the key), so the comment box can leave reply mode.
 */
public class EditTextPreime extends EditText {

    public interface OnBackPressedListener {
        void onBackPressed();
    }

    private OnBackPressedListener listener;

    public EditTextPreime(Context context) {
        super(context);
    }

    public EditTextPreime(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnResizeListener(OnBackPressedListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && listener != null) {
            listener.onBackPressed();
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
