/*
 * Checks small helpers by example: ByteUtil bit and byte splitting, Match wildcards, DateUtil
 * parsing, calendar rules and day differences, and GeneratorSeq counters kept in a directory. The
 * GeneratorSeq cases show that a new instance on a used directory starts 1000 above the previous
 * instance's start, and that the counter wraps back to 2 after its max.
 */
package com.lordetor.util.miscellaneous;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lordetor.util.miscellaneous.datetime.DateUtil;

import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MiscellaneousTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void byteUtilSplitsAndJoins() {
		assertEquals(0xF0, ByteUtil.UNSIGNEDBYTE((byte) 0xF0));
		assertEquals(0x5, ByteUtil.LOW4BIT((byte) 0xA5));
		assertEquals(0xA, ByteUtil.HIGH4BIT((byte) 0xA5));
		assertEquals((byte) 0x34, ByteUtil.LOWBYTE((short) 0x1234));
		assertEquals((byte) 0x12, ByteUtil.HIGHBYTE((short) 0x1234));
		assertEquals((byte) 0x35, ByteUtil.MAKEBYTE((byte) 0x3, (byte) 0x5));
		// MAKESHORT puts the first byte high, and 0xFF stays 0x00FF in the low half without
		// spreading into the high byte.
		assertEquals((short) 0x01FF, ByteUtil.MAKESHORT((byte) 0x01, (byte) 0xFF));
	}

	@Test
	public void matchWildcards() {
		// The pattern must cover the whole string: "*" takes any run, even an empty one as in
		// "2588619", and "?" takes one character. So "25886123451" fails because its
		// second-to-last character is 5, not 1.
		Match m = new Match("25886*1?");
		assertTrue(m.matches("258861234512"));
		assertTrue(m.matches("2588619"));
		assertFalse(m.matches("25886123451"));
		assertFalse(m.matches("x25886123"));
		assertTrue(new Match(null).matches("anything"));
		assertEquals("", new Match().toString());
	}

	@Test
	public void dateUtilFormatsParsesAndCompares() {
		long t = DateUtil.string2Mili("20240229153000", DateUtil.FMT_TIME24_DEFAULT);
		assertEquals("20240229153000", DateUtil.mili2Text(t, DateUtil.FMT_TIME24_DEFAULT));
		// Parsing is strict: 29 February in a non-leap year gives INVALID_MILI_VALUE instead of
		// rolling into March.
		assertEquals(DateUtil.INVALID_MILI_VALUE, DateUtil.string2Mili("20230229153000", DateUtil.FMT_TIME24_DEFAULT));
		assertEquals(DateUtil.INVALID_MILI_VALUE, DateUtil.string2Mili("not a date", DateUtil.FMT_TIME24_DEFAULT));
		assertEquals(null, DateUtil.mili2Text(DateUtil.INVALID_MILI_VALUE, DateUtil.FMT_TIME24_DEFAULT));

		assertTrue(DateUtil.isLeapYear(2000));
		assertFalse(DateUtil.isLeapYear(1900));
		assertEquals(29, DateUtil.getTotalDays(2, 2024));
		assertEquals(28, DateUtil.getTotalDays(2, 2023));
		assertEquals(30, DateUtil.getTotalDays(4, 2023));
		assertEquals(-1, DateUtil.getTotalDays(13, 2023));

		// The middle argument is checked against the range given by the first and third, both ends
		// included.
		assertTrue(DateUtil.isInSchedule(100L, 100L, 200L));
		assertTrue(DateUtil.isInSchedule(100L, 200L, 200L));
		assertFalse(DateUtil.isInSchedule(100L, 201L, 200L));
		assertFalse(DateUtil.isInSchedule(100L, 99L, 200L));

		long h = 3600 * 1000L;
		// diffDay counts whole elapsed days: 2 days 23 hours gives 2, and 23 h to 25 h gives 0
		// although a UTC midnight lies between.
		assertEquals(2, DateUtil.diffDay(new Date(0), new Date(2 * DateUtil.MILI_OF_DAY + 23 * h)));
		assertEquals(0, DateUtil.diffDay(new Date(23 * h), new Date(25 * h)));
		assertEquals(-1, DateUtil.diffDay(new Date(DateUtil.MILI_OF_DAY), new Date(0)));
	}

	@Test
	public void generatorSeqGoesOnPastTheReservedBlock() throws Exception {
		String dir = tmp.getRoot().getPath() + "/seq";
		GeneratorSeq first = new GeneratorSeq(dir);
		assertEquals(2, first.getNextSeq());
		assertEquals(3, first.getNextSeq());
		GeneratorSeq second = new GeneratorSeq(dir);
		// A second instance on the same directory starts at 1002, above anything the first can
		// still hand out.
		assertEquals(1002, second.getNextSeq());
	}

	@Test
	public void generatorSeqWrapsBackAtTheMax() throws Exception {
		GeneratorSeq seq = new GeneratorSeq(tmp.getRoot().getPath(), 2500);
		for (int i = 2; i <= 2500; i++) {
			assertEquals(i, seq.getNextSeq());
		}
		// With max 2500 the counter runs from 2 to 2500 and then wraps to 2.
		assertEquals(2, seq.getNextSeq());
		assertEquals(3, seq.getNextSeq());

		GeneratorSeq exact = new GeneratorSeq(tmp.getRoot().getPath() + "/exact", 2001);
		for (int i = 2; i <= 2001; i++) {
			assertEquals(i, exact.getNextSeq());
		}
		assertEquals(2, exact.getNextSeq());

		String dir = tmp.getRoot().getPath() + "/restart";
		new GeneratorSeq(dir, 2500);
		new GeneratorSeq(dir, 2500);
		// Each earlier instance raised the start by 1000, so the third begins at 2002 and still
		// wraps at 2500.
		GeneratorSeq restarted = new GeneratorSeq(dir, 2500);
		for (int i = 2002; i <= 2500; i++) {
			assertEquals(i, restarted.getNextSeq());
		}
		assertEquals(2, restarted.getNextSeq());
	}
}
