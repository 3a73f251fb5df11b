/*
 * Wraps one report in a Thread: the constructor builds the ReportData, reading its time stamp on
 * the calling thread, and run hands it to CrashHandler.report.
 */
package com.testin.agent.crash;

import com.testin.agent.report.ReportData;

/**
 * Builds the report and has the handler send it; sendSync waits until the handler is done.
 */
public class SyncSendThread extends Thread {
	private CrashHandler handler;
	private ReportData reportData;

	public SyncSendThread(CrashHandler handler, int errorType, String stackTrace, String userId) {
		this.handler = handler;
		this.reportData = new ReportData(errorType, stackTrace, userId);
	}

	@Override
	public void run() {
		handler.report(reportData);
	}
}
