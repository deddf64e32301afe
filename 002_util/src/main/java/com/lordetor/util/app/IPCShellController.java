/*
 * Runs as a background ActionThread that reads control messages from an IPCHandler and turns them
 * into calls on an IApplication. Each action call takes at most one message and dispatches it by
 * type: reload-config, stop-module and get-module-info. Each type is handed to its own
 * single-worker executor, so the reading thread is not held up by the work. A second request of a
 * type is rejected while one is still running. Reload and info requests get a response sent back
 * to the module the request came from, when one is named. execute() must run before any message is
 * handled, and kill() shuts the executors down.
 */
package com.lordetor.util.app;

import com.lordetor.ipc_udp_msg.CONVERT;
import com.lordetor.ipc_udp_msg.control.MSG_GET_MODULE_INFO;
import com.lordetor.ipc_udp_msg.control.MSG_GET_MODULE_INFO_RESP;
import com.lordetor.ipc_udp_msg.control.MSG_RELOAD_CONFIG;
import com.lordetor.ipc_udp_msg.control.MSG_RELOAD_CONFIG_RESP;
import com.lordetor.ipc_udp_msg.control.MSG_STOP_MODULE;
import com.lordetor.util.ipc.IPCHandler;
import com.lordetor.util.ipc.message.MESSAGE;
import com.lordetor.util.miscellaneous.thread.ActionThread;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.InterruptedIOException;
import java.io.PrintWriter;
import java.net.SocketTimeoutException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;

/**
 * Adapter : nhận message điều khiển của SHELL process<br>
 * Adapts the messages from SHELL and call the BUSINESS process.<br>
 */
//---------------------------------------------------------------------------------------
public class IPCShellController extends ActionThread {
	/**
	 * Used for every log line, including errors thrown inside executor tasks, which would
	 * otherwise be lost.
	 */
	private final Logger logger ;
	private final IPCHandler ipc ;
	private final IApplication app ;
	public IPCShellController(Logger logger,
			IPCHandler ipc,
			IApplication app) {
		// Names this controller's thread SHELL_CTRL.
		super("SHELL_CTRL") ;
		this.logger = logger ;
		this.ipc = ipc ;
		this.app = app ;
	}
	protected void onThrowable(Throwable t) {
		if(logger.isErrorEnabled()) {
			logger.error("Unexpected throwable", t) ;
		}
	}
	protected long sleeptime() throws Throwable {
		return -1 ;
	}
	protected void onExecuting() throws Throwable {
		if(logger.isInfoEnabled()) {
			logger.info("Running...") ;
		}
	}
	protected void onKilling() {
		if(logger.isInfoEnabled()) {
			logger.info("Terminated.") ;
		}
	}
	//---------------------------------------------------------------------------------------
	
	class CtlThreadFactory implements ThreadFactory {
		final String group_name ;
		int index ;
		CtlThreadFactory(String group_name) {
			this.group_name = group_name ;
		}		
		public Thread newThread(Runnable r) {
			return new Thread(r, group_name + "-" + (index++)) ;
		}
	}
	
	/**
	 * These stay null until execute() runs, so kill() and message handling depend on execute()
	 * having been called first.
	 */
	private ExecutorService m_reload_config = null ;
	private ExecutorService m_stop_ctrl = null ;
	private ExecutorService m_module_info_ctrl = null ;
	public void execute() {
		// With one core and one maximum thread and a SynchronousQueue, nothing waits in a queue: a
		// task submitted while the worker is busy is rejected with RejectedExecutionException.
		// That is how duplicate commands are refused. The 100 ms keep-alive applies only to
		// threads above the core size, of which there are none here.
		m_reload_config = new ThreadPoolExecutor(1, 1,
				100L, TimeUnit.MILLISECONDS,
				new SynchronousQueue(),
				new CtlThreadFactory("CONFIG")
				) ;
		m_stop_ctrl = new ThreadPoolExecutor(1, 1,
				100L, TimeUnit.MILLISECONDS,
				new SynchronousQueue(),
				new CtlThreadFactory("STOPCTRL")
				) ;
		m_module_info_ctrl = new ThreadPoolExecutor(1, 1,
				100L, TimeUnit.MILLISECONDS,
				new SynchronousQueue(),
				new CtlThreadFactory("MODINFCTRL")
				) ;
		// The pools are created before the base loop starts, so the first dispatched message
		// already has an executor.
		super.execute() ;
	}
	public void kill() {
		// shutdown() lets a task that is running finish but refuses new ones; tasks are not
		// interrupted.
		m_reload_config.shutdown() ;
		m_stop_ctrl.shutdown() ;
		m_module_info_ctrl.shutdown() ;
		super.kill() ;
	}
	//---------------------------------------------------------------------------------------
	protected void action() throws Throwable {
		try {
			MESSAGE ipc_msg = ipc.getMessage() ;
			// A null message means nothing arrived on this call; nothing is dispatched.
			if(ipc_msg == null) return ;
			handleMessage(ipc_msg) ;
		} catch (InterruptedException ex) {
			return ;
		} catch(SocketTimeoutException ex) {//ok
		} catch(InterruptedIOException ex) {
		} catch(Exception ex) {
			if(logger.isWarnEnabled()) {
				logger.warn("IPCHandler error", ex) ;
			}
		}
	}
	private void handleMessage(MESSAGE req) throws Throwable {
		if(logger.isDebugEnabled()) {
			logger.debug("Recv -- " + req) ;
		}
		// Only these three message types are handled; anything else is logged and dropped without
		// a reply.
		if(req instanceof MSG_RELOAD_CONFIG) {
			on_reload_config((MSG_RELOAD_CONFIG) req) ;
		} else if(req instanceof MSG_STOP_MODULE) {
			on_stop_module((MSG_STOP_MODULE) req) ;
		} else if(req instanceof MSG_GET_MODULE_INFO) {
			on_module_info((MSG_GET_MODULE_INFO) req) ; 
		} else {
			if(logger.isErrorEnabled()) {
				logger.error("Ignore unsupported message -- " + req) ;
			}
		}
	}
	//---------------------------------------------------------------------------
	private void on_stop_module(final MSG_STOP_MODULE stop) {
		Runnable r = makeRunnable(stop) ;
		try {
			m_stop_ctrl.execute(r) ;
		} catch(RejectedExecutionException ex) {
			if(logger.isErrorEnabled()) {
				logger.error("Do not stop module! --- " +
						"The previous stop module command is processing.") ;
			}
		}
	}
	private Runnable makeRunnable(final MSG_STOP_MODULE req) {

		return new Runnable() {

			@Override
			public void run() {
				try {
					// A stop gets no response message; a failure shows up only in the log.
					app.stop(req.PARAMS) ;
				} catch(Throwable t) {
					if(logger.isErrorEnabled()) {
						logger.error("Unexpected throwable", t) ;
					}
				}
			}
		} ;
	}
	//---------------------------------------------------------------------------
	private void on_reload_config(final MSG_RELOAD_CONFIG req) {
		Runnable r = makeRunnable(req) ;
		try {
			m_reload_config.execute(r) ;
		} catch(RejectedExecutionException ex) {
			if(logger.isErrorEnabled()) {
				logger.error("Do not reload config! --- " +
						"The previous reload config command is processing.") ;
			}
		}
	}
	private Runnable makeRunnable(final MSG_RELOAD_CONFIG req) {

		return new Runnable() {

			@Override
			public void run() {
				try {
					// The response is built from the request and then filled with the request's
					// fields by CONVERT before the outcome is set.
					MSG_RELOAD_CONFIG_RESP resp = (MSG_RELOAD_CONFIG_RESP) ipc.createResponse(req) ;
					resp = (MSG_RELOAD_CONFIG_RESP) CONVERT.assign_req_to_resp(req, resp) ;
					String send_module = CONVERT.getSourceModule(req) ;
					try {
						// RESPONSE_CODE is 0 when reload_config returns normally and 3 when it
						// throws; FAULT then holds the exception message, or toString() when the
						// message is null.
						app.reload_config(req.PARAMS) ;
						resp.RESPONSE_CODE = 0 ;//success
					} catch(Throwable t) {
						if(logger.isErrorEnabled()) {
							logger.error("!!!Reload config!!!", t) ;
						}
						resp.RESPONSE_CODE = 3 ;//massive error
						resp.FAULT = (t.getMessage() != null) ? t.getMessage() :
							t.toString() ;
					}
					// A response is sent only when the request names a source module; otherwise
					// the reload runs and its outcome is only logged.
					if(send_module != null && send_module.length() > 0) {
						try {
							// The routing label is swapped: this module, the request's
							// destination, becomes the source, and the requester becomes the
							// destination, stamped with the send time.
							resp.routing_label.SOURCE_MODULE = req.routing_label.DESTINATION_MODULE ;
							resp.routing_label.DESTINATION_MODULE = send_module ;
							resp.routing_label.SENT_TIME = System.currentTimeMillis() ;
							ipc.sentMessage(send_module, resp) ;
							if(logger.isDebugEnabled()) {
								logger.debug("Sent -- " + resp) ;
							}
						} catch(Throwable t) {
							if(logger.isErrorEnabled()) {
								logger.error("[!!!SEND!!!]", t) ;
							}
						}
					}
				} catch(Throwable t) {
					if(logger.isErrorEnabled()) {
						logger.error("Unexpected throwable", t) ;
					}
				}
			}
		} ;
	}
	//---------------------------------------------------------------------------
	private void on_module_info(MSG_GET_MODULE_INFO module_info) {
		Runnable r = makeRunnable(module_info) ;
		try {
			m_module_info_ctrl.execute(r) ;
		} catch(RejectedExecutionException ex) {
			if(logger.isErrorEnabled()) {
				logger.error("Do not get module info! --- " +
						"The previous 'get module info' command is processing.") ;
			}
		}
	}
	private Runnable makeRunnable(final MSG_GET_MODULE_INFO req) {

		return new Runnable() {

			@Override
			public void run() {
				try {
					// Built the same way as the reload response, from the request and then through
					// CONVERT.
					MSG_GET_MODULE_INFO_RESP resp = (MSG_GET_MODULE_INFO_RESP) ipc.createResponse(req) ;
					resp = (MSG_GET_MODULE_INFO_RESP) CONVERT.assign_req_to_resp(req, resp) ;
					String send_module = CONVERT.getSourceModule(req) ;
					try {
						// The code is set to 0 before get_info runs. If get_info throws, the code
						// becomes 3, MODULE_INFO keeps whatever value the response already had,
						// and no FAULT is set.
						resp.RESPONSE_CODE = 0 ;//success
						resp.MODULE_INFO = new String[] {app.get_info(req.PARAMS)} ;
					} catch(Throwable t) {
						if(logger.isErrorEnabled()) {
							logger.error("!!!Get module info!!!", t) ;
						}
						resp.RESPONSE_CODE = 3 ;//error
					}
					if(send_module != null && send_module.length() > 0) {
						try {
							resp.routing_label.SOURCE_MODULE = req.routing_label.DESTINATION_MODULE ;
							resp.routing_label.DESTINATION_MODULE = send_module ;
							resp.routing_label.SENT_TIME = System.currentTimeMillis() ;
							// The info is captured before MODULE_INFO may be emptied below, so it
							// can still be written to the file.
							String[] infos = resp.MODULE_INFO ;
							resp.ADDITIONAL_INF = req.ADDITIONAL_INF ;
							// a non-empty ADDITIONAL_INF is a file path: the info goes to the file instead of the response
							String filepath = req.ADDITIONAL_INF ;
							if(filepath != null && filepath.length() > 0) {
								resp.MODULE_INFO = new String[0] ;//rỗng không có thông tin gì cả
								// FileWriter creates the file or overwrites an existing one at
								// that path.
								PrintWriter writer = new PrintWriter(
										new BufferedWriter(
												new FileWriter(filepath)
												)
										) ;
								try {
									for(int i = 0; i < infos.length; i++) {
										writer.println(infos[i]) ;
									}									
									writer.flush() ;
								} finally {
									// The writer is closed in finally, so the file handle is
									// released even if a println fails.
									writer.close() ;
								}
							}
							// This send shares a try block with the file write, so if the file
							// cannot be written, no response is sent and the failure is logged as
							// a send error.
							ipc.sentMessage(send_module, resp) ;
							if(logger.isDebugEnabled()) {
								logger.debug("Sent -- " + resp) ;
							}
						} catch(Throwable t) {
							if(logger.isErrorEnabled()) {
								logger.error("[!!!SEND!!!]", t) ;
							}
						}
					}
				} catch(Throwable t) {
					if(logger.isErrorEnabled()) {
						logger.error("Unexpected throwable", t) ;
					}
				}
			}
		} ;
	}
	//--------------------------------------------------------------------------
}
//---------------------------------------------------------------------------------------
