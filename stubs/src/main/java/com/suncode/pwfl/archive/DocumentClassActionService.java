// Stand-in for the PlusWorkflow archive (not the real host): no archive actions are configured, so it only logs the event.
package com.suncode.pwfl.archive;

import com.talrarex.util.documents.DocumentEventTypes;

import org.apache.log4j.Logger;

public class DocumentClassActionService {

	public static Logger log = Logger.getLogger(DocumentClassActionService.class);

	public void executeArchiveActions(WfDocument document, DocumentEventTypes event) {
		log.info("Brak akcji archiwum dla zdarzenia " + event + " dokumentu " + document.getId());
	}
}
