package de.vw.exam.client.rpc.api.exception;

/**
 * Stand-in for the client platform's ExamException: an error reported by the test-management
 * server.
 */
public class ExamException extends Exception {

	private static final long serialVersionUID = 1L;

	public ExamException(String message) {
		super(message);
	}
}
