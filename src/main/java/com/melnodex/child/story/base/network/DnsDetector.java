/*
 * Eager singleton that holds a cached IP and domain, shared statically, together with connection
 * settings; getCachedIp reads the IP while holding the read half of a read-write lock, so it can
 * run at the same time as other readers but not alongside a holder of the write lock.
 */
package com.melnodex.child.story.base.network;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class DnsDetector {

    private static final String DNS_TAG = "dnsdetector";
    private static final String VERIFY_FILE_NAME = "verify.dat";

    /**
     * Static and volatile, so every thread sees the latest assigned value, and all instances share
     * it.
     */
    private static volatile String cachedIp = "";
    private static volatile String cachedDomain = "";

    private static final DnsDetector INSTANCE = new DnsDetector();

    private String address;
    private String backupAddress;
    private int timeout = 8000;
    private int retryCount = 3;

    private final ReentrantReadWriteLock rwLock = new ReentrantReadWriteLock();
    private final Lock readLock = rwLock.readLock();
    private final Lock writeLock = rwLock.writeLock();

    private DnsDetector() {

    }

    public static DnsDetector getInstance() {
        return INSTANCE;
    }

    public String getCachedIp() {
        readLock.lock();
        try {
            return cachedIp;
        } finally {
            readLock.unlock();
        }
    }
}
