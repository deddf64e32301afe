package com.lordetor.util.miscellaneous.thread;

//---------------------------------------------------------------------------------------
/**
 * A named thread that calls action() over and over, sleeping sleeptime() ms after each when that
 * is positive, until kill(). onExecuting() runs once before the first action, onKilling() as the
 * thread ends, and every Throwable goes to onThrowable().
 */
public abstract class ActionThread implements Runnable {
	private final String name ;
	/**
	 * Volatile so that kill() on another thread is seen by the loop.
	 */
	private volatile boolean running = false ;
	private volatile Thread thread = null ;
	public ActionThread(String name) {
		this.name = name ;
	}
	protected abstract void action() throws Throwable ;
	protected abstract void onThrowable(Throwable t) ;
	protected abstract long sleeptime() throws Throwable ;
	protected abstract void onExecuting() throws Throwable ;
	protected abstract void onKilling() ;
	//---------------------------------------------------------------------------------------
	public void execute() {
		running = true ;
		// Each call starts a new thread; kill() interrupts only the one started last.
		thread = new Thread(this, name) ;
		thread.start() ;
	}
	public void kill() {
		running = false ;
		Thread t = thread ;
		if(t != null) {
			// Interrupting wakes Thread.sleep, and any interruptible wait in action(), so the loop
			// sees running false at once.
			t.interrupt() ;
		}
	}
	//---------------------------------------------------------------------------------------
	public void run() {
		try {
			onExecuting() ;
			// If kill() comes before this first check, action never runs, but onExecuting and
			// onKilling still do.
			while(running) {
				try {
					action() ;
					long sleep = sleeptime() ;
					if(sleep > 0) {
						Thread.sleep(sleep) ;
					}
				} catch(InterruptedException ex) {//kill() wakes the sleep
				} catch(Throwable t) {
					// An exception from action or from sleeptime does not end the loop, and the
					// next action follows without sleeping.
					onThrowable(t) ;
				}
			}
		} catch(Throwable t) {
			// An exception from onExecuting, or one thrown by onThrowable inside the loop, ends
			// the thread here.
			onThrowable(t) ;
		} finally {
			// Runs however the thread ends.
			onKilling() ;
		}
	}
}
//---------------------------------------------------------------------------------------
