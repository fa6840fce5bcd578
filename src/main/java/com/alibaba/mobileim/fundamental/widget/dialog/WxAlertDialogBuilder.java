/*
 * An AlertDialog.Builder whose with* methods call the inherited setter and return this type. A
 * chain of calls therefore stays typed as WxAlertDialogBuilder, and any later with* call still
 * compiles. Each method only forwards to the platform setter.
 */
package com.alibaba.mobileim.fundamental.widget.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * The kit's alert dialog builder: AlertDialog.Builder with chainable with* setters that return
 * this type.
 */
public class WxAlertDialogBuilder extends AlertDialog.Builder {

	public WxAlertDialogBuilder(Context context) {
		super(context);
	}

	/**
	 * The inherited setters return AlertDialog.Builder, which would lose this type partway through
	 * a chain. Returning this avoids that.
	 */
	public WxAlertDialogBuilder withIcon(int iconId) {
		setIcon(iconId);
		return this;
	}

	public WxAlertDialogBuilder withTitle(CharSequence title) {
		setTitle(title);
		return this;
	}

	/**
	 * The int overloads take a string resource id, which the platform builder resolves with its
	 * context, not literal text.
	 */
	public WxAlertDialogBuilder withTitle(int titleId) {
		setTitle(titleId);
		return this;
	}

	public WxAlertDialogBuilder withMessage(CharSequence message) {
		setMessage(message);
		return this;
	}

	public WxAlertDialogBuilder withCancelable(boolean cancelable) {
		setCancelable(cancelable);
		return this;
	}

	public WxAlertDialogBuilder withItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
		setItems(items, listener);
		return this;
	}

	public WxAlertDialogBuilder withPositiveButton(int textId, DialogInterface.OnClickListener listener) {
		setPositiveButton(textId, listener);
		return this;
	}

	public WxAlertDialogBuilder withPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
		setPositiveButton(text, listener);
		return this;
	}

	public WxAlertDialogBuilder withNegativeButton(int textId, DialogInterface.OnClickListener listener) {
		setNegativeButton(textId, listener);
		return this;
	}

	public WxAlertDialogBuilder withNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
		setNegativeButton(text, listener);
		return this;
	}
}
