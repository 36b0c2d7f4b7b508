package com.smart.exception;

/**
 * Thrown by SmartActivity.loadNew for an odd number of key/value arguments.
 */
public class WronNumberOfArgumentsException extends Exception {

	private static final long serialVersionUID = 1L;

	public WronNumberOfArgumentsException(String message) {
		super(message);
	}
}
