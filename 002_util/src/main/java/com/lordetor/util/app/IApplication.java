/*
 * Defines the lifecycle and control operations that a managed application provides to the shell
 * controller and the shutdown hook. It also holds a name and an index.
 */
package com.lordetor.util.app;

//---------------------------------------------------------------------------------------
public interface IApplication {
	/**
	 * Callers may pass null params: ShutdownHook calls stop(null).
	 */
	public void stop(String[] params) throws Throwable ;
	public void start(String[] params) throws Throwable ;
	public void restart(String[] params) throws Throwable ;
	public void reload_config(String[] params) throws Throwable ;
	/**
	 * The returned text is sent back as module info or written to a file by IPCShellController.
	 */
	public String get_info(String[] params) throws Throwable ;
	public String get_name() ;
	public void set_name(String name) ;
	public int get_index() ;
	public void set_index(int index) ;
}
//---------------------------------------------------------------------------------------
