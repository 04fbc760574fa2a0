/*
 * Posts a JSON list of id and value pairs to SaveProcessVariables. It checks the status in the
 * answer and the process variables afterwards, for a known process, an unknown one and a request
 * without a session.
 */
package com.talrarex.servlet.extension.PZ;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.when;

import com.talrarex.PZ.util.SharkPZFunctions;

import java.util.Map;

import org.junit.jupiter.api.Test;

class SaveProcessVariablesTest extends ServletTestSupport {

	private static final String LIST = "[{\"id\":\"uwagi\",\"value\":\"pilne\"},{\"id\":\"liczba_pozycji\",\"value\":\"3\"}]";

	@Test
	void writesTheListIntoTheProcess() throws Exception {
		String answer = post(new SaveProcessVariables()::doPost, "processId", "P1", "activityId", "P1_a1", "list", LIST);

		assertTrue(answer.contains("<name>status</name><value>ok</value>"), answer);
		Map<String, Object> variables = SharkPZFunctions.getProcessContextMap("P1");
		assertEquals("pilne", variables.get("uwagi"));
		// The value 3 is stored as a Long, not as the text that was sent.
		assertEquals(3L, variables.get("liczba_pozycji"));
	}

	@Test
	void answersErrorForAnUnknownProcess() throws Exception {
		String answer = post(new SaveProcessVariables()::doPost, "processId", "P404", "activityId", "P404_a1", "list", LIST);

		assertTrue(answer.contains("<name>status</name><value>error</value>"), answer);
	}

	@Test
	void answersErrorWithoutASession() throws Exception {
		// The session is replaced with null before the servlet runs.
		String answer = post((request, response) -> {
			when(request.getSession(false)).thenReturn(null);
			new SaveProcessVariables().doPost(request, response);
		}, "processId", "P1", "activityId", "P1_a1", "list", LIST);

		assertTrue(answer.contains("<name>status</name><value>error</value>"), answer);
		// After the error uwagi is still an empty string, so nothing was written.
		assertEquals("", SharkPZFunctions.getProcessContextMap("P1").get("uwagi"));
	}
}
