/*
 * Holds one error text. JSonParser.getError builds it from the server's "message" field, or from
 * the raw body when that field cannot be read.
 */
package com.talnomex.conference.model;

/** The error that the conference server sent back. */
public class ConnectionError {

	private String message;

	public ConnectionError(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
