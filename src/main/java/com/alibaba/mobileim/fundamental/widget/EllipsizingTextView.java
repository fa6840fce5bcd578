package com.alibaba.mobileim.fundamental.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text of a template card cut with an ellipsis at its last line (setMaxLines, setEllipsize).
 */
public class EllipsizingTextView extends TextView {

	public EllipsizingTextView(Context context) {
		super(context);
		setEllipsize(TextUtils.TruncateAt.END);
	}

	public EllipsizingTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setEllipsize(TextUtils.TruncateAt.END);
	}
}
