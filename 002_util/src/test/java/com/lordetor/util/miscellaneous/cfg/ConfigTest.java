/*
 * Checks how ConfigLoader parses "name: key=value ..." lines into objects and parameters, how it
 * reports a bad line, ConfigTraceList lookups over msisdn parameters, and the CfgLoaderBase flow.
 * In ServerCfg the constructor writes getContent to a missing file. loadConfig then parses it and
 * calls loadParams, which reads typed values through getters that throw a distinct exception for
 * each kind of failure.
 */
package com.lordetor.util.miscellaneous.cfg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lordetor.util.miscellaneous.cfg.configloader.ConfigLoader;
import com.lordetor.util.miscellaneous.cfg.configloader.ConfigLoaderException;
import com.lordetor.util.miscellaneous.cfg.configloader.ConfigObject;
import com.lordetor.util.miscellaneous.cfg.configloader.ConfigParameter;
import com.lordetor.util.miscellaneous.cfg.configloader.ConfigTraceList;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConfigTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String write(String name, String content) throws IOException {
		File f = tmp.newFile(name);
		FileWriter w = new FileWriter(f);
		w.write(content);
		w.close();
		return f.getPath();
	}

	static class ServerCfg extends CfgLoaderBase {
		String host;
		int port;
		long big;
		double ratio;
		boolean on;

		ServerCfg(String path) {
			super(path);
		}

		public String getContent() {
			// big is beyond the int range, so only getLong0 reads it, and the bad object holds a
			// non-numeric port; both feed the failure cases below.
			return "# written when missing\nserver: host=localhost port=8080 big=3000000000 ratio=0.5 on=TRUE\nbad: port=eighty\n";
		}

		protected void loadParams(ConfigLoader cfgLoader) throws ObjectNotFoundException, ParamNotFoundException, ParamValueInvalidException {
			ConfigObject server = findCfgObj0(cfgLoader, "server");
			host = getString0(server, "host");
			port = getInt0(server, "port");
			big = getLong0(cfgLoader, "server", "big");
			ratio = getDouble0(server, "ratio");
			on = getBoolean0(server, "on");
		}
	}

	@Test
	public void loadFileReadsObjectsInFileOrder() throws Exception {
		ConfigLoader loader = new ConfigLoader();
		// One file covers the syntax: a # comment, CRLF endings, a repeated key, a quoted value
		// with a space, leading blanks, a line ending in " _" that continues on the next line, and
		// a second object with the same name.
		loader.loadFile(write("a.cfg", "# a comment\r\nobj: a=1 b=\"two words\" a=3\n\n  other: x=1 _\n y=2\nobj: a=9\n"));
		ConfigObject[] objs = loader.findObject("obj");
		// Objects and parameters of the same name come back as arrays in file order, and an
		// unknown name gives an empty array, not null.
		assertEquals(2, objs.length);
		ConfigParameter[] as = objs[0].findParameter("a");
		assertEquals("1", as[0].getValue());
		assertEquals("3", as[1].getValue());
		assertEquals("two words", objs[0].findParameter("b")[0].getValue());
		assertEquals("9", objs[1].findParameter("a")[0].getValue());
		assertEquals("2", loader.findObject("other")[0].findParameter("y")[0].getValue());
		assertEquals(0, loader.findObject("missing").length);

		assertTrue(loader.addConfigObject("added: k=v"));
		assertEquals("v", loader.findObject("added")[0].findParameter("k")[0].getValue());
		// A comment-only line is accepted and adds nothing, while a line without a colon or with
		// an unclosed quote returns false.
		assertTrue(loader.addConfigObject("# only a comment"));
		assertFalse(loader.addConfigObject("no colon here"));
		assertFalse(loader.addConfigObject("quote: k=\"unclosed"));
	}

	@Test
	public void aBadLineNamesFileAndLine() throws Exception {
		String path = write("bad.cfg", "good: a=1 _\n b=2\nbad line\n");
		try {
			new ConfigLoader().loadFile(path);
			fail("a bad line was loaded");
		} catch (ConfigLoaderException e) {
			assertEquals(path, e.getFileName());
			assertEquals(3, e.getLine());
			assertTrue(e.getMessage(), e.getMessage().contains(path + "(line 3)"));
		}
	}

	@Test
	public void traceListFindsEveryMsisdn() {
		// The msisdn values sit out of order across two trace-list objects, one from the
		// constructor string and one added later. All four must be found, the neighbours 258864
		// and 258860 must not, and null or an empty loader gives false.
		ConfigLoader loader = new ConfigLoader("trace-list: msisdn=258865 msisdn=258861 msisdn=258863");
		loader.addConfigObject("trace-list: msisdn=258862");
		ConfigTraceList list = new ConfigTraceList(loader);
		for (String m : new String[] { "258861", "258862", "258863", "258865" }) {
			assertTrue(m, list.isInTraceList(m));
		}
		assertFalse(list.isInTraceList("258864"));
		assertFalse(list.isInTraceList("258860"));
		assertFalse(list.isInTraceList(null));
		assertFalse(new ConfigTraceList(new ConfigLoader()).isInTraceList("258861"));
	}

	@Test
	public void cfgLoaderBaseWritesTheMissingFileThenGivesTypedValues() throws Exception {
		File file = new File(tmp.getRoot(), "server.cfg");
		ServerCfg cfg = new ServerCfg(file.getPath());
		assertTrue(file.exists());
		ConfigLoader loader = cfg.loadConfig();
		assertEquals("localhost", cfg.host);
		assertEquals(8080, cfg.port);
		assertEquals(3000000000L, cfg.big);
		assertEquals(0.5, cfg.ratio, 0.0);
		assertTrue(cfg.on);

		try {
			cfg.getInt0(loader, "nothing", "port");
			fail("missing object");
		} catch (ObjectNotFoundException e) {
		}
		try {
			cfg.getInt0(loader, "server", "nothing");
			fail("missing param");
		} catch (ParamNotFoundException e) {
		}
		try {
			cfg.getInt0(loader, "bad", "port");
			fail("bad int");
		} catch (ParamValueInvalidException e) {
		}
		// 3000000000 parses as a long but not as an int, so getInt0 rejects it as an invalid value
		// rather than a missing one.
		try {
			cfg.getInt0(loader, "server", "big");
			fail("long as int");
		} catch (ParamValueInvalidException e) {
		}
	}
}
