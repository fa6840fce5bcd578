/*
 * A static initialiser that runs once, on first use of the class. It polls external storage every
 * 500 ms until it reports mounted, stops waiting if interrupted, and then creates ROOT_DIR if it
 * is missing.
 */
package dvr.vallator.com.ait_wifi_lib.storage;

import android.os.Environment;

import dvr.vallator.com.ait_wifi_lib.config.AppConfig2;

import java.io.File;

public class RecordDirInitializer {
    static {
        while (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
                break;
            }
        }
        File root = new File(AppConfig2.ROOT_DIR);
        if (!root.exists()) {
            root.mkdirs();
        }

    }
}
