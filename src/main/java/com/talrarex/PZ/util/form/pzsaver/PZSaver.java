/*
 * Contract for a custom save step that gets field maps and process and activity ids inside a Shark
 * transaction.
 */
package com.talrarex.PZ.util.form.pzsaver;

import com.talrarex.PZ.util.Configuration;
import com.talrarex.PZ.util.objects.CustomSaveResult;

import java.util.List;
import java.util.Map;

import org.enhydra.shark.api.SharkTransaction;

public interface PZSaver {
	public CustomSaveResult save(SharkTransaction t, 
			String processId, 
			String activityId, 
			Configuration conf, 
			List<Map<String, String>> fields) throws Exception;
}
