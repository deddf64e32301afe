/*
 * Keeps a registry of named BoundConcurrentMap instances so they can be reported on and resized
 * together. Maps are keyed by getName() in insertion order, and every public method is
 * synchronized on the manager. reloadMapsConfig reads one max-size key per map name from a config
 * file. getCurrentMapConfigContent renders the current sizes as name=size lines and is also handed
 * to SimpleConfig as its template content.
 */
package com.lordetor.util.app;

import com.lordetor.util.map.BoundConcurrentMap;
import com.lordetor.util.miscellaneous.cfg.properties.SimpleConfig;

import java.io.IOException;
import java.util.LinkedHashMap;

//----------------------------------------------------------------------------------------------
//BoundConcurrentMap manager
public class MapManager {
	/**
	 * Adding a second map with an existing name replaces the first while keeping its original
	 * position in the iteration order.
	 */
	protected LinkedHashMap<String, BoundConcurrentMap<?, ?>> maps = new LinkedHashMap<String, BoundConcurrentMap<?, ?>>() ;
	public MapManager() {
	}
	public synchronized void add(BoundConcurrentMap<?, ?> map) {
		this.maps.put(map.getName(), map) ;
	}
	public synchronized BoundConcurrentMap<?, ?> remove(BoundConcurrentMap<?, ?> map) {
		return this.remove(map.getName()) ;
	}

	public synchronized BoundConcurrentMap<?, ?> remove(String name) {
		return this.maps.remove(name) ;
	}
	public synchronized BoundConcurrentMap<?, ?> get(String name) {
		return this.maps.get(name) ;
	}
	//----------------------------------------------------------------------------------------------
	//STATISTIC
	//----------------------------------------------------------------------------------------------
	public synchronized void mapsReport(StringBuilder sbuf) {
		sbuf.append("*** MAP REPORT ***" + "\n") ;
		int i = 0;
		for(BoundConcurrentMap<?, ?> map : this.maps.values()) {
			// The label uses toString(), not getName(), and is padded with spaces to 30
			// characters. For example "1. orders" (9 characters) gets 21 spaces before ":5/100",
			// giving current size over max size.
			String s = (++i) + ". " + map.toString() ;
			while(s.length() < 30) {
				s += " " ;
			}
			sbuf.append("\t" + s + ":" + map.size() + "/" + map.getMaxSize() + "\n") ;
		}
	}
	//----------------------------------------------------------------------------------------------
	//DYNAMIC CONFIGURATION
	//----------------------------------------------------------------------------------------------
	public synchronized void reloadMapsConfig(String map_cfg_file_path) throws IOException {
		// The anonymous subclass makes the current map sizes the template content of the config;
		// what SimpleConfig does with it is defined there.
		SimpleConfig simple_config = new SimpleConfig(map_cfg_file_path) {
			private static final long serialVersionUID = 1L ;
			@Override

			public String getTemplateConfigContent() {
				return MapManager.this.getCurrentMapConfigContent() ;
			}
		} ;
		for(BoundConcurrentMap<?, ?> t : this.maps.values()) {
			// The key is the bare map name, e.g. "orders"; Integer.MAX_VALUE is the value passed
			// for a map with no setting of its own.
			int max_size = simple_config.getInt(t.getName(), Integer.MAX_VALUE) ;
			t.setMaxSize(max_size) ;
		}		
	}
	/**
	 * Called by the template above, possibly while reloadMapsConfig already holds this monitor;
	 * reentrancy means the same thread does not block.
	 */
	public synchronized String getCurrentMapConfigContent() {
		StringBuilder sbuf = new StringBuilder(2 * 1024) ;
		for(BoundConcurrentMap<?, ?> t : this.maps.values()) {
			sbuf.append(t.getName() + "=" + t.getMaxSize() + "\n") ;
		}
		return sbuf.toString() ;
	}
	
	//----------------------------------------------------------------------------------------------
}
//----------------------------------------------------------------------------------------------
