/*
 * Contract for a pluggable search that returns one page of PZ records; GetPZ calls a getPZ with
 * this exact signature reflectively.
 */
package com.talrarex.PZ.util.form.pzdownloader;

import com.talrarex.PZ.util.Configuration;
import com.talrarex.PZ.util.objects.PZResultSet;

import java.util.Map;

public interface PZDownloader {
	public PZResultSet getPZ(boolean bAttached,
			Configuration conf, 
			Map<String, String> processParams, 
			int iOffset,
			int iLimit, 
			String sortBy, 
			String sortDir,
			String[] filterIdsTab, 
			String[] filterTypesTab, 
			String[] filterFromsTab, 
			String[] filterTosTab,
			String[] attachedKeysTab,
			String groupValue) throws Exception;
}
