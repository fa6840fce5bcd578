/*
 * Feeds a RecyclerView with date title rows, file rows and one trailing footer row that reports
 * the load-more state. onCreateViewHolder picks a holder from each item's itemType, and
 * onBindViewHolder fills it. File rows already downloaded load their local filePath through Glide,
 * and the rest go through loadThumbnail. loadThumbnail reuses a thumbnail saved under
 * Constants.THUMBNAIL_DIR, or starts one ThumbnailLoadTask per path that fetches the image over
 * HTTP, saves it, marks the row and redraws the list. The static taskMap tracks those tasks across
 * adapter instances and drives DvrApp.isPlaybackActive, which is set while tasks run and cleared
 * when the map empties or cancelThumbnailTasks runs.
 */
package com.dramedor.auto.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dramedor.auto.R;
import com.dramedor.auto.app.DvrApp;
import com.dramedor.auto.constant.Constants;
import com.dramedor.auto.ui.widget.ImageBitmapTarget;
import com.dramedor.auto.utils.BitmapUtils;
import com.dramedor.auto.utils.FileUtils;
import com.dramedor.auto.utils.TimeUtils;
import com.vallator.tdraccount.sdk.util.Logger;

import dvr.vallator.com.ait_wifi_lib.bean.FileBrowser;
import dvr.vallator.com.ait_wifi_lib.bean.ListItem;
import dvr.vallator.com.ait_wifi_lib.bean.TitleItem;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DvrMediaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<ListItem> items;
    private Context context;
    private OnItemClickListener clickListener;
    private OnItemLongClickListener longClickListener;
    /**
     * Static, so every adapter instance shares it. It is keyed by the local thumbnail path, so a
     * path already being fetched never gets a second task. An entry lives from loadThumbnail until
     * its task finishes or cancelThumbnailTasks clears the map.
     */
    private static Map<String, ThumbnailLoadTask> taskMap;
    public static final int STATE_IDLE = 0;//静止状态
    public static final int STATE_LOAD_MORE = 1;//上拉加载更多
    public static final int STATE_LOADING = 2;//正在加载
    public static final int STATE_NO_MORE = 3;//沒有更多数据了
    public static final int STATE_ERROR = 4;//加载出错了
    public static final int STATE_BUSY = 5;//狀態機器忙
    /**
     * Chooses the footer's text and spinner; setFooterState is the only writer and also redraws
     * the whole list.
     */
    private int footerState = STATE_IDLE;
    /**
     * Adapter-wide switch that decides the placeholders, the video badge and whether the
     * description area shows. setViewMode does not redraw, so rows already bound keep their old
     * look until they are bound again.
     */
    private int viewMode = 2;//2：图片，其他：视频
    private boolean compactMode = false;//精简显示：隐藏分辨率、时长和日期

    public interface OnItemClickListener {
        void onItemClick(View itemView, int position, FileBrowser browserItem);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(View itemView, int position, FileBrowser browserItem);
    }

    /**
     * The given list is kept, not copied, and setData later clears and refills that same list. The
     * shared task map is created only on the first construction in the process.
     */
    public DvrMediaAdapter(List<ListItem> items, Context context, OnItemClickListener clickListener) {
        this.items = items;
        this.context = context;
        this.clickListener = clickListener;
        if (taskMap == null) {
            taskMap = new HashMap<>();
            taskMap.clear();
        }
    }

    public void setOnItemLongClickListener(OnItemLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    public void setViewMode(int mode) {
        this.viewMode = mode;
    }

    public void setCompactMode(boolean compactMode) {
        this.compactMode = compactMode;
    }

    /**
     * A null list is ignored and the current rows stay; otherwise the contents are replaced in
     * place and every row is redrawn.
     */
    public void setData(List<ListItem> items) {
        if (items != null) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    /** Hides the selection marks and deselects every file row. */
    public void clearSelection() {
        // Only FileBrowser rows carry selection state, so title rows are skipped.
        for (ListItem item : items) {
            if (item instanceof FileBrowser) {
                ((FileBrowser) item).showSelector = false;
                ((FileBrowser) item).selector = false;
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any viewType other than 1, 2 or 3 falls through and returns null.
        RecyclerView.ViewHolder viewHolder = null;
        //2：文件，1：日期标题，3：加载更多
        if (viewType == 2) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.dvr_media_item_image, parent, false);
            viewHolder = new ImageViewHolder(itemView);
        } else if (viewType == 1) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.media_item_date, parent, false);
            viewHolder = new DateViewHolder(itemView);
        } else if (viewType == 3) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.loadmore_footer, parent, false);
            viewHolder = new FooterViewHolder(itemView);
        }
        return viewHolder;
    }

    private ListItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is always the footer. For example, with 5 items the count is 6:
        // positions 0 to 4 pass the test (4 <= 6 - 2) and use their itemType, and position 5 stays
        // 3.
        int viewType = 3;
        if (position <= getItemCount() - 1 - 1) {
            ListItem item = getItem(position);
            viewType = item.itemType;
        }
        return viewType;
    }

    @Override
    public int getItemCount() {
        // The extra slot is the footer, which exists even with no items: the count is then 1 and
        // position 0 is the footer.
        return items.size() + 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ImageViewHolder) {
            final ImageViewHolder imageViewHolder = (ImageViewHolder) holder;
            // This cast relies on rows with itemType 2 being FileBrowser instances, since only
            // that type produces an ImageViewHolder.
            final FileBrowser browser = (FileBrowser) getItem(position);
            // A downLoadStatus of 1 means the file is on local storage, so Glide decodes it
            // straight from filePath. Any other status shows the remote thumbnail through
            // loadThumbnail.
            if (browser.downLoadStatus == 1) {

                if (viewMode == 2) {
                    Glide.with(context).load(browser.filePath).asBitmap()
                            .placeholder(viewMode == 2 ? R.drawable.empty_photo : R.drawable.empty_video).centerCrop()
                            .dontAnimate().into(new ImageBitmapTarget(imageViewHolder.image));
                } else {
                    Glide.with(context).load(browser.filePath).asBitmap()
                            .placeholder(viewMode == 2 ? R.drawable.empty_photo : R.drawable.empty_video).centerCrop()
                            .dontAnimate().into(new ImageBitmapTarget(imageViewHolder.image));
                }
                imageViewHolder.downloadStatus.setText(context.getString(R.string.had_download));

            } else {
                loadThumbnail(position, browser, imageViewHolder.image);
                imageViewHolder.downloadStatus.setText(context.getString(R.string.not_download));

            }

            // Holders are reused across rows, so each branch sets visibility both ways to keep a
            // previous row's state from showing.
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

            // Picture rows hide the description block, while video rows show resolution, length
            // and size.
            if (viewMode == 2) {
                imageViewHolder.descLayout.setVisibility(View.GONE);

            } else {
                // Compact mode folds the length into the size text. For example, sSize "12MB" and
                // sTime "01:30" give "12MB(01:30)". INVISIBLE keeps the empty slot's space,
                // whereas GONE removes it.
                if (compactMode) {
                    imageViewHolder.videoRatioText.setVisibility(View.GONE);
                    imageViewHolder.videoLengthText.setVisibility(View.GONE);
                    if (!TextUtils.isEmpty(browser.sSize)) {
                        imageViewHolder.videoSizeText.setVisibility(View.VISIBLE);
                        if (!TextUtils.isEmpty(browser.sTime)) {
                            imageViewHolder.videoSizeText.setText(String.format("%s(%s)", browser.sSize, browser.sTime));
                        } else {
                            imageViewHolder.videoSizeText.setText(browser.sSize);

                        }
                    } else {
                        imageViewHolder.videoSizeText.setVisibility(View.INVISIBLE);
                    }
                } else {
                    if (!TextUtils.isEmpty(browser.getVideoRatio())) {
                        imageViewHolder.videoRatioText.setVisibility(View.VISIBLE);
                        imageViewHolder.videoRatioText.setText(browser.getVideoRatio());
                    } else {
                        imageViewHolder.videoRatioText.setVisibility(View.INVISIBLE);

                    }
                    if (!TextUtils.isEmpty(browser.sTime)) {
                        imageViewHolder.videoLengthText.setVisibility(View.VISIBLE);
                        imageViewHolder.videoLengthText.setText(browser.sTime);

                    } else {
                        imageViewHolder.videoLengthText.setVisibility(View.INVISIBLE);
                    }
                    if (!TextUtils.isEmpty(browser.sSize)) {
                        imageViewHolder.videoSizeText.setVisibility(View.VISIBLE);

                        imageViewHolder.videoSizeText.setText(browser.sSize);
                    } else {
                        imageViewHolder.videoSizeText.setVisibility(View.INVISIBLE);
                    }
                }
            }

            // position and browser are captured when the row is bound, so the listener reports
            // those values until the row is bound again.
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
                    // Returning true consumes the long press, so the plain click listener does not
                    // also fire.
                    return true;
                }
            });

            if (viewMode == 2) {
                imageViewHolder.videoFlag.setVisibility(View.GONE);
            } else {
                imageViewHolder.videoFlag.setVisibility(View.VISIBLE);
            }

            if (compactMode) {
                imageViewHolder.timeText.setVisibility(View.GONE);

            } else {
                imageViewHolder.timeText.setVisibility(View.VISIBLE);
                imageViewHolder.timeText.setText(TimeUtils.formatTimeOfDay(browser.createTime));
            }
            // Reset to GONE first so a recycled holder drops any download text left from another
            // row. Only a downloading or waiting row shows it again.
            imageViewHolder.downloadDescText.setVisibility(View.GONE);
            if (browser.isDownloading) {
                imageViewHolder.downloadDescText.setVisibility(View.VISIBLE);
                // A progress of 0 or less shows the plain downloading text instead of the
                // formatted one.
                if (browser.progress > 0) {
                    imageViewHolder.downloadDescText.setText(String.format(context.getString(R.string.fmt_is_downloading), browser.progress));
                } else {
                    imageViewHolder.downloadDescText.setText(context.getString(R.string.is_downloading));
                }
            } else if (browser.isWaitForDownload) {
                imageViewHolder.downloadDescText.setVisibility(View.VISIBLE);
                imageViewHolder.downloadDescText.setText(context.getString(R.string.is_wait_for_download));
            }

        } else if (holder instanceof DateViewHolder) {
            final DateViewHolder dateViewHolder = (DateViewHolder) holder;
            TitleItem titleItem = (TitleItem) getItem(position);
            dateViewHolder.dateText.setText(titleItem.title);

        } else if (holder instanceof FooterViewHolder) {
            FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
            // STATE_ERROR has no case here, so in that state the footer keeps whatever an earlier
            // bind set.
            switch (footerState) {
                case STATE_BUSY:
                    footerViewHolder.itemView.setVisibility(View.VISIBLE);
                    footerViewHolder.progressBar.setVisibility(View.GONE);
                    String busyMsgTxt = context.getResources().getString(R.string.pull_down_load_busy);
                    footerViewHolder.tipText.setText(busyMsgTxt);
                    break;
                case STATE_LOAD_MORE:
                    footerViewHolder.itemView.setVisibility(View.VISIBLE);
                    footerViewHolder.progressBar.setVisibility(View.VISIBLE);
                    String pullUpMoreTxt = context.getResources().getString(R.string.pull_up_load_more);
                    footerViewHolder.tipText.setText(pullUpMoreTxt);
                    break;
                case STATE_NO_MORE:
                    footerViewHolder.itemView.setVisibility(View.VISIBLE);
                    footerViewHolder.progressBar.setVisibility(View.GONE);
                    String noMoreTxt = context.getResources().getString(R.string.pull_up_load_no_more_data);
                    footerViewHolder.tipText.setText(noMoreTxt);
                    break;
                case STATE_LOADING:
                    footerViewHolder.itemView.setVisibility(View.VISIBLE);
                    footerViewHolder.progressBar.setVisibility(View.VISIBLE);
                    String pullUpLoadingTxt = context.getResources().getString(R.string.pull_up_loading_more);
                    footerViewHolder.tipText.setText(pullUpLoadingTxt);
                    break;
                case STATE_IDLE:
                    // Hiding the view leaves the footer's slot in getItemCount; only its content
                    // disappears.
                    footerViewHolder.itemView.setVisibility(View.GONE);
                    break;
                default:
                    break;

            }
        }
    }

    /**
     * loadThumbnail creates a task, puts it in taskMap and executes it. doInBackground then
     * downloads and saves the image off the main thread, and onPostExecute updates the row and the
     * map on the main thread. The execute parameters are not used.
     */
    class ThumbnailLoadTask extends AsyncTask<String, Object, Bitmap> {
        private String thumbnailPath;
        private String thumbPath;
        private FileBrowser browser;

        public ThumbnailLoadTask(FileBrowser browser, String thumbnailPath) {
            this.browser = browser;
            // thumbPath is the remote URL the image is fetched from. thumbnailPath is the local
            // file it is saved to and also its key in taskMap.
            this.thumbPath = this.browser.thumbPath;
            this.thumbnailPath = thumbnailPath;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            return decodeImage(params);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            onThumbnailLoaded(bitmap);
        }

        protected Bitmap decodeImage(String... params) {
            // The flag is set from the worker thread at the start of each download. A bitmap is
            // written to disk only when decoding produced one.
            DvrApp.isPlaybackActive = true;
            Bitmap b = downloadBitmap(thumbPath);
            if (b != null) {
                BitmapUtils.saveBitmap(b, thumbnailPath);
            }
            return b;
        }

        protected void onThumbnailLoaded(Bitmap b) {
            super.onPostExecute(b);
            // On success the row is marked and the list redrawn, so the next bind of this row
            // takes loadThumbnail's cached branch and reads the saved file. On failure the row
            // stays unmarked, and because the map entry is removed below, a later bind starts a
            // fresh attempt.
            if (b != null) {
                browser.hadThumbnail = true;
                notifyDataSetChanged();
            }
            taskMap.remove(thumbnailPath);
            Logger.d(taskMap.size() + "------taskMap");
            // Only the last finishing task clears the flag, so it stays set while any other
            // download is still pending.
            if (taskMap.size() <= 0) {
                DvrApp.isPlaybackActive = false;
            }

        }

        /**
         * Returns null on any failure, such as a malformed URL, a timeout after 5 s connecting or
         * 10 s reading, an HTTP error status that makes getInputStream throw, or undecodable data.
         * The connection is disconnected in every case once it has been opened.
         */
        private Bitmap downloadBitmap(String urlString) {
            Bitmap bitmap = null;
            HttpURLConnection connection = null;
            try {
                URL url = new URL(urlString);
                connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(10000);
                bitmap = BitmapFactory.decodeStream(connection.getInputStream());
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
            return bitmap;
        }
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        ImageView image;
        ImageView selectorIcon;
        ImageView videoFlag;
        TextView timeText;
        View coverView;
        TextView downloadStatus;
        View descLayout;
        TextView videoRatioText;
        TextView videoLengthText;
        TextView videoSizeText;
        TextView downloadDescText;

        public ImageViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            // Each lookup runs once per holder, so binding reuses these references instead of
            // searching the view tree again.
            image = (ImageView) itemView.findViewById(R.id.iv_media_image);
            selectorIcon = (ImageView) itemView.findViewById(R.id.iv_selector);
            videoFlag = (ImageView) itemView.findViewById(R.id.iv_video_flag);
            timeText = (TextView) itemView.findViewById(R.id.tv_time);
            coverView = itemView.findViewById(R.id.item_cover);
            downloadStatus = (TextView) itemView.findViewById(R.id.tv_download_status);
            descLayout = itemView.findViewById(R.id.ll_video_description);
            videoRatioText = (TextView) itemView.findViewById(R.id.tv_video_ratio);
            videoLengthText = (TextView) itemView.findViewById(R.id.tv_video_time_length);
            videoSizeText = (TextView) itemView.findViewById(R.id.tv_video_size);
            downloadDescText = (TextView) itemView.findViewById(R.id.tv_download_desc);

        }
    }

    public class DateViewHolder extends RecyclerView.ViewHolder {
        TextView dateText;

        public DateViewHolder(View itemView) {
            super(itemView);
            dateText = (TextView) itemView.findViewById(R.id.tv_date);
        }
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        ProgressBar progressBar;
        TextView tipText;

        public FooterViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
            tipText = (TextView) itemView.findViewById(R.id.tv_load_more_tip);
        }
    }

    private void loadThumbnail(final int position, FileBrowser browser, final ImageView image) {
        // The local cache path is the thumbnail directory plus the name FileUtils.getFileName
        // returns for the remote thumbPath.
        String thumbnailPath = Constants.THUMBNAIL_DIR + File.separator + FileUtils.getFileName(browser.thumbPath);
        // hadThumbnail lets a row that has already loaded skip the file-existence check; finding
        // the file on disk sets the mark as well.
        if (browser.hadThumbnail || FileUtils.isExistingFile(thumbnailPath)) {
            int defaultImageId = viewMode == 2 ? R.drawable.empty_photo : R.drawable.empty_video;
            Glide.with(context).load(thumbnailPath).asBitmap().placeholder(defaultImageId).centerCrop()
                    .dontAnimate().into(new ImageBitmapTarget(image));
            browser.hadThumbnail = true;

        } else {
            // Clearing cancels any Glide request the recycled ImageView still holds, so a late
            // result from a previous row cannot overwrite this placeholder.
            Glide.clear(image);
            image.setImageResource(viewMode == 2 ? R.drawable.empty_photo : R.drawable.empty_video);
            // A row bound again while its thumbnail is still downloading only shows the
            // placeholder and starts no second task.
            if (!taskMap.containsKey(thumbnailPath)) {
                ThumbnailLoadTask task = new ThumbnailLoadTask(browser, thumbnailPath);
                taskMap.put(thumbnailPath, task);
                task.execute();
            }
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
    }

    public void setFooterState(int state) {
        // The full redraw rebinds every row just to update the footer.
        footerState = state;
        notifyDataSetChanged();
    }

    /**
     * 取消正在执行的task
     */
    public void cancelThumbnailTasks() {
        // cancel(false) does not interrupt a running download, so that download may still finish
        // and save its file. AsyncTask then skips onPostExecute for a cancelled task, so the task
        // never removes its own entry; the map is emptied and the flag reset here instead.
        if (taskMap != null) {
            Collection<ThumbnailLoadTask> values = taskMap.values();
            for (ThumbnailLoadTask task : values) {
                task.cancel(false);
            }
            taskMap.clear();
            DvrApp.isPlaybackActive = false;
        }


    }

    /**
     * 判断缓存是否还有在执行任务
     */
    public boolean hasPendingTasks() {
        // Besides answering, this sets DvrApp.isPlaybackActive again whenever tasks remain, and it
        // leaves the flag as it is when the map is empty.
        Logger.d(taskMap.size() + "------isExitTask");
        if (taskMap.size() > 0) {
            DvrApp.isPlaybackActive = true;
            return true;
        }
        return false;
    }

}
