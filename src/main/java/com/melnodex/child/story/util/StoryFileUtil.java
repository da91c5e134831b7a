/*
 * Builds download file paths for a CommonBean and checks whether a cached copy already exists.
 * getDownloadPath and getDownloadSuffix switch on whether video caching is enabled. getFileId
 * supplies the name part from the bean's mRid, with a fallback to the video URL, and isDownloaded
 * probes fixed candidate locations.
 */
package com.melnodex.child.story.util;

import android.text.TextUtils;

import com.melnodex.child.story.AppEnvironment;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.mgr.StorageDirs;
import com.melnodex.child.story.download.DownloadPaths;

import java.io.File;

public class StoryFileUtil {

	/**
	 * 下载后缀
	 */
	public static String getDownloadSuffix() {
		return AppEnvironment.isVideoCacheEnabled() ? ".mp4.download" : "";
	}

	public static String getDownloadPath(CommonBean bean) {
		if (AppEnvironment.isVideoCacheEnabled())
			return StorageDirs.getDir(13)
					+ getFileId(bean) + "-0.mp4.download";
		else
			return StorageDirs.getDir(13)
					+ getFileId(bean) + "";
	}

	/**
	 * Checks three candidate files in order: the download file keyed by mRid directly followed by
	 * mFileSize (mRid 12 and size 3456 give 123456), then the one keyed by mRid alone, then
	 * mRid-mFileSize in the video directory. A candidate counts only if it exists and is over 1024
	 * bytes, so a file of 1024 bytes or less does not count.
	 */
	public static boolean isDownloaded(CommonBean bean){
		//优先查看是否存在下载的缓存文件
		File rObj = new File(
				DownloadPaths.getDownloadFile(bean.mRid + ""
					+ bean.mFileSize, ""));
		if (rObj.exists() && rObj.length() > 1024) {
			return true;
		}
		
		//是否存在没有带文件长度的缓存
		rObj = new File(
				DownloadPaths.getDownloadFile(bean.mRid + "", ""));
		if (rObj.exists() && rObj.length() > 1024) {
			return  true;
		}
		
		
		//视频目录中带文件长度的缓存文件
		rObj = new File(
				StorageDirs.getDir(13) + bean.mRid
						+ "-" + bean.mFileSize + "");
		if (rObj.exists() && rObj.length() > 1024) {
			return true;
		} else {
			return  false;
		}
	}

	/**
	 * 从资源中提取
	 */
	public static String getFileId(CommonBean object) {
		// A null bean gives an empty id.
		if (object == null)
			return "";
		String id = object.mRid + "";
		if (TextUtils.isEmpty(id))
			id = getFileNameFromUrl(object.getVideoUrl());
		return id;
	}

	/**
	 * 从资源中提取
	 */
	public static String getFileNameFromUrl(String qUrl) {
		if (TextUtils.isEmpty(qUrl))
			return "";
		String name = "";
		try {
			int i = qUrl.lastIndexOf('.');
			int j = qUrl.lastIndexOf('/');
			if (j == -1)
				return name;
			if (i > j) {
				name = qUrl.substring(j + 1, i);
			}
		} catch (Exception e) {

		}
		return name;
	}

}
