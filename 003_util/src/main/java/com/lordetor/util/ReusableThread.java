package com.lordetor.util;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Abstract implementation of <code>java.util.Runnable</code> that repeatedly calls
 * <code>process()</code> on its own kernel thread until it is stopped.
 */
public abstract class ReusableThread implements Runnable
{

	/**
	 * Set once by the constructor and used only in log messages.
	 */
	private String threadName = "Reusable Thread";
	private static Log logger = LogFactory.getLog(ReusableThread.class);
	/**
	 * Determines whether processing may continue
	 */
	private volatile boolean keepProcessing = true;
	/**
	 * Denotes the processing status of the thread
	 */
	private byte status = 0;

	/*
	 * Possible values of status
	 */
	private static final byte INITIALISING = 0;
	private static final byte RUNNING = 1;
	private static final byte FINISHED = 2;
	/**
	 * The object used to synchronize reads to and writes from <var>status</var>
	 */
	private Object processingStatusLock = new Object();
	/**
	 * If specified, this exception can be viewed to determine
	 * the reason why the thread stopped
	 */
	private Exception termException = null;
	/**
	 * The kernel thread of execution
	 */
	private Thread kernel = null;

	/**
	 * Only constructor
	 */
	public ReusableThread(String name)
	{
		threadName = name;
	}

	/**
	 * The main processing of the thread. It is important to check the value of <var>keepProcessing</var> if
	 * long running operations will be performed in the code, in order to ensure reasonable latency in
	 * stopping the thread.
	 *
	 */
	public abstract void process();

	/**
	 * Called immediately before threaded processing begins.
	 */
	public abstract void onStart();

	/**
	 * Called immediately after threaded processing ends
	 *
	 */
	public abstract void onStop();

	/**
	 * Starts the thread from the current point of execution
	 */
	public void start()
	{
		// A second start() while the kernel is alive starts nothing but still logs "has started".
		if (kernel == null || !kernel.isAlive())
		{
			setStatus(INITIALISING);
			termException = null;
			keepProcessing = true;
			kernel = new Thread(this);
			kernel.start();
			// Set after kernel.start(), so the new thread may already be inside process() while
			// status still reads INITIALISING.
			setStatus(RUNNING);
		}

		if (logger.isInfoEnabled())
			logger.info(getThreadName() + " has started.");
	}

	/**
	 * Stops the thread if it is processing
	 *
	 */
	public void stop()
	{
		// Acts only in RUNNING; a call made before start() has set RUNNING changes nothing.
		if (this.isProcessing())
		{
			stopProcessing(null);
			// Set here as well as at the end of run(), so the status reads FINISHED even while
			// process() or onStop() may still be running.
			setStatus(FINISHED);
		}

		if (logger.isInfoEnabled())
			logger.info(getThreadName() + " has stopped.");
	}

	/**
	 * Stops the processing of the thread prematurely. If the thread is in waiting, sleeping, joined,
	 * this method will attempt to wake the kernel thread so that it may terminate at the earliest opportunity.
	 *
	 * @param e an <code>Exception</code>
	 * @see #getTermException
	 */
	protected void stopProcessing(Exception e)
	{
		// keepProcessing is cleared before the interrupt, so a process() woken from a wait sees
		// the flag as false once it returns.
		setTermException(e);
		keepProcessing = false;
		if (kernel.isAlive())
			kernel.interrupt();
	}

	/**
	 * Executes the processing required by this thread.
	 */
	public void run()
	{
		if (logger.isInfoEnabled())
			logger.info(getThreadName() + " running...");
		onStart();
		// The flag is read only between calls, so a long process() delays stopping unless it
		// checks the flag itself.
		while (keepProcessing)
		{
			process();
			// yield gives other threads a turn when process() returns without blocking.
			Thread.yield();
		}
		// Set before onStop(), so the status already reads FINISHED while onStop() is running.
		setStatus(FINISHED);
		onStop();

		if (logger.isInfoEnabled())
			logger.info(getThreadName() + " has finished.");
	}

	/**
	 * Get the thread name
	 * @return thread name
	 */
	public String getThreadName()
	{
		return threadName;
	}

	/**
	 * Assigns an <code>Exception</code> that determines why the
	 * thread stopped
	 */
	protected void setTermException(Exception e)
	{
		this.termException = e;
	}

	/**
	 * Returns an <code>Exception</code> that details why this
	 * thread stopped processing, or <code>null</code> if none was given.
	 *
	 * @return an <code>Exception</code>
	 */
	public Exception getTermException()
	{
		return termException;
	}

	/**
	 * Sets the current status of the thread
	 */
	private void setStatus(byte value)
	{
		synchronized (this.processingStatusLock)
		{
			status = value;
		}
	}

	/**
	 * Get thread status
	 * @return state string
	 */
	public String getState()
	{
		String result = "";

		synchronized (this.processingStatusLock)
		{
			switch (status)
			{
			case INITIALISING:
				result = "STARTED";
				break;
			case RUNNING:
				result = "RUNNING";
				break;
			case FINISHED:
				result = "FINISHED";
				break;
			}
		}
		if (!isProcessing())
			result = "STOPPED";
		return result;
	}

	/**
	 * Returns <code>true</code> if the processing of the thread is currently initialising,
	 * otherwise false
	 *
	 * @return <code>true</code> if the thread has its processing initialising
	 * @see #isFinished
	 * @see #isProcessing
	 */
	private boolean isInitialising()
	{
		boolean result = false;
		synchronized (this.processingStatusLock)
		{
			result = (status == INITIALISING);
		}
		return result;

	}

	/**
	 * Returns <code>true</code> if the thread is processing, otherwise false
	 *
	 * @return <code>true</code> if the thread has its processing continuing
	 * @see #isFinished
	 * @see #isInitialising
	 */
	private boolean isProcessing()
	{
		boolean result = false;
		synchronized (this.processingStatusLock)
		{
			result = (status == RUNNING);
		}

		return result;
	}

	/**
	 * Determines whether this thread has finished its processing
	 *
	 * @return <code>true</code> if the thread has finished processing otherwise false
	 * @see #isProcessing
	 * @see #isInitialising
	 */
	private boolean isFinished()
	{
		boolean result = false;
		synchronized (this.processingStatusLock)
		{
			result = (status == FINISHED);
		}

		return result;
	}

}
