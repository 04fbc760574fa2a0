// Stand-in for the PlusWorkflow platform (not the real host): the document templates of the in-memory host.
package com.talrarex.database;

import com.talrarex.stub.HostData;

public class DBManagement {

	public DocumentTemplateTable getDocumentTemplateByName(String name) {
		Long id = HostData.get().getTemplateId(name);
		return id == null ? null : new DocumentTemplateTable(id);
	}
}
