/*
 * Checks Status lookups by number and by name, and MsgQueue order and timeouts.
 */
package com.lordetor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.util.concurrent.TimeoutException;

import org.junit.Test;

public class StatusAndQueueTest {

	@Test
	public void statusByNumberAndByName() {
		assertSame(Status.CONNECTED, Status.valueOf(6));
		// A number with no status maps to UNKNOWN and to the text "UNKNOW", and getStringvalue
		// also accepts a Status.
		assertSame(Status.UNKNOWN, Status.valueOf(99));
		assertEquals("AUTHENTICATING", Status.getStringvalue(12));
		assertEquals("UNKNOW", Status.getStringvalue(99));
		assertEquals("STOPPED", Status.getStringvalue(Status.STOPPED));
	}

	@Test
	public void msgQueueGivesItemsInOrder() throws Exception {
		MsgQueue queue = new MsgQueue("q", 10);
		queue.put(1, 2, "a");
		// Both put forms queue items that get returns first in, first out, with event, sub-event
		// and data kept.
		queue.put(new MsgQueueItem(3, 4, "b"), 100);
		MsgQueueItem item = queue.get(100);
		assertEquals(1, item.getEvent());
		assertEquals(2, item.getSubEvent());
		assertEquals("a", item.getData());
		assertEquals("b", queue.get(100).getData());
	}

	@Test
	public void msgQueueTimesOutWhenEmptyOrFull() throws Exception {
		MsgQueue queue = new MsgQueue("q", 10);
		try {
			queue.get(50);
			fail("get on an empty queue");
		} catch (TimeoutException e) {
		}
		for (int i = 0; i < queue.getCapacity(); i++) {
			// Filling to getCapacity makes the next timed put throw TimeoutException, and the head
			// is still the first item, event 0.
			queue.put(i, 0, null, 10);
		}
		try {
			queue.put(-1, 0, null, 50);
			fail("put on a full queue");
		} catch (TimeoutException e) {
		}
		assertEquals(0, queue.get(50).getEvent());
	}
}
