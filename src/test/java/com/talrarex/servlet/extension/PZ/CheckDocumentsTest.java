/*
 * Posts three document ids to CheckDocuments and checks the records answered for them, one per id
 * in the order given.
 */
package com.talrarex.servlet.extension.PZ;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class CheckDocumentsTest extends ServletTestSupport {

	@Test
	void answersIdsShortDescriptionsAndUnshownExtensions() throws Exception {
		JSONArray records = new JSONObject(post(new CheckDocuments()::doPost, "DocIds", "1,2,3")).getJSONArray("records");

		assertEquals(3, records.length());
		assertEquals("1", records.getJSONObject(0).getString("fileId"));
		// Besides the plain id, each record carries an encoded form of it, and an empty info text
		// when the file can be shown.
		assertEquals("MQ==", records.getJSONObject(0).getString("encodedFileId"));
		// A long description is cut short and ends with an ellipsis.
		assertEquals("PZ/1 Hur...", records.getJSONObject(0).getString("fileDescr"));
		assertEquals("", records.getJSONObject(0).getString("fileInfo"));
		// bez opisu - nazwa pliku
		assertEquals("pz2.pdf", records.getJSONObject(1).getString("fileDescr"));
		// A file whose extension cannot be shown gets a message naming that extension.
		assertEquals("Nie można wyświetlić pliku, nieakceptowane rozszerzenie tif.", records.getJSONObject(2).getString("fileInfo"));
	}
}
