// Stand-in for the PlusWorkflow archive (not the real host): an index of a document class.
package com.suncode.pwfl.archive;

public class DocumentClassIndex {

	private final Long id;
	private final String name;
	private final IndexType type;

	public DocumentClassIndex(Long id, String name, IndexType type) {
		this.id = id;
		this.name = name;
		this.type = type;
	}

	public Long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public IndexType getType() {
		return type;
	}
}
