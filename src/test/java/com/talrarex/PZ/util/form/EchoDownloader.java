/*
 * Test search class that answers with one record echoing the process parameters, the location name
 * and the requested limit. It also sets a fixed global size of 42, which shows that the servlet
 * used it instead of the default search.
 */
package com.talrarex.PZ.util.form;

import com.talrarex.PZ.util.Configuration;
import com.talrarex.PZ.util.form.pzdownloader.PZDownloader;
import com.talrarex.PZ.util.objects.PZResultSet;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Klasa wyszukująca z konfiguracji testowej: zwraca jeden rekord z otrzymanymi parametrami.
 */
public class EchoDownloader implements PZDownloader {

	@Override
	public PZResultSet getPZ(boolean bAttached, Configuration conf, Map<String, String> processParams, int iOffset,
			int iLimit, String sortBy, String sortDir, String[] filterIdsTab, String[] filterTypesTab,
			String[] filterFromsTab, String[] filterTosTab, String[] attachedKeysTab, String groupValue) {

		// The parameters are copied so the caller's map is not changed.
		Map<String, String> record = new HashMap<String, String>(processParams);
		record.put("location", conf.getLocation().get("name"));
		record.put("limit", String.valueOf(iLimit));

		PZResultSet pzResultSet = new PZResultSet();
		pzResultSet.setRecords(List.of(record));
		pzResultSet.setGlobalSize(42);
		return pzResultSet;
	}
}
