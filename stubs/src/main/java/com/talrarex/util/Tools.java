// Stand-in for the PlusWorkflow platform (not the real host): a document made from an XML template is
// added to the in-memory archive and attached to the process; its text (the template's name and every
// data-source value) goes to the log instead of a rendered file.
package com.talrarex.util;

import com.suncode.pwfl.archive.DocumentClass;
import com.talrarex.stub.HostData;

import java.util.Map;

import org.apache.log4j.Logger;
import org.enhydra.shark.api.SharkTransaction;

public class Tools {

	public static Logger log = Logger.getLogger(Tools.class);

	public static void AddDocumentFromXMLTemplate(SharkTransaction st, String processId, String activityId, String docClassId,
			String templateId, String description, Map<String, Map<String, Object>> dataSources, String userName) throws Exception {
		AddDocumentFromXMLTemplate(st, processId, activityId, docClassId, templateId, description, dataSources, userName, false);
	}

	public static void AddDocumentFromXMLTemplate(SharkTransaction st, String processId, String activityId, String docClassId,
			String templateId, String description, Map<String, Map<String, Object>> dataSources, String userName,
			boolean horizontalOrientation) throws Exception {
		HostData data = HostData.get();
		DocumentClass documentClass = data.getDocumentClass(Long.valueOf(docClassId));
		String templateName = data.getTemplateName(Long.valueOf(templateId));
		if (documentClass == null || templateName == null) {
			throw new Exception("Brak klasy dokumentów " + docClassId + " lub szablonu " + templateId);
		}
		StringBuilder text = new StringBuilder(templateName);
		for (Map.Entry<String, Map<String, Object>> dataSource : dataSources.entrySet()) {
			for (Map.Entry<String, Object> value : dataSource.getValue().entrySet()) {
				text.append('\n').append(dataSource.getKey()).append('.').append(value.getKey()).append(" = ").append(value.getValue());
			}
		}
		data.addDocument(documentClass, templateName + ".pdf", description, userName, processId);
		log.info("Treść dokumentu z szablonu (" + (horizontalOrientation ? "poziomo" : "pionowo") + "):\n" + text);
	}
}
