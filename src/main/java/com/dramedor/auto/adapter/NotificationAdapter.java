/*
 * Renders Notification items as rows with title, summary and time, and reports row taps to the
 * listener given to the constructor. It holds the caller's list by reference, and addNotification
 * and addNotifications append to that list before refreshing every row. onCreateViewHolder
 * inflates recycle_item_notification into a NotificationViewHolder, which onBindViewHolder fills
 * from the item at that position.
 */
package com.dramedor.auto.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dramedor.auto.R;
import com.dramedor.auto.model.Notification;

import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Shared with the caller, not copied; it must be non-null and mutable because the add methods
     * append to it.
     */
    private List<Notification> notifications;
    private Context context;
    private OnItemClickListener listener;

    public NotificationAdapter(List<Notification> notifications, Context context, OnItemClickListener listener) {
        this.notifications = notifications;
        this.context = context;
        // May be null; the click handler checks it before each call.
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycle_item_notification,parent,false);
        return new NotificationViewHolder(view);
    }

    private Notification getNotification(int pos){
        return notifications.get(pos);
    }

    public void addNotification(Notification item) {
        notifications.add(item);
        // A full refresh rather than a single-item insert, so every visible row is rebound.
        notifyDataSetChanged();
    }

    public void addNotifications(List<Notification> items) {
        notifications.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        final Notification notification = getNotification(position);
        NotificationViewHolder h = (NotificationViewHolder) holder;
        h.titleView.setText(notification.getTitle());
        h.introView.setText(notification.getSummary());
        h.timeView.setText(notification.getTime());
        // Captures the Notification bound to this row, so a tap reports the item shown when the
        // row was last bound.
        h.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onItemClick(v, notification);
            }
        });
    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }


    /**
     * 内部单项Item
     */
    class NotificationViewHolder extends RecyclerView.ViewHolder{

        View rootView;
        TextView titleView;
        TextView introView;
        TextView timeView;

        public NotificationViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            // tv_title, tv_intro and tv_time must all exist in recycle_item_notification; a
            // missing id leaves its field null and onBindViewHolder throws on setText.
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            introView = (TextView) itemView.findViewById(R.id.tv_intro);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
        }
    }

    /***
     * 条目点击事件
     */
    public interface OnItemClickListener {
        /**
         * Gets the tapped row view and its Notification, but no position.
         */
        void onItemClick(View view, Notification model);
    }

}
