/*
 * Keeps the elements in a LinkedList guarded by one ReentrantLock with two conditions. Producers
 * wait on notFull while the size has reached maxSize, and consumers wait on notEmpty while the
 * list is empty. Each insert goes through enqueue, which signals notEmpty. dequeue, remove and
 * drainTo signal notFull. Null elements are refused with NullPointerException, so a null from poll
 * or peek always means the queue was empty. maxSize is written under the lock, but it is volatile
 * so getMaxSize can read it without locking.
 */
package com.lordetor.util.queue;

import java.util.AbstractQueue;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A named BlockingQueue whose bound can change at run time: offer and add refuse an element, and
 * put waits, while size() has reached the max size.
 */
public class BoundBlockingQueue<E> extends AbstractQueue<E> implements BlockingQueue<E> {

    private final LinkedList<E> queue = new LinkedList<E>();

    private final ReentrantLock lock = new ReentrantLock();

    private final Condition notFull = lock.newCondition();

    private final Condition notEmpty = lock.newCondition();

    private final String name;

    private volatile int maxSize;

    public BoundBlockingQueue(String name, int maxSize) {
        this.name = name;
        this.maxSize = maxSize;
    }

    public String getName() {
        return name;
    }

    public int getMaxSize() {
        return maxSize;
    }

    /**
     * A larger bound wakes the producers waiting in put; a smaller one keeps the elements already in
     * and refuses new ones until the size falls under it.
     */
    public void setMaxSize(int maxSize) {
        lock.lock();
        try {
            this.maxSize = maxSize;
            // signalAll is used because a larger bound may free several slots at once. Each woken
            // producer re-checks the size in its loop, so waking them on a smaller bound only
            // sends them back to waiting.
            notFull.signalAll();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public String toString() {
        return name;
    }

    private void enqueue(E e) {
        queue.addLast(e);
        // signal rather than signalAll, since one new element can satisfy only one waiting
        // consumer.
        notEmpty.signal();
    }

    private E dequeue() {
        E e = queue.removeFirst();
        // One freed slot is enough for one waiting producer.
        notFull.signal();
        return e;
    }

    @Override
    public boolean offer(E e) {
        if (e == null) {
            throw new NullPointerException();
        }
        lock.lock();
        try {
            // Example: with maxSize 2 and two elements queued, offer returns false at once. add,
            // inherited from java.util.AbstractQueue, turns that false into IllegalStateException.
            if (queue.size() >= maxSize) {
                return false;
            }
            enqueue(e);
            return true;
        } finally {
            lock.unlock();
        }
    }

    @Override
    public boolean offer(E e, long timeout, TimeUnit unit) throws InterruptedException {
        if (e == null) {
            throw new NullPointerException();
        }
        // awaitNanos returns the time still left, so a wakeup that finds the queue still full
        // waits only for the remainder. A timeout of zero or less fails at once when the queue is
        // full.
        long nanos = unit.toNanos(timeout);
        // lockInterruptibly lets an interrupted caller leave with InterruptedException even while
        // it is still waiting for the lock.
        lock.lockInterruptibly();
        try {
            while (queue.size() >= maxSize) {
                if (nanos <= 0) {
                    return false;
                }
                nanos = notFull.awaitNanos(nanos);
            }
            enqueue(e);
            return true;
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void put(E e) throws InterruptedException {
        if (e == null) {
            throw new NullPointerException();
        }
        lock.lockInterruptibly();
        try {
            // A loop rather than an if: after a wakeup, another producer may have taken the slot,
            // or the bound may have been lowered.
            while (queue.size() >= maxSize) {
                notFull.await();
            }
            enqueue(e);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public E poll() {
        lock.lock();
        try {
            return queue.isEmpty() ? null : dequeue();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public E poll(long timeout, TimeUnit unit) throws InterruptedException {
        long nanos = unit.toNanos(timeout);
        lock.lockInterruptibly();
        try {
            while (queue.isEmpty()) {
                if (nanos <= 0) {
                    return null;
                }
                // Same remaining-time loop as the timed offer, waiting on notEmpty; it returns
                // null when the time runs out.
                nanos = notEmpty.awaitNanos(nanos);
            }
            return dequeue();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public E take() throws InterruptedException {
        lock.lockInterruptibly();
        try {
            while (queue.isEmpty()) {
                notEmpty.await();
            }
            return dequeue();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public E peek() {
        lock.lock();
        try {
            return queue.peekFirst();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public boolean remove(Object o) {
        lock.lock();
        try {
            boolean removed = queue.remove(o);
            if (removed) {
                // A removed element frees a slot, so one waiting producer may go on.
                notFull.signal();
            }
            return removed;
        } finally {
            lock.unlock();
        }
    }

    @Override
    public int size() {
        lock.lock();
        try {
            return queue.size();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public int remainingCapacity() {
        lock.lock();
        try {
            // Math.max keeps the result at zero after the bound has been lowered below the current
            // size. For example, maxSize 2 with 5 elements would otherwise give -3.
            return Math.max(0, maxSize - queue.size());
        } finally {
            lock.unlock();
        }
    }

    @Override
    public int drainTo(Collection<? super E> c) {
        // Integer.MAX_VALUE drains every element present.
        return drainTo(c, Integer.MAX_VALUE);
    }

    @Override
    public int drainTo(Collection<? super E> c, int maxElements) {
        // Draining the queue into itself is refused with IllegalArgumentException, since it would
        // keep adding while removing.
        if (c == this) {
            throw new IllegalArgumentException();
        }
        lock.lock();
        try {
            int n = 0;
            while (n < maxElements && !queue.isEmpty()) {
                // removeFirst is used directly instead of dequeue, so the single signalAll below
                // covers every freed slot instead of one signal per element.
                c.add(queue.removeFirst());
                n++;
            }
            if (n > 0) {
                notFull.signalAll();
            }
            return n;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Iterates over a copy taken now; the queue cannot be changed through it.
     */
    @Override
    public Iterator<E> iterator() {
        lock.lock();
        try {
            // The copy is made under the lock, so the iterator sees one consistent snapshot and is
            // not disturbed by later changes from other threads.
            return Collections.unmodifiableList(new ArrayList<E>(queue)).iterator();
        } finally {
            lock.unlock();
        }
    }
}
