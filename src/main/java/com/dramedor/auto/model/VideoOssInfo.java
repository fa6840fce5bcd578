/*
 * Plain video record: local, object-key and URL fields for the video and its snapshot, with
 * directories preset.
 */
package com.dramedor.auto.model;

public class VideoOssInfo {
    public String videoPath;
    public String videoSnapshotPath;
    public String videoObjectKey;
    public String videoSnapshotObjectKey;

    public String snapshotDir = "video_snapshot";
    public String videoDir = "video";


    public String ossVideoUrl;
    public String ossVideoSnapshotUrl;

}
