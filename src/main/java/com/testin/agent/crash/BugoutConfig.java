/*
 * Process-wide agent state is kept in statics, so values set here outlive any one activity and,
 * under tests, carry over from one test to the next.
 */
package com.testin.agent.crash;

import android.content.Context;

/**
 * The agent's settings; context is the app's context, set by the start.
 */
public class BugoutConfig {
	public static Context context;
	public static BugoutConfig config = new BugoutConfig();

	// 只在WIFI下上报, off until the app turns it on
	private boolean reportOnlyWifi = false;

	public boolean isReportOnlyWifi() {
		return reportOnlyWifi;
	}

	public void setReportOnlyWifi(boolean reportOnlyWifi) {
		this.reportOnlyWifi = reportOnlyWifi;
	}
}
