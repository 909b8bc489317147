/*
 * A checked exception that carries only a message and no cause, so callers must catch or declare
 * it.
 */
package de.vw.exam.client.requirements.doors.communication;

/**
 * No answer from the server process within the request timeout.
 */
public class TimeoutException extends Exception {

	private static final long serialVersionUID = 1L;

	public TimeoutException(String message) {
		super(message);
	}
}
