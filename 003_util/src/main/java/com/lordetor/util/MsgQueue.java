package com.lordetor.util;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Bounded message queue. The structure contains a linked list which stores
 * the messages. The number in queue is controlled by capacity parameter. The <tt>Lock</tt>
 * is to control the comparative number of <tt>Condition</tt> of empty or full queue. This class
 * allows to get or put the items into queue with a predefined timeout in milisecond. 
 *
 */
public class MsgQueue {
	private final List<MsgQueueItem> queue = new LinkedList<MsgQueueItem>();
	final Lock lock = new ReentrantLock();
	final Condition notFull = lock.newCondition();
	final Condition notEmpty = lock.newCondition();
	private String name = "";
	private int capacity;

	public MsgQueue(String name, int capacity) {
		// Any capacity below 1000 is raised to 1000, so a request for 10 still holds 1000 items
		// and getCapacity() reports 1000.
		if (capacity < 1000) {
			capacity = 1000;
		}

		this.name = name;
		this.capacity = capacity;
	}

	/**
	 * Wakes every waiter on both conditions; a woken put or get rechecks the size once and throws
	 * TimeoutException if nothing changed.
	 */
	public void wakeup() {
		lock.lock();
		notEmpty.signalAll();
		notFull.signalAll();
		lock.unlock();
	}

	/**
	 * Waits at most once, so a waiter woken by wakeup() or by another thread taking the freed slot
	 * gets TimeoutException instead of waiting again. A timeout of 0 or less waits with no limit.
	 */
	public void put(MsgQueueItem item, long timeOutMiliseconds) throws TimeoutException, InterruptedException {
		try {
			lock.lock();
			// If the queue is full, wait once for free space: with a time-out when
			// timeOutMiliseconds is bigger than 0, otherwise until signalled.
			if (timeOutMiliseconds > 0) {
				if (queue.size() >= capacity) {
					notFull.await(timeOutMiliseconds, TimeUnit.MILLISECONDS);
				}
			} else {
				if (queue.size() >= capacity) {
					notFull.await();
				}
			}
			// Checked after the single wait, so one path covers time-out, spurious wakeup and
			// wakeup() alike.
			if (queue.size() >= capacity) {
				throw new TimeoutException("The Queue is full");
			}
			queue.add(item);
			// signal, not signalAll: one added item can satisfy only one waiting get.
			notEmpty.signal();

		} catch (InterruptedException e) {
			throw e;
		} finally {
			lock.unlock();
		}
	}

	public void put(int event, int subevent, Object o, long miliseconds) throws TimeoutException,
			InterruptedException {
		put(new MsgQueueItem(event, subevent, o), miliseconds);
	}

	/**
	 * A timeout of 0 means put blocks with no limit while the queue is full.
	 */
	public void put(int event, int subevent, Object o) throws TimeoutException, InterruptedException {
		put(new MsgQueueItem(event, subevent, o), 0);
	}

	/**
	 * Returns items in FIFO order and never returns null; an empty queue after the single wait
	 * raises TimeoutException.
	 */
	public MsgQueueItem get(long timeOutMiliseconds) throws InterruptedException, TimeoutException {
		MsgQueueItem ret = null;

		try {
			lock.lock();

			// If the queue is empty, wait once for an item: with a time-out when
			// timeOutMiliseconds is bigger than 0, otherwise until signalled.
			// If the queue is still empty afterwards, the method get will timeout.
			if (timeOutMiliseconds > 0) {
				if (queue.isEmpty()) {
					notEmpty.await(timeOutMiliseconds, TimeUnit.MILLISECONDS);
				}
			} else {
				if (queue.isEmpty()) {
					notEmpty.await();
				}
			}

			if (queue.isEmpty()) {
				throw new TimeoutException("The queue is empty");
			}

			ret = queue.remove(0);
			notFull.signal();
		} catch (InterruptedException e) {
			throw e;
		} finally {
			lock.unlock();
		}
		return ret;
	}

	public boolean isEmpty() {
		lock.lock();
		boolean empty = queue.isEmpty();
		lock.unlock();

		return empty;
	}

	public int size() {
		lock.lock();
		int size = queue.size();
		lock.unlock();

		return size;
	}

	public final int getCapacity() {
		return capacity;
	}

	public final String getName() {
		return name;
	}

	public final void setName(String name) {
		this.name = name;
	}
}
