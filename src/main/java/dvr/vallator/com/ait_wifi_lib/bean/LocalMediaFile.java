package dvr.vallator.com.ait_wifi_lib.bean;

import java.io.Serializable;

/**
 * A media file on the phone, shown by LocalFileAdapter.
 */
public class LocalMediaFile implements Serializable {
    private String path;

    public LocalMediaFile() {
    }

    public LocalMediaFile(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
