package com.lordetor.util.miscellaneous.collection;

/**
 * Name and bound shared by the queues. Until maxSize(int) is called a queue is unbounded.
 */
public abstract class AbstractQueue implements Queue {

    protected String name = getClass().getSimpleName();

    protected int maxSize = Integer.MAX_VALUE;

    /**
     * Synchronized like the setter, so a bound set on another thread is seen here.
     */
    public synchronized int maxSize() {
        return maxSize;
    }

    /**
     * Wakes the producers waiting on a full queue, so a larger bound lets them in at once.
     */
    public synchronized void maxSize(int size) {
        maxSize = size;
        // Only producers that wait on this object's own monitor are woken.
        notifyAll();
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
