/*
 * Drives the Save servlet for process P1 and checks its effects: index values on the attached PZ
 * files, summed and joined process variables, and the documents of the process. It also checks the
 * message of a save class that refuses.
 */
package com.talrarex.servlet.extension.PZ;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.suncode.pwfl.archive.FileService;
import com.suncode.pwfl.archive.WfFile;
import com.suncode.pwfl.util.FinderFactory;
import com.suncode.pwfl.util.ServiceFactory;
import com.talrarex.PZ.util.SharkPZFunctions;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class SaveTest extends ServletTestSupport {

	/**
	 * Saves with the given configuration, where initDocIds lists the files attached when the form
	 * was opened and attachedText holds the rows attached now.
	 */
	private static JSONObject save(String configFilePath, String initDocIds, String attachedText) throws Exception {
		return new JSONObject(post(new Save()::doPost, "configFilePath", configFilePath, "processId", "P1",
				"activityId", "P1_a1", "initDocIds", initDocIds, "attachedText", attachedText));
	}

	@Test
	void savesIndexesVariablesAttachmentsAndOneSummary() throws Exception {
		String attached = "[{\"fileId\":\"2\",\"Numer PZ\":\"PZ/2\",\"Wartosc\":\"399.96\"},{\"fileId\":\"1\",\"Numer PZ\":\"PZ/1\",\"Wartosc\":\"125\"}]";

		// PZ 3 było przyłączone przy otwarciu formularza, przy drugim zapisie - 1 i 2
		assertTrue(save(DEFAULT_CONFIG, "3", attached).getBoolean("success"));
		JSONObject answer = save(DEFAULT_CONFIG, "1,2", attached);
		assertTrue(answer.getBoolean("success"), answer.toString());

		FileService fileService = ServiceFactory.getFileService();
		assertEquals("ZAM/1", fileService.getFile(1L).getIndexes().get(16L));
		assertEquals("ZAM/1", fileService.getFile(2L).getIndexes().get(16L));
		// File 3 is no longer attached, so its index 16 is cleared.
		assertEquals("", fileService.getFile(3L).getIndexes().get(16L));

		Map<String, Object> variables = SharkPZFunctions.getProcessContextMap("P1");
		// Wartosc values are summed: 399.96 + 125 = 524.96.
		assertEquals(524.96, variables.get("wartosc_pz"));
		// Numer PZ values are joined with semicolons in the order of the attached rows.
		assertEquals("PZ/2;PZ/1", variables.get("dt_numer_pz"));

		List<String> documents = new ArrayList<String>();
		for (WfFile file : FinderFactory.getFileFinder().getDocumentsFromProcess("P1")) {
			String className = file.getDocumentClass().getName();
			documents.add(className.equals("PZ") ? "PZ " + file.getId() : className);
		}
		// Two saves still leave a single summary document among the process documents.
		assertEquals(List.of("PZ 1", "PZ 2", "Zestawienie PZ"), documents);
	}

	@Test
	void writesLongDoubleAndDateIndexesFromAttachedRows() throws Exception {
		// Uses rules.xml, with Cena given with a decimal comma and the second row carrying only
		// Ilosc.
		JSONObject answer = save(config("rules.xml"), "", "[{\"fileId\":\"5\",\"Ilosc\":\"3\",\"Cena\":\"12,75\",\"Data PZ\":\"2026-12-01\"},{\"fileId\":\"4\",\"Ilosc\":\"4\"}]");

		assertTrue(answer.getBoolean("success"), answer.toString());
		Map<Long, Object> indexes = ServiceFactory.getFileService().getFile(5L).getIndexes();
		// sumint: 3 + 4 w indeksie LONG obu PZ i w zmiennej liczbowej procesu
		assertEquals(7L, indexes.get(14L));
		assertEquals(7L, ServiceFactory.getFileService().getFile(4L).getIndexes().get(14L));
		assertEquals(7L, SharkPZFunctions.getProcessContextMap("P1").get("liczba_pozycji"));
		// 12,75 written with a comma is stored as the float 12.75.
		assertEquals(12.75f, indexes.get(15L));
		// GregorianCalendar months count from zero, so 11 is the twelfth month, matching the date
		// in the row.
		assertEquals(new GregorianCalendar(2026, 11, 1).getTime(), indexes.get(12L));
		// liczbowa zmienna procesu zapisana jako tekst indeksu
		assertEquals("2026", indexes.get(16L));
	}

	@Test
	void answersTheMessageOfARefusingSaveClass() throws Exception {
		// custom.xml names RefusingSaver, whose message comes back unchanged; only one row reaches
		// it although two were sent.
		JSONObject answer = save(config("custom.xml"), "", "[{\"fileId\":\"1\"},{}]");

		assertFalse(answer.getBoolean("success"));
		assertEquals("Odrzucono 1 PZ procesu P1.", answer.getString("message"));
	}
}
