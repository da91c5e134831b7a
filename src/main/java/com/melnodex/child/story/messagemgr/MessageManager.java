/*
 * A singleton that runs Runners on the main thread, now or after a delay, or on a background pool.
 * It also keeps a listener list for each MessageID. notifyObservers walks one list on the caller's
 * thread and sets Caller.ob to each listener before calling call(). asyncNotify does the same walk
 * later on the main thread.
 */
package com.melnodex.child.story.messagemgr;

import android.os.Handler;
import android.os.Looper;

import com.melnodex.core.thread.DuoThreadPool;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Runs jobs on the main or a background thread and keeps listeners per MessageID.
 */
public class MessageManager {

    /** A job; run() calls call(), so it can go to any executor. */
    public abstract static class Runner implements Runnable {
        /**
         * The job body, run on whichever thread the Runner was handed to.
         */
        public abstract void call();

        @Override
        public void run() {
            call();
        }
    }

    /** Called once per listener, with ob set to that listener. */
    public abstract static class Caller<T> {
        /**
         * Holds the listener being visited only while call() runs, and keeps the last one
         * afterwards.
         */
        public T ob;

        public abstract void call();
    }

    private static final MessageManager INSTANCE = new MessageManager();

    /**
     * Bound to the main looper, so post, runDelayed and asyncNotify always run on the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write lists let a listener attach or detach during a notify without disturbing the
     * walk in progress.
     */
    private final Map<MessageID, CopyOnWriteArrayList<MessageListener>> listeners =
            new EnumMap<MessageID, CopyOnWriteArrayList<MessageListener>>(MessageID.class);

    private MessageManager() {
        // Every channel gets a list up front, so listeners.get never returns null.
        for (MessageID id : MessageID.values()) {
            listeners.put(id, new CopyOnWriteArrayList<MessageListener>());
        }
    }

    public static MessageManager getInstance() {
        return INSTANCE;
    }

    public void post(Runner runner) {
        mainHandler.post(runner);
    }

    public void runDelayed(int ms, Runner runner) {
        // The delay is in ms.
        mainHandler.postDelayed(runner, ms);
    }

    public void postDelayed(int ms, Runner runner) {
        runDelayed(ms, runner);
    }

    public void asyncRun(Runner runner) {
        // Runs on the pool's NORMAL queue, not on the main thread.
        DuoThreadPool.execute(DuoThreadPool.JobType.NORMAL, runner);
    }

    @SuppressWarnings("unchecked")
    public <T> void notifyObservers(MessageID id, Caller<T> caller) {
        // Runs synchronously on the calling thread, in attach order.
        for (MessageListener listener : listeners.get(id)) {
            // The cast is unchecked, so a listener of the wrong type fails only where call() uses
            // ob.
            caller.ob = (T) listener;
            caller.call();
        }
    }

    public <T> void asyncNotify(final MessageID id, final Caller<T> caller) {
        // Deferred to the main thread, so the list is read when the post runs, not now.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                notifyObservers(id, caller);
            }
        });
    }

    public void attachMessage(MessageID id, MessageListener listener) {
        // The same listener attached twice is kept once.
        listeners.get(id).addIfAbsent(listener);
    }

    public void detachMessage(MessageID id, MessageListener listener) {
        listeners.get(id).remove(listener);
    }

    /**
     * This method and the register/add/unregister/remove pairs below all forward to attachMessage
     * or detachMessage.
     */
    public void attachObserver(MessageID id, MessageListener listener) {
        attachMessage(id, listener);
    }

    public void detachObserver(MessageID id, MessageListener listener) {
        detachMessage(id, listener);
    }

    public void register(MessageID id, MessageListener listener) {
        attachMessage(id, listener);
    }

    public void unregister(MessageID id, MessageListener listener) {
        detachMessage(id, listener);
    }

    public void addListener(MessageID id, MessageListener listener) {
        attachMessage(id, listener);
    }

    public void removeListener(MessageID id, MessageListener listener) {
        detachMessage(id, listener);
    }
}
