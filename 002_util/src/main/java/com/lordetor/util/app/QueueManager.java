/*
 * Keeps a registry of named BoundBlockingQueue instances so they can be reported on and resized
 * together. Queues are keyed by getName() in insertion order, and every public method is
 * synchronized on the manager. reloadQueuesConfig reads one max-size key per queue name from a
 * config file. getCurrentQueueConfigContent renders the current sizes as name=size lines and is
 * also handed to SimpleConfig as its template content.
 */
package com.lordetor.util.app;

import com.lordetor.util.miscellaneous.cfg.properties.SimpleConfig;
import com.lordetor.util.queue.BoundBlockingQueue;

import java.io.IOException;
import java.util.LinkedHashMap;

//----------------------------------------------------------------------------------------------
//BoundBlockingQueue manager
public class QueueManager {
	/**
	 * Adding a second queue with an existing name replaces the first while keeping its original
	 * position in the iteration order.
	 */
	protected LinkedHashMap<String, BoundBlockingQueue<?>> queues = new LinkedHashMap<String, BoundBlockingQueue<?>>() ;
	public QueueManager() {
	}
	public synchronized void add(BoundBlockingQueue<?> queue) {
		this.queues.put(queue.getName(), queue) ;
	}
	public synchronized BoundBlockingQueue<?> remove(BoundBlockingQueue<?> queue) {
		return this.remove(queue.getName()) ;
	}

	public synchronized BoundBlockingQueue<?> remove(String name) {
		return this.queues.remove(name) ;
	}
	public synchronized BoundBlockingQueue<?> get(String name) {
		return this.queues.get(name) ;
	}
	//----------------------------------------------------------------------------------------------
	//STATISTIC
	//----------------------------------------------------------------------------------------------
	public synchronized void queuesReport(StringBuilder sbuf) {
		sbuf.append("*** QUEUE REPORT ***" + "\n") ;
		int i = 0;
		for(BoundBlockingQueue<?> queue : this.queues.values()) {
			// The label uses toString(), not getName(), and is padded with spaces to 30
			// characters. For example "2. inbox" (8 characters) gets 22 spaces before ":12/1000",
			// giving current size over max size.
			String s = (++i) + ". " + queue.toString() ;
			while(s.length() < 30) {
				s += " " ;
			}
			sbuf.append("\t" + s + ":" + queue.size() + "/" + queue.getMaxSize() + "\n") ;
		}
	}
	//----------------------------------------------------------------------------------------------
	//DYNAMIC CONFIGURATION
	//----------------------------------------------------------------------------------------------
	public synchronized void reloadQueuesConfig(String queue_cfg_file_path) throws IOException {
		// The anonymous subclass makes the current queue sizes the template content of the config;
		// what SimpleConfig does with it is defined there.
		SimpleConfig simple_config = new SimpleConfig(queue_cfg_file_path) {
			private static final long serialVersionUID = 1L ;
			@Override

			public String getTemplateConfigContent() {
				return QueueManager.this.getCurrentQueueConfigContent() ;
			}
		} ;
		for(BoundBlockingQueue<?> t : this.queues.values()) {
			// The key is the bare queue name, e.g. "inbox"; Integer.MAX_VALUE is the value passed
			// for a queue with no setting of its own.
			int max_size = simple_config.getInt(t.getName(), Integer.MAX_VALUE) ;
			t.setMaxSize(max_size) ;
		}		
	}
	/**
	 * Called by the template above, possibly while reloadQueuesConfig already holds this monitor;
	 * reentrancy means the same thread does not block.
	 */
	public synchronized String getCurrentQueueConfigContent() {
		StringBuilder sbuf = new StringBuilder(2 * 1024) ;
		for(BoundBlockingQueue<?> t : this.queues.values()) {
			sbuf.append(t.getName() + "=" + t.getMaxSize() + "\n") ;
		}
		return sbuf.toString() ;
	}
	
	//----------------------------------------------------------------------------------------------
}
//----------------------------------------------------------------------------------------------
