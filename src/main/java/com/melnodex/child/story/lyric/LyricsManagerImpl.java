/*
 * Keeps one shared set of parsed lyrics and a search status for the chapter last requested.
 * loadLyric sets SEARCHING, tries a cached file named after mRid and, failing that, downloads from
 * the chapter's mCdnlrcx URL. Downloaded text is parsed, saved and published through mLyrics and
 * SUCCESS. mRequestedRid lets late responses for an earlier chapter be dropped.
 */
package com.melnodex.child.story.lyric;

import android.text.TextUtils;

import com.melnodex.base.log.AppLog;
import com.melnodex.child.story.base.http.HttpResult;
import com.melnodex.child.story.base.network.ApiUrls;
import com.melnodex.child.story.base.network.HttpRequests;
import com.melnodex.child.story.base.network.NetworkCallbacks;
import com.melnodex.child.story.base.network.RequestParams;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.mgr.StorageDirs;
import com.melnodex.child.story.lyric.LyricsDefine.DownloadStatus;
import com.melnodex.child.story.lyric.LyricsDefine.LyricsSearchStatus;
import com.melnodex.child.story.media.PlayState2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * @ClassName: LyricsManagerImpl
 * 
 * 
 */

public final class LyricsManagerImpl implements LyricsManager {
	private static final String TAG = "LyricsMgrImpl";
	private LyricsSource mLyrics = null;
	private LyricsSearchStatus mStatus = LyricsSearchStatus.INITIALIZATION;

	private static LyricsManagerImpl sInstance = new LyricsManagerImpl();
	private LrcParser mLrcParser = new LrcParserImpl();
	private LrcParser mLrcxParser = new LrcxParserImpl();

	/**
	 * Rid whose lyrics sit in mLyrics after the last successful parse; lets loadLyric skip
	 * reloading.
	 */
	private int currentRid;

	/**
	 * Rid of the latest request; callbacks compare against it, so a response for an older chapter
	 * changes nothing.
	 */
	private int mRequestedRid;

	private LyricsManagerImpl() {

	}

	public static LyricsManagerImpl getInstance() {
		return sInstance;
	}

	@Override
	public void init() {

	}

	public void release() {

	}

	/**
	 * 获取歌词搜索的状态，初始化，搜索中，搜索成功，搜索失败
	 * 
	 * @return 返回搜索的状态
	 */
	@Override
	public LyricsSearchStatus getStatus() {
		return mStatus;
	}

	@Override
	public void setStatus(LyricsSearchStatus status) {
		mStatus = status;
	}

	/**
	 * @return 返回加载好的歌词
	 */
	@Override
	public LyricsSource getLyrics() {
		return mLyrics;
	}

	@Override
	public void onDownload(DownloadStatus isSuccess, LyricsSource l, boolean isSaved) {

	}

	/**
	 * The .lrcx file wins if both exist, since it is checked last. Returns true whenever a file
	 * was found, even if parsing failed, in which case the status is FAIL and the file is deleted;
	 * an exception gives FAIL and false.
	 */
	private boolean loadLocalLyric(CommonBean songItem) {
		try {
			File lrc = new File(new File(StorageDirs.getDir(4)), songItem.mRid + ".lrc");
			File lrcx = new File(new File(StorageDirs.getDir(4)), songItem.mRid + ".lrcx");

			File cache = null;
			boolean exist = false;

			if (lrc.exists()) {
				cache = lrc;
				exist = true;
			}

			if (lrcx.exists()) {
				cache = lrcx;
				exist = true;
			}

			if (!exist) {
				return false;
			}

			byte[] data = new byte[(int) cache.length()];

			FileInputStream fis = new FileInputStream(cache);
			fis.read(data, 0, (int) cache.length());
			fis.close();

			String cacheString = new String(data);
			// Content starting with lrcx, or an .lrcx file name, selects the LRCX parser.
			if ((cacheString.startsWith("lrcx") == true) || (cache.getName().endsWith("lrcx") == true)) {
				mLyrics = mLrcxParser.parse(cacheString);
			} else {
				mLyrics = mLrcParser.parse(cacheString);
			}

			if (mLyrics == null) {
				setStatus(LyricsSearchStatus.FAIL);
				cache.delete();
			} else {
				setStatus(LyricsSearchStatus.SUCCESS);
				currentRid = songItem.mRid;
			}

			return true;
		} catch (Exception exception) {
			setStatus(LyricsSearchStatus.FAIL);
			return false;
		}
	}

	@Override
	public void prefetchLyric(CommonBean mCurrentInfo) {

	}

	public void searchLyric(CommonBean item) {
		downloadCdnLyric(item);
	}

	/**
	 * Without a CDN lyric URL, the search fails at once.
	 */
	private void downloadCdnLyric(final CommonBean charpter) {
		if (!TextUtils.isEmpty(charpter.mCdnlrcx)) {
			downloadLyric(charpter, charpter.mCdnlrcx);
		} else {
			setStatus(LyricsSearchStatus.FAIL);
		}
	}

	/**
	 * Replaces any existing file for the rid; an IOException deletes the partial file.
	 */
	private void saveLyricFile(CommonBean item, String lrcString, String ext) {
		if (item == null)
			return;

		File cacheFolder = new File(StorageDirs.getDir(4));
		if (!cacheFolder.exists()) {
			cacheFolder.mkdir();
		}

		File cacheFile = new File(cacheFolder, item.mRid + ext);
		if (cacheFile.exists()) {
			cacheFile.delete();
		}

		try {
			cacheFile.createNewFile();
			cacheFile.setLastModified(System.currentTimeMillis());

			FileOutputStream fos = new FileOutputStream(cacheFile);
			fos.write(lrcString.getBytes());
			fos.close();
		} catch (IOException e) {
			cacheFile.delete();
		}
	}

	private void downloadLyric(final CommonBean charpter, final String url) {
		// Recorded before the request, so both callbacks can tell whether they still belong to the
		// current chapter.
		mRequestedRid = charpter.mRid;
		RequestParams requestParams = ApiUrls.getRawRequest(url);

		AppLog.warn(TAG, "\u6b4c\u8bcd\u4e0b\u8f7durl\uff1a" + requestParams.getUrl());
		HttpRequests.getStringRequest().asyncGet(requestParams, new NetworkCallbacks.Listener<String>() {
			@Override
			public void onResult(String content) {
				// Non-empty text goes to parseAndSave, which does its own current-chapter check.
				if (!TextUtils.isEmpty(content)) {
					parseAndSave(url, content, charpter);
				} else if (charpter.mRid == mRequestedRid) {
					setStatus(LyricsSearchStatus.FAIL);
				}
			}

			@Override
			public void onFinish() {

			}
		}, new NetworkCallbacks.ResponseHandler() {
			@Override
			public void onResponse(HttpResult rst) {
				AppLog.warn("TAG", "HttpResult: " + rst);
				// An error response marks the search as failed, unless another song was asked for since.
				if (charpter.mRid == mRequestedRid) {
					setStatus(LyricsSearchStatus.FAIL);
				}
			}
		});
	}

	/**
	 * The URL suffix picks both the parser and the saved extension, so the next local load uses
	 * the same parser; only text that parsed is saved.
	 */
	private void parseAndSave(String url, String txt, CommonBean ch) {
		if (ch.mRid != mRequestedRid) {
			return;
		}
		String ext = null;
		if (url.endsWith("lrcx")) {
			mLyrics = mLrcxParser.parse(txt);
			ext = ".lrcx";
		} else {
			mLyrics = mLrcParser.parse(txt);
			ext = ".lrc";
		}

		if (mLyrics == null) {
			setStatus(LyricsSearchStatus.FAIL);
		} else {
			saveLyricFile(ch, txt, ext);
			setStatus(LyricsSearchStatus.SUCCESS);
			currentRid = ch.mRid;
		}
	}

	/**
	 * Calling again for a chapter already loaded with SUCCESS does nothing. An empty play URL
	 * returns without changing the status, and an index past PlayState2's list gives FAIL.
	 */
	@Override
	public void loadLyric(CommonBean songItem) {
		if (songItem != null) {
			mRequestedRid = songItem.mRid;
			if ((songItem.mRid != currentRid) || (getStatus() != LyricsSearchStatus.SUCCESS) || mLyrics == null) {

				if (TextUtils.isEmpty(songItem.getPlayUrl())) {
					return;
				}
				if (PlayState2.mIndex < PlayState2.mChapterList.size()) {
					// Set before the local attempt, so the view shows its hint until a result
					// arrives.
					setStatus(LyricsSearchStatus.SEARCHING);

					boolean locked = loadLocalLyric(songItem);

					if (!locked) {
						searchLyric(songItem);
					}
				} else {
					setStatus(LyricsSearchStatus.FAIL);
				}
			}
		}
	}
}
