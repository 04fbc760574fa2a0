// Stand-in for the PlusWorkflow archive (not the real host): the files of the in-memory archive and their indexes.
package com.suncode.pwfl.archive;

import com.talrarex.stub.HostData;

import java.util.Map;

public class FileService {

	public WfFile getFile(Long fileId) {
		return HostData.get().getDocument(fileId);
	}

	public void changeFileIndexes(Long fileId, Map<Long, Object> indexes) {
		HostData.get().changeIndexes(fileId, indexes);
	}
}
