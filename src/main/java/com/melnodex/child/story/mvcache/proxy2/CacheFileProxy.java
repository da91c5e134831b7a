/*
 * Writes a streamed media download into one local cache file per current item and reports its
 * progress to a CacheListener. setBeanInfo picks the item and derives the file key.
 * createCacheFile or loadCacheFileToAppend then opens the ".cat" file. appendCacheToFile writes
 * chunks at given offsets. saveFinishCacheFile renames the file to ".mp4", while
 * saveUnfinishCacheFile just closes it and keeps the ".cat" name. All these steps share
 * currentBean, the open file handles, one reused CacheNode and the flags failed, dirty and
 * userBroken, which gate every write until resetState clears them.
 */
package com.melnodex.child.story.mvcache.proxy2;

import android.net.Uri;

import com.melnodex.base.log.AppLog;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.mgr.StorageDirs;
import com.melnodex.child.story.util.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class CacheFileProxy implements CacheProxy {
    /**
     * Compared by reference everywhere, so a different CommonBean object describing the same item
     * is treated as not current and its calls are ignored.
     */
    CommonBean currentBean = null;
    /**
     * Holds the quality string given to setBeanInfo, which is copied into CacheNode.quality on
     * every callback.
     */
    String format = "MP4";

    String fileKey = null;
    String cacheDir = null;
    File cacheFile = null;
    RandomAccessFile accessFile = null;
    FileChannel fileChannel = null;
    CacheListener listener;

    /**
     * Created lazily and reused across items, so fields not overwritten on a later create or load
     * keep the previous item's values.
     */
    CacheNode cacheNode = null;

    /**
     * Once set, appendCacheToFile, saveFinishCacheFile and saveUnfinishCacheFile skip all work
     * until resetState clears it.
     */
    boolean failed = false;// 数据写入失败标识 true: 不能再操作流了, 唯一的办法是恢复
    private boolean dirty = false;// 数据更新后, 需要同步流到文件系
    /**
     * Set by abortCache and cleared only by resetState; while true, create, append and load return
     * at once.
     */
    private boolean userBroken = false;

    public CacheFileProxy(CacheListener listener) {
        this.listener = listener;
        // Paths are built by plain string concatenation with the key and extension, so this
        // directory string must end with a separator.
        cacheDir = StorageDirs.getDir(13);
    }

    // 本地缓存文件是.mp4     or .cat
    private String buildFileKey(CommonBean mv, String quality) {
        // The quality argument is not part of the key: mRid 42 with mFileSize 1000 gives
        // "42-1000", so the file is "42-1000.cat" while in progress and "42-1000.mp4" when
        // finished.
        return mv.mRid + "-" + mv.mFileSize;
    }

    @Override
    public synchronized void createCacheFile(CommonBean mv, byte[] data, long contentLength, long beginPos) {
        if (userBroken) {
            AppLog.info("HttpGetProxy", "createCacheFile-failed->but userBreakCacheFile is true");
            return;
        }

        // A handle left open from an earlier create or load is saved and closed first, so that two
        // RandomAccessFile instances never point at the same file.
        if (accessFile != null) {
            AppLog.info("HttpGetProxy", "createCacheFile--->has unfinish file--->save old file");
            saveUnfinishCacheFile(mv);
            if (mv != null && mv == currentBean) {
                closeStreams();
            }
        }

        if (mv != null && mv == currentBean) {
            cacheFile = new File(cacheDir + fileKey + EXT_UNFINISH);

            AppLog.info("HttpGetProxy", "cache file path:" + cacheDir + fileKey + EXT_UNFINISH);
            try {
                AppLog.info("HttpGetProxy", "is cacheing file exist:" + cacheFile.exists());
                // Writing past the current end would leave a gap of unwritten bytes. With a
                // 100-byte file, beginPos 150 returns without opening anything, while beginPos 100
                // appends and beginPos 40 overwrites from byte 40.
                if (beginPos > cacheFile.length()) {
                    // 此时, 如果写入数据, 会导到数据出错
                    AppLog.info("HttpGetProxy",
                            "beginpos:" + beginPos + ",filesize:" + cacheFile.length() + ", so just return, do not append data");
                    return;
                }
                AppLog.info("HttpGetProxy", "set write file pointer to beginPos:" + beginPos);
                accessFile = new RandomAccessFile(cacheFile, "rw");
                fileChannel = accessFile.getChannel();

                if (data != null) {
                    // Opening in "rw" mode keeps the existing bytes, so positioning here resumes
                    // or overwrites inside the old partial file instead of truncating it.
                    fileChannel.position(beginPos);
                    dirty = true;
                    fileChannel.write(ByteBuffer.wrap(data));
                    AppLog.info("HttpGetProxy", "createCacheFile--->firstdata--->" + data.length);
                }

                if (listener != null) {
                    if (cacheNode == null)
                        cacheNode = new CacheNode();

                    cacheNode.cacheFile = cacheFile.getAbsolutePath();
                    cacheNode.cacheId = currentBean.mRid;
                    // Records only the length of the first chunk, not the file length, even when
                    // an existing partial file is reused.
                    cacheNode.cacheFileSize = (data != null ? data.length : 0);
                    cacheNode.urlContentSize = contentLength;
                    cacheNode.quality = format;

                    listener.onCacheCreated(cacheNode);
                }
            } catch (final Exception e2) {
                AppLog.info("HttpGetProxy", "createCacheFile --------e2-----IOException-----");
                // Marking failure stops later appends and saves, and the partial file is deleted
                // below, so the next attempt starts from an empty file.
                failed = true;
                if (listener != null) {
                    if (cacheNode == null)
                        cacheNode = new CacheNode();

                    cacheNode.cacheId = currentBean.mRid;
                    cacheNode.quality = format;

                    listener.onCacheError(cacheNode, e2);
                }

                accessFile = null;
                try {
                    if (cacheFile != null)
                        cacheFile.delete();
                } catch (Exception ignored) {
                }

                cacheFile = null;
            }
        } else {
            AppLog.info("HttpGetProxy", "createCacheFile--->mv=" + mv + "--->is curMv:" + (mv == currentBean));
        }
    }

    @Override
    public synchronized File getCacheFile(CommonBean mv) {
        // Returns only the in-progress ".cat" file of the current item, and null once it has been
        // renamed to ".mp4".
        if (mv != null && mv == currentBean && fileKey != null) {
            File f = new File(cacheDir + fileKey + EXT_UNFINISH);
            if (f.exists()) {
                return f;
            }
        }
        return null;
    }

    /**
     * 完成的文件
     */
    @Override
    public synchronized void saveFinishCacheFile(CommonBean mv) {
        // The file is renamed only if a write happened since it was opened, none has failed and a
        // handle is still open. Otherwise only a log line is written.
        if (!failed && dirty && mv != null && mv == currentBean && accessFile != null && cacheFile != null) {
            try {
                fileChannel.close();
                accessFile.close();
                accessFile = null;
                fileChannel = null;
                dirty = false;
                AppLog.info("HttpGetProxy", "saveFinishCacheFile-->save file:" + cacheFile.length());
                Thread.sleep(0);
                File toFile = new File(cacheDir + fileKey + EXT_FINISH);

                // The handles are closed before the rename so that no open stream still refers to
                // the ".cat" file.
                cacheFile.renameTo(toFile);
                AppLog.info("HttpGetProxy", "saveFinishCacheFile-->rename file:" + toFile.getName());
                if (listener != null && cacheNode != null) {
                    // After the rename, the finished file's length is used for both the expected
                    // size and the cached size, so any progress computed from this node reads 100.
                    cacheNode.urlContentSize = toFile.length();
                    cacheNode.cacheFileSize = toFile.length();
                    cacheNode.cacheFile = toFile.getAbsolutePath();
                    listener.onCacheSaved(cacheNode);
                }
            } catch (final Exception e) {
                AppLog.info("HttpGetProxy", "###e###saveFinishCacheFile##IOException####" + e.getMessage());
            }
        } else {
            AppLog.info("HttpGetProxy", "----saveFinishCacheFile++failed-----modifyFlag:" + dirty + "-->mv is cur:"
                    + (mv == currentBean) + "--->stream is " + accessFile);
        }
    }

    @Override
    public String exportFinishedFile() {
        // Copies the finished file of the last selected key into the directory that StorageDirs
        // gives for 2. The source is deleted only when the copy succeeds, and null is returned if
        // the file is missing or the copy fails.
        File srcFile = new File(cacheDir + fileKey + EXT_FINISH);
        if (!srcFile.exists()) {
            return null;
        }
        File desFile = new File(StorageDirs.getDir(2) + fileKey + EXT_FINISH);
        if (FileUtils.copyFile(srcFile, desFile)) {
            srcFile.delete();
            return desFile.getAbsolutePath();
        }
        return null;
    }


    @Override
    public synchronized boolean hasCacheFile(CommonBean mv) {
        if (mv == null || mv != currentBean || fileKey == null) {
            return false;
        }

        File file = new File(cacheDir + fileKey + EXT_UNFINISH);
        if (file.exists()) {
            return true;
        }
        return false;
    }

    @Override
    public Uri getFinishedUri() {
        if (fileKey != null) {
            File f = new File(cacheDir + fileKey + EXT_FINISH);
            if (f.exists()) {
                long length = f.length();
                // A file of 1024 bytes or less is deleted and treated as absent: 1024 bytes gives
                // null and removes the file, 1025 bytes gives its Uri.
                if (length > 1024) {
                    return Uri.fromFile(f);
                } else {
                    f.delete();
                }
            }
        }
        return null;
    }

    /**
     * 未完成文件
     */
    @Override
    public Uri getCacheUri() {
        if (fileKey != null) {
            File f = new File(cacheDir + fileKey + EXT_UNFINISH);
            if (f.exists()) {
                long length = f.length();
                if (length > 1024) {
                    return Uri.fromFile(f);
                } else {
                    // Applies the same 1024-byte rule to the in-progress file, so a tiny ".cat" is
                    // discarded rather than played.
                    f.delete();
                }
            }
        }
        return null;
    }

    @Override
    public void reset() {
        // The listener is dropped before saving, so no onCacheSaved is delivered for this reset,
        // and later callbacks go nowhere until a new proxy is built.
        listener = null;
        saveUnfinishCacheFile(currentBean);
        currentBean = null;
    }

    @Override
    public synchronized void appendCacheToFile(CommonBean mv, byte[] data, int realSize, long beginPos) {
        if (userBroken) {
            AppLog.info("HttpGetProxy", "appendCacheToFile-failed->but userBreakCacheFile is true");
            return;
        }
        if (!failed && mv != null && mv == currentBean && fileKey != null && accessFile != null) {
            try {
                dirty = true;
                // dirty is set before this check, so a rejected write still lets a later save
                // close and report the file.
                if (beginPos > cacheFile.length()) {
                    AppLog.info("HttpGetProxy",
                            "appendCacheToFile-failed->beginpos:" + beginPos + ",filelength:" + cacheFile.length());
                    // 此时, 如果写入数据, 会导到数据出错
                    return;
                }
                fileChannel.position(beginPos);
                // Only the first realSize bytes of the buffer are valid. A larger buffer is
                // trimmed into a new array before writing, and the channel position advances past
                // the written bytes.
                if (data.length == realSize) {
                    fileChannel.write(ByteBuffer.wrap(data));
                } else {
                    byte[] realData = new byte[realSize];
                    System.arraycopy(data, 0, realData, 0, realSize);
                    fileChannel.write(ByteBuffer.wrap(realData));

                }

                if (listener != null) {
                    cacheNode.cacheFileSize = cacheFile.length();
                    // Progress is the whole file length against the expected content length, so
                    // bytes overwritten inside the file do not raise the percentage.
                    listener.onCacheProgress(cacheNode, calcPercent(cacheFile.length(), cacheNode.urlContentSize));
                }

            } catch (final IOException e) {

                if (listener != null && cacheNode != null) {
                    cacheNode.cacheId = currentBean.mRid;
                    cacheNode.quality = format;
                    listener.onCacheError(cacheNode, e);
                }
                AppLog.info("HttpGetProxy", "---3-------------------appendCacheToFile:" + e.getMessage());
                failed = true;

            }
        }

    }

    @Override
    public synchronized void loadCacheFileToAppend(CommonBean mv, int retCode, long contentlen) {
        if (userBroken) {
            AppLog.info("HttpGetProxy", "loadCacheFileToAppend-failed->but userBreakCacheFile is true");
            return;
        }

        if (mv == null || mv != currentBean) {
            return;
        }

        // Reopens an existing partial file for the current item. A missing file only logs retCode
        // and leaves the handles unset, so the following appends are ignored until createCacheFile
        // opens one.
        cacheFile = new File(cacheDir + fileKey + EXT_UNFINISH);

        if (cacheFile.exists()) {
            try {
                accessFile = new RandomAccessFile(cacheFile, "rw");
                fileChannel = accessFile.getChannel();
                AppLog.info("HttpGetProxy", "loadCacheFileToAppend-->old file size:" + cacheFile.length());

                if (listener != null) {
                    if (cacheNode == null)
                        cacheNode = new CacheNode();

                    cacheNode.cacheFile = cacheFile.getAbsolutePath();
                    cacheNode.cacheId = currentBean.mRid;
                    cacheNode.cacheFileSize = cacheFile.length();
                    cacheNode.urlContentSize = contentlen;
                    cacheNode.quality = format;

                    // The caller gets the existing length so that it can request the rest of the
                    // content starting from that offset.
                    listener.onCacheLoaded(cacheNode, cacheFile.length());
                }

            } catch (final FileNotFoundException e) {

                AppLog.info("HttpGetProxy", "---3-------------------loadCacheFileToAppend:---ex->" + e.getMessage());

                failed = true;
                accessFile = null;
                cacheFile = null;

            }

        } else {
            AppLog.info("HttpGetProxy", "---2-------------------loadCacheFileToAppend:--not exists-->" + retCode);
        }
    }

    /**
     * 取消缓存文件，重启新文件需要重新 setBeanInfo
     */
    @Override
    public synchronized void saveUnfinishCacheFile(CommonBean mv) {
        // Unlike saveFinishCacheFile, this keeps the ".cat" name, so loadCacheFileToAppend can
        // resume the file later.
        if (!failed && dirty && mv != null && mv == currentBean && accessFile != null) {
            try {
                fileChannel.close();
                accessFile.close();
                accessFile = null;
                fileChannel = null;
                dirty = false;

                AppLog.info("HttpGetProxy", "saveUnfinishCacheFile-->save file:" + cacheFile.length());

                if (listener != null) {
                    cacheNode.cacheFileSize = cacheFile.length();
                    listener.onCacheSaved(cacheNode);
                }
                // Clearing cacheFile means appendCacheToFile must not run again before a new
                // create or load reopens the file.
                cacheFile = null;

            } catch (final Exception e) {
                AppLog.info("HttpGetProxy", "++e+saveUnfinishCacheFile+++:" + e.getMessage());
            }
        } else {
            AppLog.info("HttpGetProxy", "++3+saveUnfinishCacheFile++failed++++modifyFlag:" + dirty + "-->mv is cur:"
                    + (mv == currentBean) + "--->stream is " + accessFile);
        }
    }

    @Override
    public void setBeanInfo(CommonBean bean, String quality) {
        // The previous item's open file is saved before it is switched out. The handles are then
        // closed and dropped even if that save was skipped.
        if (currentBean != null) {
            AppLog.info("HttpGetProxy", "setMvInfo");
            saveUnfinishCacheFile(currentBean);
            closeStreams();
            cacheFile = null;
            currentBean = null;
        }

        currentBean = bean;
        format = quality;
        if (currentBean != null) {
            fileKey = buildFileKey(currentBean, quality);
        }
    }

    @Override
    public void abortCache() {
        // The flag is set before the listener is notified, so any callback that re-enters create,
        // append or load is refused.
        userBroken = true;
        if (listener != null) {
            listener.onCacheAborted(cacheNode);
        }
        // dirty is cleared after saveUnfinishCacheFile is called. That method requires dirty to
        // close the stream.
        if (dirty) {
            saveUnfinishCacheFile(currentBean);
            dirty = false;
        }
    }

    @Override
    public void resetState(boolean resetall) {
        // With false, only the three flags are cleared and the current item and open handles stay
        // in use. With true, the item and file references are also dropped.
        if (resetall) {
            currentBean = null;
            accessFile = null;
            cacheFile = null;
        }
        dirty = false;
        userBroken = false;
        failed = false;
    }

    private void closeStreams() {
        try {
            if (fileChannel != null)
                fileChannel.close();
        } catch (IOException ignored) {
        }
        try {
            if (accessFile != null)
                accessFile.close();
        } catch (IOException ignored) {
        }
        fileChannel = null;
        accessFile = null;
    }

    // 计算缓存进度的百分比
    private int calcPercent(long curlen, long total) {
        // Example: curlen 512 and total 2048 give 0.25 × 100 = 25, and the cast truncates, so 2047
        // of 2048 bytes gives 99.
        return (int) (((float) curlen * 1.0f / total * 1.0f) * 100f);
    }
}
