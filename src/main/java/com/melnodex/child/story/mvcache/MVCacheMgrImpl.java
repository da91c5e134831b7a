/*
 * Plays one video item from the first source found, in this order: a registered download, a
 * finished cache file, an unfinished cache file, or an online URL served through a local HTTP
 * proxy backed by a cache store. deleteCache picks the source, records it in cacheType and sets
 * the playable, playReady and downloading flags, and it tells PlayerListener observers through
 * asynchronous MessageManager notifications. requestPlayUrl resolves and rewrites the online URL
 * on a NET pool job. The CacheListener callbacks from the cache store update cacheActive,
 * cacheComplete and cacheError. When a cache completes while downloading is set,
 * startCacheDownload exports the file and registers it as a download. The fields are read and
 * written by the caller, by pool jobs and by observer callbacks.
 */
package com.melnodex.child.story.mvcache;

import android.net.Uri;
import android.text.TextUtils;

import com.melnodex.base.log.AppLog;
import com.melnodex.child.story.App;
import com.melnodex.child.story.base.analysis.UserActionTracker;
import com.melnodex.child.story.base.network.ApiUrls;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.mgr.StorageDirs;
import com.melnodex.child.story.messagemgr.MessageID;
import com.melnodex.child.story.messagemgr.MessageManager;
import com.melnodex.child.story.mvcache.proxy.HttpGetProxy;
import com.melnodex.child.story.mvcache.proxy2.CacheFileProxy;
import com.melnodex.child.story.mvcache.proxy2.CacheListener;
import com.melnodex.child.story.mvcache.proxy2.CacheNode;
import com.melnodex.child.story.mvcache.proxy2.CacheProxy;
import com.melnodex.child.story.i.PlayerListener;
import com.melnodex.child.story.remoteconfig.AppConfig;
import com.melnodex.child.story.h.ServiceProvider;
import com.melnodex.child.story.umeng.UmengHelper;
import com.melnodex.child.story.util.FileUtils;
import com.melnodex.child.story.util.NetworkStateUtil;
import com.melnodex.core.thread.DuoThreadPool;
import framework.core.common.utils.StringUtils;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

public class MVCacheMgrImpl implements MvCacheController, CacheListener
{
	/**
	 * Source kinds in the order deleteCache checks them; cacheType holds one of them, and most
	 * query and flag methods switch on it.
	 */
	final static int STATE_LOCAL_FILE = 1, STATE_FINISHED_CACHE = 2,
			STATE_UNFINISHED_CACHE = 3, STATE_ONLINE = 4;
	private static final String LOG_TAG = "Video_mvcachemgr";

	Uri cacheUri;
	/**
	 * playable, playReady and downloading are read by the is-methods. deleteCache, cancel and
	 * onCacheError set playable to true in every branch and set playReady according to the source
	 * kind.
	 */
	boolean playable = false, playReady = false, downloading = false;
	boolean cacheComplete = false, cacheActive = false,
			cacheError = false;
	/**
	 * isCached sets this to a bean's rid; it is compared with curBean.mRid in isEnabled and
	 * isFinished and with the requested rid in deleteCache and startCacheAt. saveCache, resume and
	 * the online branches reset it to 0.
	 */
	long pendingRid = 0;
	int cacheType = STATE_ONLINE;
	String quality;
	/**
	 * Seeded with the current time; it is used only to pick rename targets in discardOldCache.
	 */
	private Random random = new Random(System.currentTimeMillis());
	private static String cacheSuffix = ".dat";
	private static String delaySuffix = ".delay";
	/**
	 * Extension filter used when discardOldCache lists the children of a directory that survived
	 * deletion.
	 */
	private static String[] cacheSuffixes = { cacheSuffix };
	CommonBean curBean;
	HttpGetProxy proxy;
	CacheProxy cacheStore;
	// 该rid首次请求url的次数
	private int successCount = 0;
	// 该rid续播请求url的次数
	private int failCount = 0;
	// 记录请求的最后一次rid
	private long lastRid = 0;

	/**
	 * Written only by setProxyConfig; volatile because other threads may read them.
	 */
	public static volatile String agentIp = "";
	public static volatile int agentPort = 0;
	public static volatile boolean useWoProxy = false;

	/**
	 * Set by startCacheAt and cleared by deleteCache.
	 */
	boolean continueRequested = false;
	/**
	 * Last percent reported to observers; saveCache resets it to -1 so the next onCacheProgress
	 * value differs and is reported.
	 */
	private int progress = -1;
	/**
	 * Host number for buildCdnUrl, cycling 1, 2, 3 and back to 1.
	 */
	private static volatile int cdnHostIndex = 1;

	/**
	 * Stores the three values before notifying observers. The callback reads useWoProxy when it is
	 * delivered, so a second call made before delivery shows the newer value.
	 */
	public static void setProxyConfig(boolean _useProxy, String ip, int port)
	{
		AppLog.info(LOG_TAG, "set proxy info useProxy=" + _useProxy + " ip="
				+ ip + " port=" + port);
		agentIp = ip;
		agentPort = port;
		useWoProxy = _useProxy;
		MessageManager.getInstance().asyncNotify(
				MessageID.OBSERVER_MVCACHE, new MessageManager.Caller<PlayerListener>()
				{
					@Override
					public void call()
					{
						ob.setFullScreen(useWoProxy);
					}
				});
	}

	/**
	 * Returns false when the current bean's rid equals pendingRid; otherwise, including when
	 * curBean is null, it returns playReady.
	 */
	@Override
	public boolean isEnabled()
	{
		return curBean == null || curBean.mRid != pendingRid ? playReady
				: false;
	}

	@Override
	public boolean isBusy()
	{
		return cacheComplete || cacheActive;
	}

	/**
	 * True only for a registered download whose playReady is false, which deleteCache sets when
	 * isDownloaded reports the file as already downloaded.
	 */
	@Override
	public boolean isSupported()
	{
		return cacheType == STATE_LOCAL_FILE && !playReady;
	}

	@Override
	public boolean isRunning()
	{
		// Only the two network-backed kinds report the downloading flag; a finished cache or a
		// local file falls through to false.
		switch (cacheType)
		{
			case STATE_UNFINISHED_CACHE:
			case STATE_ONLINE:
				return downloading;
			case STATE_FINISHED_CACHE:
			case STATE_LOCAL_FILE:
		}
		return false;
	}

	@Override
	public boolean isCancelled()
	{
		// Returns false while downloading; otherwise true for a finished cache or a local file,
		// and for the other kinds true when cacheComplete or playable is set.
		if (downloading)
			return false;
		switch (cacheType)
		{
			case STATE_FINISHED_CACHE:
			case STATE_LOCAL_FILE:
				return true;
		}
		return cacheComplete ? true : playable;
	}

	@Override
	public boolean isFinished(CommonBean mv, String _quality)
	{

		// Returns false until playReady is set and true while downloading. Otherwise it starts
		// startCacheTask and returns its result, but only when mv is null or its rid differs from
		// pendingRid.
		if (!playReady)
			return false;
		return downloading ? true
				: ((mv == null || mv.mRid != pendingRid) ? startCacheTask(mv,
						_quality) : false);
	}

	@Override
	public boolean isCached(CommonBean mv)
	{
		if (mv == null)
			return false;
		// Marks the rid as pending. When it matches the current bean, playReady is cleared and any
		// running cache is aborted. The result is true for any non-null bean.
		pendingRid = mv.mRid;
		if (curBean != null && curBean.mRid == pendingRid)
		{
			playReady = false;
			if (cacheStore != null)
				cacheStore.abortCache();
		}
		return true;
	}

	@Override
	public boolean isCachedByQuality(CommonBean mv, String _quality)
	{
		// Clears downloading and reports false without checking anything.
		downloading = false;
		return false;
	}

	/**
	 * Deletes the path recursively. If it still exists, a directory is handled by recursing into
	 * its .dat children, and a file is renamed to a random .delay name in the same folder.
	 */
	private void discardOldCache(String cacheDir)
	{
		FileUtils.deleteRecursively(cacheDir);
		File cacheFile = new File(cacheDir);
		if (cacheFile.exists())
		{
			if (cacheFile.isDirectory())
			{
				File[] files = FileUtils
						.listFilesWithExtensions(cacheDir, cacheSuffixes);
				for (File file : files)
				{
					discardOldCache(file.getPath());
				}
			}
			else
			{
				String path = null;
				String dir = FileUtils.getParentPath(cacheDir) + File.separator;
				// 找一个不重名的随机文件名
				for (path = random.nextInt() + delaySuffix; FileUtils
						.fileExists(dir + path); path = random.nextInt() + path)
					;

				cacheFile.renameTo(new File(dir + path));
			}
		}
	}

	@Override
	public void release()
	{
		// Clears the StorageDirs.getDir(13) folder, the same folder pause sweeps and getCachePath
		// looks in.
		discardOldCache(StorageDirs.getDir(13));
	}

	/**
	 * Static and never reset in this class, so pause schedules the age sweep at most once per
	 * process.
	 */
	private static boolean autoClearStarted = false;

	@Override
	public void pause()
	{
		if (autoClearStarted)
		{
			return;
		}
		autoClearStarted = true;
		DuoThreadPool.submit(DuoThreadPool.JobType.NORMAL, new Runnable()
		{

			@Override
			public void run()
			{
				// Runs on a NORMAL pool job; a missing or empty listing ends the job.
				File[] files = FileUtils.listFiles(StorageDirs.getDir(13));
				if (files == null || files.length <= 0)
				{
					return;
				}
				int maxCount = files.length;
				int count = 0;
				try
				{
					// 倒序遍历files，删除过期的缓存文件
					for (int i = maxCount - 1; i >= 0; i--)
					{
						File file = files[i];
						// Files whose last modification is older than CACHE_MAX_AGE_MS are
						// deleted. count includes every such file whether or not delete succeeded.
						if (System.currentTimeMillis() - file.lastModified() > CACHE_MAX_AGE_MS)
						{
							count++;
							file.delete();
						}
					}
					AppLog.info(LOG_TAG, "-----autoClearOldCacheFiles--count="
							+ count);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms, seven days.
	 */
	private static final long CACHE_MAX_AGE_MS = 7 * 24 * 60 * 60 * 1000L;

	/**
	 * Tears down the cache store and proxy, so the next initProxy builds new ones, and clears the
	 * per-item flags. cacheType, quality, cacheError and cacheActive keep their values.
	 */
	@Override
	public void resume()
	{
		if (cacheStore != null)
		{
			cacheStore.reset();
			cacheStore = null;
		}
		if (proxy != null)
		{
			proxy.stop();
			proxy = null;
		}

		this.downloading = false;
		this.playable = false;
		this.playReady = false;
		this.cacheComplete = false;
		pendingRid = 0;
		curBean = null;
		cacheUri = null;
	}

	@Override
	public void cancel()
	{
		// Aborts any cache, then applies the same flag table as onCacheError: online kinds end
		// with playReady false, local kinds with playReady true.
		if (cacheStore != null)
		{
			cacheStore.abortCache();
		}
		switch (cacheType)
		{
			case STATE_ONLINE:
				playable = true;
				playReady = false;
				break;
			case STATE_UNFINISHED_CACHE:
				playable = true;
				playReady = false;
				break;
			case STATE_FINISHED_CACHE:
				playable = true;
				playReady = true;
				break;
			case STATE_LOCAL_FILE:
				playable = true;
				playReady = true;
				break;
		}
	}

	/**
	 * Acts on the source kind chosen by deleteCache. A finished cache, or a complete online cache,
	 * is exported on a pool job. An unfinished or still-running online cache only sets
	 * downloading, so onCacheSaved exports it later. A local file is registered as a download
	 * unless it already is. After an unhandled cache error, observers get setCurrentIndex(4) and
	 * the result is false.
	 */
	private boolean startCacheTask(final CommonBean mv, final String quality)
	{
		if (cacheError && !cacheActive)
		{
			MessageManager.getInstance().asyncNotify(
					MessageID.OBSERVER_MVCACHE, new MessageManager.Caller<PlayerListener>()
					{
						@Override
						public void call()
						{
							ob.setCurrentIndex(4);
						}
					});
			return false;
		}
		switch (cacheType)
		{
			case STATE_ONLINE:
				if (cacheComplete)
				{
					if (cacheStore != null)
					{
						curBean = mv;
						cacheStore.setBeanInfo(mv, quality);
						DuoThreadPool.submit(DuoThreadPool.JobType.NORMAL, new Runnable()
						{
							@Override
							public void run()
							{
								startCacheDownload(quality);
							}
						});
						break;
					}
					else
					{
						return false;
					}
				}
				else
				{
					// With downloading set, onCacheSaved calls startCacheDownload once the cache
					// reaches full size.
					downloading = true;
					playable = false;
					playReady = true;
					if (cacheActive)
					{
						MessageManager.getInstance().asyncNotify(
								MessageID.OBSERVER_MVCACHE,
								new MessageManager.Caller<PlayerListener>()
								{
									@Override
									public void call()
									{
										ob.onPlayCompleted();
									}
								});
					}
				}
				break;
			case STATE_FINISHED_CACHE:
				if (cacheStore == null)
					return false;
				curBean = mv;
				this.quality = quality;
				cacheComplete = true;
				cacheStore.setBeanInfo(mv, quality);
				DuoThreadPool.submit(DuoThreadPool.JobType.NORMAL, new Runnable()
				{
					@Override
					public void run()
					{
						startCacheDownload(quality);
					}
				});
				break;
			case STATE_UNFINISHED_CACHE:
				downloading = true;
				playable = false;
				playReady = true;
				MessageManager.getInstance().asyncNotify(
						MessageID.OBSERVER_MVCACHE, new MessageManager.Caller<PlayerListener>()
						{
							@Override
							public void call()
							{
								ob.onPlayCompleted();
							}
						});
				break;
			case STATE_LOCAL_FILE:
				// An existing download record ends the task with true and changes no flags.
				boolean hasDownload = ServiceProvider.getCacheStore()
						.isDownloaded(mv, quality);
				if (hasDownload)
					return true;
				playReady = true;
				downloading = true;
				DuoThreadPool.submit(DuoThreadPool.JobType.NORMAL, new Runnable()
				{
					@Override
					public void run()
					{
						// For rid 42 and quality "MP4" the name is the StorageDirs.getDir(2) path
						// followed by "42_MP4.mp4".
						final String toName = StorageDirs.getDir(2)
								+ mv.mRid
								+ "_" + quality + ".mp4";
						MessageManager.getInstance().asyncRun(new MessageManager.Runner()
						{
							@Override
							public void call()
							{
								// For MP4, curBean's MP4L download entry is deleted before the new
								// entry is added; both calls use curBean, not mv.
								if ("MP4".equals(quality))
								{
									ServiceProvider
											.getCacheStore()
											.deleteDownload(
													curBean,
													"MP4L");
								}
								ServiceProvider.getCacheStore().addDownload(curBean,
										quality, toName);
							}
						});

						MessageManager.getInstance().asyncNotify(
								MessageID.OBSERVER_MVCACHE,
								new MessageManager.Caller<PlayerListener>()
								{
									@Override
									public void call()
									{
										// These flag changes happen inside the observer callback,
										// so they take effect only when the notification is
										// delivered.
										downloading = false;
										playable = true;
										playReady = false;
										ob.showTitle(toName);
									}
								});
					}
				});
				break;
			default:
				break;
		}
		return true;
	}

	protected void startCacheDownload(final String quality)
	{
		// exportFinishedFile returns the exported path. A null or empty result sends
		// setCurrentIndex(4) instead of registering a download.
		final String toName = cacheStore.exportFinishedFile();
		if (!TextUtils.isEmpty(toName))
		{
			MessageManager.getInstance().asyncRun(new MessageManager.Runner()
			{
				@Override
				public void call()
				{
					if ("MP4".equals(quality))
					{
						ServiceProvider.getCacheStore().deleteDownload(curBean,
								"MP4L");
					}
					ServiceProvider.getCacheStore().addDownload(curBean, quality, toName);
				}
			});
			MessageManager.getInstance().asyncNotify(
					MessageID.OBSERVER_MVCACHE, new MessageManager.Caller<PlayerListener>()
					{
						@Override
						public void call()
						{
							downloading = false;
							playable = true;
							playReady = false;
							ob.showTitle(toName);
						}
					});
		}
		else
		{
			MessageManager.getInstance().asyncNotify(
					MessageID.OBSERVER_MVCACHE, new MessageManager.Caller<PlayerListener>()
					{
						@Override
						public void call()
						{
							ob.setCurrentIndex(4);
						}
					});
		}

	}

	@Override
	public void saveCache(CommonBean mv, String quality)
	{
		// Resets progress and pendingRid, and clears an earlier cache error only when a cache
		// store exists. It then lets deleteCache choose the source before forcing downloading on
		// and playable off. The order matters because deleteCache can clear downloading and sets
		// playable.
		progress = -1;
		pendingRid = 0;
		if (cacheError)
		{
			if (cacheStore != null)
			{
				cacheError = false;
				cacheStore.resetState(false);
			}
		}
		deleteCache(mv, quality);
		downloading = true;
		playable = false;
		startCacheTask(mv, quality);
	}

	@Override
	public void deleteCache(CommonBean mv, String _quality)
	{
		if (mv == null)
			return;
		// quality is compared with != on String references, so only the same instance counts as
		// unchanged. A new rid or quality clears downloading.
		if (curBean == null || curBean.mRid != mv.mRid || quality != _quality)
		{
			downloading = false;
		}
		curBean = mv;
		quality = _quality;
		continueRequested = false;
		// Set before the checks. It stays true for a local file or a finished cache and is cleared
		// further down for the unfinished and online kinds.
		cacheComplete = true;
		AppLog.info(LOG_TAG, "name:" + mv.mName + ", rid:" + mv.mRid
				+ ", filesize:" + mv.mFileSize);
		AppLog.info(LOG_TAG, "online url:" + mv.getVideoUrl());

		cacheUri = ServiceProvider.getCacheStore().getCacheUri(mv, quality);
		if (cacheUri != null)
		{
			cacheType = STATE_LOCAL_FILE;
			playable = true;
			// playReady stays true only while the cache store does not yet report this quality as
			// downloaded.
			playReady = !ServiceProvider.getCacheStore().isDownloaded(mv, quality);
			AppLog.info(LOG_TAG, "1.本地已有下载文件，downCacheFileReturn:"
					+ cacheUri.toString());
			MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_MVCACHE, new MessageManager.Caller<PlayerListener>()
					{
						@Override
						public void call()
						{
							ob.playVideo(cacheUri);
						}
					});
			return;
		}

		try
		{
			// Builds the store and proxy on first use. On failure it returns after curBean,
			// quality and cacheComplete have already changed.
			initProxy(false);
		}
		catch (Exception e1)
		{
			// TODO 代理启动异常
			e1.printStackTrace();
			return;
		}
		// saveCache zeroes pendingRid first, so on that path the store state is reset for any
		// non-zero rid.
		if (pendingRid != mv.mRid)
		{
			cacheStore.resetState(false);
		}
		cacheUri = cacheStore.getFinishedUri();
		// A final copy is passed to the callback; the unfinished branch below passes the field,
		// which is read when the notification is delivered.
		final Uri finishedUri = cacheUri;
		if (finishedUri != null)
		{
			cacheType = STATE_FINISHED_CACHE;
			playable = true;
			playReady = true;
			AppLog.info(LOG_TAG, "2.本地有完整缓存文件，getFinishedCacheFile:"
					+ cacheUri.toString());

			MessageManager.getInstance().asyncNotify(
					MessageID.OBSERVER_MVCACHE, new MessageManager.Caller<PlayerListener>()
					{
						@Override
						public void call()
						{
							ob.playVideoLoop(finishedUri, true);
						}
					});
			return;
		}
		cacheComplete = false;

		cacheUri = cacheStore.getCacheUri();
		if (cacheUri != null)
		{
			cacheType = STATE_UNFINISHED_CACHE;
			playable = true;
			playReady = true;
			AppLog.info(LOG_TAG, "3.本地有未完成缓存文件，getUnfinishCacheFile:"
					+ cacheUri.toString());
			MessageManager.getInstance().asyncNotify(
					MessageID.OBSERVER_MVCACHE, new MessageManager.Caller<PlayerListener>()
					{
						@Override
						public void call()
						{
							ob.playVideoLoop(cacheUri, false);
						}
					});
			return;
		}
		cacheType = STATE_ONLINE;
		playable = true;
		playReady = true;
		// A rid marked pending by isCached leaves playReady false; any other rid clears the
		// pending mark.
		if (mv.mRid == pendingRid)
		{
			playReady = false;
		}
		else
		{
			pendingRid = 0;
		}
		AppLog.info(LOG_TAG, "4.没有下载文件也没有缓存，准备下载");
		// Counts a first-play request for this rid before the URL job is queued.
		recordUrlAttempt(true, mv.mRid);
		requestPlayUrl(quality, mv.mRid, mv.getVideoUrl());
	}

	/**
	 * 构建cdn地址
	 * 
	 * @param wmvpic
	 *            source file id
	 * @return cdn url
	 */

	public static String buildCdnUrl(String wmvpic)
	{
		try
		{
			StringBuilder content = new StringBuilder();
			// The host number is used and then advanced, so four calls use hosts 1, 2, 3 and then
			// 1 again.
			content = content.append("http://img").append(cdnHostIndex + "");
			cdnHostIndex++;
			if (cdnHostIndex >= 4)
				cdnHostIndex = 1;// 1--3循环
			return content.append(".media-cdn.example:81/wmvpic/").append(wmvpic)
					.toString();
		}
		catch (Throwable e)
		{

		}

		// Reached only if building the string throws.
		return null;
	}

	public void requestPlayUrl(final String quality, final long rid,
			final String ori_url)
	{
		// The rest runs on a NET pool job. It checks connectivity and attempt limits, may take a
		// redirect URL, follows one 301/302 hop, rewrites the URL through the proxy and reports
		// the result to observers.
		DuoThreadPool.submit(DuoThreadPool.JobType.NET, new Runnable()
		{
			@Override
			public void run()
			{
				String url = ori_url;
				// 无网络
				if (!NetworkStateUtil.isConnected2())
				{
					MessageManager.getInstance().asyncNotify(
							MessageID.OBSERVER_MVCACHE,
							new MessageManager.Caller<PlayerListener>()
							{
								@Override
								public void call()
								{
									ob.setPlayMode(3);
								}
							});
					return;
				}

				// Counts are per rid. A sixth first-play request, or an eleventh continue request,
				// for the same rid sends setPlayMode(3) and requests nothing.
				if (successCount > 5 || failCount > 10)
				{
					MessageManager.getInstance().asyncNotify(
							MessageID.OBSERVER_MVCACHE,
							new MessageManager.Caller<PlayerListener>()
							{
								@Override
								public void call()
								{
									ob.setPlayMode(3);
								}
							});
					return;
				}

				// 多次请求后尝试获取新的下载地址
				if ((successCount > 1 || failCount > 7))
				{

					// From the second first-play or the eighth continue request, ApiUrls supplies
					// a replacement URL, used only when non-empty. The tracking event is sent only
					// when the app holds a play_from attribute.
					if (App.getInstance().getAttribute("play_from") != null)
					{
						UserActionTracker.logTripleEvent(
								"play_get_new_url",
								(String) App.getInstance().getAttribute("play_from"), "&rid="
										+ rid);
					}
					String newUrl = ApiUrls.getRedirectUrl(url);
					if (!StringUtils.isEmpty(newUrl))
					{
						AppLog.info(LOG_TAG, "切换新的下载地址，：" + newUrl);
						url = newUrl;
					}
				}
				if (!TextUtils.isEmpty(url) && proxy != null)
				{
					String localUrl = null;
					AppLog.info(LOG_TAG, "4.threadRequestMVUrl, online url:"
							+ url);

					String host = null;

					try
					{
						// Mode 0 skips the check, mode 2 probes with HEAD, and any other non-zero
						// mode probes with the default GET. Only one hop is taken because
						// automatic redirects are turned off; an exception keeps the URL as it
						// was.
						int redirectType = AppConfig.SERVER_CONF.getDeal302Mode();
						// 0:不检查跳转；2:用HEAD请求检查
						if (redirectType != 0)
						{
							final URL sUrl = new URL(url);
							HttpURLConnection con = (HttpURLConnection) sUrl
									.openConnection();
							con.setInstanceFollowRedirects(false);
							if (redirectType == 2)
								con.setRequestMethod("HEAD");
							int responseCode = con.getResponseCode();
							if (responseCode == 302 || responseCode == 301)
							{
								String location = con.getHeaderField("Location");
								url = location;
								AppLog.trace(LOG_TAG, "cdn url 302跳转，location:"
										+ location);
							}
						}
					}
					catch (Exception e2)
					{
						e2.printStackTrace();
					}
					try
					{
						// The host is only used to label the analytics event; a parse failure
						// leaves it null and the event is skipped.
						host = Uri.parse(url).getHost();
						final String localhost = host;
						AppLog.trace(LOG_TAG, "local host:" + localhost);
					}
					catch (Exception e1)
					{
					}

					// proxy is read again here because resume sets it to null.
					if (proxy != null)
					{
						localUrl = proxy.rewriteUrl(url);
					}
					final String localMvUrl = localUrl;
					final String hostName = host;
					MessageManager.getInstance().asyncNotify(
							MessageID.OBSERVER_MVCACHE,
							new MessageManager.Caller<PlayerListener>()
							{
								@Override
								public void call()
								{
									// An empty rewrite sends setPlayMode(1) and a "<host>_fail"
									// event; otherwise observers get the proxied URL via
									// setCoverUri and a "<host>_suc" event.
									if (TextUtils.isEmpty(localMvUrl))
									{
										ob.setPlayMode(1);
										if (hostName != null)
										{
											UmengHelper.logEventWithValue(
													"host_result",
													hostName + "_fail");
										}
									}
									else
									{
										ob.setCoverUri(Uri
												.parse(localMvUrl));
										if (hostName != null)
										{
											UmengHelper.logEventWithValue(
													"host_result",
													hostName + "_suc");
										}
									}
								}
							});
				}
				else
				{
					// Reached when the URL is empty or no proxy exists.
					MessageManager.getInstance().asyncNotify(
							MessageID.OBSERVER_MVCACHE,
							new MessageManager.Caller<PlayerListener>()
							{
								@Override
								public void call()
								{
									ob.setPlayMode(1);
								}
							});
				}
			}
		});
	}

	// 记录url尝试次数
	public void recordUrlAttempt(Boolean isPlay, long rid)
	{
		// A new rid resets both counters. For example, rid 7 with play, play, continue gives 2 and
		// 1, and a later play of rid 8 gives 1 and 0.
		if (lastRid != rid)
		{
			lastRid = rid;
			successCount = 0;
			failCount = 0;
		}
		if (isPlay)
		{
			successCount++;
		}
		else
		{
			failCount++;
		}
	}

	@Override
	public int getErrorCode()
	{
		// Always 0.
		return 0;
	}

	/**
	 * Creates the CacheFileProxy, with this object as its listener, and the HttpGetProxy over it
	 * once; both live until resume. Each call re-sends curBean and quality, so callers set those
	 * first. Sockets are closed unless playback is continuing.
	 */
	private void initProxy(boolean continusPlay) throws Exception
	{
		AppLog.info(LOG_TAG, "initProxyCacheObj, bContinusPlay:"
				+ continusPlay);
		if (cacheStore == null)
		{
			cacheStore = new CacheFileProxy(this);
			proxy = new HttpGetProxy(cacheStore);
		}
		if (proxy == null)
		{
			throw new Exception("create proxy object exception!");
		}
		proxy.setRequest(curBean, continusPlay);
		cacheStore.setBeanInfo(curBean, quality);
		if (!continusPlay)
			proxy.closeSockets();
	}

	/**
	 * Tries quality MP4, then MP4L, returning true on the first hit.
	 */
	@Override
	public boolean startCache(CommonBean bean)
	{
		if (startCacheByQuality(bean, "MP4"))
		{
			return true;
		}
		else if (startCacheByQuality(bean, "MP4L"))
		{
			return true;
		}
		return false;
	}

	/**
	 * 检查缓存目录或下载目录中是否已有该视频文件
	 * 
	 * @param bean
	 * @param quality
	 * @return
	 */
	@Override
	public boolean startCacheByQuality(CommonBean bean, String quality)
	{
		if (bean == null || quality == null)
		{
			return false;
		}
		boolean result = false;
		String cachePath = StorageDirs.getDir(13)
				+ bean.mRid + "-" + bean.mFileSize + ".mp4";
		File cacheFile = new File(cachePath);
		if (cacheFile.exists())
		{
			result = true;
		}
		else
		{
			cachePath = StorageDirs.getDir(2)
					+ bean.mRid + "-" + bean.mFileSize + ".mp4";
			File cacheFile2 = new File(cachePath);
			if (cacheFile2.exists())
			{
				result = true;
			}
		}
		return result;
	}

	@Override
	public void updateCache(CommonBean bean, String quality)
	{
		if (bean == null || quality == null)
		{
			return;
		}
		String cachePath = null;
		switch (cacheType)
		{
		case STATE_LOCAL_FILE:
			cachePath = StorageDirs.getDir(2) + bean.mRid
					+ "-" + bean.mFileSize + ".mp4";
			break;
		case STATE_FINISHED_CACHE:
			cachePath = StorageDirs.getDir(13)
					+ bean.mRid + "-" + bean.mFileSize + ".mp4";
			break;
		case STATE_UNFINISHED_CACHE:
			cachePath = StorageDirs.getDir(13)
					+ bean.mRid + "-" + bean.mFileSize + ".cat";
			break;
		default:
			break;
		}
		if (cachePath == null)
		{
			return;
		}
		File file = new File(cachePath);
		if (file.exists())
		{
			AppLog.info(LOG_TAG, "--checkCacheFileIsValid-deleted--bad--file---"
					+ cachePath);
			file.delete();
		}
	}

	@Override
	public String getCachePath(CommonBean bean, String quality)
	{
		if (bean == null || TextUtils.isEmpty(quality))
		{
			return null;
		}
		String cachePath = StorageDirs.getDir(13)
				+ bean.mRid + "-" + bean.mFileSize + ".mp4";
		File file = new File(cachePath);
		if (file.exists())
		{
			return cachePath;
		}
		return null;
	}

	@Override
	public void onCacheCreated(CacheNode node)
	{
		// cacheActive is set in every case; progress reset and the onPlayCompleted notice happen
		// only while downloading.
		cacheActive = true;
		if (!downloading)
			return;
		progress = 0;
		AppLog.info("CacheDown", "---startCacheFile---" + node.toString());
		MessageManager.getInstance().asyncNotify(
				MessageID.OBSERVER_MVCACHE, new MessageManager.Caller<PlayerListener>()
				{
					@Override
					public void call()
					{
						ob.onPlayCompleted();
					}
				});
	}

	@Override
	public void onCacheSaved(CacheNode node)
	{
		cacheActive = false;
		if (node == null)
		{
			return;
		}
		// Complete only when the cached size equals the URL content size: 1000 of 1000 bytes
		// completes, while 800 of 1000 returns with cacheComplete false.
		cacheComplete = node.cacheFileSize == node.urlContentSize;
		if (!cacheComplete)
			return;
		if (downloading)
		{
			AppLog.info("CacheDown", "---endCacheFile---" + node.toString());
			// Exports and registers the file, then clears downloading so a later save does not
			// export it again.
			startCacheDownload(node.quality);
			downloading = false;
		}
	}

	@Override
	public void onCacheAborted(CacheNode node)
	{
		// Clears the active and downloading flags; playable and playReady are left as they are.
		cacheActive = false;
		downloading = false;
	}

	@Override
	public void onCacheProgress(CacheNode node, final int progress)
	{
		// The parameter shadows the field; observers are notified only when the value changes. The
		// callback reads the field on delivery, so it may show a newer value.
		if (this.progress != progress)
		{
			this.progress = progress;
			AppLog.info("CacheDown", "---downloadCacheProcess-------"
					+ progress + "--------------------");
			MessageManager.getInstance().asyncNotify(
					MessageID.OBSERVER_MVCACHE, new MessageManager.Caller<PlayerListener>()
					{
						@Override
						public void call()
						{
							ob.setSpeed(MVCacheMgrImpl.this.progress);
						}
					});
		}
	}

	@Override
	public void onCacheError(CacheNode node, Exception e)
	{
		cacheActive = false;
		// Only the first error while downloading notifies observers. cacheError then makes
		// startCacheTask refuse until saveCache clears it.
		if (!cacheError && downloading)
		{
			MessageManager.getInstance().asyncNotify(
					MessageID.OBSERVER_MVCACHE, new MessageManager.Caller<PlayerListener>()
					{
						@Override
						public void call()
						{
							ob.setCurrentIndex(4);
						}
					});
		}
		cacheError = true;
		downloading = false;
		switch (cacheType)
		{
			case STATE_ONLINE:
				playable = true;
				playReady = false;
				break;
			case STATE_UNFINISHED_CACHE:
				playable = true;
				playReady = false;
				break;
			case STATE_FINISHED_CACHE:
				playable = true;
				playReady = true;
				break;
			case STATE_LOCAL_FILE:
				playable = true;
				playReady = true;
				break;
		}
	}

	@Override
	public void onCacheLoaded(CacheNode node, final long oldFileSize)
	{
		cacheActive = true;
		MessageManager.getInstance().asyncNotify(
				MessageID.OBSERVER_MVCACHE, new MessageManager.Caller<PlayerListener>()
				{
					@Override
					public void call()
					{
						// Passes the previous cached file size unchanged as the seek argument.
						ob.seekTo(oldFileSize);
					}
				});
	}

	@Override
	public boolean startCacheAt(CommonBean bean, String quality, long posi)
	{
		// 缓存转在线
		if (cacheType != STATE_UNFINISHED_CACHE)
			return false;

		// While the flag is set, repeated calls return true and do nothing more; deleteCache
		// clears it.
		if (continueRequested)
			return true;
		AppLog.info(LOG_TAG, "3.continueRequestMVPlayUrl-------------posi:"
				+ posi);
		continueRequested = true;
		cacheComplete = false;
		curBean = bean;
		this.quality = quality;
		try
		{
			// true keeps the proxy's sockets open, because playback continues from the unfinished
			// cache.
			initProxy(true);
		}
		catch (Exception e1)
		{
			// TODO 代理启动异常
			e1.printStackTrace();
			return false;
		}
		playable = true;
		playReady = true;
		// With the kind now online, later calls fail the first check and return false until
		// deleteCache again finds an unfinished cache.
		cacheType = STATE_ONLINE;
		if (bean.mRid == pendingRid)
		{
			playReady = false;
		}
		else
		{
			pendingRid = 0;
		}
		// Counts a continue request, the counter behind the limits of 7 and 10 in requestPlayUrl.
		recordUrlAttempt(false, bean.mRid);
		requestPlayUrl(quality, bean.mRid, bean.getVideoUrl());
		return true;
	}
}
