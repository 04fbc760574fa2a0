// Stand-in for the PlusWorkflow archive (not the real host): its finders over the in-memory state.
package com.suncode.pwfl.util;

import com.suncode.pwfl.archive.DocumentClassIndexFinder;
import com.suncode.pwfl.archive.FileFinder;

public class FinderFactory {

	public static FileFinder getFileFinder() {
		return new FileFinder();
	}

	public static DocumentClassIndexFinder getDocumentClassIndexFinder() {
		return new DocumentClassIndexFinder();
	}
}
