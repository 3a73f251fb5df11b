/*
 * Serializes a ReportData to a JSON object with errorType, stackTrace, userId and time.
 * formatSubmit and formatException give identical text, so only the payload type that save sets
 * tells the two kinds apart.
 */
package com.testin.agent.util;

import android.content.Context;

import com.testin.agent.model.ReportPayload;
import com.testin.agent.report.ReportCache;
import com.testin.agent.report.ReportData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns a report into the content text that the server gets, or saves it on the device.
 */
public class ReportFormatter {

	public static String formatSubmit(ReportData reportData) {
		return format(reportData);
	}

	public static String formatException(ReportData reportData) {
		return format(reportData);
	}

	/**
	 * Saves the report as a payload that a later report carries.
	 */
	public static void save(Context context, ReportData reportData) {
		ReportPayload payload = new ReportPayload();
		// Only 10 is "submit"; every other type, including the 11 that ReportData makes from 0, is
		// "exception".
		payload.setType(reportData.getErrorType() == 10 ? "submit" : "exception");
		payload.setContent(format(reportData));
		new ReportCache(context).savePayload(payload);
	}

	private static String format(ReportData reportData) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("errorType", reportData.getErrorType());
			// A null stackTrace or userId leaves its key out of the text.
			jo.put("stackTrace", reportData.getStackTrace());
			jo.put("userId", reportData.getUserId());
			jo.put("time", reportData.getTime());
		} catch (JSONException e) {
		}
		return jo.toString();
	}
}
