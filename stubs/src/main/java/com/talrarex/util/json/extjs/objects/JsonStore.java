// Stand-in for the PlusWorkflow platform (not the real host): the answer read by an ExtJS store.
package com.talrarex.util.json.extjs.objects;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class JsonStore {

	private boolean success;
	private String message;
	private List<Map<String, String>> records = new ArrayList<Map<String, String>>();

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setRecords(List<Map<String, String>> records) {
		this.records = records;
	}
}
