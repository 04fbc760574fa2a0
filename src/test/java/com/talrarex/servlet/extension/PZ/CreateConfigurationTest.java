/*
 * Checks the JSON answer of CreateConfiguration: the settings and columns read from rules.xml, and
 * a failure with a message when the configuration file does not exist.
 */
package com.talrarex.servlet.extension.PZ;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class CreateConfigurationTest extends ServletTestSupport {

	@Test
	void answersTheColumnsAndSettingsOfADocClassConfiguration() throws Exception {
		// kryterium bez mapowania w rules.xml jest pomijane
		JSONObject answer = new JSONObject(post(new CreateConfiguration()::doPost, "configFilePath", config("rules.xml")));

		// The whole answer serves as the failure message, so a failed load shows its cause.
		assertTrue(answer.getBoolean("success"), answer.toString());
		assertEquals("docclass", answer.getString("locationType"));
		assertEquals("fileId", answer.getString("primaryKey"));
		assertEquals("20", answer.getString("pageSize"));
		assertEquals("Dostawca", answer.getString("groupNotAttachedBy"));
		assertEquals("DESC", answer.getString("groupNotAttachedDir"));
		// Flags come back as the string true, not as JSON booleans.
		assertEquals("true", answer.getString("enableDuplicateChoice"));
		assertEquals("true", answer.getString("askBeforeSave"));
		assertEquals("true", answer.getString("askBeforeClose"));
		JSONArray columns = answer.getJSONArray("columns");
		// Each column has an id without spaces and a dataIndex naming the row key, which here
		// contains a space.
		assertEquals(5, columns.length());
		assertEquals("Numer_PZ", columns.getJSONObject(0).getString("id"));
		assertEquals("Numer PZ", columns.getJSONObject(0).getString("dataIndex"));
		// A column's format is passed through as configured.
		assertEquals("0.00", columns.getJSONObject(4).getString("format"));
	}

	@Test
	void answersFailureWhenTheFileIsMissing() throws Exception {
		JSONObject answer = new JSONObject(post(new CreateConfiguration()::doPost, "configFilePath", config("brak.xml")));

		assertFalse(answer.getBoolean("success"));
		// A missing file produces no exception, only an answer with success false and this
		// message.
		assertEquals("Brak pliku konfiguracyjnego modułu PZ.", answer.getString("message"));
	}
}
