// Stand-in for the PlusWorkflow archive (not the real host): its services over the in-memory state.
package com.suncode.pwfl.util;

import com.suncode.pwfl.archive.DocumentService;
import com.suncode.pwfl.archive.FileService;

public class ServiceFactory {

	public static FileService getFileService() {
		return new FileService();
	}

	public static DocumentService getDocumentService() {
		return new DocumentService();
	}
}
