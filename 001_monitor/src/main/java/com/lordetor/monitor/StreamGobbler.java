package com.lordetor.monitor;

import com.lordetor.util.misc.DebugUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * StreamGobbler
 * reads one output pipe of a child process line by line until it ends
 * and logs each line with its type ("OUTPUT" or "ERROR")
 */
public class StreamGobbler extends Thread {
	
	private InputStream is;
	private String type;
	private Log logger = LogFactory.getLog(getClass());
	
	public StreamGobbler(InputStream is, String type){
		this.is = is;
		this.type = type;
	}
	
	public void run(){
		try {
			// InputStreamReader without a charset decodes with the platform default charset.
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			String line = null;
			// Reads to the end so the pipe stays drained and a child that writes more than the
			// pipe buffer holds does not block.
			while((line = br.readLine()) != null){
				logger.info(type + ">" + line);
			}
		}
		catch (IOException ioe) {
			DebugUtil.printStackTrace(ioe);
		}
	}
}
