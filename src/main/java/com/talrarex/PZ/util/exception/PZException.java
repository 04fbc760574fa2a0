/*
 * Checked exception built from a message alone, so callers must catch or declare it.
 */
package com.talrarex.PZ.util.exception;

public class PZException extends Exception {

	private static final long serialVersionUID = 1L;
	
	public PZException(String msg) {
		super(msg);
	}
}
