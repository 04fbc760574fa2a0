/*
 * Posts a changed column and a full record to Recalculate and checks which columns come back
 * recomputed, including a failure when nothing depends on the change.
 */
package com.talrarex.servlet.extension.PZ;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class RecalculateTest extends ServletTestSupport {

	@Test
	void recomputesTheExpressionColumnOfTheChangedOne() throws Exception {
		// With Ilosc 12 and Cena 12.5, Wartosc becomes 150.0 in place of the old 125, while Cena
		// is untouched.
		JSONObject answer = new JSONObject(post(new Recalculate()::doPost, "configFilePath", DEFAULT_CONFIG,
				"change", "{\"Ilosc\":\"12\"}", "record", "{\"Ilosc\":\"12\",\"Cena\":\"12.5\",\"Wartosc\":\"125\"}"));

		JSONObject row = answer.getJSONArray("records").getJSONObject(0);
		assertEquals("150.0", row.getString("Wartosc"), answer.toString());
		assertEquals("12.5", row.getString("Cena"));
	}

	@Test
	void recomputesAColumnThatDependsOnARecomputedOneStandingBeforeIt() throws Exception {
		// Brutto stands before Ilosc in the record, yet the expected 300.0 follows the new Wartosc
		// of 150.0, so Brutto has to be recomputed after the column it depends on.
		JSONObject answer = new JSONObject(post(new Recalculate()::doPost, "configFilePath", config("expressions.xml"),
				"change", "{\"Ilosc\":\"12\"}", "record", "{\"Brutto\":\"250\",\"Ilosc\":\"12\",\"Cena\":\"12.5\",\"Wartosc\":\"125\"}"));

		JSONObject row = answer.getJSONArray("records").getJSONObject(0);
		assertEquals("150.0", row.getString("Wartosc"), answer.toString());
		assertEquals("300.0", row.getString("Brutto"));
	}

	@Test
	void answersWhenNoColumnNeedsRecalculation() throws Exception {
		JSONObject answer = new JSONObject(post(new Recalculate()::doPost, "configFilePath", config("custom.xml"),
				"change", "{\"Numer PZ\":\"PZ/9\"}", "record", "{\"Numer PZ\":\"PZ/9\"}"));

		// custom.xml has no column recomputed from Numer PZ, so the answer is a failure.
		assertFalse(answer.getBoolean("success"));
		assertEquals("Brak kolumn wymagających przeliczenia.", answer.getString("message"));
	}
}
