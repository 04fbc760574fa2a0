/*
 * Test save class that always reports failure, with a message built from the number of rows passed
 * in and the process id.
 */
package com.talrarex.PZ.util.form;

import com.talrarex.PZ.util.Configuration;
import com.talrarex.PZ.util.form.pzsaver.PZSaver;
import com.talrarex.PZ.util.objects.CustomSaveResult;

import java.util.List;
import java.util.Map;

import org.enhydra.shark.api.SharkTransaction;

/**
 * Klasa zapisująca z konfiguracji testowej: odrzuca każdy zapis.
 */
public class RefusingSaver implements PZSaver {

	@Override
	public CustomSaveResult save(SharkTransaction t, String processId, String activityId, Configuration conf,
			List<Map<String, String>> fields) {

		CustomSaveResult result = new CustomSaveResult();
		result.setSuccess(false);
		// SaveTest expects this exact text back from the servlet.
		result.setErrorMessage("Odrzucono " + fields.size() + " PZ procesu " + processId + ".");
		return result;
	}
}
