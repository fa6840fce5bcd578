/*
 * Writes a byte array to a file under a directory, creating the directory when missing and
 * deleting any existing file of that name first. Errors are logged and swallowed, so the caller
 * gets no signal that a write failed.
 */
package com.teldevia.fileio;

import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileWriter {
    public static void writeFile(String dir, String fileName, byte[] data) {

        // Null or empty data writes nothing and leaves any existing file of that name untouched.
        if (data == null || data.length <= 0)
            return;

        File targetDir = new File(dir);
        if (!targetDir.exists()) {
            targetDir.mkdirs();
        }

        File targetFile = new File(dir, fileName);
        if (targetFile.exists()) {
            targetFile.delete();
        }

        FileOutputStream fos = null;

        try {
            fos = new FileOutputStream(targetFile);
            fos.write(data);
            fos.flush();

        } catch (FileNotFoundException e) {

            Log.w("WxException", e);
            Log.e("WxException", e.getMessage(), e);

        } catch (IOException ex) {
            Log.w("WxException", ex);
            Log.e("WxException", ex.getMessage(), ex);

        } finally {
            // fos stays null when the stream constructor failed, so close is only attempted on a
            // stream that was opened.
            if (fos != null)
                try {
                    fos.close();
                } catch (IOException e) {
                    Log.e("WxException", e.getMessage(), e);
                }
        }
    }
}
