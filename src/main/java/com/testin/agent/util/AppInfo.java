/*
 * Returns a fixed 30-second report timeout, whatever context is passed.
 */
package com.testin.agent.util;

import android.content.Context;

public class AppInfo {

	/**
	 * The timeout of the crash POST, in milliseconds.
	 */
	public static int getReportTimeout(Context context) {
		return 30000;
	}
}
