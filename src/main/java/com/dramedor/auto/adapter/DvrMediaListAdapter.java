/*
 * Binds date headers and file rows to a RecyclerView without a footer or thumbnail caching. Each
 * file row loads its filePath through Glide, shows a selection mark and, in video mode, a size
 * text, and reports taps and long presses to listeners. As in the other adapters, the list given
 * to the constructor is kept by reference and refilled in place by setData.
 */
package com.dramedor.auto.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dramedor.auto.R;
import com.dramedor.auto.ui.widget.ImageBitmapTarget;

import dvr.vallator.com.ait_wifi_lib.bean.FileBrowser;
import dvr.vallator.com.ait_wifi_lib.bean.ListItem;
import dvr.vallator.com.ait_wifi_lib.bean.TitleItem;

import java.util.List;

public class DvrMediaListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<ListItem> items;

    private Context context;

    private OnItemClickListener clickListener;

    private OnItemLongClickListener longClickListener;

    /**
     * 2 hides the video flag and size text; any other value shows both.
     */
    private int viewMode = 2;//2：图片，其他：视频

    public interface OnItemClickListener {
        void onItemClick(View itemView, int position, FileBrowser browserItem);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(View itemView, int position, FileBrowser browserItem);
    }

    public DvrMediaListAdapter(List<ListItem> items, Context context, OnItemClickListener clickListener) {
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
     * Accepts only FileBrowser entries, so title rows cannot be set through it; null or empty
     * input is ignored and the old rows stay.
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
        // Type 1 gets a date header, while type 2 and any unrecognized type get a file row.
        RecyclerView.ViewHolder viewHolder = null;
        //2：文件，1：日期标题
        if (viewType == 2) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.media_item_image, parent, false);
            viewHolder = new ImageViewHolder(itemView);
        } else if (viewType == 1) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.media_item_date, parent, false);
            viewHolder = new DateViewHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(context).inflate(R.layout.media_item_image, parent, false);
            viewHolder = new ImageViewHolder(itemView);
        }
        return viewHolder;
    }

    private ListItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        // With no footer, every position maps to a list item, and the item's own itemType is
        // returned.
        ListItem item = getItem(position);
        return item.itemType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The holder class, not itemType, decides which branch runs below.
        ListItem item = getItem(position);
        if (holder instanceof ImageViewHolder) {
            final ImageViewHolder imageViewHolder = (ImageViewHolder) holder;
            final FileBrowser browser = (FileBrowser) item;
            // The placeholder follows viewMode: empty_photo for 2 and empty_video otherwise.
            Glide.with(context).load(browser.filePath).asBitmap()
                    .placeholder(viewMode == 2 ? R.drawable.empty_photo : R.drawable.empty_video).centerCrop()
                    .dontAnimate().into(new ImageBitmapTarget(imageViewHolder.image));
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

            // Both views are set in each branch so a recycled holder does not keep the other
            // mode's state.
            if (viewMode == 2) {
                imageViewHolder.videoFlag.setVisibility(View.GONE);
                imageViewHolder.videoSizeText.setVisibility(View.GONE);
            } else {
                imageViewHolder.videoFlag.setVisibility(View.VISIBLE);
                imageViewHolder.videoSizeText.setVisibility(View.VISIBLE);
                imageViewHolder.videoSizeText.setText(browser.getVideoSize());
            }

            // position and browser are fixed at bind time, and the listeners are replaced whenever
            // the row is rebound.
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

        } else if (holder instanceof DateViewHolder) {
            final DateViewHolder dateViewHolder = (DateViewHolder) holder;
            TitleItem titleItem = (TitleItem) item;
            dateViewHolder.dateText.setText(titleItem.title);
        }

    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    /**
     * Caches the four views a file row needs so each bind skips findViewById.
     */
    public class ImageViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        ImageView image;
        ImageView selectorIcon;
        ImageView videoFlag;
        TextView videoSizeText;

        public ImageViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            image = (ImageView) itemView.findViewById(R.id.iv_media_image);
            selectorIcon = (ImageView) itemView.findViewById(R.id.iv_selector);
            videoFlag = (ImageView) itemView.findViewById(R.id.iv_video_flag);
            videoSizeText = (TextView) itemView.findViewById(R.id.tv_video_size);
        }
    }

    public class DateViewHolder extends RecyclerView.ViewHolder {
        TextView dateText;

        public DateViewHolder(View itemView) {
            super(itemView);
            dateText = (TextView) itemView.findViewById(R.id.tv_date);
        }
    }
}
