// Stand-in for the PlusWorkflow archive (not the real host): its core services.
package com.suncode.pwfl.util;

import com.suncode.pwfl.archive.DocumentClassActionService;

public class CoreServiceFactory {

	public static DocumentClassActionService getDocumentClassActionService() {
		return new DocumentClassActionService();
	}
}
