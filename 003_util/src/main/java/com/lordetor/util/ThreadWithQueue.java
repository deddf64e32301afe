package com.lordetor.util;

import com.lordetor.util.exception.UtilException;
import com.lordetor.util.misc.DebugUtil;

import java.util.concurrent.TimeoutException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Class handled multiple thread, event, timeout is idle timeout
 *
 */
public abstract class ThreadWithQueue implements Runnable {
	/**
	 * Message Queue
	 */
	private MsgQueue queue;
	/**
	 * instance of thread
	 */
	private volatile Thread thisinstance;
	/**
	 * Idle time
	 */
	private long waittime = 0L;
	/**
	 * Name of thread
	 */
	private final String name;
	
	/**
	 * Logger
	 */
	protected Log logger = LogFactory.getLog(getClass());

	/**
	 * Constructor, name of thread is current classname, size of queue is 20000
	 * and idle time is 0
	 */
	public ThreadWithQueue() {
		// A 20000 capacity is above MsgQueue's 1000 floor, so it is used as given.
		name = this.getClass().getSimpleName();

		queue = new MsgQueue(getName(), 20000);
	}

	/**
	 * Constructor, name of thread is current classname
	 * 
	 * @param size int
	 * @param wait long
	 */
	public ThreadWithQueue(int size, long wait) {
		name = this.getClass().getSimpleName();

		// Any size below 1000 becomes 1000 in MsgQueue, so isFull() compares against the actual
		// capacity.
		queue = new MsgQueue(getName(), size);
		// Also the put timeout used by serviceMessage; 0 or less means both get and put block with
		// no limit, so onIdle is then never called.
		waittime = wait;
	}

	/**
	 * Constructor
	 * 
	 * @param name String
	 */
	public ThreadWithQueue(String name) {
		this.name = name;

		queue = new MsgQueue(getName(), 20000);
	}

	/**
	 * Runnable implement
	 */
	public void run() {
		MsgQueueItem item = null;
		long lCount;
		boolean callIdle;

		// Call onThreadStart implementation...
		try {
			onThreadStart();
			lCount = 0L;
			callIdle = true;
		} catch (UtilException e1) {
			DebugUtil.printStackTrace(e1);
			if (logger.isWarnEnabled()) {
				logger.warn("ThreadWithQueue.run(): onThreadStart throw " + e1 + ". Exit Thread...");
			}
			// Cleared so start() can create a fresh thread; onThreadStop() is not called on this
			// path.
			thisinstance = null;
			return;
		}

		while (true) {
			try {
				item = queue.get(waittime);
				if (null == item) {
					continue;
				}
				// Any received message restarts the idle count at 0 and turns onIdle calls back
				// on.
				callIdle = true;
				lCount = 0L;

				if (item instanceof StopThreadItem) {
					// Messages queued after the stop item are never processed.
					break;
				} else {
					processMessage(item.getEvent(), item.getSubEvent(), item.getData());
				}
			} catch (TimeoutException e) {
				// prevent calling onIdle() indefinitely onIdle()
				// is allowed to return false to disable further
				// invocations...
				if (callIdle) {
					// Passes the count of idle time-outs since the last message, then increments
					// it: 0, 1, 2...
					if (onIdle(lCount++) == false) {
						callIdle = false;
					}
				}
			} catch (Exception e) {
				// Exceptions from processMessage are reported and the loop continues, so one bad
				// message does not end the thread.
				processException(e);
			}
		}
		// Cleared before onThreadStop(), so serviceMessage already rejects new messages during it.
		thisinstance = null;

		// Call onThreadStop implementation
		onThreadStop();
	}

	/**
	 * Method get queue message
	 * 
	 * @return MsgQueueItem
	 */
	protected MsgQueueItem getEvent() throws InterruptedException, TimeoutException {
		return queue.get(waittime);
	}

	/**
	 * Idle process
	 * 
	 * @param count long
	 * @return boolean
	 */
	protected boolean onIdle(long count) {
		// Returning false turns off further onIdle calls until the next message arrives.
		return false;
	}

	/**
	 * Do something before thread stop
	 */
	protected void onThreadStop() {
		if (logger.isInfoEnabled()) {
			logger.info("ThreadWithQueue.onThreadStop()");
		}
	}

	/**
	 * Do something before thread start
	 */
	protected void onThreadStart() throws UtilException {
		// Checks debug level but logs at info level.
		if (logger.isDebugEnabled()) {
			logger.info("ThreadWithQueue.onThreadStart()");
		}
	}

	/**
	 * Process when error steps
	 * 
	 * @param e Exception
	 */
	protected void processException(Exception e) {
		DebugUtil.printStackTrace(e);
		if (logger.isWarnEnabled()) {
			logger.warn("Exception: " + e);
		}
	}

	/**
	 * Method start thread
	 */
	public final void start() {
		// Double-checked on the volatile field, so concurrent calls create one thread. start()
		// after the loop has ended creates a new thread on the same queue.
		if (thisinstance == null) {
			synchronized (this) {
				if (thisinstance == null) {

					thisinstance = new Thread(this);
					thisinstance.start();
				}
			}
		}
	}

	/**
	 * Method stop thread
	 * 
	 * @param waitforterminated boolean
	 */
	public final void stop(boolean waitforterminated) {
		Thread t = thisinstance;
		try {
			// Blocks with no limit while the queue is full. Messages queued before the stop item
			// are processed first. With no worker running nothing is queued, so that no stale stop
			// item ends the next start().
			if (t != null) {
				queue.put(new StopThreadItem(), 0);
			}
			// Does not wait when called from the worker thread itself, since it would wait for its
			// own end.
			if (t == null || t == Thread.currentThread() || waitforterminated == false) {
				return;
			}

			// Polls every 100 ms; wait() releases t's monitor between checks.
			while (t.getState() != Thread.State.TERMINATED) {
				synchronized (t) {
					t.wait(100);
				}
			}

		} catch (InterruptedException e) {
			// t.wait() is interrupted... so we are not waiting...
			if (logger.isWarnEnabled()) {
				logger.warn("ThreadWithQueue.stop(). Interupted Exeption: " + e);
			}
		} catch (Exception e) {
			DebugUtil.printStackTrace(e);
			if (logger.isWarnEnabled()) {
				logger.warn("ThreadWithQueue.stop(). Exeption: " + e);
			}
		}
	}

	/**
	 * Method process new event
	 * 
	 * @param event int
	 * @param subevent int
	 * @param data Object
	 * @return boolean
	 */
	protected abstract boolean processMessage(int event, int subevent, Object data);

	/**
	 * Method handle message
	 * 
	 * @param event int
	 * @param subevent int
	 * @param data Object
	 */
	public final void serviceMessage(int event, int subevent, Object data) throws TimeoutException, InterruptedException {
		// A message sent while onThreadStop() runs, or after a failed start, is refused with
		// InterruptedException.
		if (thisinstance != null) {
			queue.put(event, subevent, data, waittime);
		} else {
			if (logger.isWarnEnabled()) {
				logger.warn("ThreadWithQueue.serviceMessage(): " + data + " but thread is not started");
			}
			throw new InterruptedException("The Thread not started");
		}
	}

	/**
	 * Method get full queue
	 * 
	 * @return boolean
	 */
	public boolean isFull() {
		// Compares for equality; MsgQueue never holds more than its capacity.
		return queue.size() == queue.getCapacity();
	}

	/**
	 * Get time out
	 * 
	 * @return long
	 */
	public final long getWaittime() {
		return waittime;
	}

	public final String getName() {
		return name;
	}

	public Log getLogger() {
		return this.logger;
	}

	public void setLogger(Log logger) {
		this.logger = logger;
	}

}
