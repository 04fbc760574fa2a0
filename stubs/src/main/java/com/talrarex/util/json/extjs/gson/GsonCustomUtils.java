// Stand-in for the PlusWorkflow platform (not the real host): JSON of ExtJS stores through Gson.
package com.talrarex.util.json.extjs.gson;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talrarex.util.json.extjs.objects.JsonStore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GsonCustomUtils {

	public String getJsonForExtJsonStore(JsonStore jsonStore) {
		return new Gson().toJson(jsonStore);
	}

	/** A JSON array of objects, or one object, as a list of maps with every value as its text. */
	public List<Map<String, String>> getMapDataForExtJsonStore(String text) {
		List<Map<String, String>> data = new ArrayList<Map<String, String>>();
		JsonElement json = JsonParser.parseString(text);
		for (JsonElement element : json.isJsonArray() ? json.getAsJsonArray() : List.of(json)) {
			Map<String, String> record = new LinkedHashMap<String, String>();
			for (Map.Entry<String, JsonElement> field : ((JsonObject) element).entrySet()) {
				JsonElement value = field.getValue();
				record.put(field.getKey(), value.isJsonNull() ? null : value.isJsonPrimitive() ? value.getAsString() : value.toString());
			}
			data.add(record);
		}
		return data;
	}
}
