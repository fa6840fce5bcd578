/*
 * Gives each app installation a random UUID string kept in a file in the app's private files
 * directory. The first call writes the file if it is absent, reads it back, and caches the text in
 * a static field, so later calls return the same value without disk access. The method is
 * synchronized so concurrent first calls cannot both create the file.
 */
package com.alibaba.tcms.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

public class InstallationId {

    private static String installationId;

    public static synchronized String getInstallationId(Context context) {
        if (installationId == null) {
            File installation = new File(context.getFilesDir(), FILE_NAME);
            try {
                if (!installation.exists())
                    writeInstallationId(installation);

                installationId = readFile(installation);

            } catch (Exception e) {
                // I/O errors become an unchecked RuntimeException; the cached field stays null, so
                // the next call tries again.
                throw new RuntimeException(e);
            }
        }

        return installationId;
    }

    private static String readFile(File installation) throws IOException {
        RandomAccessFile f = new RandomAccessFile(installation, "r");
        // The whole file content, as UTF-8, is the ID; its length is cast to int to size the
        // buffer.
        byte[] bytes = new byte[(int) f.length()];
        f.readFully(bytes);
        f.close();

        return new String(bytes, "UTF-8");
    }

    private static void writeInstallationId(File installation) throws IOException {
        FileOutputStream out = new FileOutputStream(installation);
        final String id = UUID.randomUUID().toString();
        out.write(id.getBytes("UTF-8"));
        out.close();
    }

    private static final String FILE_NAME = "INSTALLATION";
}
