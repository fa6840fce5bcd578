/*
 * Shows FileBrowser files as images in a RecyclerView. Depending on the displayType fixed at
 * construction, it either loads picture files through Glide or decodes video thumbnails straight
 * from disk. Each bound row passes clicks, with its position and file, to the optional listener.
 */
package com.dramedor.auto.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dramedor.auto.R;

import dvr.vallator.com.ait_wifi_lib.bean.FileBrowser;

import java.util.List;

/**
 * 加载图片和视频缩略图的适配器
 */
public class FileImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<FileBrowser> files;
    private OnImageClickListener listener;
    /**
     * Only the value 2 is treated specially: those rows load file.filePath with Glide, and every
     * other value decodes file.thumbPath as a bitmap.
     */
    private int displayType;//区分是图片还是视频

    /**
     * files must be non-null because getItemCount calls size(); context is used both to inflate
     * rows and to start Glide requests.
     */
    public FileImageAdapter(List<FileBrowser> files, int displayType, Context context, OnImageClickListener listener) {
        this.files = files;
        this.context = context;
        this.displayType = displayType;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.article_item_image, parent, false);
        return new ImageViewHolder(v);
    }

    private FileBrowser getItem(int position) {
        return files.get(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final FileBrowser file = getItem(position);
        ImageViewHolder imgHolder = (ImageViewHolder)holder;
        // 因为加载图片和加载视频的缩略图的方式是不同的
        // 所以这里注意要区别对待
        if (displayType == 2) {
            // centerCrop scales the image to fill the ImageView and crops the overflow, and
            // dontAnimate shows the result without Glide's default transition from the
            // placeholder.
            Glide
                .with(context)
                .load(file.filePath)
                .asBitmap()
                .placeholder(R.drawable.empty_photo)
                .centerCrop()
                .dontAnimate()
                .into(imgHolder.image);
        } else {
            // The thumbnail is decoded on the thread that binds the row. Catching OutOfMemoryError
            // along with Exception sends an over-large bitmap to the fallback image instead of a
            // crash. A file that cannot be decoded makes decodeFile return null, which clears the
            // image without reaching the catch.
            try {
                imgHolder.image.setImageBitmap(BitmapFactory.decodeFile(file.thumbPath));
            } catch (Exception|OutOfMemoryError e) {
                imgHolder.image.setImageResource(R.drawable.empty_video);
            }
        }
        // The listener receives the position and file captured when this row was bound.
        imgHolder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(v, position, file);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    public interface OnImageClickListener {
        void onItemClick(View view, int position, FileBrowser file);
    }

    class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView image;

        View root;

        /**
         * root is the whole row and serves as the click target; image is the ImageView that shows
         * the picture or thumbnail.
         */
        public ImageViewHolder(View itemView) {
            super(itemView);
            root = itemView;
            image = (ImageView) itemView.findViewById(R.id.iv_article_image);
        }
    }
}
