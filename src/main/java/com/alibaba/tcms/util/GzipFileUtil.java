/*
 * Compresses one file into a gzip file by streaming it through an 8 KB buffer. A missing input
 * returns at once without creating output, and any failure during copying is logged rather than
 * thrown. The void result therefore cannot tell a caller whether compression succeeded.
 */
package com.alibaba.tcms.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

public class GzipFileUtil {

    private static final int BUFFER_SIZE = 1024 * 8;
    private static final String TAG = "b";

    public static void gzipFile(File inputFile, File outputFile) {
        if (!inputFile.exists()) {
            return;
        }
        BufferedInputStream inputStream = null;
        GZIPOutputStream outputStream = null;
        try {
            // The output is opened before the input, so the output file is created or truncated
            // even if opening or reading the input then fails.
            outputStream = new GZIPOutputStream(new FileOutputStream(
                    outputFile));
            inputStream = new BufferedInputStream(new FileInputStream(inputFile));
            byte[] cache = new byte[BUFFER_SIZE];
            int len = 0;
            while (true) {
                len = inputStream.read(cache, 0, BUFFER_SIZE);
                // read returns -1 only at end of stream; any other count, including a short final
                // block, is written as is.
                if (len == -1) {
                    break;
                }
                outputStream.write(cache, 0, len);
            }
        } catch (Exception e) {
            TcmsLog.errorException(TAG, e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
            if (outputStream != null) {
                // Closing the GZIPOutputStream finishes the compressed data and writes the gzip
                // trailer; close errors are ignored.
                try {
                    outputStream.close();
                } catch (IOException e) {
                }
            }
        }
    }

}
