// Stand-in for the PlusWorkflow archive (not the real host): the types of a document class index.
package com.suncode.pwfl.archive;

public enum IndexType {
	LONG, DOUBLE, DATE, STRING
}
