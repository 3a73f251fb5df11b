/*
 * Device helpers for the crash agent: a Wi-Fi check, a settable report time stamp and stack-trace
 * text.
 */
package com.testin.agent.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.testin.agent.crash.BugoutConfig;

import java.io.PrintWriter;
import java.io.StringWriter;

public class DeviceUtil {
	/**
	 * Read once when the class loads; every report gets this same value until setTimestamp changes
	 * it.
	 */
	private static long timestamp = System.currentTimeMillis();

	public static boolean isWifi() {
		ConnectivityManager manager = (ConnectivityManager) BugoutConfig.context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// No active network counts as not Wi-Fi, and BugoutConfig.context must already be set.
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * The time stamped on the next report; null means now.
	 */
	public static void setTimestamp(Long time) {
		timestamp = time == null ? System.currentTimeMillis() : time;
	}

	public static long getTimestamp() {
		return timestamp;
	}

	public static String getStackTrace(Throwable e) {
		StringWriter writer = new StringWriter();
		e.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}
}
