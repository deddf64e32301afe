/*
 * Keeps a registry of named LRU caches so they can be reported on and resized together. Caches are
 * keyed by getName(), and every public method is synchronized on the manager. reloadCachesConfig
 * reads a properties-style file and pushes each cache's max size, interval and timeout into it.
 * getCurrentCacheConfigContent renders the current caches in that same key layout and is also
 * handed to SimpleConfig as its template content.
 */
package com.lordetor.util.app;

import com.lordetor.util.lru.LRUCacheIF;
import com.lordetor.util.miscellaneous.cfg.properties.SimpleConfig;

import java.io.IOException;
import java.util.LinkedHashMap;

//----------------------------------------------------------------------------------------------
//LRUCacheIF manager
public class CacheManager {
	/**
	 * Insertion order is kept, so reports and the config template list caches in the order they
	 * were added; adding a second cache with an existing name replaces the first in place.
	 */
	protected LinkedHashMap<String, LRUCacheIF> caches = new LinkedHashMap<String, LRUCacheIF>() ;
	protected final static String INTERVAL = "interval" ;
	protected final static String TIMEOUT = "timeout" ;
	public CacheManager() {
	}
	public synchronized void add(LRUCacheIF cache) {
		this.caches.put(cache.getName(), cache) ;
	}
	public synchronized LRUCacheIF remove(LRUCacheIF cache) {
		return this.remove(cache.getName()) ;
	}
	
	public synchronized LRUCacheIF remove(String name) {
		return this.caches.remove(name) ;
	}
	public synchronized LRUCacheIF get(String name) {
		return this.caches.get(name) ;
	}
	//----------------------------------------------------------------------------------------------
	//STATISTIC
	//----------------------------------------------------------------------------------------------
	public synchronized void cachesReport(StringBuilder sbuf) {
		sbuf.append("*** LRU CACHE REPORT ***" + "\n") ;
		int i = 0;
		for(LRUCacheIF cache : this.caches.values()) {
			// Numbering starts at 1, e.g. "   1. users" followed by that cache's own report lines.
			sbuf.append("   " + (++i) + ". " + cache.getName()) ;
			sbuf.append("\n") ;
			cache.getCacheReport(sbuf) ;
		}
	}
	//----------------------------------------------------------------------------------------------
	//DYNAMIC CONFIGURATION
	//----------------------------------------------------------------------------------------------
	public synchronized void reloadCachesConfig(String cache_cfg_file_path) throws IOException {
		// The anonymous subclass makes this manager's current settings the template content of the
		// config; what SimpleConfig does with the template is defined there.
		SimpleConfig simple_config = new SimpleConfig(cache_cfg_file_path) {
			private static final long serialVersionUID = 1L ;
			@Override

			public String getTemplateConfigContent() {
				return CacheManager.this.getCurrentCacheConfigContent() ;
			}
		} ;
		for(LRUCacheIF t : this.caches.values()) {
			// Each cache reads three keys built from its name, e.g. a cache named users reads
			// "users", "interval.users" and "timeout.users"; the second argument to each getter is
			// the same value used when no file value applies.
			int max_size = simple_config.getInt(t.getName(), Integer.MAX_VALUE) ;
			t.setMaxSize(max_size) ;
			long interval = simple_config.getLong(INTERVAL + "." + t.getName(), 30000L) ;
			t.setInterval(interval) ;
			long timeout = simple_config.getLong(TIMEOUT + "." + t.getName(), 60000L) ;
			t.setTimeout(timeout) ;
		}		
	}
	/**
	 * Monitors are reentrant, so if SimpleConfig calls this from inside reloadCachesConfig on the
	 * same thread, the call does not block.
	 */
	public synchronized String getCurrentCacheConfigContent() {
		StringBuilder sbuf = new StringBuilder(2 * 1024) ;
		sbuf.append("#------------------------------------------------------------------------------" + "\n") ;
		sbuf.append("# " + INTERVAL + ", " + TIMEOUT + " are in millis" + "\n") ;
		sbuf.append("# Max LRUCache size" + "\n") ;
		sbuf.append("#------------------------------------------------------------------------------" + "\n") ;
		for(LRUCacheIF t : this.caches.values()) {
			sbuf.append("# " + t.getName() + "\n") ;
			sbuf.append(t.getName() + "=" + t.getMaxSize() + "\n") ;
			// Interval and timeout are always written as the fixed values 30000 and 60000, which
			// match the fallbacks in reloadCachesConfig, not each cache's current setting; only
			// the max size reflects the live cache.
			sbuf.append(INTERVAL + "." + t.getName() + "=" + String.valueOf(30000) + "\n") ;
			sbuf.append(TIMEOUT + "." + t.getName() + "=" + String.valueOf(60000) + "\n") ;
			sbuf.append("#------------------------------------" + "\n") ;
		}
		return sbuf.toString() ;
	}
	//----------------------------------------------------------------------------------------------
}
//----------------------------------------------------------------------------------------------
