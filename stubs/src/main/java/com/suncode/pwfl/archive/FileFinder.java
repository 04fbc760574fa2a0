// Stand-in for the PlusWorkflow archive (not the real host): finds the files of the in-memory archive.
package com.suncode.pwfl.archive;

import com.talrarex.stub.HostData;

import java.util.List;

public class FileFinder {

	/** The files attached to the process; the names of the properties to fetch with them change nothing here. */
	public List<WfFile> getDocumentsFromProcess(String processId, String... fetchedProperties) {
		return HostData.get().getDocumentsOfProcess(processId);
	}

	public List<WfFile> findByDocumentClass(Long documentClassId) {
		return HostData.get().getDocumentsOfClass(documentClassId);
	}
}
