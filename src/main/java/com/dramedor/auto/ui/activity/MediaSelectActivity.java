/*
 * Shows a grid of locally saved dashcam media of one kind: pictures, captured videos, loop videos
 * or event videos, chosen by the "share_type" extra. The list is rebuilt from a visible and a
 * hidden directory on every resume, and the screen closes if both are empty. A tap opens a detail
 * screen, and a long press or the right title button's menu switches to select mode. In select
 * mode taps toggle items in selectedFiles. Deleting removes each selected file together with its
 * NMEA track and thumbnail, then reloads the list.
 */
package com.dramedor.auto.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dramedor.auto.BaseActivity;
import com.dramedor.auto.R;
import com.dramedor.auto.adapter.DvrMediaListAdapter;
import com.dramedor.auto.constant.AppConstants;
import com.dramedor.auto.map.VideoMapDetailsActivity;
import com.dramedor.auto.utils.DensityUtils;
import com.dramedor.auto.utils.FileUtils;
import com.dramedor.auto.utils.LogUtils;

import dvr.vallator.com.ait_wifi_lib.bean.FileBrowser;
import dvr.vallator.com.ait_wifi_lib.bean.ListItem;
import dvr.vallator.com.ait_wifi_lib.config.AppConfig2;
import dvr.vallator.com.ait_wifi_lib.api.LocalFileProvider;

import java.io.File;
import java.util.ArrayList;

public class MediaSelectActivity extends BaseActivity implements View.OnClickListener {
    private RecyclerView mediaRecycler;
    private DvrMediaListAdapter adapter;
    private ArrayList<ListItem> fileList;
    /**
     * Takes one of 1, 2, 3 or 4, as the title and loadFiles branches show, and defaults to 0 when
     * the extra is absent. With 0 no directory is loaded, so the screen finishes on its first
     * resume.
     */
    private int shareType;
    /**
     * Holds the same FileBrowser objects that are in fileList, so removeAll in deleteSelected can
     * match them in fileList.
     */
    private ArrayList<FileBrowser> selectedFiles = new ArrayList<>();
    /**
     * Cleared by every loadFiles call, so any reload leaves select mode.
     */
    private boolean selectMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_media_select);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        fileList = new ArrayList<>();
        if (intent != null) {
            // Must be set before initView, which uses shareType for the title, the adapter view
            // mode and the item click routing.
            shareType = intent.getIntExtra("share_type", 0);
        }
        WifiManager wm = (WifiManager) getSystemService("wifi");
    }

    @Override
    protected void initView() {
        setBackVisible(true);
        initTitleBar();
        if (shareType == 2) {//图片
            setTitleText(getString(R.string.image));
        } else if (shareType == 1) {//截屏视频
            setTitleText(getString(R.string.album_capture_video));
        } else if (shareType == 3) {//循环视频
            setTitleText(getString(R.string.album_cycle_video));
        } else if (shareType == 4) {//事件保护视频
            setTitleText(getString(R.string.album_event_video));
        }
        // The right button's clicks reach onClick below, which opens the popup menu.
        setRightButton(R.drawable.fengxiang, true, this);
        mediaRecycler = (RecyclerView) findViewById(R.id.rv_media);
        adapter = new DvrMediaListAdapter(fileList, this, new DvrMediaListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, FileBrowser fileBrowser) {
                // In select mode a tap only toggles the item. Deselecting the last selected item
                // reloads the list, which also leaves select mode.
                if (selectMode) {
                    fileBrowser.selector = !fileBrowser.selector;
                    adapter.notifyItemChanged(position);
                    if (fileBrowser.selector) {
                        selectedFiles.add(fileBrowser);
                    } else {
                        selectedFiles.remove(fileBrowser);
                    }
                    if (selectedFiles.size() == 0) {
                        loadFiles();
                    }
                } else {
                    // Outside select mode the tap opens a detail screen: pictures open
                    // ImageDetailsActivity, captured videos open VideoDetailsActivity, and loop or
                    // event videos open VideoMapDetailsActivity with the full file list.
                    if (shareType == 2) {
                        ArrayList<FileBrowser> list = new ArrayList<>();
                        // findPosition fills the new list and returns the item's index among
                        // FileBrowser entries only, not its position in the adapter.
                        int p = findPosition(list, fileBrowser);
                        Intent intent = new Intent(MediaSelectActivity.this, ImageDetailsActivity.class);
                        intent.putExtra("image_position", p);
                        startActivity(intent);
                    } else if (shareType == 1) {
                        ArrayList<FileBrowser> list = new ArrayList<>();
                        int p = findPosition(list, fileBrowser);
                        Intent intent = new Intent(MediaSelectActivity.this, VideoDetailsActivity.class);
                        intent.putExtra("video_position", p);
                        startActivity(intent);
                    } else {
                        ArrayList<FileBrowser> list = new ArrayList<>();
                        int p = findPosition(list, fileBrowser);
                        Intent intent = new Intent(MediaSelectActivity.this, VideoMapDetailsActivity.class);
                        intent.putExtra("localMediaFileList", list);
                        intent.putExtra("fromActivity", "MediaSelectActivity");
                        intent.putExtra("video_position", p);
                        startActivity(intent);
                    }
                }
            }
        });
        // Pictures use view mode 2, and all video types use view mode 1.
        if (shareType == 2) {
            adapter.setViewMode(2);
        } else {
            adapter.setViewMode(1);
        }
        adapter.setOnItemLongClickListener(new DvrMediaListAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(View view, int position, FileBrowser fileBrowser) {
                // A long press enters select mode and toggles the pressed item in the same step,
                // so it starts out selected.
                enterSelectMode();
                fileBrowser.selector = !fileBrowser.selector;
                adapter.notifyItemChanged(position);
                if (fileBrowser.selector) {
                    selectedFiles.add(fileBrowser);
                } else {
                    selectedFiles.remove(fileBrowser);
                }
            }
        });
        // A three-column grid. getSpanSize decides which rows span all columns.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // view type 1 spans the whole row, every other item takes one column
                int spanSize = 1;
                // Only a view type of exactly 1 gets a span of 3. Every other type, 2 included,
                // gets 1.
                if (adapter.getItemViewType(position) != 2 && adapter.getItemViewType(position) == 1) {
                    spanSize = 3;
                }
                return spanSize;
            }
        });
        mediaRecycler.setLayoutManager(layoutManager);
        mediaRecycler.setHasFixedSize(true);
        mediaRecycler.setAdapter(adapter);
    }

    /**
     * Appends every FileBrowser from fileList to list, skipping other ListItem entries, then looks
     * for the first entry with an equal filePath. Example: if fileList is [X, a, b, Y, c] where X
     * and Y are not FileBrowser, then list becomes [a, b, c] and c returns 2. It returns -1 when
     * no path matches.
     */
    private int findPosition(ArrayList<FileBrowser> list, FileBrowser fileBrowser) {
        for (ListItem listItem : fileList) {
            if (listItem instanceof FileBrowser) {
                list.add((FileBrowser) listItem);
            }
        }
        for (int index = 0; index < list.size(); index++) {
            if (list.get(index).filePath.equals(fileBrowser.filePath)) {
                return index;
            }
        }
        return -1;
    }

    private void showPopupMenu() {
        View view = getLayoutInflater().inflate(R.layout.album_menu, null);
        int width = DensityUtils.dpToPx(this, 120);
        int height = DensityUtils.dpToPx(this, 132);
        // Passing true makes the popup focusable, so it receives the next touches and key presses.
        final PopupWindow popupWindow = new PopupWindow(view, width, height, true);
        // A non-null background drawable lets a touch outside the popup dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        TextView tvSelect = (TextView) view.findViewById(R.id.tv_select);
        tvSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                enterSelectMode();
            }
        });
        TextView tvSelectAll = (TextView) view.findViewById(R.id.tv_select_all);
        tvSelectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                selectAll();
            }
        });
        TextView tvDelete = (TextView) view.findViewById(R.id.tv_delete);
        tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                deleteSelected();
            }
        });
        TextView tvCancel = (TextView) view.findViewById(R.id.tv_cancel_select);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // Cancel clears every selection by reloading the list from disk.
                loadFiles();
            }
        });

        // Anchors the menu just below the title bar's right view, with no offset.
        popupWindow.showAsDropDown(rightView, 0, 0);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.fr_tv_right) {
            showPopupMenu();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume picks up files that changed while a detail screen was in
        // front.
        loadFiles();
    }

    private void loadFiles() {
        // Resets the mode and both lists before loading. Without the clear, each resume would
        // append duplicate entries to fileList.
        selectMode = false;
        fileList.clear();
        selectedFiles.clear();
        if (shareType == 2) {
            // Each type reads its visible directory first and then its hidden one, appending into
            // the same list. Pictures pass 1 and videos pass 2.
            LocalFileProvider.getInstance().loadGrouped(AppConfig2.SHARE_PIC_DIR, 1, fileList);
            LocalFileProvider.getInstance().loadGrouped(AppConfig2.HIDDEN_SHARE_PIC_DIR, 1, fileList);
        } else if (shareType == 1) {
            LocalFileProvider.getInstance().loadGrouped(AppConfig2.SHARE_VIDEO_DIR, 2, fileList);
            LocalFileProvider.getInstance().loadGrouped(AppConfig2.HIDDEN_SHARE_VIDEO_DIR, 2, fileList);
        } else if (shareType == 3) {
            LocalFileProvider.getInstance().loadGrouped(AppConfig2.CYCLE_DIR, 2, fileList);
            LocalFileProvider.getInstance().loadGrouped(AppConfig2.HIDDEN_CYCLE_DIR, 2, fileList);
        } else if (shareType == 4) {
            LocalFileProvider.getInstance().loadGrouped(AppConfig2.EVENT_DIR, 2, fileList);
            LocalFileProvider.getInstance().loadGrouped(AppConfig2.HIDDEN_EVENT_DIR, 2, fileList);
        }
        // With nothing to show, the screen closes instead of showing an empty grid. This also
        // happens after the last file is deleted.
        if (fileList.size() == 0) {
            finish();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows the selection control on every file item without selecting any of them.
     */
    private void enterSelectMode() {
        selectMode = true;
        for (ListItem listItem : fileList) {
            if (listItem instanceof FileBrowser) {
                ((FileBrowser) listItem).showSelector = true;
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds selectedFiles from scratch so that no item is added twice when some were already
     * selected.
     */
    private void selectAll() {
        selectedFiles.clear();
        selectMode = true;
        for (ListItem listItem : fileList) {
            if (listItem instanceof FileBrowser) {
                ((FileBrowser) listItem).showSelector = true;
                ((FileBrowser) listItem).selector = true;
                selectedFiles.add((FileBrowser) listItem);
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void deleteSelected() {
        // Does nothing when nothing is selected, so the menu's delete entry is silent outside
        // select mode.
        if (selectedFiles.size() == 0) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(shareType == 2 ? R.string.sure_delete_photo : R.string.sure_delete_video));
        builder.setTitle(getString(R.string.prompt));
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                fileList.removeAll(selectedFiles);
                StringBuilder stringBuilder=new StringBuilder();
                for (FileBrowser fileBrowser : selectedFiles) {
                    FileUtils.deleteFile(fileBrowser.filePath);
                    // Example: a file named REC001.MP4 has its track deleted at
                    // NMEA_DIR/REC001.NMEA. Only the upper-case ".MP4" text is replaced.
                    String nmeaPath= AppConfig2.NMEA_DIR  + File.separator
                            + fileBrowser.fileName.replace(".MP4", ".NMEA");
                    LogUtils.logVerbose("this is nmea----"+nmeaPath);
                    FileUtils.deleteFile(nmeaPath);
                    // Reuses one builder for each file's thumbnail path, clearing it first so
                    // paths do not run together.
                    stringBuilder.setLength(0);
                    stringBuilder.append(AppConstants.THUMBNAIL_DIR);
                    stringBuilder.append(File.separator);
                    stringBuilder.append(fileBrowser.fileName);
                    LogUtils.logError(stringBuilder.toString());
                    FileUtils.deleteFile(stringBuilder.toString());
                }
                // Rebuilds the list from disk, which also leaves select mode and finishes the
                // screen if no files remain.
                loadFiles();
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setCancelable(true);
        AlertDialog dlg = builder.create();
        dlg.show();
    }
}
