/*
 * Declares listing of FileBrowser entries under a root path (all media, images only or videos
 * only) and downloading by FileBrowser or by raw URL, with progress and results reported through
 * an okhttp-utils FileCallBack.
 */
package dvr.vallator.com.ait_wifi_lib.api;

import com.zhy.http.okhttp.callback.FileCallBack;

import dvr.vallator.com.ait_wifi_lib.bean.FileBrowser;

import java.util.ArrayList;

public interface FileSource {
    public ArrayList<FileBrowser> listAll(String rootPath);

    public ArrayList<FileBrowser> listImages(String rootPath);

    public ArrayList<FileBrowser> listVideos(String rootPath);

    public void downloadBrowser(FileBrowser fileBrowser, FileCallBack callBack);

    public void downloadUrl(String url, FileCallBack callBack);
}
