/*
 * Exercises PZTools.prepareGetPZ against the rules.xml configuration through the search helper,
 * checking text, numeric and date filters, sorting inside groups, the group value and attached
 * keys. It also checks float rounding and the failure to derive the default configuration path.
 */
package com.talrarex.PZ.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.talrarex.PZ.util.exception.DefaultConfigException;
import com.talrarex.PZ.util.objects.PZResultSet;
import com.talrarex.servlet.extension.PZ.ServletTestSupport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class PZToolsTest extends ServletTestSupport {

	/**
	 * Runs a free search with empty process parameters, offset 0 and limit 20. A filter is id,
	 * type, from and to, each wrapped in a one-element array; passing no filter gives four null
	 * arrays, so prepareGetPZ applies none.
	 */
	private static PZResultSet search(String sortBy, String sortDir, String[] filter, String[] attachedKeys, String groupValue) throws Exception {
		String[][] filterTabs = filter == null ? new String[4][] : new String[][] {
			{ filter[0] }, { filter[1] }, { filter[2] }, { filter[3] } };
		return PZTools.prepareGetPZ(false, new HashMap<String, String>(), 0, 20, sortBy, sortDir, filterTabs[0], filterTabs[1],
				filterTabs[2], filterTabs[3], attachedKeys, groupValue, FileConfigHolder.getInstance().get(config("rules.xml")));
	}

	/**
	 * Collects the fileId of each record of the page, in order.
	 */
	private static List<String> fileIds(PZResultSet pzResultSet) {
		List<String> fileIds = new ArrayList<String>();
		for (Map<String, String> pz : pzResultSet.getRecords()) {
			fileIds.add(pz.get("fileId"));
		}
		return fileIds;
	}

	// rules.xml grupuje wolne PZ malejąco po dostawcy: Stal (1, 3), Elektro (4, 5), Drewbud (2)
	@Test
	void filtersByTextNumericAndDateRanges() throws Exception {
		// The text filter sTA matches case-insensitively, and the expected order follows the
		// descending Dostawca grouping.
		assertEquals(List.of("1", "3"), fileIds(search(null, null, new String[] { "Dostawca", "string", "sTA", "" }, null, null)));
		// Numeric bounds are inclusive: to 4 keeps rows up to 4, and on the next line from 2 keeps
		// rows from 2 up.
		assertEquals(List.of("4", "5", "2"), fileIds(search(null, null, new String[] { "Ilosc", "int", "", "4" }, null, null)));
		assertEquals(List.of("1", "3", "4", "2"), fileIds(search(null, null, new String[] { "Ilosc", "int", "2", "" }, null, null)));
		assertEquals(List.of("1", "3", "2"), fileIds(search(null, null, new String[] { "Data_PZ", "date", "2026-11-01", "2026-11-20" }, null, null)));
	}

	@Test
	void sortsWithinTheGroupColumnAndKeepsTheGroupValue() throws Exception {
		// Sorting reorders rows only inside each Dostawca group, and the groups keep their
		// descending order.
		assertEquals(List.of("3", "1", "5", "4", "2"), fileIds(search("Numer_PZ", "DESC", null, null, null)));
		assertEquals(List.of("3", "1", "5", "4", "2"), fileIds(search("Cena", "ASC", null, null, null)));
		// A group value keeps only the rows of that group, still in group order.
		assertEquals(List.of("4", "5"), fileIds(search(null, null, null, null, "Elektro")));
	}

	@Test
	void keepsAttachedKeysWhenDuplicatesAreEnabled() throws Exception {
		// rules.xml enables duplicate choice, so attached keys 1 and 2 are not removed and all
		// five rows count.
		assertEquals(5, search(null, null, null, new String[] { "1", "2" }, null).getGlobalSize());
	}

	@Test
	void roundsFloatColumnsToTheirFormat() throws Exception {
		Configuration conf = FileConfigHolder.getInstance().get(config("rules.xml")).getPzConfig().getConfiguration();
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		// Cena is a float column with format 0.00, so 12.345 becomes 12.35; Ilosc keeps its text,
		// and abc stays because it does not parse.
		rows.add(new HashMap<String, String>(Map.of("Cena", "12.345", "Ilosc", "12.345")));
		rows.add(new HashMap<String, String>(Map.of("Cena", "abc")));

		PZTools.stringRounder(conf, rows);

		assertEquals("12.35", rows.get(0).get("Cena"));
		assertEquals("12.345", rows.get(0).get("Ilosc"));
		assertEquals("abc", rows.get(1).get("Cena"));
	}

	@Test
	void needsWebInfForTheDefaultConfigFile() {
		// Test classes are not loaded from a WEB-INF directory, so the default path cannot be
		// derived.
		assertThrows(DefaultConfigException.class, PZTools::getDefaultConfigFilePath);
	}
}
