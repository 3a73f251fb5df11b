package com.testin.agent;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the crash agent's server, which can't be had: POST /cpi/crash?action=... keeps
 * each report with its action and answers {"en":0}; an empty body or an unknown action gets
 * {"en":1}. Run it with: java stubs/com/testin/agent/CrashServer.java 8080
 */
public class CrashServer {
	/** Each report received, as "action body". */
	public final List<String> reports = new CopyOnWriteArrayList<String>();
	public final HttpServer server;

	public CrashServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/cpi/crash", this::handle);
		server.start();
	}

	private void handle(HttpExchange exchange) throws IOException {
		String query = exchange.getRequestURI().getQuery();
		String action = query == null ? "" : query.replaceFirst("^action=", "");
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		boolean accepted = "POST".equals(exchange.getRequestMethod()) && !body.isEmpty()
				&& (action.equals("submore") || action.equals("sdkcatch"));
		if (accepted) {
			reports.add(action + " " + body);
			System.out.println(action + " " + body);
		}
		byte[] answer = ("{\"en\":" + (accepted ? 0 : 1) + "}").getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, answer.length);
		exchange.getResponseBody().write(answer);
		exchange.close();
	}

	public static void main(String[] args) throws IOException {
		new CrashServer(Integer.parseInt(args[0]));
	}
}
