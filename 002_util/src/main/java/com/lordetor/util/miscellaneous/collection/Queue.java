/*
 * Contract for a bounded, named FIFO queue of Objects shared between threads. Producers add single
 * objects or arrays, and can block while the queue is full or log to a given SLF4J Logger.
 * Consumers take from the head with get, and the wait methods block until the queue is empty,
 * non-empty, full or no longer full.
 */
package com.lordetor.util.miscellaneous.collection;

import org.slf4j.Logger;

public interface Queue {
        
    /**
     * Returns the capacity that the full checks and the wait-while-full methods compare against.
     */
    public int maxSize();
    
    /**
     * Changes that capacity; the shown implementation reads it again on each pass of its waiting
     * loops.
     */
    public void maxSize(int size);
    
    public void setName(String name);
    
    public String getName();

    public boolean isEmpty();

    public boolean isFull();

    public int size();

    public void clear();

    public Object[] toArray();

    public Object[] toArray( Object[] arr );

    public void addFirst( Object o );

    public void add(Object o);
    
    public void add( Object o, Logger logger );

    public void addWaitWhileFull(Object o) throws InterruptedException;
    
    public void addWaitWhileFull(Object o, Logger logger);
    
    public void addWaitWhileFull(Object o, Logger logger, long wait);
    
    public void add( Object[] objs );
    
    public void add(Object[] objs, Logger logger);
    
    public void addWaitWhileFull( Object[] objs) throws InterruptedException;
    
    public void addWaitWhileFull(Object[] objs, Logger logger);
    
    public void addWaitWhileFull(Object[] objs, Logger logger, long wait);
    
    public Object get() throws InterruptedException;

    /**
     * In the shown implementation, 0 means no time limit, and null is returned when the timeout
     * passes with the queue still empty.
     */
    public Object get( long msTimeout ) throws InterruptedException;
    
    public boolean waitUntilEmpty( long msTimeout ) throws InterruptedException;

    public void waitUntilEmpty() throws InterruptedException;

    public void waitWhileEmpty() throws InterruptedException;
    
    public void waitUntilFull() throws InterruptedException;
    
    public void waitWhileFull() throws InterruptedException;
    
    public boolean waitWhileFull( long msTimeout ) throws InterruptedException;

}
