/*
 * Pairs a Configuration, which GetPZ reads for the search class, with a JSONObject that
 * CreateConfiguration returns to the client.
 */
package com.talrarex.PZ.util.objects;

import com.talrarex.PZ.util.Configuration;

import org.json.JSONObject;

public class PZConfig {
	
	private Configuration configuration;
	private JSONObject JSONConfiguration;
	
	public Configuration getConfiguration() {
		return configuration;
	}
	
	public void setConfiguration(Configuration configuration) {
		this.configuration = configuration;
	}

	/**
	 * The held object is returned as is, so the success and message keys CreateConfiguration puts
	 * also land in it.
	 */
	public JSONObject getJSONConfiguration() {
		return JSONConfiguration;
	}

	public void setJSONConfiguration(JSONObject jSONConfiguration) {
		JSONConfiguration = jSONConfiguration;
	}
}
