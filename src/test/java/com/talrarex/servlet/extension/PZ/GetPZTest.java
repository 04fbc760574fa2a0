/*
 * Calls the GetPZ servlet with three configurations: the default one, one reading a database
 * table, and one naming its own search class. Each test checks the records and the global size
 * that the answer's message carries.
 */
package com.talrarex.servlet.extension.PZ;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class GetPZTest extends ServletTestSupport {

	@Test
	void listsOnePageOfFreePZLeavingOutAttachedKeys() throws Exception {
		// Limit 1 gives a single record, but the message still holds the count of all matching
		// rows, 2.
		JSONObject answer = new JSONObject(post(new GetPZ()::doPost, "configFilePath", DEFAULT_CONFIG,
				"attached", "false", "offset", "0", "limit", "1", "attachedKeys", "2"));

		assertTrue(answer.getBoolean("success"), answer.toString());
		// wolne PZ to 1, 2 i 5; 2 stoi już w tabeli przyłączonych
		assertEquals("2", answer.getString("message"));
		JSONArray records = answer.getJSONArray("records");
		assertEquals(1, records.length());
		// Record values are keyed by the columns' data keys, such as Numer PZ with a space.
		assertEquals("1", records.getJSONObject(0).getString("fileId"));
		assertEquals("PZ/1", records.getJSONObject(0).getString("Numer PZ"));
		assertEquals("2026-11-02", records.getJSONObject(0).getString("Data PZ"));
	}

	@Test
	void listsThePZAttachedToTheProcessValueAndNeedsThatValue() throws Exception {
		// An attached search takes the process value through varIds and varValues.
		JSONObject answer = new JSONObject(post(new GetPZ()::doPost, "configFilePath", DEFAULT_CONFIG, "attached", "true",
				"offset", "0", "limit", "20", "varIds", "numer_zamowienia", "varValues", "ZAM/1"));

		assertEquals("1", answer.getString("message"));
		assertEquals("3", answer.getJSONArray("records").getJSONObject(0).getString("fileId"));

		// An empty value for that required variable ends the search with failure and names the
		// variable.
		JSONObject missing = new JSONObject(post(new GetPZ()::doPost, "configFilePath", DEFAULT_CONFIG, "attached", "true",
				"offset", "0", "limit", "20", "varIds", "numer_zamowienia", "varValues", ""));

		assertFalse(missing.getBoolean("success"));
		assertEquals("Brak wartości numer_zamowienia wymaganej do wyszukania PZ.", missing.getString("message"));
	}

	@Test
	void readsADatabaseTableWithACriterionAndASort() throws Exception {
		// Recreates the test table on each run so the expected rows do not depend on earlier runs;
		// a running database server is needed.
		try (Connection connection = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/test", "postgres", "postgres");
				Statement statement = connection.createStatement()) {
			statement.execute("DROP TABLE IF EXISTS pz_module_test");
			statement.execute("CREATE TABLE pz_module_test (id integer PRIMARY KEY, numer varchar(20), dostawca varchar(40), kwota numeric(10,2))");
			statement.execute("INSERT INTO pz_module_test VALUES (1, 'PZ/1', 'Stal', 10.5), (2, 'PZ/2', 'Drewbud', 3), (3, 'PZ/3', 'Elektro', NULL)");
		}

		// Free search on db.xml, sorted by numer descending.
		JSONObject answer = new JSONObject(post(new GetPZ()::doPost, "configFilePath", config("db.xml"), "attached", "false",
				"offset", "0", "limit", "20", "sortBy", "numer", "sortDir", "DESC"));

		// Only two of the three rows match, and the descending sort puts row 3 before row 1.
		assertEquals("2", answer.getString("message"), answer.toString());
		JSONArray records = answer.getJSONArray("records");
		assertEquals("3", records.getJSONObject(0).getString("id"));
		// The SQL NULL amount comes back as an empty string, while the numeric(10,2) value keeps
		// two decimals.
		assertEquals("", records.getJSONObject(0).getString("kwota"));
		assertEquals("1", records.getJSONObject(1).getString("id"));
		assertEquals("10.50", records.getJSONObject(1).getString("kwota"));
		assertEquals("Stal", records.getJSONObject(1).getString("dostawca"));
	}

	@Test
	void callsTheSearchClassOfTheConfiguration() throws Exception {
		// custom.xml names a search class, and the record and the 42 are what EchoDownloader
		// builds, with the limit of 5 and the process variable passed through.
		JSONObject answer = new JSONObject(post(new GetPZ()::doPost, "configFilePath", config("custom.xml"), "attached", "false",
				"offset", "0", "limit", "5", "varIds", "numer_zamowienia", "varValues", "ZAM/1"));

		assertEquals("42", answer.getString("message"), answer.toString());
		JSONObject record = answer.getJSONArray("records").getJSONObject(0);
		assertEquals("PZ", record.getString("location"));
		assertEquals("5", record.getString("limit"));
		assertEquals("ZAM/1", record.getString("numer_zamowienia"));
	}
}
