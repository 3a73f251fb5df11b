/*
 * Robolectric tests of CrashHandler against a local CrashServer: crash reports and hand-on,
 * background and blocking sends, the on-device queue, and agent-error reports. Each test starts a
 * new server, points testin.server at it and rebuilds the handler through XQGEActivity.
 */
package com.testin.agent.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dallerel.xqgelib.XQGEActivity;
import com.sun.net.httpserver.HttpServer;
import com.testin.agent.CrashServer;
import com.testin.agent.report.ReportCache;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {
	private final Throwable[] handedOn = new Throwable[1];
	private CrashServer server;
	private CrashHandler handler;

	@Before
	public void start() throws Exception {
		server = new CrashServer(0);
		// NetConfig.buildUrl reads this property on every call, so setting it redirects all later
		// reports.
		System.setProperty("testin.server", "http://localhost:" + server.server.getAddress().getPort());
		Field instance = CrashHandler.class.getDeclaredField("instance");
		instance.setAccessible(true);
		// Clearing the static instance makes onCreate build a new handler after the lambda below
		// is set, and that handler then passes crashes on to the lambda.
		instance.set(null, null);
		BugoutConfig.config.setReportOnlyWifi(false);
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn[0] = e);
		Robolectric.buildActivity(XQGEActivity.class).setup();
		handler = (CrashHandler) Thread.getDefaultUncaughtExceptionHandler();
	}

	/** Entry i of the array that report r sent with the action submore. */
	private JSONObject sent(int r, int i) throws Exception {
		String report = server.reports.get(r);
		assertTrue(report, report.startsWith("submore ["));
		// substring(8) skips "submore " (seven letters and a space), leaving the JSON array of
		// payloads.
		return new org.json.JSONArray(report.substring(8)).getJSONObject(i);
	}

	@Test
	public void crashIsReportedAsAnExceptionThenHandedOn() throws Exception {
		RuntimeException crash = new RuntimeException("boom");
		handler.uncaughtException(Thread.currentThread(), crash);
		assertEquals("exception", sent(0, 0).getString("type"));
		assertTrue(sent(0, 0).getString("content").contains("RuntimeException: boom"));
		assertSame(crash, handedOn[0]);

		handedOn[0] = null;
		CrashHandler.bugoutHandler = () -> handedOn[0] = crash;
		handler.handled = false;
		handler.uncaughtException(Thread.currentThread(), new RuntimeException());
		// Cleared at once, since the static hook would otherwise stay set for later tests.
		CrashHandler.bugoutHandler = null;
		assertSame(crash, handedOn[0]);
	}

	@Test
	public void reportsGoOutInTheBackgroundOrBlocking() throws Exception {
		handler.sendAsync(10, "async trace", "user");
		// sendAsync returns before the report lands, so this polls up to 500 times 10 ms, about
		// five seconds.
		for (int i = 0; i < 500 && server.reports.isEmpty(); i++) {
			Thread.sleep(10);
		}
		assertEquals("submit", sent(0, 0).getString("type"));
		// No polling is needed here: the report is at index 1 as soon as sendSync returns.
		handler.sendSync(11, "sync trace", "user");
		assertEquals("exception", sent(1, 0).getString("type"));
		assertTrue(sent(1, 0).getString("content").contains("sync trace"));
	}

	@Test
	public void savedReportGoesOutAfterTheNextOneUntilTheServerTakesIt() throws Exception {
		ReportCache cache = new ReportCache(BugoutConfig.context);
		BugoutConfig.config.setReportOnlyWifi(true);
		// The test device is not on Wi-Fi, so with the flag on nothing is sent and the report is
		// queued.
		handler.sendSync(10, "saved trace", "");
		assertTrue(server.reports.isEmpty());
		assertNotNull(cache.loadPayload());

		// a refusing server keeps the saved report and saves the refused one
		HttpServer refusing = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		refusing.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, 0);
			exchange.getResponseBody().write("{\"en\":1}".getBytes());
			exchange.close();
		});
		refusing.start();
		String url = System.setProperty("testin.server", "http://localhost:" + refusing.getAddress().getPort());
		BugoutConfig.config.setReportOnlyWifi(false);
		handler.sendSync(11, "refused trace", "");
		System.setProperty("testin.server", url);

		handler.sendSync(11, "new trace", "");
		// A report carries its own payload at index 0 and the oldest queued one at 1; once the
		// server accepts it, that queued one leaves.
		assertTrue(sent(0, 0).getString("content").contains("new trace"));
		assertTrue(sent(0, 1).getString("content").contains("saved trace"));
		handler.sendSync(11, "next trace", "");
		// The next report carries the refused one, and once it is accepted the queue is empty.
		assertTrue(sent(1, 1).getString("content").contains("refused trace"));
		assertNull(cache.loadPayload());
	}

	@Test
	public void agentErrorGoesOutUnlessWifiOnlyAndNeverThrows() throws Exception {
		CrashHandler.reportException(new IllegalStateException("agent fault"));
		// Agent errors go out under action sdkcatch as one JSON object whose et field starts with
		// the exception text.
		assertTrue(server.reports.get(0).startsWith("sdkcatch {\"et\":\"java.lang.IllegalStateException: agent fault"));
		BugoutConfig.config.setReportOnlyWifi(true);
		CrashHandler.reportException(new IllegalStateException());
		BugoutConfig.context = null;
		BugoutConfig.config.setReportOnlyWifi(false);
		// With context null the call still returns normally and sends nothing, as the final count
		// of 1 shows.
		CrashHandler.reportException(new IllegalStateException());
		assertEquals(1, server.reports.size());
	}
}
