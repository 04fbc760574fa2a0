package com.talrarex.PZ.util.objects;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Wynik wyszukiwania PZ: jedna strona rekordów i liczba wszystkich
 * rekordów spełniających warunki (przed podziałem na strony).
 * 
 */
public class PZResultSet {

	private List<Map<String, String>> records = new ArrayList<Map<String, String>>();
	private int globalSize = 0;

	public List<Map<String, String>> getRecords() {
		return records;
	}

	public void setRecords(List<Map<String, String>> records) {
		this.records = records;
	}

	public int getGlobalSize() {
		return globalSize;
	}

	public void setGlobalSize(int globalSize) {
		this.globalSize = globalSize;
	}
}
