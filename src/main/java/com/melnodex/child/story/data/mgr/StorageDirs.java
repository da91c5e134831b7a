/*
 * Works out the app's storage root when the class loads and maps directory type constants to
 * folders under a "MediaNest" subfolder. getDir builds each path with a trailing separator,
 * creates it if missing, and reports to Umeng when creation fails. Other methods strip the root
 * prefix, report which kind of root was chosen, and look for other storage volumes using
 * environment variables or the output of the mount command.
 */
package com.melnodex.child.story.data.mgr;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.melnodex.base.utils.PreferenceUtils;
import com.melnodex.child.story.App;
import com.melnodex.child.story.umeng.UmengHelper;
import common.base.io.file.PathUtil;
import frame.base.core.callback.Filter;
import framework.core.common.utils.StringUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

public class StorageDirs {
	public static String mSdcardPath = null;

	private static final Pattern slashPattern;
	private static String rootDir = "";
	private static final String sendSdPathKey = "send_sd_path";

	private static String appDir = "";
	private static String sigSuffix = ".sig";
	private static String sdRootKind = "null";

	/**
	 * Type codes passed to getDir; KWDIR_CACHE and DIR_MVCACHE resolve to the same cache folder.
	 */
	public static final int DIR_ROOT = 0;
	public static final int KWDIR_HOME = 1;
	public static final int DIR_DOWNLOAD = 2;
	public static final int KWDIR_CACHE = 3;
	public static final int KWDIR_LYRIC = 4;
	public static final int KWDIR_PLAYLISTS = 5;
	public static final int KWDIR_CODECS = 6;
	public static final int KWDIR_PLAYCACHE = 7;
	public static final int KWDIR_CRASH = 8;
	public static final int KWDIR_AD = 9;
	public static final int DIR_LOG = 10;
	public static final int DIR_HTTPCACHE = 11;
	public static final int DIR_GAME = 12;
	public static final int DIR_MVCACHE = 13;
	public static final int DIR_GAME_DOWNLOAD = 14;
	public static final int DIR_SD_CARD = 15;
	public static final int DIR_RECORD = 16;
	public static final int DIR_TEMP = 17;
	public static final int DIR_IMG_CACHE = 18;

	public static final int SVIDEO_CACHE = 20;

	public static final int DIR_GAME_SERVER = 21;
	public static final int DIR_GAME_DOWNLOAD_SERVER = 22;

	static {
		// Internal files are used only when external storage is unmounted and removable; in every
		// other case the external files dir is used. If that dir is null, rootDir and appDir stay
		// empty.
		Context context = App.getContext();
		File firstPath = null;
		if (!Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())
				&& Environment.isExternalStorageRemovable()) {
			firstPath = context.getFilesDir();
			sdRootKind = "inner";
		} else {
			firstPath = context.getExternalFilesDir(null);
			sdRootKind = "ext";
		}
		if (firstPath != null) {
			rootDir = firstPath.getAbsolutePath();

			appDir = PathUtil.join(rootDir, "MediaNest");
		}
		slashPattern = Pattern.compile("/");
	}

	/**
	 * Tries appDir, then appDir with 1 to 4 appended, and returns the first candidate the filter
	 * accepts. Returns null when the filter is null or rejects all five.
	 */
	private static String findWritableDir(Filter<String> wr) {

		for (int i = 0; i < 5; ++i) {
			String path = appDir + (i > 0 ? String.valueOf(i) : "");
			if (wr != null && wr.accept(path)) {
				return path;
			}
		}

		return null;
	}

	/**
	 * Removes every occurrence of rootDir. For example, rootDir "/x/files" and a log dir
	 * "/x/files/MediaNest/log/" give "/MediaNest/log/".
	 */
	public static String getRelativeDir(int dir) {
		String fullDir = getDir(dir);
		if (!StringUtils.isEmpty(fullDir)) {
			fullDir = fullDir.replace(rootDir, "");
		}
		return fullDir;
	}

	public static String getRootDir() {
		return getDir(DIR_ROOT);
	}

	/**
	 * Caches the root once external storage is mounted; while it is unmounted the result stays
	 * null and is retried on the next call.
	 */
	private static String resolveSdcardPath() {
		if (mSdcardPath == null && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			mSdcardPath = getDir(DIR_ROOT);
		}
		return mSdcardPath;
	}

	/**
	 * Gathers candidate volume roots from environment variables. The HashSet drops duplicates, so
	 * the order of the result is not fixed.
	 */
	public static String[] getStoragePaths() {
		Set<String> paths = new HashSet<String>();
		String external = System.getenv("EXTERNAL_STORAGE");
		String secondary = System.getenv("SECONDARY_STORAGE");
		String emulated = System.getenv("EMULATED_STORAGE_TARGET");

		if (TextUtils.isEmpty(emulated)) {
			if (TextUtils.isEmpty(external)) {
				paths.add("/storage/sdcard0");
			} else {
				paths.add(external);
			}
		} else {
			// On API 17 and later, a numeric last segment of the root dir is treated as the user
			// number. A root ending in "files" is not numeric, so the emulated target is used on
			// its own.
			String userNumber = "";
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				String appExdir = StorageDirs.getDir(StorageDirs.DIR_ROOT);
				String[] folders = slashPattern.split(appExdir);
				String lastFolder = folders[folders.length - 1];
				boolean isDigital = false;
				try {
					Integer.valueOf(lastFolder);
					isDigital = true;
				} catch (NumberFormatException e) {
					// ignore
				}
				userNumber = isDigital ? lastFolder : "";
			}

			if (TextUtils.isEmpty(userNumber)) {
				paths.add(emulated);
			} else {
				paths.add(emulated + File.separator + userNumber);
			}
		}

		// SECONDARY_STORAGE may list several volumes joined by File.pathSeparator.
		if (!TextUtils.isEmpty(secondary)) {
			final String[] paths2 = secondary.split(File.pathSeparator);
			Collections.addAll(paths, paths2);
		}

		return paths.toArray(new String[paths.size()]);
	}

	/**
	 * 上报一次存储路径类型
	 */
	public static boolean initSdRootPath() {
		boolean ret = false;
		boolean sendSdPath = PreferenceUtils.getBoolean(sendSdPathKey,
				false);

		// The root kind is reported only once per install, guarded by a preference flag.
		if (!sendSdPath) {
			UmengHelper.logEventWithValue("sd_root_path", sdRootKind);
			PreferenceUtils.putBoolean(sendSdPathKey, true);
		}

		// rootDir starts as "" and is set only to an absolute path, so it is never null and this
		// returns true.
		ret = (rootDir != null ? true : false);

		return ret;
	}

	/**
	 * An unknown type leaves dir empty, and no separator is appended to it.
	 */
	public static String getDir(int type) {
		String dir = "";
		switch (type) {

		case DIR_ROOT:
			dir = rootDir;
			break;
		case KWDIR_HOME:
			dir = appDir;
			break;
		case DIR_DOWNLOAD:
			dir = PathUtil.join(appDir, "download");
			break;
		case KWDIR_CACHE:
			dir = PathUtil.join(appDir, "cache");
			break;
		case KWDIR_LYRIC:
			dir = PathUtil.join(appDir, "lyrics");
			break;
		case KWDIR_PLAYLISTS:
			dir = PathUtil.join(appDir, "playlists");
			break;
		case KWDIR_CODECS:
			dir = PathUtil.join(appDir, "codecs");
			break;
		case KWDIR_PLAYCACHE:
			dir = PathUtil.join(appDir, "playcache");
			break;
		case KWDIR_CRASH:
			dir = PathUtil.join(appDir, "crash");
			break;
		case KWDIR_AD:
			dir = PathUtil.join(appDir, "ad");
			break;
		case DIR_LOG:
			dir = PathUtil.join(appDir, "log");
			break;
		case DIR_HTTPCACHE:
			dir = PathUtil.join(appDir, "xml");
			break;
		case DIR_GAME:
			dir = PathUtil.join(appDir, "gamesv4");
			break;
		case DIR_MVCACHE:
			dir = PathUtil.join(appDir, "cache");
			break;
		case DIR_GAME_DOWNLOAD:
			dir = PathUtil.join(appDir, "gamesv4", "download");
			break;
		// Returns null before any folder creation while external storage is unmounted.
		case DIR_SD_CARD:
			dir = resolveSdcardPath();
			if (dir == null) {
				return null;
			}
			break;
		case DIR_RECORD:
			dir = PathUtil.join(appDir, "record");
			break;
		case DIR_TEMP:
			dir = PathUtil.join(appDir, "temp");
			break;
		case DIR_IMG_CACHE:
			dir = PathUtil.join(appDir, "cache", "img");
			break;
		case SVIDEO_CACHE:
			dir = PathUtil.join(appDir, "cache", "svideo");
			break;
		case DIR_GAME_SERVER:
			dir = PathUtil.join(appDir, "gamesServer");
			break;
		case DIR_GAME_DOWNLOAD_SERVER:
			dir = PathUtil.join(appDir, "gamesServer","download");
			break;
		}

		// The trailing separator lets callers append file names directly.
		if (!TextUtils.isEmpty(dir) && !dir.endsWith(File.separator)) {
			dir = dir + File.separator;
		}
		// A failed mkdirs is only reported, and the path is still returned.
		File file = new File(dir);
		if (!file.exists()) {
			if (!file.mkdirs()) {
				UmengHelper.logEventWithValue("create_failed_dir", dir);
			}
		}

		return dir;
	}

	public static String getOtherStoragePath() {

		String mRootDir = StorageDirs.getRootDir();
		if (TextUtils.isEmpty(mRootDir)) {
			return null;
		}

		String paths[] = StorageDirs.getStoragePaths();
		if (paths == null || paths.length == 0) {
			return null;
		}

		String newDir = null;
		// For example, with root "/storage/emulated/0/Android/x" and paths {"/storage/emulated/0",
		// "/storage/sdcard1"}, the first path is skipped and "/storage/sdcard1" is returned. With
		// several candidates, the set order decides which one is returned.
		for (String dir : paths) {
			// Skips any storage path that contains getRootDir(), i.e. the storage holding the app
			// root.
			if (!TextUtils.isEmpty(dir) && !mRootDir.startsWith(
					dir.endsWith(File.separator) ? dir : dir + File.separator)) {
				newDir = dir;
				break;
			}
		}

		return newDir;
	}
	/**
	 * Parses the output of the shell "mount" command. On an exception, whatever was gathered so
	 * far is kept. The root dir is always added if it is absent.
	 */
	public static List<String> listMountedSdPaths() {
		List<String> sdPaths = new ArrayList<String>();
		String rootPath = getRootDir();
		try {
			Process process = Runtime.getRuntime().exec("mount");
			InputStream is = process.getInputStream();
			InputStreamReader ir = new InputStreamReader(is);
			BufferedReader reader = new BufferedReader(ir);
			String line;
			String mount = new String();
			while ((line = reader.readLine()) != null) {
				// These are substring tests on the whole line, so for example any line containing
				// "data" or "sys" is skipped.
				if (line.contains("secure"))
					continue;
				if (line.contains("asec"))
					continue;
				if (line.contains("media"))
					continue;
				if (line.contains("system"))
					continue;
				if (line.contains("cache"))
					continue;
				if (line.contains("sys"))
					continue;
				if (line.contains("data"))
					continue;
				if (line.contains("tmpfs"))
					continue;
				if (line.contains("shell"))
					continue;
				if (line.contains("root"))
					continue;
				if (line.contains("acct"))
					continue;
				if (line.contains("proc"))
					continue;
				if (line.contains("misc"))
					continue;
				if (line.contains("obb"))
					continue;

				// A line such as "/dev/block/vold/179:65 /storage/sdcard1 vfat rw" matches "fat"
				// through "vfat", and its second column "/storage/sdcard1" is kept because it
				// contains "sd".
				if (line.contains("fat") || line.contains("fuse")
						|| line.contains("ntfs")) {
					String columns[] = line.split(" ");
					if (columns != null && columns.length > 1) {
						mount = columns[1];
						if (mount != null && !sdPaths.contains(mount)
								&& mount.contains("sd")) {
							sdPaths.add(columns[1]);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!sdPaths.contains(rootPath)) {
			sdPaths.add(rootPath);
		}
		return sdPaths;
	}
}
