/*
 * Sends one crash POST through HttpContent and decodes the answer as UTF-8 text.
 */
package com.testin.agent.crash;

import com.dallerel.xqgelib.HttpContent;

import java.nio.charset.StandardCharsets;

public class HttpSender {

	/**
	 * POSTs data to url with its action; returns the response body, or null when the request fails.
	 */
	public static String post(String url, String data, String action, int timeoutMs) {
		// action becomes the only query parameter: post(u, d, "submore", 30000) requests
		// u?action=submore.
		byte[] response = new HttpContent().httpPOST(url + "?action=" + action, timeoutMs, data);
		return response == null ? null : new String(response, StandardCharsets.UTF_8);
	}
}
