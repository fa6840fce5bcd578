/*
 * Holds one media file's listing data for display: name, path, size, thumbnail, GPS, download and
 * delete state, and video format. Instances sort newest first by their createTime string, which
 * compareTo and getShortDate fill in when empty, from the file name or else from the current time.
 * Equality and hashing use only fileName. equals also copies path, thumbnail, download status and
 * a missing format between the two matched objects, so comparing two entries changes them.
 */
package dvr.vallator.com.ait_wifi_lib.bean;

import android.text.TextUtils;

import dvr.vallator.com.ait_wifi_lib.util.DateFormatter;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileBrowser extends ListItem implements Serializable, Comparable<FileBrowser> {
    /**
     * Only a fallback: it formats the current time as zero-padded year-month-day
     * hour:minute:second text, so lexical order matches time order.
     */
    private  static final SimpleDateFormat dateFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");

    public String fileName;
    public String filePath;
    /**
     * Recomputed by setFileSize; it stays null when the size is zero or less.
     */
    public String sSize;//文件尺寸
    public long fileSize;
    public String thumbPath;//缩略图路径
    public String gpsInfoPath;//GPS信息路径
    public String gpsInfo;//GPS信息
    public String fileAttr;//文件属性
    public String fileType;//文件类型
    public String localTime;//本地时间
    public String createTime;//创建时间，用于排序
    public int downLoadStatus;//下载状态
    public int delectStatus;//删除状态
    public boolean showSelector=false;
    public boolean selector;
    public boolean isSelected;
    public int progress = 0;
    public boolean isDownloading = false;
    public boolean isWaitForDownload = false;
    public boolean hadThumbnail = false;
    public int downloadTryTimes = 0;
    /**
     * May stay null, and then getVideoRatio and getVideoTimeLength return null. FileFormat is an
     * inner class, so creating one needs an existing FileBrowser.
     */
    FileFormat mFileFormat;


    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }


    public String getGpsInfoPath() {
        return gpsInfoPath;
    }

    public void setGpsInfoPath(String gpsInfoPath) {
        this.gpsInfoPath = gpsInfoPath;
    }

    public String getGpsInfo() {
        return gpsInfo;
    }

    public void setGpsInfo(String gpsInfo) {
        this.gpsInfo = gpsInfo;
    }


    public int getDownload_status() {
        return downLoadStatus;
    }

    public void setDownload_status(int download_status) {
        this.downLoadStatus = download_status;
    }

    public int getDelect_status() {
        return delectStatus;
    }

    public void setDelect_status(int delect_status) {
        this.delectStatus = delect_status;
    }

    public FileFormat getmFileFormat() {
        return mFileFormat;
    }

    public void setmFileFormat(FileFormat mFileFormat) {
        this.mFileFormat = mFileFormat;
    }

    public FileBrowser() {
    }

    public FileBrowser(String filePath, String createTime, String fileName) {
        super();
        this.fileName = fileName;
        this.createTime = createTime;
        this.filePath = filePath;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getLocalTime() {
        return localTime;
    }

    public void setLocalTime(String localTime) {
        this.localTime = localTime;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
        // Keeps sSize in step with fileSize; writing the public field directly skips this.
        sSize = getVideoSize();
    }

    public String getFileAttr() {
        return fileAttr;
    }

    public void setFileAttr(String fileAttr) {
        this.fileAttr = fileAttr;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    @Override
    public String toString() {
        return "id:" + filePath + ",name:" + thumbPath + " ";
    }

    public String getVideoRatio() {
        return mFileFormat != null ? mFileFormat.ratio : null;
    }

    public String getVideoTimeLength() {
        // Truncates toward zero: an fTime of 12.9 gives "12s".
        return mFileFormat != null ? (int)(mFileFormat.fTime) + "s" : null;
    }
    /**
     * Written only by FileFormat.setfTime on the enclosing object.
     */
    public String sTime;//视频时长

    public String getVideoSize() {
        if(fileSize>0){
            // Megabytes with one decimal: 5,242,880 bytes gives "5.0M". String.format uses the
            // default locale, so the separator may be a comma.
            return String.format("%.1fM",this.fileSize/1024.0/1024);
        }else{
            return null;
        }
    }

    public class FileFormat implements Serializable{
        public String ratio;
        public int fFps;
        public float fTime;

        public String getRatio() {
            return ratio;
        }

        /**
         * Checks the heights in the order 1080, 720, 480, 320 and defaults to 720p, so "1920x1080"
         * gives 1080p and "640x360" gives 720p. A null argument throws NullPointerException.
         */
        public void setRatio(String resition) {
            if (resition.contains("1080")) this.ratio = "1080p";
            else if (resition.contains("720")) this.ratio = "720p";
            else if (resition.contains("480")) this.ratio = "480p";
            else if (resition.contains("320")) this.ratio = "320p";
            else this.ratio = "720p";
        }

        public int getfFps() {
            return fFps;
        }

        public void setfFps(int fFps) {
            this.fFps = fFps;
        }

        public float getfTime() {
            return fTime;
        }

        public void setfTime(float fTime) {
            this.fTime = fTime;
            // Also updates the enclosing FileBrowser's sTime, truncated to whole seconds.
            sTime = (int)(fTime) + "s";
        }
    }

    @Override
    public int compareTo(FileBrowser another) {
        // A null argument sorts after this one.
        if (another == null) return -1;
        // Fills a missing createTime permanently, so sorting changes the elements. When parsing
        // the name fails, the current time is used, which puts that file among the newest.
        if (TextUtils.isEmpty(createTime)) {
            try {
                createTime = DateFormatter.getTimeFromFileName(new File(filePath).getName());
            } catch (Exception e) {
                createTime = dateFormat.format(new Date());
            }
        }
        if (TextUtils.isEmpty(another.createTime)) {
            try {
                another.createTime = DateFormatter.getTimeFromFileName(new File(another.filePath).getName());
            } catch (Exception e) {
                another.createTime = dateFormat.format(new Date());
            }
        }
        // The sign is reversed to give descending order: a later timestamp string sorts first.
        int r = createTime.compareTo(another.createTime);
        if (r > 0) return -1;// 降序排列
        if (r < 0) return 1;
        else return 0;
    }

    public String getShortDate() {
        if (TextUtils.isEmpty(createTime)) {
            try {
                createTime = DateFormatter.getTimeFromFileName(new File(filePath).getName());
            } catch (Exception e) {
                createTime = dateFormat.format(new Date());
            }
        }
        // Returns the text before the first space, the date part of a date-time string; with no
        // space, the whole string comes back.
        String[] splits = createTime.split(" ");
        return splits[0];
    }

    @Override
    public boolean equals(Object obj) {
        // The cast is unchecked: an argument of another type throws ClassCastException, and null
        // throws NullPointerException at getFileName.
        FileBrowser fb = (FileBrowser) obj;
        // On a name match, this object's path, thumbnail and download status overwrite the
        // other's, and a side without a format takes the other's. ArrayList.contains and indexOf
        // call equals on the query object, so they copy the query's values into the matching
        // element.
        if (fileName.equals(fb.getFileName())) {
            fb.setFilePath(this.filePath);
            fb.setThumbPath(thumbPath);
            fb.setDownload_status(downLoadStatus);
            if (fb.mFileFormat != null && this.mFileFormat == null) this.mFileFormat = fb.mFileFormat;
            if (this.mFileFormat != null && fb.mFileFormat == null) fb.mFileFormat = this.mFileFormat;
        }
        return fileName.equals(fb.fileName);
    }

    @Override
    public int hashCode() {
        // Matches equals, which compares only fileName; a null fileName throws here.
        return this.fileName.hashCode();
    }
}
