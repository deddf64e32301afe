/*
 * Checks NormalQueue order, timed get and the blocking adds: get(timeout) returns null when
 * nothing comes in time, and addWaitWhileFull waits for the room that get frees.
 */
package com.lordetor.util.miscellaneous.collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.slf4j.LoggerFactory;

public class NormalQueueTest {

	@Test
	public void givesItemsInOrderAndNullWhenNothingComes() throws Exception {
		NormalQueue queue = new NormalQueue();
		queue.add("b");
		// addFirst puts "a" ahead of "b", and the array form adds each element in order.
		queue.addFirst("a");
		queue.add(new Object[] { "c", "d" });
		queue.addWaitWhileFull("e");
		assertEquals(5, queue.size());
		for (String s : new String[] { "a", "b", "c", "d", "e" }) {
			assertEquals(s, queue.get(100));
		}
		assertTrue(queue.isEmpty());
		assertNull(queue.get(50));
	}

	@Test
	public void addWaitWhileFullBlocksUntilGetFreesRoom() throws Exception {
		final NormalQueue queue = new NormalQueue();
		queue.maxSize(1);
		queue.add("first");
		assertTrue(queue.isFull());
		Thread producer = new Thread() {
			public void run() {
				try {
					queue.addWaitWhileFull("second");
				} catch (InterruptedException e) {
				}
			}
		};
		producer.start();
		// At bound 1 the producer must still be blocked after 100 ms, and the one get that follows
		// frees the room it needs to finish.
		Thread.sleep(100);
		assertTrue("did not wait", producer.isAlive());
		assertEquals(1, queue.size());
		assertEquals("first", queue.get());
		producer.join(5000);
		assertFalse(producer.isAlive());
		assertEquals("second", queue.get(100));
	}

	/**
	 * The timeout turns a hang into a failure: a batch that exactly reaches the bound must not
	 * wait, and after two gets the two-item batch fits the room left.
	 */
	@Test(timeout = 5000)
	public void aBatchThatFillsTheQueueGoesInAtOnce() throws Exception {
		NormalQueue queue = new NormalQueue();
		queue.maxSize(3);
		queue.addWaitWhileFull(new Object[] { "a", "b", "c" });
		assertTrue(queue.isFull());
		queue.get();
		queue.get();
		queue.addWaitWhileFull(new Object[] { "d", "e" }, LoggerFactory.getLogger(getClass()));
		assertEquals(3, queue.size());
	}
}
