/*
 * Checked, message-only exception; GetPZ catches it, logs a warning and sends its message back as
 * the reply text.
 */
package com.talrarex.PZ.util.exception;

public class SearchException extends Exception {

	private static final long serialVersionUID = 1L;
	
	public SearchException(String msg) {
		super(msg);
	}
}
