/*
 * Base record for a playable audio or video file, with subclasses choosing the MediaType;
 * toCommonBean projects it onto a CommonBean.
 */
package com.melnodex.child.story.data;

public abstract class DuoMedia {
    public String name = "";
    public String author = "";
    public int duration = 0;
    public String filePath = "";
    public String localUrl = "";
    public int fileSize;
    public int downloadState = 0;
    public int playCount = 0;
    public String snapshot;
    public String thumbUrl;
    public SrcType srcType = SrcType.Local;
    public String localPath = "";
    public int index = 0;
    public String sourceId = "";
    public String extra = "";

    public enum SrcType {
        Original, Local
    }

    public enum MediaType {
        Audio, Video
    }

    public abstract MediaType getMediaType();

    /**
     * Copies name, duration, snapshot and filePath (used as both mFilePath and mUrl), and sets the
     * fixed values 1 and 100 for mDownload and mDlProgress. Author, index and the other fields are
     * not carried over.
     */
    public CommonBean toCommonBean() {
        CommonBean bean = new CommonBean();
        bean.mName = name;
        bean.mDuration = duration;
        bean.mDownload = 1;
        bean.mDlProgress = 100;
        bean.mFilePath = bean.mUrl = filePath;
        bean.mSnapshot = snapshot;
        return bean;
    }
}
