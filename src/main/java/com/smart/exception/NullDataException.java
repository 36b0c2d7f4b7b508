package com.smart.exception;

/**
 * Thrown by SmartActivity.loadNew for a null key, value or argument list.
 */
public class NullDataException extends Exception {

	private static final long serialVersionUID = 1L;

	public NullDataException(String message) {
		super(message);
	}
}
