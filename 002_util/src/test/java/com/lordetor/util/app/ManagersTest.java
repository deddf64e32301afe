/*
 * Exercises the managers that hold named, bounded containers and keep their bounds in a config
 * file. Each manager test registers containers and reloads from a path where no file exists yet,
 * then checks the defaults that were written. It then rewrites the file, reloads and checks that
 * the containers follow the new bounds. Reports are checked by searching their text for numbering,
 * names and size/bound figures, and AppReport only for the shape of its output.
 */
package com.lordetor.util.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lordetor.util.lru.LRUCacheSingle;
import com.lordetor.util.map.BoundConcurrentMap;
import com.lordetor.util.miscellaneous.cfg.properties.InvalidConfigurationException;
import com.lordetor.util.queue.BoundBlockingQueue;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ManagersTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Cache whose isTimeout always answers false and whose removal callback does nothing, so only
	 * its bound, interval and timeout settings take part.
	 */
	static class Cache extends LRUCacheSingle<String, String> {
		Cache(String name) {
			setName(name);
		}

		public boolean isTimeout(String value, long currentTime, long timeout) {
			return false;
		}

		public void onRemovedTimeout(Map<String, String> timeouts) {
		}

		String settings() {
			// Joins the bound with the inherited interval and timeout fields, so one assertEquals
			// checks all three values a reload applied, e.g. "5 1000 2000".
			return getMaxSize() + " " + interval + " " + timeout;
		}
	}

	private static void write(File file, String content) throws IOException {
		FileWriter writer = new FileWriter(file);
		writer.write(content);
		writer.close();
	}

	private static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()));
	}

	@Test
	public void cacheManagerWritesThenAppliesItsConfig() throws Exception {
		CacheManager manager = new CacheManager();
		Cache one = new Cache("one");
		manager.add(one);
		manager.add(new Cache("two"));
		File file = new File(tmp.getRoot(), "caches.cfg");
		// No caches.cfg exists yet, so this reload is expected to write one entry per cache with
		// its current values: bound 2147483647 (Integer.MAX_VALUE), interval 30000 and timeout
		// 60000.
		manager.reloadCachesConfig(file.getPath());
		assertTrue(read(file).contains("one=2147483647\ninterval.one=30000\ntimeout.one=60000\n"));
		assertTrue(read(file).contains("two=2147483647\n"));

		// Only cache one is named in the rewritten file; cache two, left out, ends with the bound
		// Integer.MAX_VALUE.
		write(file, "one=5\ninterval.one=1000\ntimeout.one=2000\n");
		manager.reloadCachesConfig(file.getPath());
		assertEquals("5 1000 2000", one.settings());
		assertEquals(Integer.MAX_VALUE, manager.get("two").getMaxSize());

		// A bound that is not a number makes the reload throw InvalidConfigurationException, and
		// its getValue gives the rejected text.
		write(file, "one=five\n");
		try {
			manager.reloadCachesConfig(file.getPath());
			fail("a bad number was taken");
		} catch (InvalidConfigurationException e) {
			assertEquals("five", e.getValue());
		}
		StringBuilder report = new StringBuilder();
		manager.cachesReport(report);
		assertTrue(report.toString(), report.toString().contains("1. one\n\tone") && report.toString().contains("2. two\n"));
		// ":0/5" shows cache one empty with bound 5, so the failed reload kept the bound from the
		// earlier good file.
		assertTrue(report.toString(), report.toString().contains(":0/5\n"));
	}

	@Test
	public void mapManagerBoundsItsMaps() throws Exception {
		MapManager manager = new MapManager();
		BoundConcurrentMap<String, String> map = new BoundConcurrentMap<String, String>(new ConcurrentHashMap<String, String>());
		map.setName("sessions");
		manager.add(map);
		File file = new File(tmp.getRoot(), "maps.cfg");
		// The missing maps.cfg is written with the map's current bound, and that entry is the
		// whole file.
		manager.reloadMapsConfig(file.getPath());
		assertEquals("sessions=2147483647\n", read(file));

		map.put("a", "1");
		map.put("b", "2");
		// Two entries, then a bound of 1: the reload trims the map to one entry, and a further put
		// still leaves one, the new key "c".
		write(file, "sessions=1\n");
		manager.reloadMapsConfig(file.getPath());
		assertEquals(1, map.size());
		map.put("c", "3");
		assertEquals(1, map.size());
		assertEquals("3", map.get("c"));
		StringBuilder report = new StringBuilder();
		manager.mapsReport(report);
		assertTrue(report.toString(), report.toString().contains("\t1. sessions") && report.toString().contains(":1/1\n"));
	}

	@Test
	public void queueManagerBoundsItsQueues() throws Exception {
		QueueManager manager = new QueueManager();
		BoundBlockingQueue<String> queue = new BoundBlockingQueue<String>("jobs", 3);
		manager.add(queue);
		File file = new File(tmp.getRoot(), "queues.cfg");
		// The default written is the bound given to the constructor, 3.
		manager.reloadQueuesConfig(file.getPath());
		assertEquals("jobs=3\n", read(file));

		write(file, "jobs=1\n");
		manager.reloadQueuesConfig(file.getPath());
		// At bound 1 with one item in, offer returns false while add throws IllegalStateException.
		assertTrue(queue.offer("a"));
		assertFalse(queue.offer("b"));
		try {
			queue.add("b");
			fail("added past the bound");
		} catch (IllegalStateException e) {
		}
		StringBuilder report = new StringBuilder();
		manager.queuesReport(report);
		assertTrue(report.toString(), report.toString().contains("\t1. jobs") && report.toString().contains(":1/1\n"));

		// Raising the bound takes effect without a reload, and take and poll then give the items
		// in insertion order.
		queue.setMaxSize(2);
		assertTrue(queue.offer("b"));
		assertEquals("a", queue.take());
		assertEquals("b", queue.poll());
	}

	@Test
	public void appReportGivesText() throws Throwable {
		StringBuilder report = new StringBuilder();
		AppReport.memory_report(report);
		// Only the shape is fixed: four whole numbers in a set order and one trailing newline.
		assertTrue(report.toString(), report.toString().matches("Memory Report -- \\{FREE-MEM:\\d+, TOTAL-MEM:\\d+, MAX-MEM:\\d+, THREAD:\\d+\\}\n"));
		report.setLength(0);
		AppReport.get_system_info(report);
		assertTrue(report.toString(), report.toString().contains("load average"));
	}
}
