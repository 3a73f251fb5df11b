package com.dallerel.xqgelib;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the native XQGE engine, which a device build links instead: it keeps, in order,
 * the text it receives.
 */
public class XQGEEngine {
	public static final List<String> received = new ArrayList<String>();

	static void editInputEvent(String text) {
		Log.i(XQGEEditText.ENGINE_TAG, "engine got: " + text);
		received.add(text);
	}
}
