/*
 * Declares conversion of a list of FileBrowser entries to a String and back from an InputStream,
 * where either direction may throw any Exception.
 */
package dvr.vallator.com.ait_wifi_lib.api;

import dvr.vallator.com.ait_wifi_lib.bean.FileBrowser;

import java.io.InputStream;
import java.util.List;

public interface FileListCodec {

    public String encodeList(List<FileBrowser> fileBrowsers) throws Exception;

    public List<FileBrowser> decodeList(InputStream stream) throws Exception;

}
