/*
 * Unchecked exception built from a message alone, so methods can throw it without declaring it.
 */
package com.talrarex.PZ.util.exception;

public class DefaultConfigException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public DefaultConfigException(String msg) {
		super(msg);
	}
}
