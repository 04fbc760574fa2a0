// Stand-in for the PlusWorkflow platform (not the real host): the archive's document events.
package com.talrarex.util.documents;

public enum DocumentEventTypes {
	DELETE_DOCUMENT_FROM_ARCHIVE
}
