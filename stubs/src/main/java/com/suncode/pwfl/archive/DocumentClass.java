// Stand-in for the PlusWorkflow archive (not the real host): a document class of the in-memory archive.
package com.suncode.pwfl.archive;

public class DocumentClass {

	private final Long id;
	private final String name;

	public DocumentClass(Long id, String name) {
		this.id = id;
		this.name = name;
	}

	public Long getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
