/*
 * Empties the app's cache directories and reports how much was removed. clearCache gathers three
 * directories and runs clearDirectory on each. It then adds up the per-directory byte and file
 * counts returned in CleanResult and builds the result text with formatSize.
 */
package com.melnodex.child.story.util;

import android.content.Context;

import com.melnodex.child.story.data.mgr.StorageDirs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import common.base.io.file.PathUtil;

public class CacheCleaner {


	// 删除缓存目录下的文件（不含子目录），返回清理结果的提示
	public static String clearCache(Context context){
		List<File> dirList = new ArrayList<>();
		dirList.add(new File(StorageDirs.getDir(3)));
		dirList.add(new File(StorageDirs.getDir(11)));
		// HTTP_CACHE needs its own entry because clearDirectory deletes only plain files and skips
		// subdirectories.
		dirList.add(new File(PathUtil.join(new String[] { StorageDirs.getDir(11), "HTTP_CACHE" })));

		List<CleanResult> results = new ArrayList<>();
		for(File dir : dirList){
			results.add(clearDirectory(dir));
		}
		long totalBytes = 0;
		int fileCount = 0;
		for(CleanResult r: results){
			totalBytes += r.bytes;
			fileCount += r.fileCount;
		}
		
		return "" + fileCount + "个文件,为您清理" + formatSize(totalBytes) + "";
	}
	
	private static CleanResult clearDirectory(File dir){
		CleanResult result = new CleanResult();
		if(dir == null){
			return result;
		}
		// listFiles gives null for a missing or unreadable directory; both that and an empty
		// listing return the zeroed result.
		File[] files = dir.listFiles();
		if(files == null || files.length == 0){
			return result;
		}
		for(File f: files){
			if(!f.isDirectory()){
				// The size is read before delete(), since length() reports 0 once the file is
				// gone.
				result.bytes += f.length();
				result.fileCount += 1;
				f.delete();
			}
		}
		return result;
	}

	
	static class CleanResult {
		public long bytes;
		public int fileCount;
	}
		
	public static String formatSize(long sizeBytes) {
		// Bytes to megabytes: 5242880 / 1048576 = 5.0.
		double mb = (double) sizeBytes / (1024 * 1024);
		return String.format(Locale.getDefault(), "", mb) + "";
	}
	
	public static String formatSizeWithCount(long bytes, int count){
		// Multiplies before dividing by 1024*1024*100: 1048576 bytes with count 100 gives 1.0.
		double mb = (double)(bytes*count)/(1024*1024*100);
		return String.format(Locale.getDefault(), "", mb) + "" + formatSize(bytes);
	}
	
}
