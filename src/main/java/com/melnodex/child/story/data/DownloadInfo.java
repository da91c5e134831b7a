/*
 * Mutable record of one download: where the file goes, how it is fetched and how far it has
 * progressed. It is filled either through the full constructor or field by field after the
 * no-argument one.
 */
package com.melnodex.child.story.data;

public class DownloadInfo {
    /**
     * 资源ID
     **/
    public int rid;
    public int tableId;
    /**
     * 存放目录
     **/
    public String directory;
    /**
     * 文件名
     **/
    public String name;
    /**
     * 下载状态
     **/
    public int status;
    /**
     * 文件大小
     **/
    public long fileLength;
    /**
     * 已下载长度
     **/
    public long downLength;
    /**
     * 签名
     **/
    public String sig;
    /**
     * 下载进度
     **/
    public int progress;
    /**
     * 文件后缀
     **/
    public String format;
    /**
     * 下载链接
     **/
    public String url;
    /**
     * 下载优先级
     **/
    public int priority;
    /**
     * 下载重试次数
     **/
    public int retries;

    /**
     * Only field given a non-default start value, so it is an empty string rather than null after
     * either constructor.
     */
    public String extra = "";

    /**
     * Arguments run tableId before rid, unlike the field order. File and downloaded lengths arrive
     * as int and widen into the long fields, so this path only carries lengths within the int
     * range.
     */
    public DownloadInfo(int tableId, int rid, String directory, String name,
            int status, int filelength, int downlength, String sig,
            int progress, String format, String url, int priority, int retries) {
        this.tableId = tableId;
        this.rid = rid;
        this.directory = directory;
        this.name = name;
        this.status = status;
        this.fileLength = filelength;
        this.downLength = downlength;
        this.sig = sig;
        this.progress = progress;
        this.format = format;
        this.url = url;
        this.priority = priority;
        this.retries = retries;
    }

    /**
     * Lists rid through progress for logging; url, priority, retries and extra are left out.
     */
    @Override
    public String toString() {
        StringBuilder sbd = new StringBuilder();
        sbd.append("rid = " + rid + "; ");
        sbd.append("tableId = " + tableId + "; ");
        sbd.append("directory = " + directory + "; ");
        sbd.append("name = " + name + "; ");
        sbd.append("status = " + status + "; ");
        sbd.append("filelength = " + fileLength + "; ");
        sbd.append("downlength = " + downLength + "; ");
        sbd.append("sig = " + sig + "; ");
        sbd.append("format = " + format + "; ");
        sbd.append("progress = " + progress + ";");
        return sbd.toString();
    }

    public DownloadInfo() {
    }
}
