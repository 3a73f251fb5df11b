/*
 * Tests HttpContent against local JDK servers on free ports: the whole GET body, the POST echo,
 * null plus lastErrorCode on HTTP and connection failures, and HTTPS to a self-signed server.
 */
package com.dallerel.xqgelib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpContentTest {
	private final HttpContent http = new HttpContent();
	private String url;

	@Before
	public void start() throws Exception {
		// Port 0 picks a free port, and serve returns the URL minus its scheme, so the HTTPS test
		// reuses it.
		url = "http" + serve(HttpServer.create(new InetSocketAddress("localhost", 0), 0));
	}

	/** Serves /echo, which answers what it gets, or 3000 bytes when it gets nothing. */
	private static String serve(HttpServer server) {
		server.createContext("/echo", exchange -> {
			byte[] body = exchange.getRequestBody().readAllBytes();
			body = body.length > 0 ? body : new byte[3000];
			// The length is never 0 here because of the fallback; 0 would switch this server to
			// chunked encoding.
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		return "://localhost:" + server.getAddress().getPort();
	}

	@Test
	public void getReturnsTheWholeBodyAndErrorsGiveNullWithTheirCode() {
		assertArrayEquals(new byte[3000], http.httpGET(url + "/echo", 5000));
		// No context matches /missing, so the server's 404 comes back and lastErrorCode holds it
		// as text.
		assertNull(http.httpGET(url + "/missing", 5000));
		assertEquals("404", http.lastErrorCode);
		assertNull(http.httpPOST("http://localhost:1/echo", 5000, "body"));
		// A connection failure has no HTTP status, so the code recorded is "-1".
		assertEquals("-1", http.lastErrorCode);
	}

	@Test
	public void postSendsItsBodyAndReturnsTheAnswer() throws Exception {
		// The ä makes the body non-ASCII, which checks that it is sent as UTF-8 bytes; the echo
		// returns them unchanged.
		assertArrayEquals("päyload".getBytes("UTF-8"), http.httpPOST(url + "/echo", 5000, "päyload"));
	}

	@Test
	public void httpsInstallsATrustManagerThatStillRejectsAnUntrustedServer() throws Exception {
		File keys = new File(File.createTempFile("keys", "").getPath() + ".p12");
		new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore",
				keys.getPath(), "-storepass", "secret", "-dname", "CN=localhost", "-keyalg", "RSA").start().waitFor();
		KeyStore store = KeyStore.getInstance("PKCS12");
		store.load(new FileInputStream(keys), "secret".toCharArray());
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509");
		keyManagers.init(store, "secret".toCharArray());
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keyManagers.getKeyManagers(), null, null);
		HttpsServer server = HttpsServer.create(new InetSocketAddress("localhost", 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(context));
		// Kept to show afterwards that the HTTPS call replaced the process-wide default socket
		// factory.
		SSLSocketFactory before = HttpsURLConnection.getDefaultSSLSocketFactory();

		// No trust store holds this self-signed certificate, so the handshake fails and the call
		// returns null with "-1".
		assertNull(http.httpGET("https" + serve(server) + "/echo", 5000));
		assertEquals("-1", http.lastErrorCode);
		assertNotSame(before, HttpsURLConnection.getDefaultSSLSocketFactory());
	}
}
