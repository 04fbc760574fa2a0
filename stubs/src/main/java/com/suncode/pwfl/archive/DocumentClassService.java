// Stand-in for the PlusWorkflow archive (not the real host): the document classes of the in-memory archive.
package com.suncode.pwfl.archive;

import com.talrarex.stub.HostData;

public class DocumentClassService {

	public DocumentClass getDocumentClass(String name) {
		return HostData.get().getDocumentClass(name);
	}
}
