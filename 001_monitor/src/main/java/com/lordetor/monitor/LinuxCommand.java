package com.lordetor.monitor;

import com.lordetor.util.misc.DebugUtil;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.log4j.xml.DOMConfigurator;

public class LinuxCommand {
	
	public static final int FILE_NOT_FOUND=1;
	public static final int SUCCESS=0;
	public static final int BAD_CMD=2;
	private Log logger = LogFactory.getLog(getClass());
		
	/**
	 * executeCommand
	 * synchronous process
	 * returns the exit code of the process
	 * if the command could not be started, or is blank, return value will be BAD_CMD
	 * if interrupted return value will be SUCCESS
	 */
	public int executeCommand(String cmd){
		int ret =0;
		try { 
			logger.info("Execute command " +cmd);
			
			Process p =Runtime.getRuntime().exec(cmd);
			// Both output pipes are drained on their own threads so the child cannot block on a
			// full pipe buffer before waitFor returns.
			StreamGobbler errorGobbler = new StreamGobbler(p.getErrorStream(), "ERROR");            
			StreamGobbler outputGobbler = new StreamGobbler(p.getInputStream(), "OUTPUT");
			
	        errorGobbler.start();
	        outputGobbler.start();
	        
			// Wait as required for the process to end
			ret = p.waitFor();
			// Joining after waitFor makes sure all output has been consumed before the streams are
			// closed below.
			outputGobbler.join();
			errorGobbler.join();
	       	 
			// Having waited, clean up
			try { 
				p.getInputStream().close();	
			} 
			catch (IOException e) 
			{ 
				DebugUtil.printStackTrace(e); 
			}
			try { 
				
				p.getOutputStream().close();	
			} 
			catch (IOException e) 
			{ 
				DebugUtil.printStackTrace(e); 
			}
			try { 
				
				p.getErrorStream().close();	
			} 
			catch (IOException e) 
			{ 
				DebugUtil.printStackTrace(e); 
			}
		}
		catch (IOException | IllegalArgumentException ioe) {
			DebugUtil.printStackTrace(ioe);
			ret =BAD_CMD;
		} 
		catch (InterruptedException ite) { 
			DebugUtil.printStackTrace(ite); 
			// An interrupted wait is reported as SUCCESS, so callers cannot tell it from a clean
			// exit.
			ret =SUCCESS;
		}	
		return ret;
	}

	public static void main(String[]args) throws IOException, InterruptedException{
		 String xmlfile = "config/log4j.xml";
		 DOMConfigurator.configure(xmlfile);
		 LinuxCommand cmd =new LinuxCommand();
		 
		 long delay=1000*60;
		 if(args.length>=1){
			 // The argument is in minutes; for example 5 gives a delay of 5*1000*60 = 300000 ms.
			 long dl =Long.parseLong(args[0]);//there is dl mins delay
			 delay =dl *1000 *60;
		 }
		 Vector <String>listcmd =new Vector<String>();
		 BufferedReader in=new BufferedReader(
				 new InputStreamReader(
				 new FileInputStream("command.dat")));
		 String line=null;
		 // Every line, including blank ones (which give BAD_CMD), becomes a command run in file order on each pass.
		 while((line=in.readLine())!=null){
			 listcmd.add(line);
		 }
		 

		 	 
		 // Runs forever; the list is read once, so edits to command.dat need a restart.
		 while(true){
			 for(int i=0;i<listcmd.size();i++ ){
				 cmd.executeCommand(listcmd.get(i));
			 }
			 Thread.sleep(delay);
			 
		 }
             
	}
}
