/*
 * Collects diagnostic text into a StringBuilder the caller supplies. memory_report appends one
 * line with JVM memory figures in whole megabytes and the active thread count. get_system_info
 * runs a process-listing command chosen by OS name and appends the start of its output. The two
 * methods share only the MB divisor and can be called in any order.
 */
package com.lordetor.util.app;

//----------------------------------------------------------------------------------------------
public class AppReport {
	private final static int MB = 1024 * 1024 ;

	//----------------------------------------------------------------------------------------------
	public static void memory_report(StringBuilder sbuf) {
		// Integer division truncates, so 1,572,864 free bytes (1.5 MB) is reported as 1.
		long free_mem = Runtime.getRuntime().freeMemory()/MB ;
		long total_mem = Runtime.getRuntime().totalMemory()/MB ;
		long max_mem = Runtime.getRuntime().maxMemory()/MB ;
		int n_threads = Thread.activeCount() ;
		sbuf.append(
				("Memory Report -- " +
				"{" +
				"FREE-MEM:" + free_mem +
				", " +
				"TOTAL-MEM:" + total_mem +
				", " +
				"MAX-MEM:" + max_mem +
				", " +
				"THREAD:" + n_threads +
				"}")
				) ;
		sbuf.append("\n") ;
	}

	//----------------------------------------------------------------------------------------------
	public static void get_system_info(StringBuilder sbuf) throws Throwable {
		String os_name = System.getProperty("os.name").toLowerCase() ;
		String cmd = "" ;
		if(os_name.indexOf("linux") >= 0)
			cmd = "top -b -n 1" ;
		else if(os_name.indexOf("windows") >= 0)
			cmd = "tasklist" ;
		else if(os_name.indexOf("solaris") >= 0)
			cmd = "prstat -a" ;
		else if(os_name.indexOf("sun") >= 0)
			cmd = "prstat -a" ;
		// On an OS matching none of the names above, the method returns and sbuf is left
		// unchanged.
		if(cmd.length() == 0)
			return ;
		
		Process p = Runtime.getRuntime().exec(cmd) ;
		
		// Waits 15 seconds so the command has time to produce output; the calling thread is
		// blocked for all of that time.
		Thread.sleep(15000) ;
		
		byte[] buf = new byte[8912] ;
		// Makes one read of at most 8912 bytes; only what this single read returns is appended.
		int n = p.getInputStream().read(buf) ;
		
		if(n > 0)
			sbuf.append(new String(buf, 0, n)) ;
		
		p.destroy() ;
	}
}
//----------------------------------------------------------------------------------------------
