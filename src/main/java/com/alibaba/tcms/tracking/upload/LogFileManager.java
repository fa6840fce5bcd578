package com.alibaba.tcms.tracking.upload;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.tcms.TcmsClient;
import com.alibaba.tcms.client.ClientUtil;
import com.alibaba.tcms.tracking.LogFileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * The tracking lines LogTracker writes: one file per level and day ("level_yyyyMMdd") in the app's
 * files dir, gzipped by zipLogs and sent by uploadLogs through TcmsClient.uploadLog.
 */
public class LogFileManager {

    private static final String DIR_NAME = "tcms_track";
    private static final String FILE_NAME_FORMAT = "%d_%s";
    private static final String GZ_SUFFIX = ".gz";

    private static LogFileManager instance;
    private Context context;

    private LogFileManager() {
    }

    public static synchronized LogFileManager getInstance() {
        if (instance == null) {
            instance = new LogFileManager();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public File getLogDir() {
        File dir = new File(context.getFilesDir(), DIR_NAME);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /** Appends one line to today's file of the level. */
    public synchronized void appendLog(String logText, int level) {
        String day = new SimpleDateFormat("yyyyMMdd").format(new Date());
        LogFileUtils.appendLine(new File(getLogDir(), String.format(FILE_NAME_FORMAT, level, day)), logText);
    }

    /**
     * Gzips the level's files in dir and deletes them: into one archive when mergeFile is set,
     * otherwise one archive per file. False when the level has no file or writing fails.
     */
    public synchronized boolean zipLogs(File dir, final int level, boolean mergeFile) {
        File[] files = dir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.isFile() && file.getName().startsWith(level + "_") && !file.getName().endsWith(GZ_SUFFIX);
            }
        });
        if (files == null || files.length == 0) {
            return false;
        }
        Arrays.sort(files);
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmssSSS").format(new Date());
        try {
            if (mergeFile) {
                gzip(files, new File(dir, String.format(FILE_NAME_FORMAT, level, stamp) + GZ_SUFFIX));
            } else {
                for (File file : files) {
                    gzip(new File[]{file}, new File(dir, file.getName() + "_" + stamp + GZ_SUFFIX));
                }
            }
        } catch (IOException e) {
            return false;
        }
        for (File file : files) {
            file.delete();
        }
        return true;
    }

    /**
     * Sends every archive in the log dir as the text of this app's client and deletes the ones the
     * endpoint took. False when there is no client id yet, no archive, or an upload failed.
     */
    public synchronized boolean uploadLogs() {
        String clientId = ClientUtil.getClientId(context, context.getPackageName());
        File[] archives = getLogDir().listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.getName().endsWith(GZ_SUFFIX);
            }
        });
        if (TextUtils.isEmpty(clientId) || archives == null || archives.length == 0) {
            return false;
        }
        Arrays.sort(archives);
        boolean allSent = true;
        for (File archive : archives) {
            try {
                if (TcmsClient.getInstance().uploadLog(clientId, gunzip(archive))) {
                    archive.delete();
                } else {
                    allSent = false;
                }
            } catch (IOException e) {
                allSent = false;
            }
        }
        return allSent;
    }

    private static void gzip(File[] sources, File target) throws IOException {
        OutputStream out = new GZIPOutputStream(new FileOutputStream(target));
        try {
            for (File source : sources) {
                InputStream in = new FileInputStream(source);
                try {
                    copy(in, out);
                } finally {
                    in.close();
                }
            }
        } finally {
            out.close();
        }
    }

    private static String gunzip(File archive) throws IOException {
        InputStream in = new GZIPInputStream(new FileInputStream(archive));
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
    }
}
