/*
 * Builds absolute file paths for downloads by joining a StorageDirs directory slot (2, 3 or 14)
 * with a file name and extension. The custom download path comes from a stored preference that
 * falls back to slot 2. Each method only computes a path string. None of them creates the file or
 * its directory.
 */
package com.melnodex.child.story.download;

import com.melnodex.base.utils.PreferenceUtils;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.mgr.StorageDirs;

import common.base.io.file.PathUtil;

import java.io.File;

public class DownloadPaths {
    /*
    获取自定义的下载目录，未设置时使用默认下载目录
     */
    public static String getCustomDownloadPath() {
        return PreferenceUtils.getString3("key_custom_download_path", StorageDirs.getDir(2));
    }

    public static String getFilePathInDir(String fileName, String ext) {
        // Slot 3 is preferred and slot 2 is the fallback when slot 3 is null; fileName "a" with
        // ext "mp4" becomes <dir>/a.mp4.
        if (StorageDirs.getDir(3) == null) {
            File file = new File(StorageDirs.getDir(2), fileName + "." + ext);
            return file.getAbsolutePath();
        } else {
            File file = new File(StorageDirs.getDir(3), fileName + "." + ext);
            return file.getAbsolutePath();
        }
    }

    public static String getTempFilePath(String parent, String subFileName) {
        // Unlike getFilePathInDir this uses slot 3 with no fallback; parent "12" with subFileName
        // "part" gives the name tmp_12.part.
        File file = new File(new File(StorageDirs.getDir(3)), "tmp_" + parent + "." + subFileName);
        return file.getAbsolutePath();
    }

    public static String getDownloadFile(String name, String ext) {
        File file = new File(new File(StorageDirs.getDir(2)), name + "." + ext);
        return file.getAbsolutePath();
    }
    public static String getZipFilePath(CommonBean bean){
        // A null bean gives a null path instead of a file name.
        if(bean == null){
            return null;
        }
        // The archive is named after the resource id, so rid 105 maps to 105.zip under slot 14.
        String fileName = bean.mRid+".zip";
        String path = StorageDirs.getDir(14);
        File file = new File(PathUtil.join(path, fileName));
        return file.getAbsolutePath();
    }
}
