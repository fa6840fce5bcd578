/*
 * Defines the contract for log storages: set a context, gzip files from a directory, upload
 * pending archives and report the log directory. MAX_FILE_SIZE caps one upload batch in
 * LogTrackFileManager at 2,097,152 bytes.
 */
package com.alibaba.tcms.tracking.upload;

import android.content.Context;

import java.io.File;

public interface LogStorage {

    // file length limit to 2M bytes
    public static final long MAX_FILE_SIZE = 2 * 1024 * 1024;

    public static final String LOG_METHOD = "getLog";
    public static final String HIGH_TRACK_METHOD = "getHighTrack";
    public static final String LOW_TRACK_METHOD = "getLowTrack";

    public static final int MODE_ONE = 1;
    public static final int MODE_TWO = 2;
    public static final int MODE_THREE = 3;

    void init(Context context);

    void setMode(String methodName, int mode);

    boolean zipLogFiles(File srcDir, int trackType, boolean mergeFile);

    boolean uploadPendingLogs();

    File getLogDir();
}
