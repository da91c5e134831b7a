/*
 * Stores byte arrays on disk, one file for each group and key, under the HTTP cache directory.
 * Each file is an 8-byte expiry time in ms followed by the raw data. getCache and isExpired both
 * read that header and keep the expiry in memory by file path, so later expiry checks skip the
 * disk. putCache writes a new expiry, remove deletes the file and its entry, and release only
 * clears the memory. Every public method is synchronized on the single instance, so the file and
 * the map change together.
 */
package com.melnodex.child.story.storage.cache;

import com.melnodex.child.story.data.mgr.StorageDirs;
import com.melnodex.child.story.digest.Md5Util;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import common.base.io.file.PathUtil;

/**
 * On-disk cache: one file per key under StorageDirs.getDir(DIR_HTTPCACHE)/group, named by the key's
 * MD5. Each file starts with the expiry time in ms, then the data. Expired data is still returned
 * by getCache; isExpired tells them apart.
 */
public class CacheManager {

    private static final CacheManager instance = new CacheManager();

    /** Expiry times already read from disk, by file path; dropped by release(). */
    private final Map<String, Long> expiries = new HashMap<String, Long>();

    public static CacheManager getInstance() {
        return instance;
    }

    private File getFile(String group, String key) {
        // The key is hashed with MD5 for the file name, and the group becomes a subdirectory.
        return new File(PathUtil.join(StorageDirs.getDir(StorageDirs.DIR_HTTPCACHE), group, Md5Util.md5Hex(key)));
    }

    public synchronized byte[] getCache(String group, String key) {
        File f = getFile(group, key);
        if (!f.isFile()) {
            return null;
        }
        DataInputStream in = null;
        try {
            in = new DataInputStream(new FileInputStream(f));
            // Reading data also records its expiry, so a later isExpired call skips the file.
            expiries.put(f.getPath(), in.readLong());
            // The size is the file length minus the 8-byte header; a file shorter than that header
            // fails readLong and gives null.
            byte[] data = new byte[(int) f.length() - 8];
            in.readFully(data);
            return data;
        } catch (Exception e) {
            return null;
        } finally {
            close(in);
        }
    }

    public synchronized boolean isExpired(String group, String key) {
        File f = getFile(group, key);
        // A missing entry always counts as expired.
        if (!f.isFile()) {
            return true;
        }
        Long expiry = expiries.get(f.getPath());
        // Only the 8-byte header is read, and only when no expiry is held in memory.
        if (expiry == null) {
            DataInputStream in = null;
            try {
                in = new DataInputStream(new FileInputStream(f));
                expiry = in.readLong();
                expiries.put(f.getPath(), expiry);
            } catch (Exception e) {
                return true;
            } finally {
                close(in);
            }
        }
        // The data expires at its stored time exactly, not only after it.
        return System.currentTimeMillis() >= expiry;
    }

    /** retryCount is accepted for the callers' signature; the lifetime is cacheSeconds alone. */
    public synchronized void putCache(String group, int cacheSeconds, int retryCount, String key, byte[] data) {
        File f = getFile(group, key);
        // The group directory is created on first use.
        f.getParentFile().mkdirs();
        // The 1000L makes the multiply run in long; 3600 seconds gives now plus 3,600,000 ms.
        long expiry = System.currentTimeMillis() + cacheSeconds * 1000L;
        DataOutputStream out = null;
        try {
            out = new DataOutputStream(new FileOutputStream(f));
            out.writeLong(expiry);
            out.write(data);
            expiries.put(f.getPath(), expiry);
        } catch (Exception e) {
            // A failed write deletes the partial file and forgets its expiry, so neither read path
            // sees half the data.
            expiries.remove(f.getPath());
            f.delete();
        } finally {
            close(out);
        }
    }

    public synchronized void remove(String group, String key) {
        File f = getFile(group, key);
        // Deletes the file and its memory entry together.
        expiries.remove(f.getPath());
        f.delete();
    }

    public synchronized void release() {
        // Files stay on disk, and expiries are read again on next use.
        expiries.clear();
    }

    /**
     * Errors on close are swallowed, so cleanup never hides the method's result.
     */
    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception e) {
            }
        }
    }
}
