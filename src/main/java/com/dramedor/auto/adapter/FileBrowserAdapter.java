/*
 * Shows FileBrowser entries as images in a RecyclerView, using Glide to load each picture in a way
 * that depends on the file's download status and type. add, addAll and clear change the held list
 * without calling any notify method, so the caller has to signal changes. A click on an image
 * reports its position and file to the optional listener. getNotDownloaded and countNotDownloaded
 * scan the same list for entries with status 0.
 */
package com.dramedor.auto.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dramedor.auto.R;

import dvr.vallator.com.ait_wifi_lib.bean.FileBrowser;
import dvr.vallator.com.ait_wifi_lib.util.Logger;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.BlurTransformation;

/**
 * 文件浏览的RecycleView适配器
 */
public class FileBrowserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<FileBrowser> files;
    private OnFileClickListener listener;

    /**
     * 构造函数
     * @param files 文件列表
     * @param context 上下文
     * @param listener 文件点击监听器
     */
    public FileBrowserAdapter(List<FileBrowser> files, Context context, OnFileClickListener listener) {
        // The list is held by reference, so add, addAll and clear also change the caller's list;
        // it must not be null, since getItemCount calls size().
        this.files = files;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.article_item_image, parent, false);
        return new FileViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final FileBrowser browser = getItem(position);
        FileViewHolder viewHolder = (FileViewHolder)holder;
        Logger.d(browser.getThumbPath()+"####thumb#"+browser.getFilePath());

        // Download status is checked first, so a downloaded JPEG also shows its cropped thumbnail.
        // Only entries whose status is not 1 reach getFileType(), which must then be non-null
        // because equals is called on it. Example: status 0 with type "jpeg" takes the second
        // branch, and status 0 with any other type takes the third. DiskCacheStrategy.SOURCE
        // caches the original data, and thumbnail(0.5f) first shows a half-size version of the
        // full image while the rest loads.
        if (browser.getDownload_status()==1){
            /**
             * 已下载，加载缩略图
             */
              Glide.with(context)
                      .load(browser.getThumbPath())
                        .asBitmap()
                        .placeholder(R.drawable.dvr_jump_to_album)
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(viewHolder.image);
        }else if (browser.getFileType().equals("jpeg")){
          /**
           * 照片，加载原图
           */
          Glide.with(context)
            .load(browser.getFilePath())
            .asBitmap()
            .thumbnail(0.5f)
            .transform(new BlurTransformation(context))
            .placeholder(R.drawable.dvr_jump_to_album)
            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
            .into(viewHolder.image);
        }else {
            /**
             * 视频，加载缩略图
             */
            Glide.with(context)
                    .load(browser.getThumbPath())
                    .asBitmap()
                    .transform(new BlurTransformation(context))
                    .placeholder(R.drawable.dvr_jump_to_album)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(viewHolder.image);
        }

        // The listener receives the position and entry captured when this row was bound.
        viewHolder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(v, position, browser);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    private FileBrowser getItem(int position) {
        return files.get(position);
    }

    /**
     * Appends without notifying the adapter; the caller must notify for the new row to appear.
     */
    public void add(FileBrowser file) {
        files.add(file);
    }

    /**
     * Appends every given entry to the held list without notifying the adapter.
     */
    public void addAll(List<FileBrowser> files) {
        this.files.addAll(files);
    }

    /**
     * Empties the held list, which is also the caller's list, without notifying the adapter.
     */
    public void clear() {
        files.clear();
    }

    /**
     * Returns a new list of the entries whose download status is 0; entries with any other status,
     * such as 1, are left out. The returned list is separate from the adapter's list, but the
     * entries in it are the same objects.
     */
    public ArrayList<FileBrowser> getNotDownloaded() {
        ArrayList<FileBrowser> notDownloaded = new ArrayList<>();
        for (FileBrowser file : files) {
            if (file.getDownload_status() == 0) notDownloaded.add(file);
        }
        return notDownloaded;
    }

    /**
     * Applies the same filter as getNotDownloaded and returns only the count; for example,
     * statuses 1, 0, 0, 1 give 2.
     */
    public int countNotDownloaded() {
        ArrayList<FileBrowser> notDownloaded = new ArrayList<>();
        for (FileBrowser file : files) {
            if (file.getDownload_status() == 0) notDownloaded.add(file);
        }
        return notDownloaded.size();
    }

    /**
     * 定义文件点击事件
     */
    public interface OnFileClickListener {
        /**
         * 定义点击事件
         * @param view 点击的view对象
         * @param position 当前点击位置
         * @param file 文件的javabean
         */
        void onItemClick(View view, int position, FileBrowser file);
    }


    /**
     * image both shows the picture and receives the click; root holds the whole row.
     */
    class FileViewHolder extends RecyclerView.ViewHolder {
        ImageView image;

        View root;

        public FileViewHolder(View itemView) {
            super(itemView);
            root = itemView;
            image = (ImageView) itemView.findViewById(R.id.iv_article_image);
        }
    }
}
