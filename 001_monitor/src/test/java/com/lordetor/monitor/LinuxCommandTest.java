/*
 * Checks LinuxCommand from outside. executeCommand returns the child's exit status, or
 * LinuxCommand.BAD_CMD when the program cannot be started, which includes an empty command. Each
 * line from both pipes reaches the log, prefixed with its type and ">".
 */
package com.lordetor.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.StringWriter;

import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Test;

public class LinuxCommandTest {

	@Test
	public void executeCommandGivesTheExitCode() {
		LinuxCommand cmd = new LinuxCommand();
		assertEquals(0, cmd.executeCommand("true"));
		assertEquals(1, cmd.executeCommand("false"));
		assertEquals(LinuxCommand.BAD_CMD, cmd.executeCommand("no-such-program-here"));
		assertEquals(LinuxCommand.BAD_CMD, cmd.executeCommand(""));
	}

	@Test
	public void bothPipesReachTheLogWithTheirType() {
		StringWriter log = new StringWriter();
		WriterAppender appender = new WriterAppender(new PatternLayout("%m%n"), log);
		Logger.getRootLogger().addAppender(appender);
		try {
			// ls prints the existing / on standard output and an error about the missing directory
			// on standard error, so one run feeds both pipes.
			new LinuxCommand().executeCommand("ls -d / /no-such-dir");
		} finally {
			Logger.getRootLogger().removeAppender(appender);
		}
		assertTrue(log.toString(), log.toString().contains("OUTPUT>/\n"));
		assertTrue(log.toString(), log.toString().contains("ERROR>ls: cannot access"));
	}
}
