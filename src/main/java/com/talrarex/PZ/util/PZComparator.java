/*
 * Orders row maps by comparing the given columns' string values in sequence, so the first column
 * whose values differ decides the order. Rows that tie on every column compare as 0.
 */
package com.talrarex.PZ.util;

import java.util.Comparator;
import java.util.Map;

public class PZComparator implements Comparator<Map<String, String>>{
	
	private String[] columns;
	
	public PZComparator(String[] columns) {
		
		this.columns = columns;
	}

	@Override
	public int compare(Map<String, String> pzLine1, Map<String, String> pzLine2) {
		
		for(int i = 0; i < columns.length; i++) {
			
			String column = columns[i];
			
			String pzLineVal1 = pzLine1.get(column);
			String pzLineVal2 = pzLine2.get(column);
			
			// When either value is null, the column is treated as equal and the next column
			// decides.
			if(pzLineVal1 != null && pzLineVal2 != null) {
				
				if(!pzLineVal1.equals(pzLineVal2)) {
					
					return pzLineVal1.compareTo(pzLineVal2);
				}
			}
		}
		
		return 0;
	}
}
