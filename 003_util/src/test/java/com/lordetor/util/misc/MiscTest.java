/*
 * Checks ISDNFormat's rewriting of one subscriber number written four ways into each numbering
 * plan. It also covers the exception or default returned for non-numbers, and isPhoneNumber's
 * check that a string already has a plan's form. It further checks the hex text that
 * DebugUtil.debugHex logs.
 */
package com.lordetor.util.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lordetor.util.exception.UtilException;

import java.io.StringWriter;

import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Test;

public class MiscTest {
	/**
	 * The same number written bare international, with "+", with "00", and national.
	 */
	private static final String[] FORMS = { "258861234567", "+258861234567", "00258861234567", "861234567" };

	@Test
	public void eachPlanFormatsEveryForm() throws UtilException {
		for (String number : FORMS) {
			// INTERNATIONAL gives the country-code form, and NATIONAL and NETWORK both give the
			// 9-digit national form. ORIGINAL returns the input unchanged, so "+258861234567"
			// stays as it is there.
			assertEquals(number, "258861234567", ISDNFormat.INTERNATIONAL.format(number));
			assertEquals(number, "861234567", ISDNFormat.NATIONAL.format(number));
			assertEquals(number, "861234567", ISDNFormat.NETWORK.format(number));
			assertEquals(number, number, ISDNFormat.ORIGINAL.format(number));
		}
	}

	@Test
	public void aNonNumberRaisesOrGivesTheDefault() {
		for (ISDNFormat fmt : new ISDNFormat[] { ISDNFormat.INTERNATIONAL, ISDNFormat.NATIONAL, ISDNFormat.NETWORK }) {
			try {
				// Five digits fit no plan, so the one-argument format throws. The two-argument
				// form returns the default instead, also for null.
				fmt.format("12345");
				fail(fmt + " accepted 12345");
			} catch (UtilException e) {
			}
			assertEquals("none", fmt.format("12345", "none"));
			assertEquals("none", fmt.format(null, "none"));
		}
		assertEquals("861234567", ISDNFormat.NATIONAL.format("+258861234567", "none"));
		// ORIGINAL passes even a non-number through rather than using the default.
		assertEquals("12345", ISDNFormat.ORIGINAL.format("12345", "none"));
	}

	@Test
	public void isPhoneNumberFollowsEachPlan() {
		// Each plan accepts only its own spelling: INTERNATIONAL takes "+258…" but not the
		// national form, and NETWORK takes "00258…" but not "+".
		assertTrue(ISDNFormat.INTERNATIONAL.isPhoneNumber("+258871234567"));
		assertFalse(ISDNFormat.INTERNATIONAL.isPhoneNumber("871234567"));
		assertTrue(ISDNFormat.NATIONAL.isPhoneNumber("871234567"));
		assertFalse(ISDNFormat.NATIONAL.isPhoneNumber("258871234567"));
		assertTrue(ISDNFormat.NETWORK.isPhoneNumber("00258871234567"));
		assertFalse(ISDNFormat.NETWORK.isPhoneNumber("+258871234567"));
		assertFalse(ISDNFormat.ORIGINAL.isPhoneNumber("881234567"));
		assertFalse(ISDNFormat.ORIGINAL.isPhoneNumber(null));
		for (ISDNFormat fmt : ISDNFormat.values()) {
			// A non-digit character is rejected by every plan.
			assertFalse(fmt.toString(), fmt.isPhoneNumber("8|1234567"));
		}
	}

	@Test
	public void debugHexLogsTheHexText() {
		StringWriter log = new StringWriter();
		// The "%m%n" layout captures message text only, so the assertion can match it exactly.
		WriterAppender appender = new WriterAppender(new PatternLayout("%m%n"), log);
		Logger.getRootLogger().addAppender(appender);
		try {
			// 0x0A keeps its leading zero and 0xFF prints as FF, not sign-extended, giving
			// "0AFF10" with the length 3 in brackets.
			DebugUtil.debugHex(new byte[] { 0x0A, (byte) 0xFF, 0x10 });
		} finally {
			Logger.getRootLogger().removeAppender(appender);
		}
		assertTrue(log.toString(), log.toString().contains("buffer[3]:hex(0AFF10)\n"));
	}
}
