/*
 * Checked exception built from a message alone; CreateConfiguration catches it and returns its
 * message to the client.
 */
package com.talrarex.PZ.util.exception;

public class ConfigFileException extends Exception {

	private static final long serialVersionUID = 1L;
	
	public ConfigFileException(String msg) {
		super(msg);
	}
}
