/*
 * Posts process id P1 to GetDocIds and expects the ids of its documents joined with commas in the
 * message field.
 */
package com.talrarex.servlet.extension.PZ;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class GetDocIdsTest extends ServletTestSupport {

	@Test
	void joinsTheIdsOfTheProcessDocuments() throws Exception {
		JSONObject answer = new JSONObject(post(new GetDocIds()::doPost, "ProccessId", "P1"));

		assertEquals("3,6", answer.getString("message"));
	}
}
