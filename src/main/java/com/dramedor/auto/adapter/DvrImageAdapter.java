/*
 * Binds a flat list of FileBrowser entries to a RecyclerView, one image row each, loading every
 * entry's filePath through Glide and passing taps and long presses to optional listeners. The list
 * handed to the constructor is kept by reference, so setData clears and refills that same
 * caller-owned list before refreshing all rows. setViewMode only affects rows bound after it is
 * called.
 */
package com.dramedor.auto.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dramedor.auto.R;

import dvr.vallator.com.ait_wifi_lib.bean.FileBrowser;

import java.util.List;

public class DvrImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<FileBrowser> items;
    private Context context;
    private OnItemClickListener clickListener;
    private OnItemLongClickListener longClickListener;
    /**
     * 2 marks photo rows and any other value marks video rows; only the video-flag icon differs
     * between the two.
     */
    private int viewMode = 2;//2：图片，其他：视频

    public interface OnItemClickListener {
        void onItemClick(View itemView, int position, FileBrowser browserItem);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(View itemView, int position, FileBrowser browserItem);
    }

    public DvrImageAdapter(List<FileBrowser> items, Context context, OnItemClickListener clickListener) {
        this.items = items;
        this.context = context;
        this.clickListener = clickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        longClickListener = listener;
    }

    public void setViewMode(int mode) {
        viewMode = mode;
    }

    /**
     * A null or empty list is ignored and the current rows stay, so this cannot be used to empty
     * the adapter.
     */
    public void setData(List<FileBrowser> items) {
        if (items != null && !items.isEmpty()) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // Every row uses the same layout because viewType is never consulted.
        View itemView = LayoutInflater.from(context).inflate(R.layout.media_item_image, parent, false);
        viewHolder = new ImageViewHolder(itemView);
        return viewHolder;
    }

    private FileBrowser getItem(int position) {
        return items.get(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final FileBrowser browser = getItem(position);
        final ImageViewHolder imageViewHolder = (ImageViewHolder) holder;
        // dontAnimate skips Glide's fade-in, so a recycled row switches straight from the
        // placeholder to the new image.
        Glide.with(context).load(browser.filePath)
                .placeholder(R.drawable.empty_photo).centerCrop()
                .dontAnimate().into(imageViewHolder.image);

        // Each branch sets visibility explicitly because holders are recycled and would otherwise
        // keep another row's selector state.
        if (browser.showSelector) {
            imageViewHolder.selectorIcon.setVisibility(View.VISIBLE);
            if (browser.selector) {
                imageViewHolder.selectorIcon.setImageResource(R.mipmap.image_selected);
            } else {
                imageViewHolder.selectorIcon.setImageResource(R.mipmap.image_unselected);
            }
        } else {
            imageViewHolder.selectorIcon.setVisibility(View.GONE);
        }

        if (viewMode == 2) {
            imageViewHolder.videoFlag.setVisibility(View.GONE);
        } else {
            imageViewHolder.videoFlag.setVisibility(View.VISIBLE);
        }

        // The listeners capture this bind's position and item, and they are replaced each time the
        // row is rebound.
        imageViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onItemClick(view, position, browser);
                }
            }
        });
        imageViewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (longClickListener != null) {
                    longClickListener.onItemLongClick(view, position, browser);
                }
                // Returning true consumes the long press, so the click listener does not also
                // fire.
                return true;
            }
        });

    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    /**
     * Looks up the three image views once per inflated row so binding does not repeat
     * findViewById.
     */
    public class ImageViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        ImageView image;
        ImageView selectorIcon;
        ImageView videoFlag;

        public ImageViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            image = (ImageView) itemView.findViewById(R.id.iv_media_image);
            selectorIcon = (ImageView) itemView.findViewById(R.id.iv_selector);
            videoFlag = (ImageView) itemView.findViewById(R.id.iv_video_flag);
        }
    }

}
