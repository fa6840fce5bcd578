/*
 * Static helpers for plain log files: appending one CRLF-terminated line (creating the file first
 * if it is absent), deleting a file or a whole directory tree depth-first, and renaming a file
 * inside its own parent directory. I/O errors in appendLine are logged through android.util.Log
 * rather than thrown.
 */
package com.alibaba.tcms.tracking;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class LogFileUtils {
    /**
     * Written after every appended line whatever the platform, so each record ends in CR LF.
     */
    private static final String NEW_LINE = "\r\n";

    public static void appendLine(File file, String line) {
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                Log.e("LogWriter", "createNewFile cause error:" + e.getMessage());
                // The file could not be created, so nothing is written.
                return;
            }
        }

        FileWriter writer = null;
        try {
            // The true flag opens in append mode, so lines from earlier calls are kept.
            writer = new FileWriter(file, true);
            writer.write(line);
            writer.write(NEW_LINE);
        } catch (IOException e) {
            Log.e("LogWriter", "write content cause error:" + e.getMessage());
        } finally {
            // The writer stays null when the FileWriter constructor failed; errors while closing
            // are swallowed.
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public static void deleteRecursively(File file) {
        if (!file.exists())
            return;
        if (!file.isDirectory()) {
            file.delete();
            return;
        }
        File[] files = file.listFiles();
        // Children are removed before their directory, since File.delete does not remove a
        // directory that still has entries.
        for (File child : files)
            deleteRecursively(child);
        file.delete();
    }

    public static boolean renameFile(File file, String newName) {
        String parent = file.getParentFile().getAbsolutePath();
        // The new path is the parent's absolute path, the separator and newName, so the file stays
        // in the same directory: /logs/a.txt renamed to "b.txt" becomes /logs/b.txt.
        File newFile = new File(parent + File.separator + newName);
        return file.renameTo(newFile);
    }

}
