// Stand-in for the PlusWorkflow archive (not the real host): a document; here the archive keeps one object per file.
package com.suncode.pwfl.archive;

import java.util.Date;

public class WfDocument extends WfFile {

	public WfDocument(Long id, DocumentClass documentClass, String fileName, String description, String owner, Date archiveDate) {
		super(id, documentClass, fileName, description, owner, archiveDate);
	}
}
