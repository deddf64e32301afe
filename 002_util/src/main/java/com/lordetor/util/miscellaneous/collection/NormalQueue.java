/*
 * A thread-safe FIFO queue backed by a LinkedList. Every method that touches the list holds this
 * object's monitor, and every change to the list calls notifyAll so blocked producers and
 * consumers re-check their conditions. Producers enqueue single objects or arrays, and can block
 * while the queue is at the inherited maxSize. Consumers take from the head with get, which blocks
 * on an empty queue or gives up after a timeout. The wait methods block until the queue is empty,
 * non-empty, full or no longer full, and the timed forms recompute the remaining time after each
 * wakeup.
 */
package com.lordetor.util.miscellaneous.collection;

import java.util.LinkedList;

import org.slf4j.Logger;

public class NormalQueue extends AbstractQueue {
	
    public static final Object NO_MORE_WORK = new Object();

    /**
     * Read and changed only under this queue's monitor; a subclass that touches it directly must
     * synchronize on this as well.
     */
    protected LinkedList<Object> linked_list = new LinkedList<Object>();
    
    public synchronized boolean isEmpty() {
        if ( linked_list.size() == 0 ) {
            return true;
        } else {
            return false;
        }
    }

    public synchronized boolean isFull() {
        if ( linked_list.size() == maxSize ) {
            return true;
        } else {
            return false;
        }
    }

    public synchronized int size() {
        return linked_list.size();
    }

    /**
     * Wakes waiting threads so those blocked in addWaitWhileFull or waitUntilEmpty see the emptied
     * list.
     */
    public synchronized void clear() {
        linked_list.clear();
        notifyAll();
    }

    public synchronized Object[] toArray() {
        return linked_list.toArray();
    }

    public synchronized Object[] toArray( Object[] arr ) {
        return linked_list.toArray( arr );
    }

    /**
     * Puts the object at the head, so the next get returns it before anything added earlier.
     */
    public synchronized void addFirst( Object o ) {
        linked_list.addFirst( o );
        notifyAll();
    }

    public synchronized void add(Object o) {
        linked_list.addLast( o );
        notifyAll();
    }

    /**
     * Not synchronized itself: the debug text is built outside the lock, and the synchronized add
     * takes the lock. o.toString() runs only when debug is enabled.
     */
    public void add(Object o, Logger logger) {
        if ( logger.isDebugEnabled() ) {
            String enqueue_dump = "Enqueue " + name + " -- " + o.toString();
            logger.debug(enqueue_dump);
        }
        add(o);
    }

    /**
     * Holding the monitor across the size check and the add means no other producer can take the
     * free slot in between. wait releases the monitor so consumers can call get meanwhile.
     */
    public synchronized void addWaitWhileFull(Object o) throws InterruptedException {
        while( size() >= maxSize() ) {
            wait();
        }
        add( o );
    }

    public void addWaitWhileFull(Object o, Logger logger) {
        addWaitWhileFull(o, logger, 15000);
    }
    
    /**
     * wait serves as both the wait(long) timeout and the minimum gap between debug messages, so
     * with 15000 a full queue logs at most once per 15 seconds. last_wait_dump starts at 0, so the
     * first pass logs at once. The finally block enqueues the object whether the loop ends
     * normally or through an interrupt.
     */
    public void addWaitWhileFull(Object o, Logger logger, long wait) {
        long last_wait_dump = 0;
        String wait_dump = null;
        if ( logger.isDebugEnabled() ) {
            wait_dump = name + " queue full. Waiting... " + o.toString();
        }
        synchronized ( this ) {
            try {
                while( size() >= maxSize() ) {
                    long current = System.currentTimeMillis();
                        if ( current - last_wait_dump >= wait ) {
                            last_wait_dump = current;
                            if ( wait_dump != null ) {
                                if ( logger.isDebugEnabled() ) {
                                    logger.debug(wait_dump);
                                }
                            }
                        }
                    wait(wait);
                }
            } catch (InterruptedException e) {
            } finally {
                add(o, logger);
            }
        }
    }

    /**
     * Each element goes through add, which notifies once per element. This method already holds
     * the monitor, so no other thread can slip items between elements, and the batch stays
     * contiguous and in order.
     */
    public synchronized void add( Object[] objs ) {
        if ( objs.length == 0 ) return;
        
        for ( int i = 0; i < objs.length; i++ ) {
            add(objs[i]);
        }
    }

    public void add(Object[] objs, Logger logger) {
        if ( objs.length == 0 ) return;

        if ( logger.isDebugEnabled() ) {
            logger.debug("Enqueue " + objs.length + " " + objs.getClass().getName());
        }
        add(objs);
    }

    public synchronized void addWaitWhileFull( Object[] objs) throws InterruptedException {
        // Waits until the whole batch fits. Example: maxSize 10, size 7, 3 objects goes in at once,
        // because 7 + 3 = 10. A batch larger than maxSize waits until an interrupt.
        while( (size() + objs.length) > maxSize() ) {
            wait();
        }
        add(objs);
    }
    
    public void addWaitWhileFull(Object[] objs, Logger logger) {
        addWaitWhileFull(objs, logger, 15000);
    }
    
    public void addWaitWhileFull(Object[] objs, Logger logger, long wait) {
        if ( objs.length == 0 ) return;
        long last_wait_dump = 0;
        String wait_dump = null;
        if ( logger.isDebugEnabled() ) {
            wait_dump = name + " queue full. Waiting... " + objs.length + " " + objs.getClass().getName();
        }
        synchronized ( this ) {
            try {
                // Same rule as the plain array version, so a batch of more than maxSize objects
                // only leaves this loop through an interrupt.
                while( (size() + objs.length) > maxSize() ) {
                    long current = System.currentTimeMillis();
                    if ( current - last_wait_dump >= wait ) {
                        last_wait_dump = current;
                        if ( wait_dump != null ) {
                            if ( logger.isDebugEnabled() ) {
                                logger.debug(wait_dump);
                            }
                        }
                    }
                    wait(wait);
                }
            } catch ( InterruptedException e ) {
                // Stop waiting and enqueue anyway
            } finally {
                add(objs, logger);
            }
        } 
    }
    
    /**
     * notifyAll after the removal wakes producers blocked on a full queue and threads waiting in
     * waitUntilEmpty.
     */
    public synchronized Object get() throws InterruptedException {
        while( linked_list.isEmpty() )
            wait();
        Object o = linked_list.removeFirst();
        notifyAll();
        return o;
    }

    /**
     * A timeout of 0 blocks without limit, as wait(0) does. Otherwise the remaining time is
     * recomputed from an absolute deadline after each wakeup, because wait can return early on a
     * notify. Example: with 1000 ms, a notify at 300 ms on a still-empty list leads to about 700
     * ms more. Returns null on timeout, so a queued null can't be told apart from a timeout.
     */
    public synchronized Object get( long msTimeout ) throws InterruptedException {
        if( msTimeout == 0L )
            return get();
        long endTime = System.currentTimeMillis() + msTimeout;
        long msRemaining = msTimeout;

        while( linked_list.isEmpty() && msRemaining > 0L ) {
            wait( msRemaining );
            msRemaining = endTime - System.currentTimeMillis();
        }
        Object o = null;
        if( !linked_list.isEmpty() ) {
            o = linked_list.removeFirst();
            notifyAll();
        }
        return o;
    }

    /**
     * Uses the same deadline scheme as get(long), and 0 waits without limit before returning true.
     * Otherwise it returns whether the queue is empty when the loop ends, which is false after a
     * timeout with items still queued.
     */
    public synchronized boolean waitUntilEmpty( long msTimeout )
        throws InterruptedException {
        if( msTimeout == 0L ) {
            waitUntilEmpty();
            return true;
        }
        long endTime = System.currentTimeMillis() + msTimeout;
        long msRemaining = msTimeout;

        while( !isEmpty() && msRemaining > 0L ) {
            wait( msRemaining );
            msRemaining = endTime - System.currentTimeMillis();
        }
        return isEmpty();
    }

    public synchronized void waitUntilEmpty() throws InterruptedException {
        while( !isEmpty() )
            wait();
    }

    public synchronized void waitWhileEmpty() throws InterruptedException {
        while(isEmpty()) {
            wait();
        }
    }

    /**
     * isFull tests size equal to maxSize, so this returns only when the size is exactly maxSize.
     */
    public synchronized void waitUntilFull() throws InterruptedException {
        while( !isFull() )
            wait();
    }

    public synchronized void waitWhileFull() throws InterruptedException {
        while( isFull() )
            wait();
    }

    /**
     * Returns true once the queue is no longer full and false if the timeout passes while it is
     * still full; 0 waits without limit.
     */
    public synchronized boolean waitWhileFull( long msTimeout ) throws InterruptedException {
        if( msTimeout == 0L ) {
            waitWhileFull();
            return true;
        }

        long endTime = System.currentTimeMillis() + msTimeout;
        long msRemaining = msTimeout;

        while( isFull() && msRemaining > 0L ) {
            wait( msRemaining );
            msRemaining = endTime - System.currentTimeMillis();
        }
        return !isFull();
    }

}
