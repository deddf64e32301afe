/*
 * Static logging helpers that share one commons-logging logger. The public DEBUG_ENABLED and
 * PRINT_PASSWORD flags are read on every call, so changing them at runtime affects later output.
 * The debug and buffer methods log only while DEBUG_ENABLED is true. The stack-trace methods
 * always log, but attach the throwable only when it is true. show ignores both flags and writes
 * through Log4jRedirector. The two local-host lookups return an empty string instead of failing.
 */
package com.lordetor.util.misc;

import com.lordetor.util.log.udp.Log4jRedirector;

import java.net.InetAddress;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DebugUtil {
	private static Log logger = LogFactory.getLog(DebugUtil.class);
	
	public static boolean DEBUG_ENABLED = true;
	public static boolean PRINT_PASSWORD = true;
	
	public static boolean DATA_FOR_OVERLOADTEST = false;
	public static int OVERLOADTEST_COUNT=1;
	
	public static void debugPassword(String password){
		if (PRINT_PASSWORD)
		{
			// the value itself is masked so it never reaches the log
			logger.info("Password is " +  (password == null ? null : "******"));	
		}
	}

	public static void printStackTrace(Throwable e)
	{
		if (DEBUG_ENABLED){
			// With debugging on, the throwable is passed as both message and cause, so the full
			// stack trace is logged; otherwise only its string form appears.
			logger.warn(e, e);
		}else{
			logger.warn(e);
		}
	}
	
	public static void printStackTrace(Object o, Throwable e){
		if (DEBUG_ENABLED){
			logger.warn(o, e);
		}else{
			logger.warn(o + ":" + e);
		}
	}
	
	public static String getLocalAddress(){
		String s="";
		// Any lookup failure leaves s as the empty string, so callers get "" rather than an
		// exception.
		try {
			InetAddress addr = InetAddress.getLocalHost();
			s= addr.getHostAddress();
			if (s==null)
				s="";
		}
		catch (Exception e) {
			
		}		
		return s;
	}
	
	public static String getLocalHostName(){
		String s="";
		try {
			InetAddress addr = InetAddress.getLocalHost();
			s= addr.getHostName();
			if (s==null)
				s="";
		}
		catch (Exception e) {
			
		}		
		return s;
	}
	
	public static void debug(Object o){
		if (DEBUG_ENABLED){
			logger.info(o);
		}
	}
	
	public static void debugHex(byte[] buffer){
		if (DEBUG_ENABLED){
			logger.info(String.format("buffer[%1$d]:hex(%2$s)", buffer.length, StringUtil.toHexString(buffer)));
		}
	}
	
	public static void debug(byte[] buffer){
		if (DEBUG_ENABLED){
			// new String(buffer) decodes with the platform default charset, so non-text bytes may
			// print as replacement characters.
			logger.info(String.format("buffer[%1$d]:content(%2$s)", buffer.length, new String(buffer)));
		}
	}
	
	public static void debugHex(byte[] buffer, String prefix){
		if (DEBUG_ENABLED){
			logger.info(String.format("%1$s:hex(%2$s)", prefix, StringUtil.toHexString(buffer)));
		}
	}
	
	public static void debug(byte[] buffer, String prefix){
		if (DEBUG_ENABLED){
			logger.info(String.format("%1$s:content(%2$s)", prefix, new String(buffer)));
		}
	}

	/**
	 * This function should be always on (even it is off in production environment)
	 */
	public static void show(Object o){
		Log4jRedirector.println(o);
	}
	
	
}
