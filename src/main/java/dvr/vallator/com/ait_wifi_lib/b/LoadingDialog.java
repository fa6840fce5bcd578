/*
 * A modal message dialog with an OK button, shown centred and closed by neither the back key nor a
 * touch outside. The text can be replaced later through setMessage. Pressing OK calls the listener
 * given to the constructor, or dismisses the dialog when that listener is null.
 */
package dvr.vallator.com.ait_wifi_lib.b;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import dvr.vallator.com.ait_wifi_lib.R;

public class LoadingDialog extends Dialog {
    public LoadingDialog(Context context, String message, final OnOkClickListener listener) {
        super(context, R.style.CustomSelectDialog_connect);
        setContentView(R.layout.custom_dialog_load);

        WindowManager.LayoutParams attr=getWindow().getAttributes();
        attr.gravity = Gravity.CENTER;

        // With both switches off, the dialog stays up until the OK handler or other code dismisses
        // it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        TextView tv_loading_msg=(TextView) findViewById(R.id.id_tv_loadingmsg);
        tv_loading_msg.setText(message);
        findViewById(R.id.ok_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-null listener replaces the default: the dialog is not dismissed here, so
                // the listener must close it itself if needed.
                if(listener!=null){
                    listener.onOkClick();
                }else{
                    dismiss();
                }
            }
        });
    }
    public void setMessage(String msg){
        TextView tv_loading_msg=(TextView) findViewById(R.id.id_tv_loadingmsg);
        // findViewById gives null when the content view lacks this id, and the call then does
        // nothing.
        if(tv_loading_msg!=null){
            tv_loading_msg.setText(msg);
        }
    }
    public interface OnOkClickListener{
        void onOkClick();
    }

    public OnOkClickListener listener;
    public void setListener(OnOkClickListener listener){
        this.listener=listener;
    }
}
