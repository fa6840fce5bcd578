package com.alibaba.mobileim.fundamental.widget;

import android.app.AlertDialog;
import android.content.Context;

/**
 * The kit's plain alert dialog; its Builder is AlertDialog's.
 */
public class CustomAlertDialog extends AlertDialog {

	protected CustomAlertDialog(Context context) {
		super(context);
	}

	public static class Builder extends AlertDialog.Builder {
		public Builder(Context context) {
			super(context);
		}
	}
}
