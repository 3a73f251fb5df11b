/*
 * A type-and-content pair that ReportCache stores as JSON.
 */
package com.testin.agent.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What goes to the server for one report: its type and its content.
 */
public class ReportPayload {
	private String type;
	private String content;

	public void setType(String type) {
		this.type = type;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public JSONObject toJson() {
		JSONObject jo = new JSONObject();
		// put with a String value throws only for a null key, so this catch never runs; a null
		// field leaves its key out.
		try {
			jo.put("type", type);
			jo.put("content", content);
		} catch (JSONException e) {
		}
		return jo;
	}
}
