/*
 * Keeps a two-level cache: each group name N maps to its own child map of K to V, created on first
 * put. A background daemon thread sweeps every child at each interval and removes the values that
 * the subclass's isTimeout flags. The removed values are grouped by name and handed to
 * onRemovedTimeout on a separate daemon pool, so the sweep thread does not run the callback
 * itself. setInterval and setTimeout wake the sweeper for an immediate sweep. The size limit is
 * pushed to every existing child and to each child created later. No method here removes a child
 * map from parent, even when it is empty.
 */
package com.lordetor.util.lru;

import com.lordetor.util.map.BoundConcurrentMap;
import com.googlecode.concurrentlinkedhashmap.ConcurrentLinkedHashMap;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 
 * LRUCacheGroup = cache of cache, but auto-release based on LRU & timeout <br>
 * 
 * @param <N>
 *            = name of group, such as handle id or username...
 * @param <K>
 *            = primary key of the child group like resquest id, sequence id....
 * @param <V>
 *            = value of the child group like cached request...
 */
public abstract class LRUCacheGroup<N, K, V> implements LRUCacheIF {

    /**
     * the default check interval milliseconds
     */
    public static final long DEFAULT_INTERVAL_MILLIS = 60 * 1000;

    /**
     * the default timeout value in milliseconds
     */
    public static final long DEFAULT_TIMEOUT_MILLIS = 30 * 1000;

    /**
     * Top-level map from group name to that group's child map, backed by a ConcurrentHashMap so
     * several threads can put, read and sweep at once.
     */
    protected BoundConcurrentMap<N, BoundConcurrentMap<K, V>> parent;

    protected String name = getClass().getSimpleName();

    protected int maxSize = Integer.MAX_VALUE;

    protected RemoveTimeoutTimer timeoutTimer;

    protected long interval = DEFAULT_INTERVAL_MILLIS;

    protected long timeout = DEFAULT_TIMEOUT_MILLIS;

    /**
     * Runs onRemovedTimeout off the sweep thread; it uses the daemon factory from LRUCacheSingle,
     * so pool threads do not hold the program open.
     */
    protected ExecutorService timeout_removed_exe = Executors.newCachedThreadPool(LRUCacheSingle.DAEMON_THREADS);

    /**
     * The sweeper starts here, before any subclass constructor body runs; its first sweep waits
     * for one interval or for a notify.
     */
    public LRUCacheGroup() {
        parent = new BoundConcurrentMap<N, BoundConcurrentMap<K, V>>(new ConcurrentHashMap<N, BoundConcurrentMap<K, V>>());

        timeoutTimer = new RemoveTimeoutTimer();
        timeoutTimer.setDaemon(true);
        timeoutTimer.start();
    }

    /**
     * A changed value wakes the sweeper, which sweeps at once and then waits the new interval;
     * setting the same value does nothing.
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

    /**
     * Applies the limit to every child that exists now; put gives children created later the same
     * limit through this.maxSize.
     */
    @Override
    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
        for (Iterator<BoundConcurrentMap<K, V>> itp = parent.values().iterator(); itp.hasNext();) {
            BoundConcurrentMap<K, V> child = itp.next();
            child.setMaxSize(maxSize);
        }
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

    /**
     * Decides expiry per value: a sweep passes one currentTime for the whole pass and the
     * configured timeout, and a true result removes the value.
     */
    public abstract boolean isTimeout(V value, long currentTime, long timeout);

    /**
     * Receives only names that lost at least one value, each with its removed values; the timer
     * calls it on the executor once per sweep, with an empty map when nothing expired.
     */
    public abstract void onRemovedTimeout(Map<N, List<V>> timeouts);

    public boolean isChildFull(N childName) {
        BoundConcurrentMap<K, V> child = parent.get(childName);
        if (child != null) {
            return child.isFull();
        }

        return false;
    }

    /**
     * Returns true only if key was absent in that child; an existing value is kept, not replaced,
     * and false is returned.
     */
    public boolean put(N childName, K key, V value) {
        V previous_req = null;
        BoundConcurrentMap<K, V> child = parent.get(childName);
        if (child == null) {
            child = new BoundConcurrentMap<K, V>(new ConcurrentLinkedHashMap.Builder<K, V>().maximumWeightedCapacity(1024 * 1024 * 1024).build());

            child.setMaxSize(maxSize);

            // Two threads may both build a child for a new name; putIfAbsent keeps the first one
            // stored and the other thread adopts it, so no entry lands in a map that parent does
            // not hold.
            BoundConcurrentMap<K, V> previous_child = parent.putIfAbsent(childName, child);
            if (previous_child != null) {
                child = previous_child;
            }
        }

        previous_req = child.putIfAbsent(key, value);
        if (previous_req == null) {
            return true;
        }

        return false;
    }

    /**
     * Looks the child up by childName as given; a missing child map and a missing key both give
     * null.
     */
    public V remove(String childName, K key) {
        Map<K, V> child = parent.get(childName);

        V value = null;

        if (child != null) {
            value = child.remove(key);
        }

        return value;
    }

    public V get(String childName, K key) {
        Map<K, V> child = parent.get(childName);

        V value = null;

        if (child != null) {
            value = child.get(key);
        }

        return value;
    }

    public boolean containsKey(String childName, K key) {
        Map<K, V> child = parent.get(childName);

        if (child != null) {
            return child.containsKey(key);
        }

        return false;
    }

    public boolean containsValue(String childName, V value) {
        Map<K, V> child = parent.get(childName);

        if (child != null) {
            return child.containsValue(value);
        }

        return false;
    }

    /**
     * Returns null, not an empty collection, when no child exists for childName.
     */
    public Collection<V> values(String childName) {
        Map<K, V> child = parent.get(childName);

        if (child != null) {
            return child.values();
        }

        return null;
    }

    /**
     * Public, so it can run outside the timer with any timeout; entries removed that way go only
     * to the caller, never to onRemovedTimeout.
     */
    public Map<N, List<V>> removeTimeout(long timeout) {
        // Captured once, so every value in this pass is judged against the same instant.
        long currentTime = System.currentTimeMillis();

        Map<N, List<V>> ret = new HashMap<N, List<V>>();

        for (Iterator<Map.Entry<N, BoundConcurrentMap<K, V>>> itp = parent.entrySet().iterator(); itp.hasNext();) {
            Map.Entry<N, BoundConcurrentMap<K, V>> ep = itp.next();
            N childName = ep.getKey();
            Map<K, V> child = ep.getValue();
            for (Iterator<Map.Entry<K, V>> itc = child.entrySet().iterator(); itc.hasNext();) {
                Map.Entry<K, V> ec = itc.next();
                V value = ec.getValue();

                if (isTimeout(value, currentTime, timeout)) {
                    // Removes through the child's iterator; the child map stays in parent even
                    // when this empties it.
                    itc.remove();
                    List<V> list = ret.get(childName);
                    if (list == null) {
                        list = new LinkedList<V>();
                        ret.put(childName, list);
                    }

                    list.add(value);
                }
            }
        }

        return ret;
    }

    @Override
    public void getCacheReport(StringBuilder sbuf) {
        int i = 1;
        for (Iterator<Map.Entry<N, BoundConcurrentMap<K, V>>> itp = parent.entrySet().iterator(); itp.hasNext();) {
            Map.Entry<N, BoundConcurrentMap<K, V>> ep = itp.next();

            N childName = ep.getKey();
            BoundConcurrentMap<K, V> child = ep.getValue();

            String s;
            s = i + ". " + childName.toString();
            // Pads the label to 30 characters so the sizes line up: '1. user' (7 characters) gets
            // 23 spaces, and longer labels are kept whole.
            while (s.length() < 30) {
                s += " ";
            }

            sbuf.append("\t" + s + ":" + child.size() + "/" + child.getMaxSize() + "\n");
            i++;
        }
    }

    /**
     * Sweep thread: it waits for the interval, sweeps, hands the result to the executor and
     * repeats until it is interrupted.
     */
    private class RemoveTimeoutTimer extends Thread {

        @Override
        public void run() {
            // Calls Thread.setName, not the cache's setName; the cache name is read once at start,
            // so renaming the cache later leaves the thread name as it was.
            setName(name + " RemoveTimeoutTimer");

            while (!isInterrupted()) {
                try {
                    synchronized (this) {
                        // Waiting on this thread's monitor lets setInterval and setTimeout cut the
                        // wait short with notify; an interval of 0 waits until such a notify.
                        this.wait(interval);
                    }
                } catch (InterruptedException e) {
                    // An interrupt stops the timer.
                    break;
                }

                final Map<N, List<V>> timeouts = LRUCacheGroup.this.removeTimeout(timeout);

                // The callback runs on the pool, so a slow onRemovedTimeout does not delay the
                // next sweep; callbacks from consecutive sweeps may overlap.
                timeout_removed_exe.execute(new Runnable() {
                    @Override
                    public void run() {
                        LRUCacheGroup.this.onRemovedTimeout(timeouts);
                    }
                });
            }
            // Runs once the loop ends; shutdown lets callbacks already queued finish and refuses
            // new ones.
            timeout_removed_exe.shutdown();
        }
    }
}
