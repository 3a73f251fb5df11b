/*
 * Inherits SyncSendThread whole, so its report is built and sent exactly as there.
 */
package com.testin.agent.crash;

/**
 * Sends the report in the background; nothing waits for it.
 */
public class AsyncSendThread extends SyncSendThread {

	public AsyncSendThread(CrashHandler handler, int errorType, String stackTrace, String userId) {
		super(handler, errorType, stackTrace, userId);
	}
}
