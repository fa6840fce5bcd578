/*
 * Scans local directories for media files and turns each match into a FileBrowser carrying name,
 * path, a derived thumbnail path, size and a create time parsed from the file name, then sorts the
 * results by FileBrowser's natural order. Most merge methods union a caller's list with a scan of
 * a fixed AppConfig2 directory through a HashSet, so duplicates collapse by FileBrowser equality,
 * then filter by image or video suffix and sort. The grouping methods flatten sorted files into a
 * ListItem list with a TitleItem before each new short date, and extractFileBrowsers strips those
 * headers again. Downloads go through NetHelper or OkHttpUtils.
 */
package dvr.vallator.com.ait_wifi_lib.api;

import android.text.TextUtils;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import dvr.vallator.com.ait_wifi_lib.bean.FileBrowser;
import dvr.vallator.com.ait_wifi_lib.bean.ListItem;
import dvr.vallator.com.ait_wifi_lib.bean.TitleItem;
import dvr.vallator.com.ait_wifi_lib.config.AppConfig2;
import dvr.vallator.com.ait_wifi_lib.util.DateFormatter;
import dvr.vallator.com.ait_wifi_lib.net.NetHelper;

import java.io.File;
import java.io.FilenameFilter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 本地文件供应者
 */

public class LocalFileProvider implements FileSource {

    public static int count = 0;

    /**
     * Created by the first getInstance call and shared by every later caller; loadGrouped also
     * goes through it.
     */
    private static LocalFileProvider instance;

    private LocalFileProvider() {
    }

    public static LocalFileProvider getInstance() {
        if (instance == null) {
            instance = new LocalFileProvider();
        }
        return instance;
    }

    /**
     * Lists image files directly under rootPath, creating the directory first if it is missing, so
     * a new path is created and listed as empty.
     */
    @Override
    public ArrayList<FileBrowser> listImages(String rootPath) {
        ArrayList<FileBrowser> fileBrowsers = new ArrayList<>();

        File dir = new File(rootPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        if (dir == null) return fileBrowsers;
        // File.listFiles returns null when the path is not a readable directory, for example when
        // mkdirs failed, and the empty list is returned then.
        if (dir.listFiles(new ImageNameFilter()) == null) return fileBrowsers;

        if (dir.listFiles(new ImageNameFilter()).length > 0) {
            for (File f : dir.listFiles(new ImageNameFilter())) {
                FileBrowser fileBrowser = new FileBrowser();

                // The create time comes from the file name via DateFormatter, not from the file's
                // modification time.
                String createDate = DateFormatter.formatFileDate(f.getName());

                fileBrowser.setFileName(f.getName());
                fileBrowser.setFilePath(f.getPath());
                fileBrowser.setThumbPath(thumbPathOf(f.getPath()));
                fileBrowser.setFileSize(f.length());
                fileBrowser.setCreateTime(createDate);

                fileBrowsers.add(fileBrowser);
            }
        }

        keepImages(fileBrowsers);
        Collections.sort(fileBrowsers);

        return fileBrowsers;
    }

    /**
     * Same scan as listImages but with the video suffix filter and keepVideos.
     */
    @Override
    public ArrayList<FileBrowser> listVideos(String rootPath) {
        ArrayList<FileBrowser> fileBrowsers = new ArrayList<>();

        File dir = new File(rootPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        if (dir == null) return fileBrowsers;
        if (dir.listFiles(new VideoNameFilter()) == null) return fileBrowsers;

        if (dir.listFiles(new VideoNameFilter()).length > 0) {
            for (File f : dir.listFiles(new VideoNameFilter())) {

                String createDate = DateFormatter.formatFileDate(f.getName());

                FileBrowser fileBrowser = new FileBrowser();
                fileBrowser.setFileName(f.getName());
                fileBrowser.setFilePath(f.getPath());
                fileBrowser.setThumbPath(thumbPathOf(f.getPath()));
                fileBrowser.setFileSize(f.length());
                fileBrowser.setCreateTime(createDate);

                fileBrowsers.add(fileBrowser);
            }
        }

        keepVideos(fileBrowsers);
        Collections.sort(fileBrowsers);

        return fileBrowsers;
    }

    /**
     * Lists images and videos together with the media filter. Unlike the typed listings, it
     * applies no second suffix pass and sets a download status.
     */
    @Override
    public ArrayList<FileBrowser> listAll(String rootPath) {
        ArrayList<FileBrowser> fileBrowsers = new ArrayList<>();

        File dir = new File(rootPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        if (dir == null) return fileBrowsers;
        dir.listFiles();
        if (dir.listFiles(new MediaNameFilter()) == null) return fileBrowsers;

        if (dir.listFiles(new MediaNameFilter()).length > 0) {
            for (File f : dir.listFiles(new MediaNameFilter())) {
                FileBrowser fileBrowser = new FileBrowser();
                String createDate = DateFormatter.formatFileDate(f.getName());

                fileBrowser.setFileName(f.getName());
                fileBrowser.setFilePath(f.getPath());
                fileBrowser.setThumbPath(thumbPathOf(f.getPath()));
                fileBrowser.setCreateTime(createDate);
                // Only listAll sets download status 1; listImages and listVideos leave that field
                // untouched.
                fileBrowser.setDownload_status(1);
                fileBrowser.setFileSize(f.length());

                fileBrowsers.add(fileBrowser);
            }
        }

        Collections.sort(fileBrowsers);

        return fileBrowsers;
    }

    /**
     * Unions the given list with every media file under ROOT_DIR_COPY. The returned list is in
     * HashSet iteration order and may hold both images and videos, since listAll uses the media
     * filter.
     */
    public ArrayList<FileBrowser> mergeWithImages(ArrayList<FileBrowser> imagesList) {

        ArrayList<FileBrowser> roots = listAll(AppConfig2.ROOT_DIR_COPY);

        // The HashSet drops any entry that FileBrowser's equals and hashCode match against one
        // already added, so a file present in both lists appears once.
        Set<FileBrowser> all = new HashSet<>();
        all.addAll(imagesList);
        all.addAll(roots);
        ArrayList<FileBrowser> result = new ArrayList<>(all);

        return result;
    }

    /**
     * Unions the given list with the media under EVENT_DIR, drops non-video names from the union,
     * then sorts.
     */
    public ArrayList<FileBrowser> mergeWithVideos(ArrayList<FileBrowser> videosList) {

        ArrayList<FileBrowser> events = listAll(AppConfig2.EVENT_DIR);

        Set<FileBrowser> all = new HashSet<>();
        all.addAll(videosList);
        all.addAll(events);
        ArrayList<FileBrowser> result = new ArrayList<>(all);

        keepVideos(result);

        Collections.sort(result);
        return result;
    }

    /**
     * Unions the given list with the media under CYCLE_DIR, keeps only video names and sorts.
     */
    public ArrayList<FileBrowser> mergeWithAll(ArrayList<FileBrowser> cycleList) {

        ArrayList<FileBrowser> all = listAll(AppConfig2.CYCLE_DIR);

        Set<FileBrowser> set0 = new HashSet<>();
        set0.addAll(cycleList);
        set0.addAll(all);
        ArrayList<FileBrowser> result = new ArrayList<>(set0);

        keepVideos(result);

        Collections.sort(result);
        return result;
    }

    /**
     * Unions two caller lists without any directory scan, keeps video names only, and sorts.
     */
    public ArrayList<FileBrowser> mergeSorted(ArrayList<FileBrowser> list1, ArrayList<FileBrowser> list2) {

        Set<FileBrowser> set = new HashSet<>();
        set.addAll(list1);
        set.addAll(list2);
        ArrayList<FileBrowser> result = new ArrayList<>(set);

        keepVideos(result);

        Collections.sort(result);
        return result;
    }

    /**
     * Same as mergeWithVideos but scans SHARE_VIDEO_DIR.
     */
    public ArrayList<FileBrowser> mergeWithStarred(ArrayList<FileBrowser> videos) {
        ArrayList<FileBrowser> all = listAll(AppConfig2.SHARE_VIDEO_DIR);

        Set<FileBrowser> set0 = new HashSet<>();
        set0.addAll(videos);
        set0.addAll(all);
        ArrayList<FileBrowser> result = new ArrayList<>(set0);

        keepVideos(result);

        Collections.sort(result);
        return result;
    }

    /**
     * Unions the given list with the media under SHARE_PIC_DIR and, unlike the other merges, keeps
     * image names only.
     */
    public ArrayList<FileBrowser> mergeWithRecent(ArrayList<FileBrowser> images) {
        ArrayList<FileBrowser> all = listAll(AppConfig2.SHARE_PIC_DIR);

        Set<FileBrowser> set0 = new HashSet<>();
        set0.addAll(images);
        set0.addAll(all);
        ArrayList<FileBrowser> result = new ArrayList<>(set0);

        keepImages(result);

        Collections.sort(result);
        return result;
    }

    /**
     * Appends files to listItems grouped by short date: for dates A, A, B the output is Title(A),
     * f1, f2, Title(B), f3. A header is added whenever a file's short date differs from the
     * previous one, so grouping relies on the sort putting equal dates next to each other.
     */
    public void appendGrouped(ArrayList<FileBrowser> files, ArrayList<ListItem> listItems) {
        // A null or empty list adds nothing, not even a header.
        if (files == null || files.isEmpty()) return;
        String title = "";
        // Sorts the caller's list in place, so the caller sees the new order afterwards.
        Collections.sort(files);
        for (FileBrowser fb : files) {
            if (!title.equals(fb.getShortDate())) {
                listItems.add(new TitleItem(fb.getShortDate()));
            }
            title = fb.getShortDate();
            // Mutates the caller's FileBrowser objects: each one appended gets itemType 2.
            fb.itemType = 2;
            listItems.add(fb);
        }
    }

    /**
     * Same grouping as appendGrouped, applied to the union of local and remote files, so a file
     * found in both is listed once.
     */
    public void appendMergedGrouped(ArrayList<FileBrowser> localFiles, ArrayList<FileBrowser> remoteFiles,
                                    ArrayList<ListItem> listItems) {
        String key = "";
        Set<FileBrowser> merged = new HashSet<>();
        merged.addAll(localFiles);
        merged.addAll(remoteFiles);
        ArrayList<FileBrowser> files = new ArrayList<>(merged);
        if (files == null || files.isEmpty()) return;
        // The sort is needed here because the union comes out of a HashSet in no set order.
        Collections.sort(files);
        for (FileBrowser fb : files) {
            if (!key.equals(fb.getShortDate())) {
                listItems.add(new TitleItem(fb.getShortDate()));
            }
            key = fb.getShortDate();
            fb.itemType = 2;
            listItems.add(fb);
        }
    }

    /**
     * Keeps only the FileBrowser rows in their list order, dropping TitleItem headers and any
     * other ListItem type.
     */
    public ArrayList<FileBrowser> extractFileBrowsers(ArrayList<ListItem> listItems) {
        ArrayList<FileBrowser> result = new ArrayList<>();
        for (int i = 0; i < listItems.size(); i++) {
            ListItem item = listItems.get(i);
            if (item instanceof FileBrowser) {
                result.add((FileBrowser) item);
            }
        }
        return result;
    }

    /**
     * fileType 1 scans images and 2 scans videos. Any other value leaves files null and returns
     * without adding anything.
     */
    public void loadGrouped(String rootPath, int fileType, ArrayList<ListItem> listItems) {
        String key = "";
        List<FileBrowser> files = null;
        if (fileType == 1) {
            files = LocalFileProvider.getInstance().listImages(rootPath);
        } else if (fileType == 2) {
            files = LocalFileProvider.getInstance().listVideos(rootPath);
        }
        if (files == null || files.isEmpty()) return;
        Collections.sort(files);
        for (FileBrowser fb : files) {
            if (!key.equals(fb.getShortDate())) {
                listItems.add(new TitleItem(fb.getShortDate()));
            }
            key = fb.getShortDate();
            fb.itemType = 2;
            listItems.add(fb);
        }
    }

    /**
     * Removes in place every non-null entry whose file name lacks an image suffix; null entries
     * stay.
     */
    public void keepImages(List<FileBrowser> browsers) {
        ImageNameFilter allFilter = new ImageNameFilter();
        // Walking from the end keeps indices valid after remove(i). For [a.jpg, b.mp4, c.png],
        // index 2 stays, 1 is removed, and 0 is still at index 0.
        for (int i = browsers.size() - 1; i >= 0; i--) {
            FileBrowser fb = browsers.get(i);
            if (fb == null) continue;
            if (!allFilter.isImageName(fb.getFileName())) {
                browsers.remove(i);
            }
        }
    }

    /**
     * Video counterpart of keepImages, with the same backward walk and null handling.
     */
    public void keepVideos(List<FileBrowser> browsers) {
        VideoNameFilter allFilter = new VideoNameFilter();
        for (int i = browsers.size() - 1; i >= 0; i--) {
            FileBrowser fb = browsers.get(i);
            if (fb == null) continue;
            if (!allFilter.isVideoName(fb.getFileName())) {
                browsers.remove(i);
            }
        }
    }

    /**
     * Treats the entry's file path as a URL. A malformed one is printed and the callback is never
     * called, so the caller gets neither completion nor error.
     */
    @Override
    public void downloadBrowser(FileBrowser fileBrowser, FileCallBack callBack) {
        try {
            URL remoteUrl = new URL(fileBrowser.getFilePath());
            NetHelper.downloadFile(remoteUrl, callBack);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * The URL object only validates the string. A malformed one is printed and no request is sent,
     * so callBack never fires.
     */
    @Override
    public void downloadUrl(String url, FileCallBack callBack) {
        try {
            URL remoteUrl = new URL(url);
            // The "gps_download" tag lets OkHttpUtils cancel this request by tag, and the callback
            // receives the downloaded file.
            OkHttpUtils
                    .get()
                    .url(url)
                    .tag("gps_download")
                    .build()
                    .execute(callBack);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    // 缩略图路径：把扩展名换成 .TMP
    public String thumbPathOf(String file) {
        // Checks .MP4, then .JPG, then .MOV, uppercase only, anywhere in the path: /d/A.MP4 gives
        // /d/A.TMP, while /d/a.mp4 or /d/a.png give null. replace swaps every occurrence of the
        // matched text, not just the final suffix.
        return file.lastIndexOf(".MP4") != -1 ? file.replace(".MP4", ".TMP") : file.lastIndexOf(".JPG") != -1 ? file.replace(".JPG", ".TMP") : file.lastIndexOf(".MOV") != -1 ? file.replace(".MOV", ".TMP") : null;
    }

    // 图片名过滤器
    class ImageNameFilter implements FilenameFilter {

        /**
         * Tests if a specified file should be included in a file list.
         *
         * @param dir  the directory in which the file was found.
         * @param name the name of the file.
         * @return {@code true} if and only if the name should be
         * included in the file list; {@code false} otherwise.
         */
        @Override
        public boolean accept(File dir, String name) {
            // Matching is exact per listed spelling: .jpg and .JPG pass, .Jpg does not. The dir
            // argument is ignored.
            if (TextUtils.isEmpty(name)) return false;

            return name.endsWith(".jpeg") || name.endsWith(".jpg") || name.endsWith(".JPEG") || name.endsWith(".png") || name.endsWith(".PNG") || name.endsWith(".JPG");
        }

        /**
         * Same test as accept without a directory argument; keepImages uses it on names already in
         * a list.
         */
        public boolean isImageName(String name) {
            if (TextUtils.isEmpty(name)) return false;
            return name.endsWith(".jpeg") || name.endsWith(".jpg") || name.endsWith(".JPEG") || name.endsWith(".png") || name.endsWith(".PNG") || name.endsWith(".JPG");
        }

    }

    // 视频名过滤器
    class VideoNameFilter implements FilenameFilter {

        /**
         * Tests if a specified file should be included in a file list.
         *
         * @param dir  the directory in which the file was found.
         * @param name the name of the file.
         * @return {@code true} if and only if the name should be
         * included in the file list; {@code false} otherwise.
         */
        @Override
        public boolean accept(File dir, String name) {
            if (TextUtils.isEmpty(name)) return false;

            // Only lowercase .avi is matched, so .AVI is rejected.
            return name.endsWith(".MOV") || name.endsWith(".mov") || name.endsWith(".MP4") || name.endsWith(".mp4") || name.endsWith(".avi");
        }

        /**
         * Same test as accept, used by keepVideos.
         */
        public boolean isVideoName(String name) {
            if (TextUtils.isEmpty(name)) return false;
            return name.endsWith(".MOV") || name.endsWith(".mov") || name.endsWith(".MP4") || name.endsWith(".mp4") || name.endsWith(".avi");
        }

    }

    // 所有媒体文件过滤器
    class MediaNameFilter implements FilenameFilter {

        /**
         * Tests if a specified file should be included in a file list.
         *
         * @param dir  the directory in which the file was found.
         * @param name the name of the file.
         * @return {@code true} if and only if the name should be
         * included in the file list; {@code false} otherwise.
         */
        @Override
        public boolean accept(File dir, String name) {
            if (TextUtils.isEmpty(name)) return false;

            // The union of the image and video suffixes, with the same case rules.
            return name.endsWith(".MOV") ||
                    name.endsWith(".mov") ||
                    name.endsWith(".MP4") ||
                    name.endsWith(".mp4") ||
                    name.endsWith(".avi") ||
                    name.endsWith(".jpeg") ||
                    name.endsWith(".jpg") ||
                    name.endsWith(".JPEG") ||
                    name.endsWith(".png") ||
                    name.endsWith(".PNG") ||
                    name.endsWith(".JPG");
        }

        /**
         * Same test as accept, without a directory argument.
         */
        public boolean isMediaName(String name) {
            if (TextUtils.isEmpty(name)) return false;
            return name.endsWith(".MOV") ||
                    name.endsWith(".mov") ||
                    name.endsWith(".MP4") ||
                    name.endsWith(".mp4") ||
                    name.endsWith(".avi") ||
                    name.endsWith(".jpeg") ||
                    name.endsWith(".jpg") ||
                    name.endsWith(".JPEG") ||
                    name.endsWith(".png") ||
                    name.endsWith(".PNG") ||
                    name.endsWith(".JPG");
        }

    }


}
