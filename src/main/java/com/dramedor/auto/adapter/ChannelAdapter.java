/*
 * Shows article channels as clickable titles in a RecyclerView and styles each title by its
 * selected flag. onBindViewHolder draws each row from that flag and passes clicks to the optional
 * listener. toggleSelect clears every other channel before flipping the given one, so after it
 * runs at most one channel is selected, and then it redraws all rows.
 */
package com.dramedor.auto.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dramedor.auto.R;
import com.dramedor.auto.model.Channel;

import java.util.List;

/**
 * 文章频道的适配器
 */
public class ChannelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<Channel> channels;
    private OnChannelClickListener listener;

    /**
     * A null channels list is tolerated by getItemCount, which then reports no rows; context is
     * used to inflate each row.
     */
    public ChannelAdapter(List<Channel> channels, Context context, OnChannelClickListener listener) {
        this.channels = channels;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.article_item_channel, parent, false);
        return new ChannelViewHolder(v);
    }

    private Channel getItem(int position) {
        return (Channel)channels.get(position);
    }

    /**
     * Example: with A selected, toggleSelect(B) clears A and selects B, and calling
     * toggleSelect(B) again clears B, leaving none selected. The comparison is by reference, so an
     * equal but distinct copy of a listed channel would be flipped while every listed channel is
     * cleared.
     */
    public void toggleSelect(Channel channel) {
        for (Channel c : channels) {
            if (c != channel) {
                c.setSelected(false);
            }
        }
        if (channel.isSelected()) {
            channel.setSelected(false);
        } else {
            channel.setSelected(true);
        }
        // Rebinds every row because one toggle can change two rows: the one cleared and the one
        // selected.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Channel channel = getItem(position);
        ChannelViewHolder channelHolder = (ChannelViewHolder)holder;
        channelHolder.title.setText(channel.getTitle());
        // Both branches set the background and the text colour, because a recycled holder would
        // otherwise keep the styling of the row it showed before.
        if (channel.isSelected()) {
            channelHolder.title.setBackgroundResource(R.drawable.channel_item_bg_selected);
            channelHolder.title.setTextColor(Color.WHITE);
        } else {
            channelHolder.title.setBackgroundResource(R.drawable.channel_item_bg_normal);
            channelHolder.title.setTextColor(Color.GRAY);
        }
        // A new click listener is attached on each bind, so a click reports the channel currently
        // bound to this recycled row.
        channelHolder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((listener != null)) {
                    listener.onItemClick(v, channel);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        if (channels == null) {
            return 0;
        } else {
            return channels.size();
        }
    }

    /**
     * 定义频道的点击事件
     */
    public interface OnChannelClickListener {
        /**
         * 定义点击事件
         * @param view 点击到的view对象
         * @param channel Channel对象
         */
        void onItemClick(View view, Channel channel);
    }

    /**
     * 文章频道的ViewHolder
     */
    class ChannelViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        View root;
        /**
         * Keeps the whole row as root, which is the click target, and the TextView that shows the
         * title.
         */
        public ChannelViewHolder(View itemView) {
            super(itemView);
            root = itemView;
            title = (TextView) itemView.findViewById(R.id.tv_channel);
        }
    }
}
