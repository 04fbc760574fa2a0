// Stand-in for the PlusWorkflow platform (not the real host): a row of the document templates table.
package com.talrarex.database;

public class DocumentTemplateTable {

	private final Long id;

	public DocumentTemplateTable(Long id) {
		this.id = id;
	}

	public Long getId() {
		return id;
	}
}
