/*
 * Provides shared upload logic for log storages. uploadFiles posts a batch of gzip files in one
 * POST to the current environment's URL, reports the outcome as a tracking event through
 * LogManager's sink, and deletes the files only when the response succeeds. FileSizeFilter picks
 * the files for a batch under a byte budget, and sortFilesByModified orders files oldest first.
 */
package com.alibaba.tcms.tracking.upload;

import android.text.TextUtils;

import com.alibaba.tcms.env.EnvironmentManager;
import com.alibaba.tcms.request.HttpMethod;
import com.alibaba.tcms.request.HttpRequest;
import com.alibaba.tcms.request.HttpResponse;
import com.alibaba.tcms.request.RequestFile;
import com.alibaba.tcms.service.TCMSService;
import com.alibaba.tcms.tracking.LogFileUtils;
import com.alibaba.tcms.tracking.LogManager;

import java.io.File;
import java.io.FileFilter;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public abstract class BaseLogUploader implements LogStorage {
    public static final String GZ_SUFFIX = ".gz";
    public static final String TCMS_GZ_SUFFIX = ".tcms.gz";
    public static final String FILE_NAME_FORMAT = "%d_%s";

    public boolean uploadFiles(File[] gzFiles) {
        // A null or empty array returns false, with no request and no tracking event.
        if (gzFiles == null || (gzFiles != null && gzFiles.length <= 0)) {
            return false;
        }

        Map<String, RequestFile> files = new HashMap<String, RequestFile>();
        Properties properties = new Properties();
        int i = 0;
        for (File item : gzFiles) {
            RequestFile file = new RequestFile(item);
            files.put(item.getName(), file);
            // For example, files a.gz and b.gz give file0=a.gz and file1=b.gz for the event, and
            // the upload map is keyed by the same names.
            properties.put("file" + i, item.getName());
            i++;
        }

        String url = EnvironmentManager.getInstance()
                .getEnvironment(TCMSService.getContext()).getUrl();

        Map<String, String> stringParams = new HashMap<String, String>();
        HttpRequest httpRequest = new HttpRequest(url, stringParams, files,
                HttpMethod.POST);
        // The elapsed milliseconds around execute become the event's args, and the status code
        // becomes its action, under logger "10" and module "fileUpload".
        long start = System.currentTimeMillis();
        HttpResponse httpResponse = httpRequest.execute();
        long end = System.currentTimeMillis();
        // file upload finished
        LogManager
                .getSink()
                .trackNormal("10", null, "fileUpload",
                        httpResponse.getStatusCode() + "",
                        "" + (end - start), properties, false);
        boolean result = httpResponse.isSuccess();
        if (result) {
            for (File item : gzFiles) {
                LogFileUtils.deleteRecursively(item);
            }
        }

        return result;
    }

    /**
     * This filter keeps state, because each accepted file reduces the budget, so the result
     * depends on the order files are offered. A file is accepted only while the remaining bytes
     * are strictly greater than its length. For example, with 2,097,152 bytes, a 1,500,000-byte
     * file is taken (597,152 left), a 1,000,000-byte file is then refused, and a later
     * 500,000-byte file is still taken.
     */
    static class FileSizeFilter implements FileFilter {

        private long remainingBytes;
        private FileMatcher matcher;

        public FileSizeFilter(long maxSize, FileMatcher matcher) {
            this.remainingBytes = maxSize;
            this.matcher = matcher;
        }

        @Override
        public boolean accept(File file) {
            if (TextUtils.isEmpty(file.getName())) {
                return false;
            }
            if (matcher.matches(file)) {
                if (remainingBytes > file.length()) {
                    remainingBytes -= file.length();
                    return true;
                }
            }
            return false;
        }

        public long getRemainingBytes() {
            return remainingBytes;
        }
    }

    /**
     * Bubble sort in place, ascending by lastModified so the oldest file comes first; pairs that
     * include a null slot are never swapped.
     */
    protected void sortFilesByModified(File[] files) {
        for (int i = 0; i < files.length; i++) {
            for (int j = files.length - 1; j > i; j--) {
                if (files[j] != null && files[j - 1] != null) {
                    boolean lessThan = files[j].lastModified() < files[j - 1]
                            .lastModified();
                    if (lessThan) {
                        File tmpFile = files[j];
                        files[j] = files[j - 1];
                        files[j - 1] = tmpFile;
                    }
                }
            }
        }
    }
}
