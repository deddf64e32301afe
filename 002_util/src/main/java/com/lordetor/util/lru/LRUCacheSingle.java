/*
 * Single-level version of the timed cache: one bounded map of K to V. A daemon thread removes, at
 * each interval, the values that the subclass's isTimeout flags. It passes them, keyed as stored,
 * to onRemovedTimeout on a daemon pool. setInterval and setTimeout wake that thread for an
 * immediate sweep. DAEMON_THREADS is package-visible and is also used by LRUCacheGroup.
 */
package com.lordetor.util.lru;

import com.lordetor.util.map.BoundConcurrentMap;
import com.googlecode.concurrentlinkedhashmap.ConcurrentLinkedHashMap;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public abstract class LRUCacheSingle<K, V> implements LRUCacheIF {

    /**
     * the default check interval milliseconds
     */
    public static final long DEFAULT_INTERVAL_MILLIS = 60 * 1000;

    /**
     * the default timeout value in milliseconds
     */
    public static final long DEFAULT_TIMEOUT_MILLIS = 30 * 1000;

    protected BoundConcurrentMap<K, V> store;

    protected String name = getClass().getSimpleName();

    protected int maxSize = Integer.MAX_VALUE;

    protected RemoveTimeoutTimer timeoutTimer;

    protected long interval = DEFAULT_INTERVAL_MILLIS;

    protected long timeout = DEFAULT_TIMEOUT_MILLIS;

    /**
     * Daemon threads for the callback pools, like the timers, so that a cache never keeps the
     * program from exiting.
     */
    static final ThreadFactory DAEMON_THREADS = new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r);
            t.setDaemon(true);
            return t;
        }
    };

    protected ExecutorService timeout_removed_exe = Executors.newCachedThreadPool(DAEMON_THREADS);

    public LRUCacheSingle() {
        // store is built without this.maxSize; the limit reaches it only when setMaxSize is
        // called.
        store = new BoundConcurrentMap<K, V>(new ConcurrentLinkedHashMap.Builder<K, V>().maximumWeightedCapacity(1024 * 1024 * 1024).build());

        timeoutTimer = new RemoveTimeoutTimer();
        timeoutTimer.setDaemon(true);
        timeoutTimer.start();
    }

    /**
     * A changed interval wakes the timer, which sweeps right away and then uses the new interval;
     * an equal value changes nothing.
     */
    @Override
    public void setInterval(long intervalMillis) {
        if (interval != intervalMillis) {
            interval = intervalMillis;

            synchronized (timeoutTimer) {
                timeoutTimer.notify();
            }
        }
    }

    @Override
    public void setTimeout(long timeoutMillis) {
        if (timeout != timeoutMillis) {
            timeout = timeoutMillis;

            synchronized (timeoutTimer) {
                timeoutTimer.notify();
            }
        }
    }

    @Override
    public int getMaxSize() {
        return maxSize;
    }

    @Override
    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
        store.setMaxSize(maxSize);
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }

    public abstract boolean isTimeout(V value, long currentTime, long timeout);

    public abstract void onRemovedTimeout(Map<K, V> timeouts);

    public boolean isFull() {
        return store.isFull();
    }

    /**
     * True only when key was new; an existing entry is left in place and false is returned.
     */
    public boolean put(K key, V value) {
        V previous_req = null;

        previous_req = store.putIfAbsent(key, value);
        if (previous_req == null) {
            return true;
        }

        return false;
    }

    public V remove(K key) {
        return store.remove(key);
    }

    public V get(K key) {
        return store.get(key);
    }

    public boolean containsKey(K key) {
        return store.containsKey(key);
    }

    public boolean containsValue(V value) {
        return store.containsValue(value);
    }

    public Collection<V> values() {
        return store.values();
    }

    /**
     * Returns the removed entries to the caller only; onRemovedTimeout sees them only when the
     * timer makes this call.
     */
    public Map<K, V> removeTimeout(long timeout) {
        // One timestamp per pass, shared by every isTimeout call.
        long currentTime = System.currentTimeMillis();

        Map<K, V> ret = new HashMap<K, V>();

        for (Iterator<Map.Entry<K, V>> it = store.entrySet().iterator(); it.hasNext();) {
            Map.Entry<K, V> e = it.next();
            K key = e.getKey();
            V value = e.getValue();

            if (isTimeout(value, currentTime, timeout)) {
                // Removes through the iterator while walking store; the removed pair is kept in
                // ret for the callback.
                it.remove();
                ret.put(key, value);
            }
        }

        return ret;
    }

    @Override
    public void getCacheReport(StringBuilder sbuf) {
        String s = name;

        // Pads the name to 30 characters for aligned columns: 'Cache' gets 25 spaces, and longer
        // names stay whole.
        while (s.length() < 30) {
            s += " ";
        }

        sbuf.append("\t" + s + ":" + store.size() + "/" + store.getMaxSize() + "\n");
    }

    private class RemoveTimeoutTimer extends Thread {

        @Override
        public void run() {
            // Calls Thread.setName with the cache name read when the thread starts; renaming the
            // cache later leaves the thread name as it was.
            setName(name + " RemoveTimeoutTimer");

            while (!isInterrupted()) {
                try {
                    synchronized (this) {
                        // A monitor wait, so setInterval and setTimeout can end it early with
                        // notify; an interval of 0 waits only for that notify.
                        this.wait(interval);
                    }
                } catch (InterruptedException e) {
                    // An interrupt stops the timer.
                    break;
                }

                final Map<K, V> timeouts = removeTimeout(timeout);

                // Hands the callback to the pool so the next wait starts without waiting on
                // onRemovedTimeout; the callback runs even when timeouts is empty.
                timeout_removed_exe.execute(new Runnable() {
                    @Override
                    public void run() {
                        onRemovedTimeout(timeouts);
                    }
                });
            }
            // Reached only after an interrupt; queued callbacks still finish and new ones are
            // refused.
            timeout_removed_exe.shutdown();
        }
    }
}
