/*
 * Runs jobs on a fixed background executor chosen by JobType, or posts them to the main looper.
 * The executors and the handler are created once in static initialisation and shared by every
 * caller. All the aliasing methods end up in execute(type, job) or in post.
 */
package com.melnodex.core.thread;

import android.os.Handler;
import android.os.Looper;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Background pools by job type, plus posting to the main thread.
 */
public final class DuoThreadPool {

    public enum JobType {
        NET, NORMAL, IMMEDIATELY
    }

    private static final Map<JobType, ExecutorService> POOLS = new EnumMap<JobType, ExecutorService>(JobType.class);
    /**
     * getMainLooper works from any thread, so loading this class off the main thread still binds
     * the handler to the main thread.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    static {
        // NET runs at most four jobs at once and NORMAL at most two, with the rest queued.
        // IMMEDIATELY starts a new thread whenever no idle one is free.
        POOLS.put(JobType.NET, Executors.newFixedThreadPool(4));
        POOLS.put(JobType.NORMAL, Executors.newFixedThreadPool(2));
        POOLS.put(JobType.IMMEDIATELY, Executors.newCachedThreadPool());
    }

    private DuoThreadPool() {
    }

    public static void execute(JobType type, Runnable job) {
        // Every JobType value has a pool, but a null type gets null from the EnumMap and throws
        // NullPointerException.
        POOLS.get(type).execute(job);
    }

    /** Without a job type the task is a view refresh, so it goes to the main thread. */
    public static void execute(Runnable job) {
        // Unlike the typed overload, this one never leaves the main thread.
        post(job);
    }

    public static void run(JobType type, Runnable job) {
        execute(type, job);
    }

    public static void submit(JobType type, Runnable job) {
        execute(type, job);
    }

    public static void runOnThread(JobType type, Runnable job) {
        execute(type, job);
    }

    public static void runThread(JobType type, Runnable job) {
        execute(type, job);
    }

    public static void post(Runnable job) {
        MAIN_HANDLER.post(job);
    }

    public static void runOnMainThread(Runnable job) {
        post(job);
    }
}
