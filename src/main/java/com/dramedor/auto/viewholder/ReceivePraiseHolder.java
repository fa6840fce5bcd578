package com.dramedor.auto.viewholder;

import android.view.View;
import android.widget.TextView;

import com.dramedor.auto.R;

import java.util.List;

/**
 * Row for a received praise notice: the received-comment row, saying "praised" instead.
 */
public class ReceivePraiseHolder extends ReceiveMessageViewHolder {

    public ReceivePraiseHolder(View itemView, List lists) {
        super(itemView, lists);
    }

    @Override
    public void bindItem(int position, Object item) {
        super.bindItem(position, item);
        ((TextView) itemView.findViewById(R.id.receiver_rec_tv_reply)).setText(context.getString(R.string.receive_from_praise));
    }
}
