/*
 * Checks two thread helpers. ThreadWithQueue's thread hands each queued message to processMessage
 * and calls onIdle. ReusableThread calls process in a loop between onStart and onStop and can be
 * started again once stopped.
 */
package com.lordetor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

public class ThreadsTest {

	static class Worker extends ThreadWithQueue {
		final List<String> seen = new CopyOnWriteArrayList<String>();
		final CountDownLatch idle = new CountDownLatch(1);

		Worker() {
			super(10, 50);
		}

		@Override
		protected boolean processMessage(int event, int subevent, Object data) {
			// Recording "event.subevent:data" lets a single string compare check order and every
			// field.
			seen.add(event + "." + subevent + ":" + data);
			return true;
		}

		@Override
		protected boolean onIdle(long count) {
			idle.countDown();
			return false;
		}
	}

	@Test
	public void threadWithQueueServesMessagesInOrderThenStops() throws Exception {
		Worker worker = new Worker();
		worker.stop(true); // before start: must leave nothing that ends the next start
		worker.start();
		worker.serviceMessage(1, 0, "a");
		worker.serviceMessage(2, 5, "b");
		// The test waits for onIdle before stopping, then expects both messages recorded in the
		// order they were sent.
		assertTrue("onIdle was not called", worker.idle.await(5, TimeUnit.SECONDS));
		worker.stop(true);
		assertEquals("[1.0:a, 2.5:b]", worker.seen.toString());
		try {
			// After stop, serviceMessage throws InterruptedException instead of queueing.
			worker.serviceMessage(3, 0, "c");
			fail("a stopped thread took a message");
		} catch (InterruptedException e) {
		}
	}

	@Test
	public void reusableThreadProcessesUntilStopped() throws Exception {
		final AtomicInteger count = new AtomicInteger();
		final CountDownLatch stopped = new CountDownLatch(1);
		final AtomicReference<Thread> kernel = new AtomicReference<Thread>();
		ReusableThread thread = new ReusableThread("test") {
			public void process() {
				count.incrementAndGet();
				try {
					Thread.sleep(5);
				} catch (InterruptedException e) {
				}
			}

			public void onStart() {
				// Saving the thread that runs onStart lets the test join it before starting again.
				kernel.set(Thread.currentThread());
			}

			public void onStop() {
				stopped.countDown();
			}
		};
		thread.start();
		assertEquals("RUNNING", thread.getState());
		Thread.sleep(50);
		thread.stop();
		assertTrue(stopped.await(5, TimeUnit.SECONDS));
		assertTrue(count.get() > 0);
		assertEquals("STOPPED", thread.getState());

		// Started again once its kernel has ended, it processes again.
		kernel.get().join(5000);
		// Counting from here shows that the second run called process again.
		int before = count.get();
		thread.start();
		assertEquals("RUNNING", thread.getState());
		Thread.sleep(50);
		thread.stop();
		assertTrue(count.get() > before);
	}
}
