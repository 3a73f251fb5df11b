/*
 * Holds one report's fields, fixed at construction; the time comes from DeviceUtil.getTimestamp at
 * that moment.
 */
package com.testin.agent.report;

import com.testin.agent.util.DeviceUtil;

/**
 * One error report. An uncaught crash (error type 0) is reported as an exception (11).
 */
public class ReportData {
	private int errorType;
	private String stackTrace;
	private String userId;
	private long time;

	public ReportData(int errorType, String stackTrace, String userId) {
		// Only 0 is remapped: ReportData(0, t, u) reports 11, which ReportFormatter.save types
		// "exception"; 10 stays 10 and is typed "submit".
		this.errorType = errorType == 0 ? 11 : errorType;
		this.stackTrace = stackTrace;
		this.userId = userId;
		this.time = DeviceUtil.getTimestamp();
	}

	public int getErrorType() {
		return errorType;
	}

	public String getStackTrace() {
		return stackTrace;
	}

	public String getUserId() {
		return userId;
	}

	public long getTime() {
		return time;
	}
}
