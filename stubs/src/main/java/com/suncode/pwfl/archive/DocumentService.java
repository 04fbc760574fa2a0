// Stand-in for the PlusWorkflow archive (not the real host): the documents of the in-memory archive and their processes.
package com.suncode.pwfl.archive;

import com.talrarex.stub.HostData;

public class DocumentService {

	public WfDocument getDocument(Long documentId) {
		return HostData.get().getDocument(documentId);
	}

	public void attachDocumentToProcess(WfDocument document, String userName, String processId, String activityId) {
		HostData.get().attach(document, processId, userName);
	}

	public void detachDocumentFromProcess(WfDocument document, String processId) {
		HostData.get().detach(document, processId);
	}

	public void deleteDocument(WfDocument document) {
		HostData.get().delete(document);
	}
}
