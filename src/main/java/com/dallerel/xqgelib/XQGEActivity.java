/*
 * Starts the app: makes CrashHandler the default uncaught-exception handler for every thread, then
 * shows the one cached XQGEEditText as the whole screen, bound so its text reaches XQGEEngine.
 * BugoutConfig.context comes first, as DeviceUtil.isWifi reads it.
 */
package com.dallerel.xqgelib;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import com.testin.agent.crash.BugoutConfig;
import com.testin.agent.crash.CrashHandler;

/**
 * The start: shows the hidden input field and registers the crash agent.
 */
public class XQGEActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BugoutConfig.context = getApplicationContext();
		Thread.setDefaultUncaughtExceptionHandler(CrashHandler.getInstance(BugoutConfig.context));

		// The field is cached, so a recreated activity takes it from its old parent and binds it once.
		XQGEEditText editText = XQGEEditText.getInstance(this);
		// A view takes only one parent, and adding it while it is still in the old window throws
		// IllegalStateException.
		if (editText.getParent() != null) {
			((ViewGroup) editText.getParent()).removeView(editText);
		}
		setContentView(editText);
		editText.removeListener();
		editText.bindListener();
	}

	/**
	 * Hands the field's text to the engine.
	 */
	public static void editInputEvent(String text) {
		XQGEEngine.editInputEvent(text);
	}
}
