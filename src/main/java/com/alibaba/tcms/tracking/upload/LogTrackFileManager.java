/*
 * Keeps tracking logs in a cache directory, compresses the newest raw log into a gzip archive
 * named from mode, timestamp and app id, and passes the archives to the inherited uploadFiles
 * routine. getInstance lazily creates one shared instance, and init must supply a Context before
 * getLogDir can fall back to internal storage. zipLogFiles and uploadPendingLogs take the same
 * class-level lock around writing and uploading archives, so the two steps never run at the same
 * time. Missing directories and empty listings are reported to the log sink as tracking events.
 */
package com.alibaba.tcms.tracking.upload;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.alibaba.tcms.tracking.LogManager;
import com.alibaba.tcms.tracking.TrackingManager;
import com.alibaba.tcms.util.GzipFileUtil;

import java.io.File;
import java.io.FileFilter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

public class LogTrackFileManager extends BaseLogUploader {

    private Context context;

    /**
     * Fills in mode, timestamp and app id, so mode 2 gives "2_<yyyyMMdd_HHmmss>_<appId>".
     */
    protected static final String ZIP_NAME_FORMAT = "%d_%s_%s";

    private LogTrackFileManager() {
    }

    private static LogStorage instance = null;

    /**
     * Synchronized so concurrent first calls cannot create two instances.
     */
    public static synchronized LogStorage getInstance() {
        if (instance == null) {
            instance = new LogTrackFileManager();
        }
        return instance;
    }

    @Override
    public boolean uploadPendingLogs() {
        File dir = getLogDir();
        if (!dir.exists()) {
            LogManager.getSink().trackImmediate("21", null, "logFileDirNotExists", dir.getAbsolutePath(), null, null, true, null);
            return false;
        }

        // Only names ending in GZ_SUFFIX are kept, and FileSizeFilter with MAX_FILE_SIZE also
        // applies to each candidate.
        File[] gz_files = dir.listFiles(new FileSizeFilter(MAX_FILE_SIZE, new FileMatcher() {
            @Override
            public boolean matches(File file) {
                String name = file.getName();
                return name.endsWith(GZ_SUFFIX);
            }
        }));

        boolean result = false;
        // listFiles returns null on an I/O error, so null and empty both lead to the report and a
        // false result.
        if (gz_files != null && gz_files.length > 0) {
            synchronized (LogTrackFileManager.class) {
                result = uploadFiles(gz_files);
            }
        } else {
            LogManager.getSink().trackImmediate("21", null, "uploadLogTrackFileEmpty", null, null, null, true, null);
        }
        return result;
    }

    @Override
    public boolean zipLogFiles(File srcDir, int mode, boolean mergeFile) {
        // Leaves out existing archives so that only raw log files are candidates for compression.
        File[] files = srcDir.listFiles(new FileFilter() {

            @Override
            public boolean accept(File file) {
                return !file.getName().endsWith(GZ_SUFFIX);
            }
        });

        if (files != null && files.length > 0) {
            sortFilesByModified(files);
            // Both branches pick the last file in the order sortFilesByModified produces, because
            // with one file index 0 is also the last.
            File file = files.length > 1 ? files[files.length - 1] : files[0];

            if (!file.exists()) {
                LogManager.getSink().trackImmediate("21", null, "zipLogTrackFileNotExists", mode + "", srcDir.getAbsolutePath(), null, true, null);
                return false;
            }

            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
            String timeStr = dateFormat.format(new Date(System.currentTimeMillis()));
            String appId = TrackingManager.getInstance().getConfig().appId;
            if (TextUtils.isEmpty(appId)) {
                // Without an app id, a dash-free UUID of 32 hex characters keeps the name in three
                // parts.
                appId = UUID.randomUUID().toString().replace("-", "");
            }
            String zipName = String.format(ZIP_NAME_FORMAT, mode, timeStr, appId);
            // The archive goes into srcDir itself, next to the source files.
            String absoluteName = srcDir.getAbsolutePath() + File.separator + zipName + BaseLogUploader.TCMS_GZ_SUFFIX;
            synchronized (LogTrackFileManager.class) {
                GzipFileUtil.gzipFile(file, new File(absoluteName));
            }
            return true;
        } else {
            LogManager.getSink().trackImmediate("21", null, "zipLogTrackFileEmpty", mode + "", srcDir.getAbsolutePath(), null, true, null);
            return false;
        }
    }

    @Override
    public File getLogDir() {
        File filePath;
        // Uses ALIPUSH_CACHE/logcat on external storage when it is mounted, otherwise logcat under
        // the app's internal files directory.
        String state = Environment.getExternalStorageState();
        if (state != null && state.equals(Environment.MEDIA_MOUNTED)) {
            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
                    + "ALIPUSH_CACHE";
            File file = new File(path);
            if (!file.exists()) {
                file.mkdir();
            }
            path += File.separator + "logcat";
            filePath = new File(path);
            if (!filePath.exists()) {
                filePath.mkdirs();
            }
        } else {
            // This branch dereferences context, so init must be called before the first call here.
            String path = context.getFilesDir().getAbsolutePath() + File.separator + "logcat";
            filePath = new File(path);
            if (!filePath.exists()) {
                filePath.mkdir();
            }
        }
        return filePath;
    }

    @Override
    public void setMode(String methodName, int mode) {

    }

    @Override
    public void init(Context context) {
        this.context = context;
    }

}
