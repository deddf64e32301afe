/*
 * A Runnable, meant for use as a JVM shutdown hook, that logs the stop and calls the application's
 * stop with null params, logging anything it throws.
 */
package com.lordetor.util.app;

import org.slf4j.Logger;

public class ShutdownHook implements Runnable {
	private final Logger logger ;
	private final IApplication app ;
	public ShutdownHook(Logger logger,
			IApplication app) {
		this.logger = logger ;
		this.app = app ;
	}
	
	public void run() {
		// Renames whichever thread runs this, so its log lines are labelled SHUTDOWN_HOOK.
		Thread.currentThread().setName("SHUTDOWN_HOOK") ;
		if(logger.isWarnEnabled()) {
			logger.warn("Accepted the command to stop program !!!") ;
		}
		try {
			// Passes null params, so stop() implementations must accept null.
			app.stop(null) ;
		} catch(Throwable t) {
			if(logger.isErrorEnabled()) {
				logger.error("Unexpected throwable", t) ;
			}
		}
	}
}
