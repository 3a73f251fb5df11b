/*
 * Keeps payloads as one JSON array string under key payloads in the private preferences file
 * testin_reports. Saves append, while loads and removals take index 0, so payloads leave in
 * arrival order. Every call re-reads and rewrites the whole array.
 */
package com.testin.agent.report;

import android.content.Context;
import android.content.SharedPreferences;

import com.testin.agent.model.ReportPayload;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The payloads saved on the device, oldest first, each waiting to go out with a later report.
 */
public class ReportCache {
	private static final String KEY = "payloads";
	private SharedPreferences prefs;

	public ReportCache(Context context) {
		prefs = context.getSharedPreferences("testin_reports", Context.MODE_PRIVATE);
	}

	/**
	 * The oldest saved payload, or null when none is saved.
	 */
	public ReportPayload loadPayload() {
		JSONObject jo = saved().optJSONObject(0);
		if (jo == null) {
			return null;
		}
		ReportPayload payload = new ReportPayload();
		// optString gives an empty string for a missing key, so a payload saved with null content
		// comes back with empty content.
		payload.setType(jo.optString("type"));
		payload.setContent(jo.optString("content"));
		return payload;
	}

	public void savePayload(ReportPayload payload) {
		// With [A] saved, saving B stores [A, B]; loadPayload still gives A.
		prefs.edit().putString(KEY, saved().put(payload.toJson()).toString()).commit();
	}

	/**
	 * Drops the payload that loadPayload gave; the only caller passes -1.
	 */
	public void onReportSucceeded(int id) {
		JSONArray saved = saved();
		saved.remove(0);
		prefs.edit().putString(KEY, saved.toString()).commit();
	}

	/**
	 * The payload stays saved for the next report.
	 */
	public void onReportFailed(int id) {
	}

	private JSONArray saved() {
		try {
			return new JSONArray(prefs.getString(KEY, "[]"));
		} catch (JSONException e) {
			// Unparseable data reads as empty, so the next save overwrites it.
			return new JSONArray();
		}
	}
}
