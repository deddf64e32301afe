/*
 * Checks the single-key LRU cache and the group cache (group, then key) for least-recently-used
 * eviction under setMaxSize and for expiry by a background sweep. The test subclasses store
 * creation times as values, so an entry is expired once now minus its value exceeds the timeout.
 * They queue each non-empty removal map, so a test can block on poll until a sweep reports.
 */
package com.lordetor.util.lru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class LRUCacheTest {
	/** Values are the times the entries were made; older than the timeout is expired. */
	static class Single extends LRUCacheSingle<String, Long> {
		final BlockingQueue<Map<String, Long>> removed = new LinkedBlockingQueue<Map<String, Long>>();

		public boolean isTimeout(Long value, long currentTime, long timeout) {
			return currentTime - value > timeout;
		}

		public void onRemovedTimeout(Map<String, Long> timeouts) {
			if (!timeouts.isEmpty())
				removed.add(timeouts);
		}
	}

	static class Group extends LRUCacheGroup<String, String, Long> {
		final BlockingQueue<Map<String, List<Long>>> removed = new LinkedBlockingQueue<Map<String, List<Long>>>();

		public boolean isTimeout(Long value, long currentTime, long timeout) {
			return currentTime - value > timeout;
		}

		public void onRemovedTimeout(Map<String, List<Long>> timeouts) {
			if (!timeouts.isEmpty())
				removed.add(timeouts);
		}
	}

	@Test
	public void singleCacheEvictsLeastRecentlyUsedAndExpires() throws Exception {
		long now = System.currentTimeMillis();
		Single cache = new Single();
		// put adds only a missing key: a second put of "a" returns false, and the stored value
		// stays now, not 1.
		assertTrue(cache.put("a", now));
		assertFalse(cache.put("a", 1L));
		assertEquals(Long.valueOf(now), cache.get("a"));
		cache.put("b", now);
		cache.put("c", now);
		// Touching "a" leaves "b" least recently used of a, b, c, so shrinking to 2 evicts b;
		// putting d into the full cache then evicts c.
		cache.get("a");
		cache.setMaxSize(2);
		assertFalse(cache.containsKey("b"));
		assertTrue(cache.isFull());
		cache.put("d", now);
		assertFalse(cache.containsKey("c"));
		assertTrue(cache.containsKey("a") && cache.containsKey("d"));
		assertEquals(Long.valueOf(now), cache.remove("a"));
		assertNull(cache.get("a"));

		// With a 5000 ms timeout, the entry made 10000 ms ago is expired at the first sweep after
		// setInterval(50), while d, made now, survives, so values holds just now.
		cache.put("old", now - 10000);
		cache.setTimeout(5000);
		cache.setInterval(50);
		assertEquals(Collections.singletonMap("old", now - 10000), cache.removed.poll(5, TimeUnit.SECONDS));
		assertEquals(Arrays.asList(now), Arrays.asList(cache.values().toArray()));
	}

	@Test
	public void groupCacheBoundsEachGroupAndExpires() throws Exception {
		long now = System.currentTimeMillis();
		Group cache = new Group();
		assertTrue(cache.put("g1", "a", now));
		assertFalse(cache.put("g1", "a", 1L));
		assertTrue(cache.put("g2", "a", now));
		cache.put("g1", "b", now);
		// The bound applies per group: g1 holds a and b and is full at 2, g2 holds one, and an
		// unknown group counts as not full.
		cache.setMaxSize(2);
		assertTrue(cache.isChildFull("g1"));
		assertFalse(cache.isChildFull("g2"));
		assertFalse(cache.isChildFull("none"));
		// Reading g1/a leaves b least recently used in g1, so adding c evicts b, not a.
		cache.get("g1", "a");
		cache.put("g1", "c", now);
		assertFalse(cache.containsKey("g1", "b"));
		assertTrue(cache.containsKey("g1", "a"));
		assertEquals(Long.valueOf(now), cache.remove("g1", "a"));
		assertEquals(1, cache.values("g1").size());
		assertNull(cache.values("none"));

		cache.put("g2", "old", now - 10000);
		cache.setTimeout(5000);
		cache.setInterval(50);
		// Expiry is reported per group, each group with the list of its expired values.
		assertEquals(Collections.singletonMap("g2", Arrays.asList(now - 10000)), cache.removed.poll(5, TimeUnit.SECONDS));
		assertTrue(cache.containsKey("g2", "a"));
	}

	@Test
	public void sweepThreadsKeepNoProgramAliveAndStopOnInterrupt() throws Exception {
		Single single = new Single();
		Group group = new Group();
		// Each cache has a timer thread and an executor for removal callbacks; both must run as
		// daemons, and an interrupt must end the timer and shut the executor down.
		assertStopsOnInterrupt(single.timeoutTimer, single.timeout_removed_exe);
		assertStopsOnInterrupt(group.timeoutTimer, group.timeout_removed_exe);
	}

	private static void assertStopsOnInterrupt(Thread timer, ExecutorService exe) throws Exception {
		assertTrue(timer.isDaemon());
		assertTrue(exe.submit(new Callable<Boolean>() {
			public Boolean call() {
				return Thread.currentThread().isDaemon();
			}
		}).get());
		timer.interrupt();
		timer.join(5000);
		assertFalse("the timer went on after an interrupt", timer.isAlive());
		assertTrue(exe.isShutdown());
	}
}
