/*
 * Declares one no-argument hook, so implementations learn nothing of the thread or the exception.
 */
package com.testin.agent;

/**
 * Implemented by the app that uses the agent and set as CrashHandler.bugoutHandler; called after
 * an uncaught exception has been reported.
 */
public interface BugoutUncaughtExceptionHandler {
	void bugoutUncaughtException();
}
