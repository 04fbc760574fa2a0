// Stand-in for the PlusWorkflow archive (not the real host): the indexes of a document class.
package com.suncode.pwfl.archive;

import com.talrarex.stub.HostData;

import java.util.List;

public class DocumentClassIndexFinder {

	public List<DocumentClassIndex> findByDocumentClass(Long documentClassId) {
		return HostData.get().getIndexes(documentClassId);
	}
}
