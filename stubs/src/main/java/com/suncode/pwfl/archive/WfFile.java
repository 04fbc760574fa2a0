// Stand-in for the PlusWorkflow archive (not the real host): a file of the in-memory archive
// with its index values (by index id) and the processes it is attached to.
package com.suncode.pwfl.archive;

import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class WfFile {

	private final Long id;
	private final DocumentClass documentClass;
	private final String fileName;
	private final String description;
	private final String owner;
	private final Date archiveDate;
	private final Map<Long, Object> indexes = new ConcurrentHashMap<Long, Object>();
	private final Set<String> processIds = new LinkedHashSet<String>();

	public WfFile(Long id, DocumentClass documentClass, String fileName, String description, String owner, Date archiveDate) {
		this.id = id;
		this.documentClass = documentClass;
		this.fileName = fileName;
		this.description = description;
		this.owner = owner;
		this.archiveDate = archiveDate;
	}

	public Long getId() {
		return id;
	}

	public DocumentClass getDocumentClass() {
		return documentClass;
	}

	public String getFileName() {
		return fileName;
	}

	public String getDescription() {
		return description;
	}

	public String getOwner() {
		return owner;
	}

	public Date getArchiveDate() {
		return archiveDate;
	}

	public Map<Long, Object> getIndexes() {
		return indexes;
	}

	public Set<String> getProcessIds() {
		return processIds;
	}
}
