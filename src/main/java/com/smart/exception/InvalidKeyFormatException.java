package com.smart.exception;

/**
 * Thrown by SmartActivity.loadNew for a key that is not letters, digits and underscores.
 */
public class InvalidKeyFormatException extends Exception {

	private static final long serialVersionUID = 1L;

	public InvalidKeyFormatException(String message) {
		super(message);
	}
}
