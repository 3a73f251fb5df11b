/*
 * Builds crash-server URLs from a system property and checks connectivity.
 */
package com.testin.agent.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetConfig {

	/**
	 * The crash server's address plus path; the setting testin.server points it at a server.
	 */
	public static String buildUrl(String path) {
		// The property is read on each call and joined to path as is, so path needs its leading
		// slash: base B with "/p" gives B/p.
		return System.getProperty("testin.server", "http://localhost:8080") + path;
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
