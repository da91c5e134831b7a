/*
 * Downloads one item's play URL into a local cache file, resuming from the file's existing length
 * with an HTTP Range request. It reports progress to a Handler as messages carrying the item's rid
 * as arg2: code 134217729 carries the total size, 134217730 the bytes so far, and 134217731 a
 * failure with its reason in obj. startDownloadAsync runs doDownload2 on a new thread. If that
 * fails while the network is connected, it swaps the URL for a redirect and tries once more.
 * cancel() clears the flag that the read loop checks on each pass.
 */
package com.melnodex.child.story.media;

import android.os.Handler;

import com.melnodex.base.log.AppLog;
import com.melnodex.child.story.base.analysis.UserActionTracker;
import com.melnodex.child.story.base.network.ApiUrls;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.mgr.CtccProxyConfig;
import com.melnodex.child.story.util.AppConstants;
import com.melnodex.child.story.util.NetworkStateUtil;

import framework.core.common.utils.StringUtils;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class PlayDownloader {
	private static final String TAG = "PlayDownloader";

	private boolean downloading;

	private String url;
	private long fileSize;
	private Handler handler;
	private int rid;
	private long downloadedBytes = 0;
	private CommonBean bean;
	private final String filePath;
	/**
	 * Read once in the constructor and 0 when the file is absent. A retry therefore resumes from
	 * the same offset.
	 */
	private long cachedLength;
	private boolean markDownloadedOnFinish = false;

	/**
	 * @param filePath cache file the data is written to
	 * @param handler receives progress and failure messages
	 * @param bean item to download
	 * @param markDownloadedOnFinish mark the bean as downloaded when complete
	 */
	public PlayDownloader(String filePath, Handler handler, CommonBean bean,
						  boolean markDownloadedOnFinish) {
		AppLog.debug(TAG, "PlayDownloader()");
		this.url = bean.getPlayUrl();
		this.filePath = filePath;
		this.fileSize = bean.mFileSize;
		this.handler = handler;
		this.rid = bean.mRid;
		this.bean = bean;
		this.markDownloadedOnFinish = markDownloadedOnFinish;

		File cachedFile = new File(this.filePath);
		if (cachedFile.exists()) {
			this.cachedLength = cachedFile.length();
		}
	}

	/**
	 * Returns false at once for an empty URL. Otherwise it logs an event, replaces the URL with
	 * its redirect and reports whether the result is non-empty.
	 */
	public boolean refreshUrl() {
		if (!StringUtils.isEmpty(url)) {
			if (bean != null) {
				UserActionTracker.logTripleEvent("down_get_new_url",
						"download", "&rid=" + bean.mRid);
			}
			url = ApiUrls.getRedirectUrl(url);
		}
		return !StringUtils.isEmpty(url);
	}

	public void startDownloadAsync() {
		new Thread() {
			@Override
			public void run() {
				if (!doDownload2()) {
					if (NetworkStateUtil.isConnected2()) {
						if (refreshUrl()) {
							doDownload2();
						}
					}
				}
			}
		}.start();
	}

	/**
	 * Returns true when the cache is already complete or once the read loop ends, including after
	 * cancel or an early end of stream. It returns false when offline or on any exception.
	 */
	public boolean doDownload2() {
		downloading = true;
		RandomAccessFile outs = null;

		try {
			AppLog.debug(TAG, "doDownload()");
			downloadedBytes = cachedLength;
			// An empty cache never counts as complete, even when fileSize is also 0.
			if (fileSize == cachedLength && cachedLength > 0) {
				AppLog.debug(TAG, "该歌曲已经下完啦:" + fileSize);
				downloading = false;
				handler.sendMessage(handler.obtainMessage(
						134217729,
						(int) (fileSize), rid));
				handler.sendMessage(handler.obtainMessage(
						134217730,
						(int) (cachedLength), rid));
				if (markDownloadedOnFinish) {
					bean.mDownload = 1;
				}
				return true;
			}
			if (cachedLength > 0) {
				// 已下载完的文件先通知一下
				handler.sendMessage(handler.obtainMessage(
						134217729,
						(int) (fileSize), rid));
				handler.sendMessage(handler.obtainMessage(
						134217730,
						(int) (cachedLength), rid));
			}
			if (!NetworkStateUtil.isConnected2()) {
				return false;
			}
			HttpURLConnection con = CtccProxyConfig.getInstance()
					.openConnection(url);
			con.setConnectTimeout(15000);
			con.setRequestMethod("GET");
			if (cachedLength > 0) {
				con.setRequestProperty("Range", "bytes=" + cachedLength + "-");
			}
			int respondcode = con.getResponseCode();
			// When the proxy path is not wanted, the connection is reopened directly, and the
			// Range header is set even when cachedLength is 0.
			if (!CtccProxyConfig.getInstance().shouldUseProxy(respondcode)) {
				con.disconnect();
				con = (HttpURLConnection) new URL(url).openConnection();
				con.setRequestProperty("Range", "bytes=" + cachedLength + "-");
			}
			// The content length covers only the requested range, so the cached part is added. For
			// example, 100000 cached plus 400000 sent gives 500000. A value of -1 means unknown.
			int remain = con.getContentLength();
			if (remain != -1) {
				remain += cachedLength;
			}
			long tmpFileSize = remain;
			// A server size is adopted when no size is known, or when it exceeds 32000 bytes.
			// Smaller reported sizes leave a known size unchanged.
			if (tmpFileSize != fileSize && remain != -1) {
				if (fileSize == 0) {
					fileSize = tmpFileSize;
				} 
				else if (remain > 32000) {
					fileSize = tmpFileSize;
				}
			}

			handler.sendMessage(handler.obtainMessage(
					134217729, (int) (fileSize),
					rid));
			handler.sendMessage(handler.obtainMessage(
					134217730, (int) (cachedLength), rid));
			// Counts as complete when fileSize equals cachedLength or twice it. For example,
			// 250000 cached against a size of 500000 returns here without reading.
			if ((fileSize == cachedLength || fileSize == cachedLength * 2)
					&& cachedLength > 0) {
				con.disconnect();
				downloading = false;
				if (markDownloadedOnFinish) {
					bean.mDownload = 1;
				}
				return true;
			}

			// "rwd" mode writes each update to the file's content synchronously to storage.
			outs = new RandomAccessFile(new File(filePath), "rwd");

			if (cachedLength > 0) {
				outs.seek(cachedLength);
			}
			else {
				outs.seek(0);
			}

			downloadedBytes = cachedLength;

			InputStream file = con.getInputStream();

			// Bytes gather in tmpByte and are flushed only when it is full, so the file is written
			// in PLAY_BUFFER_LEN chunks.
			int offset = 0;
			byte[] tmpByte = new byte[AppConstants.PLAY_BUFFER_LEN];
			int lenInOnce = AppConstants.PLAY_BUFFER_LEN;

			// cachedLength does not change inside the loop, so it ends when downloading turns
			// false: through cancel(), end of stream or a removed cache file.
			while (downloading && cachedLength < fileSize) {
				int i = file.read(tmpByte, offset, lenInOnce - offset);

				if (i != -1) {
					offset += i;
					// 这里减少对文件系统的请求
					if (offset >= lenInOnce) {

						// 这里判断文件是否被删除，如果被删除，不再继续下载
						if (!new File(filePath).exists()) {
							handler.sendMessage(handler.obtainMessage(
									134217731, 0, rid,
									"cacheFileRemoved"));
							downloading = false;
							// Goes back to the loop test, which now fails, so the full buffer is
							// not written.
							continue;
						}

						outs.write(tmpByte, 0, offset);
						downloadedBytes += offset;
						handler.sendMessage(handler.obtainMessage(
								134217730,
								(int) downloadedBytes, rid));
						offset = 0;
					}
				}
				else {
					downloading = false;
				}
			}

			// 写入剩余的数据
			if (offset != 0) {
				// 判断是否已经被删除了，不再继续下载
				if (!new File(filePath).exists()) {
					handler.sendMessage(handler.obtainMessage(
							134217731, 0, rid,
							"cacheFileRemoved"));
				} 
				else {
					outs.write(tmpByte, 0, offset);
					downloadedBytes += offset;
				}
			}
			AppLog.debug(TAG, "停止下载");
			file.close();
			// Truncates the file to the bytes written, dropping any older data past that point.
			outs.setLength(downloadedBytes);
			outs.close();
			con.disconnect();

			// The item is marked as downloaded only when the byte count matches the expected size.
			if (downloadedBytes == fileSize) {
				if (markDownloadedOnFinish) {
					bean.mDownload = 1;
				}
			}

			handler.sendMessage(handler.obtainMessage(
					134217730, (int) downloadedBytes, rid));
			return true;
		} 
		catch (Exception e) {

			if (outs != null) {
				try {
					// Trims the file to what was written, so the next instance resumes from that
					// length. The exception itself goes to the handler as the failure reason.
					outs.setLength(downloadedBytes);
					outs.close();
				} catch (Exception e1) {
					e.printStackTrace();

				}
			}

			handler.sendMessage(handler.obtainMessage(
					134217731, 0, rid, e));
			e.printStackTrace();
			return false;
		}
	}

	public boolean isDownloading() {
		return downloading;
	}

	public void cancel() {
		// The read loop notices this only after its current blocking read returns.
		this.downloading = false;
	}

}
